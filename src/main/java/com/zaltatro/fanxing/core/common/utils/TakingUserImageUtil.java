package com.zaltatro.fanxing.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zaltatro.shortvideo.common.base.AppContext;

import java.io.File;
import java.io.Serializable;

/**
 * Taking a picture with the camera app and cropping a picture with the system crop activity.
 * A camera shot comes back under request 12 when it is to be cropped and 15 when it is used as
 * it is; the picture is in cameraPhotoPath (or the path given to takePhotoToPath).
 */
public class TakingUserImageUtil {
    private static final String PREFS = "fx_taking_photo";
    private static final String KEY_TAKING = "taking_photo";

    /** Where the last camera shot taken with takePhoto is written. */
    public static String cameraPhotoPath;

    /** How a picture is cropped: the aspect ratio, the output size and the output file. */
    public static class CropOptions implements Serializable {
        public int aspectX = 1;
        public int aspectY = 1;
        public int outputX = 640;
        public int outputY = 640;
        public String outputPath;
    }

    /** Square crop options whose output goes to the app's cache folder. */
    public static CropOptions getCropOptions(Context context) {
        CropOptions options = new CropOptions();
        options.outputPath = new File(CacheDirUtils.getCacheDir(context, "photo"), "crop_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        return options;
    }

    /** A new file path for a camera shot that is not cropped. */
    public static String getImageOutput() {
        return new File(CacheDirUtils.getCacheDir(AppContext.getContext(), "photo"),
                "camera_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** Starts the camera app, writing to a new cameraPhotoPath. */
    public static void takePhoto(Activity activity, boolean needCrop) {
        cameraPhotoPath = getImageOutput();
        takePhotoToPath(activity, needCrop, false, cameraPhotoPath);
    }

    /** Starts the camera app, writing to path; frontCamera asks for the front camera. */
    public static void takePhotoToPath(Activity activity, boolean needCrop, boolean frontCamera, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        if (frontCamera) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        setTakingPhoto(activity, true);
        activity.startActivityForResult(intent, needCrop ? 12 : 15);
    }

    /** The system crop activity's intent for options; the caller sets the picture as its data. */
    public static Intent createCropIntent(Context context, CropOptions options) {
        if (options == null) {
            options = getCropOptions(context);
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", options.aspectX);
        intent.putExtra("aspectY", options.aspectY);
        intent.putExtra("outputX", options.outputX);
        intent.putExtra("outputY", options.outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        if (options.outputPath != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(options.outputPath)));
        }
        return intent;
    }

    /** Whether a camera shot was started and its result not yet handled (kept across restarts). */
    public static boolean isTakingPhoto(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_TAKING, false);
    }

    public static void setTakingPhoto(Context context, boolean taking) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_TAKING, taking).apply();
    }
}
