/*
 * Turns activity results from the gallery, the camera or PhotoSelectActivity into a photo for the
 * OnPhotoReadyListener. onActivityResult pulls out a uri plus any size and longest-side extras and
 * passes them to handleSelectedPhoto. That method hands small photos over by uri and larger ones
 * as a decoded Bitmap with a null uri.
 */
package com.zaltatro.fanxing.core.modul.photo.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zaltatro.fanxing.core.common.utils.BitmapUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.widget.crop.CropImageManager;
import com.zaltatro.fanxing.core.widget.crop.CropResult;

import java.io.File;

/**
 * 相册选择图片
 */
public class PhotoPickerHelper {
    private Activity activity;
    private Dialog dialog;
    private OnPhotoReadyListener listener;

    public interface OnPhotoReadyListener {
        void onSelectPhotoReady(Bitmap bitmap, Uri photoUri);
    }

    public PhotoPickerHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnPhotoReadyListener listener) {
        this.listener = listener;
    }

    /**
     * 关闭对话框
     */
    public void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 11 carries the photo's byte size and longest side as extras; missing extras
        // default to 0, which counts as small.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK && data != null) {
            handleSelectedPhoto(data.getData(),
                    data.getLongExtra("key_select_size", 0),
                    data.getIntExtra("key_select_max_side", 0));

        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // falls back to the file written by the camera when no uri is returned
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                uri = Uri.fromFile(new File(TakingUserImageUtil.cameraPhotoPath));
            }
            // Camera results pass a size and side of 0, so they always go to the listener by uri
            // without decoding.
            handleSelectedPhoto(uri, 0, 0);
        }

        // This is checked separately from the chain above. Both no-crop result codes read the same
        // extras, and the camera one builds its uri from a file path extra.
        if (requestCode == PhotoSelectActivity.REQUEST_PHOTO) {
            if (resultCode == PhotoSelectActivity.RESULT_NO_CROP_FROM_PHOTOLIB) {
                handleSelectedPhoto(data.getData(),
                        data.getLongExtra("key_select_size", 0),
                        data.getIntExtra("key_select_max_side", 0));

            } else if (resultCode == PhotoSelectActivity.RESULT_NO_CROP_FROM_CAMERA) {
                String image_path = data.getStringExtra("EXTRA_SELECTION_PATH");
                handleSelectedPhoto(Uri.fromFile(new File(image_path)),
                        data.getLongExtra("key_select_size", 0),
                        data.getIntExtra("key_select_max_side", 0));
            }
        }
    }

    private void handleSelectedPhoto(Uri uri, long size, int maxSide) {

        // below 2 MB and at most 2048 px on the longer side the photo is used as it is
        boolean isSmallSize = size < 2097152L;
        // Both limits must hold to skip decoding; for example, a 1.5 MB photo with a 3000 px side
        // is still decoded because of its side.
        boolean isSmallSide = maxSide <= 2048;

        if (isSmallSize && isSmallSide) {
            if (listener != null) {
                listener.onSelectPhotoReady(null, uri);
            }
            return;
        }

        // For large photos the listener gets a bitmap and no uri; the bitmap stays null if no
        // image is found or neither decode yields one.
        Bitmap bitmap = null;

        CropResult result = CropImageManager.create(activity.getContentResolver(),
                uri, 1).findImage(uri);

        if (result != null) {
            bitmap = result.getBitmap(true);
            if (bitmap == null) {
                // Falls back to decoding the file at the found image's path when the crop result
                // gives no bitmap.
                bitmap = BitmapUtils.decodeFile(new File(result.getPath()), 800, 800);
            }
        }

        if (this.listener != null) {
            this.listener.onSelectPhotoReady(bitmap, null);
        }
    }
}
