/*
 * Captures a view's drawing cache as a bitmap and writes it to a file, returning the path, or an
 * empty string when nothing was written. The directory is the external storage root when the
 * storage permission check passes, and otherwise a "shareData" folder in the app's external files
 * directory.
 */
package com.zaltatro.moe.plan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.zaltatro.common.permissions.PermissionConstants;
import com.zaltatro.common.permissions.PermissionUtils2;
import com.zaltatro.moe.base.utils.ImageUtils;

import java.io.File;

public class ImageSaver {

    public static String saveViewAsImage(Context context, View mCaptureView) {
        if (context == null) {
            return "";
        }
        try {
            String dir = getSaveDirectory(context);
            File dirFile = new File(dir);
            // The file name is fixed, so every call targets the same path in a given directory.
            String path = dir + File.separator + "202010141157214.jpg";
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            mCaptureView.setDrawingCacheEnabled(true);
            // The cache bitmap is copied before the cache is disabled, because disabling it can
            // release that bitmap.
            Bitmap cropbmp = Bitmap.createBitmap(mCaptureView.getDrawingCache());
            mCaptureView.setDrawingCacheEnabled(false);
            ImageUtils.saveBitmapToFile(cropbmp, path);
            return path;
        } catch (Exception e) {
        }
        // Reached after any exception, so callers get "" both for a null context and for a failed
        // capture or write.
        return "";
    }

    private static String getSaveDirectory(Context context) {
        if (PermissionUtils2.checkPermissions(context, PermissionConstants.STORAGE, false)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return context.getExternalFilesDir(null) + File.separator + "shareData";
        }
    }
}
