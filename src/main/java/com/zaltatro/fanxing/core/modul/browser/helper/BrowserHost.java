package com.zaltatro.fanxing.core.modul.browser.helper;

import android.app.Activity;
import android.os.Message;
import android.webkit.WebView;

/** The browser page, as its helpers see it: its activity, its web view and its message queue. */
public interface BrowserHost {
    Activity getActivity();

    WebView getWebView();

    /** Hands msg to the page's handler on the main thread. */
    void sendMessage(Message msg);

    /** The first image the page loaded, used as the share picture when the page names none. */
    String getFirstLoadImageUrl();
}
