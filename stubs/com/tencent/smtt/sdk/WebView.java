// Stand-in for the Tencent X5 (TBS) web view SDK: WebView. Like the X5 view it is a FrameLayout
// around a web view; here that is the system android.webkit.WebView, which does the loading, and
// whose callbacks are handed to the X5-style clients set on this view.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebView extends FrameLayout {

    private final android.webkit.WebView webView;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        webView = new android.webkit.WebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        settings = new WebSettings(webView.getSettings());
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void destroy() {
        webView.destroy();
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /**
     * Unlike X5's, the result here offers neither getType nor getExtra, so callers cannot read
     * what was under the touch.
     */
    public HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult result = webView.getHitTestResult();
        return result == null ? null : new HitTestResult(result);
    }

    @Override
    public void setScrollBarStyle(int style) {
        super.setScrollBarStyle(style);
        if (webView != null) {
            webView.setScrollBarStyle(style);
        }
    }

    public void setDownloadListener(final DownloadListener listener) {
        webView.setDownloadListener(listener == null ? null : new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    public void setWebViewClient(final WebViewClient client) {
        if (client == null) {
            webView.setWebViewClient(new android.webkit.WebViewClient());
            return;
        }
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            // The system calls this deprecated four-argument form only for main-frame failures, so
            // sub-resource errors never reach the X5 client.
            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode,
                                        String description, String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view,
                                           android.webkit.SslErrorHandler handler,
                                           android.net.http.SslError error) {
                client.onReceivedSslError(WebView.this, new SslErrorHandler(handler),
                        new SslError(error));
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(
                    android.webkit.WebView view, final android.webkit.WebResourceRequest request) {
                // Unlike X5's, the request passed on offers only getUrl, with no method, headers
                // or isForMainFrame. The response carries only MIME type, encoding and data, with
                // no status code or headers.
                WebResourceResponse response = client.shouldInterceptRequest(WebView.this,
                        new WebResourceRequest() {
                            @Override
                            public Uri getUrl() {
                                return request.getUrl();
                            }
                        });
                return response == null ? null : new android.webkit.WebResourceResponse(
                        response.getMimeType(), response.getEncoding(), response.getData());
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        if (client == null) {
            webView.setWebChromeClient(null);
            return;
        }
        // Only progress, title, file chooser and custom-view show are passed on. onHideCustomView
        // and X5's other chrome callbacks are never called here, and neither is openFileChooser.
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view,
                                             final android.webkit.ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                // Unlike X5's, the params wrapper exposes nothing, with no getAcceptTypes or
                // createIntent, so the client cannot see what the page asked for.
                return client.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] value) {
                        callback.onReceiveValue(value);
                    }
                }, new WebChromeClient.FileChooserParams(params));
            }

            @Override
            public void onShowCustomView(View view,
                                         final android.webkit.WebChromeClient.CustomViewCallback callback) {
                client.onShowCustomView(view, new IX5WebChromeClient.CustomViewCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        callback.onCustomViewHidden();
                    }
                });
            }
        });
    }

    /** What was under the last touch on the page. */
    public static class HitTestResult {

        final android.webkit.WebView.HitTestResult result;

        HitTestResult(android.webkit.WebView.HitTestResult result) {
            this.result = result;
        }
    }
}
