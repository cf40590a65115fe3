// Stand-in for MMKV, Tencent's native key-value store. The first commit only initialises it; the
// stand-in keeps the root folder that the native store would use, under the app's files folder.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {

    private static String rootDir;

    /** Creates the store's root folder and returns its path. */
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }
}
