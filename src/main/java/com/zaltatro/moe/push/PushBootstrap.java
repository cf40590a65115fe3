/*
 * Ignores a null application and otherwise starts push setup, passing IS_DEBUG as MoePushManager's
 * autoBind argument.
 */
package com.zaltatro.moe.push;

import android.app.Application;

public class PushBootstrap {
    public static void init(Application mApplication, boolean IS_DEBUG) {
        if (mApplication == null) {
            return;
        }
        MoePushManager.getInstance().init(mApplication, IS_DEBUG);
    }
}
