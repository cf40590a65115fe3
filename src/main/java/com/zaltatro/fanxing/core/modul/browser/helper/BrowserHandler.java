package com.zaltatro.fanxing.core.modul.browser.helper;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zaltatro.fanxing.core.modul.browser.event.SkipUrlEvent;

import de.greenrobot.event.EventBus;

/**
 * Takes the skip requests that browser pages' scripts make and hands them, as SkipUrlEvent, to
 * the page they came from.
 */
public class BrowserHandler {
    private static final BrowserHandler INSTANCE = new BrowserHandler();

    public static BrowserHandler getInstance() {
        return INSTANCE;
    }

    /** Tells the page pageHash to go from skipUrl to targetUrl. */
    public void skipUrl(int pageHash, String skipUrl, String targetUrl) {
        if (TextUtils.isEmpty(skipUrl) || TextUtils.isEmpty(targetUrl)) {
            return;
        }
        EventBus.getDefault().post(new SkipUrlEvent(pageHash, skipUrl, targetUrl));
    }

    /** The script interface one page gets: its calls are tagged with the page's hash. */
    public static class BrowserJsCaller {
        private final BrowserHandler handler;
        private final int pageHash;

        public BrowserJsCaller(BrowserHandler handler, int pageHash) {
            this.handler = handler;
            this.pageHash = pageHash;
        }

        @JavascriptInterface
        public void skipUrl(String skipUrl, String targetUrl) {
            handler.skipUrl(pageHash, skipUrl, targetUrl);
        }
    }
}
