// Stand-in for the Tencent X5 (TBS) web view SDK: holds the custom-view callback type.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    /** Hides a page's full-screen view. */
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
