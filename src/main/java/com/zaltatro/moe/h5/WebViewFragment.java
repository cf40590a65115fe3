/*
 * Shows one URL in a WebView built in code and lets the host's back handling step through its
 * history. onCreate reads the "url" argument, and onCreateView either restores saved web state or
 * loads that URL. Page titles are copied to the activity title unless they look like a web
 * address. The WebView is paused and resumed along with the fragment and torn down in
 * onDestroyView.
 */
package com.zaltatro.moe.h5;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.moe.base.BackPressHandler;
import com.zaltatro.moe.h5.contentedit.WebViewSettings;

public class WebViewFragment extends Fragment implements BackPressHandler {
    private WebView webView;
    private String url;

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            WebViewFragment.this.setTitleFromContent(title);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets this WebView load every navigation itself.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        WebViewSettings.configure(webView);
        // State is restored before the URL check, so a restored page is not replaced; the argument
        // URL loads only when no page is present.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        if (webView.getUrl() == null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // Empty content is loaded before the view is detached and destroyed, and the field is
            // cleared so the lifecycle methods that follow see null.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    private void setTitleFromContent(CharSequence s) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // An empty title is still applied, which clears the activity title.
        if (TextUtils.isEmpty(s)) {
            activity.setTitle(s);
            return;
        }

        // A title that is itself a web address is skipped, so the previous title stays.
        if (!Patterns.WEB_URL.matcher(s).matches()) {
            activity.setTitle(s);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back is consumed only while web history remains; otherwise the host handles it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
