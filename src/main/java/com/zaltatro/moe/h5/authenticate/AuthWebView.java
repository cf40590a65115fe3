/*
 * A web view set up for the auth pages. Each constructor runs initSettings, which turns on
 * scripting and storage, opens downloads and two custom schemes in other apps, cancels pages with
 * certificate errors, and relays page start, progress, finish, title and error events to one
 * WebStateListener. loadPage and in-page navigation refresh the User-Agent so it carries the app
 * version. Page file pickers are first offered to AuthSdkHelper; otherwise the callback is kept
 * and a system chooser is started with request code 201, whose result the host passes back through
 * handleFileResult.
 */
package com.zaltatro.moe.h5.authenticate;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.widget.textview.LinkPatterns;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.regex.Matcher;

public class AuthWebView extends WebView {

    /**
     * Replaces the content whenever a load error is reported.
     */
    private String errorPage = "<body></body>";
    private AuthWebView.WebStateListener stateListener;

    /**
     * At most one pending callback of each kind is held; each is set when a chooser opens and
     * cleared once a result is delivered.
     */
    public ValueCallback<Uri> fileCallback;
    public ValueCallback<Uri[]> filePathCallback;

    public AuthWebView(Context context) {
        super(context);
        initSettings();
    }

    public AuthWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public AuthWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    public void handleFileResult(int resultCode, Intent data) {
        // With no pending callback the result is ignored.
        if (fileCallback == null && filePathCallback == null) {
            return;
        }
        // A cancelled pick or a missing intent delivers null rather than leaving the callback
        // waiting.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        // The multi-file callback takes priority when both are set.
        if (filePathCallback != null) {
            deliverFileUris(resultCode, data);
        } else if (fileCallback != null) {
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }
    }

