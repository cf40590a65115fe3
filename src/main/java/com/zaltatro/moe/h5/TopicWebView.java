package com.zaltatro.moe.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.h5.contentedit.WebViewSettings;

/**
 * The web view of the H5 pages: the common settings, an app mark in the User-Agent, page state
 * reported to one listener, and file choosing for upload inputs (request code 201, whose result
 * the fragment hands back through handleResult).
 */
public class TopicWebView extends WebView {

    private OnWebStateListener stateListener;
    private ValueCallback<Uri[]> filePathCallback;

    public TopicWebView(Context context) {
        super(context);
        init();
    }

    public TopicWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebViewSettings.configure(this);
        getSettings().setUserAgentString(getSettings().getUserAgentString() + "  KGMOEANDROID/client?VersionName="
                + AppUtils.getVersionName(getContext()) + "&VersionCode=" + AppUtils.getVersionCode(getContext()));
        setWebViewClient(new WebViewClient() {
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

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (stateListener != null) {
                    stateListener.onReceivedError(errorCode, description);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (stateListener != null) {
                    stateListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (stateListener != null) {
                    stateListener.onReceivedTitle(view, title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (!(getContext() instanceof Activity)) {
                    return false;
                }
                // A chooser still open is answered with nothing, as the web view expects.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                ((Activity) getContext()).startActivityForResult(params.createIntent(), 201);
                return true;
            }
        });
    }

    public void setOnWebStateListener(OnWebStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Loads a page or a "javascript:" url. Call on the main thread.
     */
    public void load(String url) {
        loadUrl(url);
    }

    /**
     * Runs a "javascript:" url from any thread (the JS bridge calls in on its own thread).
     */
    public void loadJs(final String js) {
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(js);
            }
        });
    }

    /**
     * Hands the file chooser's result to the page; a cancelled chooser gives the page nothing.
     */
    public void handleResult(int resultCode, Intent data) {
        if (filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }

    public interface OnWebStateListener {
        void onReceivedError(int errorCode, String description);

        void onPageFinished();

        void onPageStarted();

        void onProgressChanged(int newProgress);

        void onReceivedTitle(WebView view, String title);
    }
}
