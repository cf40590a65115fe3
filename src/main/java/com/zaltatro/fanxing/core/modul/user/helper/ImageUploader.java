package com.zaltatro.fanxing.core.modul.user.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltatro.fanxing.core.protocol.photo.CloudPictureUploadProtocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Uploads a picture to the picture cloud under a bucket (such as "fxuserlogo" or
 * "fxuseralbum"). On success the callback gets the bucket, the picture's path on the cloud
 * ("/v2/bucket/filename") and the number of bytes sent.
 */
public class ImageUploader {
    private static final int MAX_SIDE = 1280;

    public interface UploadCallback {
        void onUploadSuccess(String bucket, String remotePath, long fileSize);

        void onUploadFail(Integer errorCode, String errorMsg);
    }

    protected final Context context;

    public ImageUploader(Context context) {
        this.context = context;
    }

    /**
     * Sends bitmap as JPEG: compress picks quality 80 instead of 100, scaleDown first shrinks the
     * longer side to at most 1280 pixels.
     */
    public void upload(String bucket, Bitmap bitmap, boolean compress, boolean scaleDown, UploadCallback callback) {
        if (bitmap == null || bitmap.isRecycled()) {
            callback.onUploadFail(-1, "no picture");
            return;
        }
        if (scaleDown) {
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (side > MAX_SIDE) {
                float scale = MAX_SIDE / (float) side;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 80 : 100, out);
        send(bucket, out.toByteArray(), callback);
    }

    /** Decodes the picture in file and sends it as upload(bucket, bitmap, ...) does. */
    public void upload(String bucket, File file, boolean compress, boolean scaleDown, UploadCallback callback) {
        Bitmap bitmap = file != null ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        upload(bucket, bitmap, compress, scaleDown, callback);
    }

    private void send(final String bucket, final byte[] data, final UploadCallback callback) {
        new CloudPictureUploadProtocol(context).upload(bucket, "jpeg", data, new CloudPictureUploadProtocol.UploadCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    callback.onUploadSuccess(bucket, "/v2/" + bucket + "/" + object.getString("filename"), data.length);
                } catch (JSONException e) {
                    callback.onUploadFail(-1, "bad upload reply");
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                callback.onUploadFail(errorCode, errorMessage);
            }

            @Override
            public void onNetworkError() {
                callback.onUploadFail(-1, "network error");
            }
        });
    }
}
