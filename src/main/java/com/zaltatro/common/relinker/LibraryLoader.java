package com.zaltatro.common.relinker;

import android.content.Context;

import java.io.File;

/**
 * Loads a native library: from the app's native library folder when the file is there, else
 * through the system's search path. Throws UnsatisfiedLinkError when it cannot be loaded.
 */
public class LibraryLoader {

    public static void loadLibrary(Context context, String name) {
        if (context != null && context.getApplicationInfo().nativeLibraryDir != null) {
            File file = new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(name));
            if (file.isFile()) {
                System.load(file.getAbsolutePath());
                return;
            }
        }
        System.loadLibrary(name);
    }
}
