package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.capture;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

/**
 * Taking a photo from the picker.
 */
public class CaptureUtil {

    /** Whether the device has a camera and an app that takes pictures. */
    public static boolean isCaptureEnabled(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(packageManager) != null;
    }
}
