package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.CaptureStrategy;

import java.lang.ref.WeakReference;

/**
 * Taking a photo from the picker.
 */
public class CaptureUtil {
    private final WeakReference<Activity> activity;
    private CaptureStrategy captureStrategy;
    private Uri currentPhotoUri;
    private String currentPhotoPath;

    public CaptureUtil(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /** Where the photos taken from now on are stored. */
    public void setCaptureStrategy(CaptureStrategy strategy) {
        this.captureStrategy = strategy;
    }

    /** The content uri of the last photo taken, or null. */
    public Uri getCurrentPhotoUri() {
        return currentPhotoUri;
    }

    /** The file path of the last photo taken, or null. */
    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /** Whether the device has a camera and an app that takes pictures. */
    public static boolean isCaptureEnabled(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(packageManager) != null;
    }
}
