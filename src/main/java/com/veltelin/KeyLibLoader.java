/*
 * Loads the kgkey native library at most once per process. A success sets a static flag that makes
 * later calls return at once. A failure stores the error, logs it and leaves the flag false, so
 * the next call tries the load again.
 */
package com.veltelin;

import android.util.Log;

import com.zaltatro.common.relinker.KGSO;
import com.zaltatro.common.relinker.LibraryLoader;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;

/**
 * kgkey库加载
 */
public class KeyLibLoader {

    private static boolean libLoaded = false;
    private static Throwable loadError;

    public static void loadLibrary() {

        if (libLoaded == true) {
            return;
        }

        try {
            LibraryLoader.loadLibrary(MyApplication.getContext(), KGSO.LIB_KGKEY.getName());
            libLoaded = true;

        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {

            if (KGLog.isDebug()) {
                KGLog.e("" + unsatisfiedLinkError);
            }
            libLoaded = false;
            // Kept so the error log below can print its stack trace; each failed attempt
            // overwrites it.
            loadError = unsatisfiedLinkError;
        } catch (Throwable throwable) {
            if (KGLog.isDebug()) {
                KGLog.d("KGKeyLoading", "Couldn't load lib: " + throwable.getMessage());
            }
            libLoaded = false;
            loadError = throwable;
        }

        if (libLoaded == false) {
            Log.e("KGKeyLoading", "load kgkey exception");
            Log.e("KGKeyLoading", Log.getStackTraceString(loadError));
        }
    }

    public static boolean isLibLoaded() {
        return libLoaded;
    }
}
