package com.zaltatro.fanxing.core.modul.browser.event;

/**
 * Asks the browser page with hash pageHash to leave skipUrl for targetUrl, if skipUrl is what
 * it shows.
 */
public class SkipUrlEvent {
    public final int pageHash;
    public final String skipUrl;
    public final String targetUrl;

    public SkipUrlEvent(int pageHash, String skipUrl, String targetUrl) {
        this.pageHash = pageHash;
        this.skipUrl = skipUrl;
        this.targetUrl = targetUrl;
    }
}