    private void deliverFileUris(int resultCode, Intent intent) {
        if (filePathCallback == null) {
            return;
        }
        Uri[] uris = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    uris[i] = item.getUri();
                }
            }
            // A single data URI wins over the clip list: a pick returning both yields one URI,
            // while a clip of three items with no data string yields three.
            if (dataString != null) {
                uris = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Called even when nothing was picked, passing null, then cleared so the next chooser can
        // register its own.
        filePathCallback.onReceiveValue(uris);
        filePathCallback = null;
    }

    /**
     * 设置 User-Agent 后加载页面。
     */
    public void loadPage(String url) {

        updateUserAgent();
        this.loadUrl(url);
    }

    /**
     * 更新 User-Agent
     */
    private void updateUserAgent() {
        String defaultUserAgent = "Android";
        // Below API 17, or if fetching the default fails, the prefix falls back to the plain
        // string Android.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                defaultUserAgent = WebSettings.getDefaultUserAgent(getContext());
            } catch (Exception e) {
                if (KGLog.isDebug())
                    e.printStackTrace();
            }
        }

        String userAgent;
        // Example: default agent D, version name 2.1 and code 21 give "D
        // KGMOEANDROID/client?VersionName=2.1&VersionCode=21". The prefix is always the default
        // agent and the setter overwrites, so repeated calls don't stack suffixes.
        userAgent = defaultUserAgent + "  KGMOEANDROID" + "/" + "client?" + "VersionName=" + AppUtils
                .getVersionName(getContext()) + "&VersionCode=" + AppUtils.getVersionCode(getContext());
        getSettings().setUserAgentString(userAgent);
    }

    private void initSettings() {

        // 允许WebView使用File协议
        WebSettings settings = getSettings();
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setCacheMode(2);

        // 允许WebView支持缩放
        settings.setSupportZoom(true);
        // 滚动条覆盖在内容内侧
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 缓存
        setDrawingCacheEnabled(true);

        // 启用application cache
        settings.setAppCacheEnabled(true);
        // 启用数据库
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        // 设置下载监听
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads are not fetched in the web view; the URL goes to whatever app handles
                // ACTION_VIEW, with a toast if none can.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.show(MyApplication.getContext(), "无法打开下载链接");
                    if (KGLog.isDebug())
                        e.printStackTrace();
                }
            }
        });

        setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                super.onReceivedSslError(view, handler, error);
                try {
                    // 证书校验失败时一律取消加载
                    ToastUtils.show(MyApplication.getContext(), "安全证书存在问题（可能由于设备系统时间不正确导致，请先校准设备系统时间）");
                    handler.cancel();
                }catch (Exception e){
                    if (KGLog.isDebug())
                        e.printStackTrace();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest
                webResourceRequest) {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                return super.shouldInterceptRequest(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Navigation goes on only to URLs matching LinkPatterns.pattern; a non-empty URL
                // with no match is swallowed by returning true.
                Matcher mMatcher = LinkPatterns.pattern.matcher(url);

                if (!TextUtils.isEmpty(url) && !mMatcher.find()) {
                    return true;
                }

                // 更新 User-Agent
                updateUserAgent();

                HitTestResult result = view.getHitTestResult();
                // When a hit test result is available, custom schemes are opened externally and
                // anything else falls to default handling; otherwise the URL is loaded here
                // directly with the refreshed User-Agent.
                if (TextUtils.isEmpty(url) || result != null) {

                    if (handleSchemeUrl(url)) {
                        return true;
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }

                view.loadUrl(url);

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String
                    failingUrl) {

                // The listener is told first, then the failed content is replaced by the empty
                // errorPage.
                if (stateListener != null) {
                    stateListener.onReceivedError(errorCode, description);
                }

                view.loadData(errorPage, "text/html", "utf-8");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (stateListener != null) {
                    stateListener.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (stateListener != null) {
                    stateListener.onPageFinished();
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress values come straight from the engine; AuthFragment treats 80 and above
                // as complete.
                super.onProgressChanged(view, newProgress);

                if (stateListener != null) {
                    stateListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles are relayed to the listener, but AuthFragment's listener ignores them, so
                // its titles come only through bridge messages.
                super.onReceivedTitle(view, title);

                if (stateListener != null) {

                    stateListener.onReceivedTitle(view, title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // 认证帮助类已处理时直接返回
                if(AuthSdkHelper.getInstance().handleFileChooser(webView, filePathCallback, (Activity) AuthWebView.this.getContext(), fileChooserParams))
                    return true;

                // The kept callback lets handleFileResult answer it when the 201 result comes back
                // through the activity and AuthFragment. The view must be created with an Activity
                // context, since the chooser is started from it.
                AuthWebView.this.filePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                ((Activity) AuthWebView.this.getContext()).startActivityForResult(
                        Intent.createChooser(intent, "File Browser"), 201);
                // Returning true tells the engine that filePathCallback will be called.
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String
                    capture) {
                // 认证帮助类已处理时直接返回
                if(AuthSdkHelper.getInstance().handleOpenFileChooser(valueCallback, acceptType, (Activity) AuthWebView.this.getContext()))
                    return;

                // This single-file callback receives its result only when no multi-file callback
                // is pending.
                AuthWebView.this.fileCallback = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                ((Activity) AuthWebView.this.getContext()).startActivityForResult(
                        Intent.createChooser(intent, "File Browser"), 201);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            }

        });
    }

    /**
     * Each of the two scheme checks opens the URI with ACTION_VIEW and returns true even if no app
     * starts, so the web view never loads such a link itself. Other schemes return false.
     */
    private boolean handleSchemeUrl(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme().contains("examplescheme")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        if (uri.getScheme().contains("wusingapps")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return false;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops relaying.
     */
    public void setOnWebStateListener(AuthWebView.WebStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Fed by both the web view client and the chrome client; onReceivedError runs before the
     * content is swapped for errorPage.
     */
    public interface WebStateListener {
        void onProgressChanged(int newProgress);

        void onPageStarted();


        void onPageFinished();


        void onReceivedError(int errorCode, String description);

        void onReceivedTitle(WebView view, String title);

    }
}
