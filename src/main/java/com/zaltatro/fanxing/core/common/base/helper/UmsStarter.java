/*
 * Thin entry point that forwards to UmsHelper.init, which ignores repeat calls.
 */
package com.zaltatro.fanxing.core.common.base.helper;

import android.content.Context;

public class UmsStarter {
    public static void start(Context context) {
        UmsHelper.init(context);
    }
}
