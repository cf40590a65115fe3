// Stand-in for the Tencent X5 (TBS) web view SDK: QbSdk. No X5 core is ever loaded; the
// stand-in WebView runs on the system android.webkit.WebView, and init reports just that.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    /** Whether the X5 core is loaded: never, here. */
    public static boolean isTbsCoreInited() {
        return false;
    }

    /** Reports that init is done and that the X5 view is not used (false: system web view). */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }
}
