package com.zaltatro.shortvideo.common.base;

import android.content.Context;

import java.io.File;

/**
 * Folders of the short-video modules, each ending with "/".
 */
public final class AppPaths {

    /** Root of the downloaded resources (svdyres, svtemplate, svcanvas ...). */
    public static final String rootDir = dirOf(externalOrInternal(AppContext.getContext()));

    public static final String CACHE_DIR = dirOf(AppContext.getContext().getCacheDir());

    private AppPaths() {
    }

    private static File externalOrInternal(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    private static String dirOf(File dir) {
        return dir.getAbsolutePath() + File.separator;
    }
}
