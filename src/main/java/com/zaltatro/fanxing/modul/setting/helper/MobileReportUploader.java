/*
 * Uploads a bitmap or a local file through the inherited ImageUploader and reports the outcome to
 * one listener, tagged with a caller-chosen request id. Both upload methods pass the same bucket
 * name "fxmobilereport" and the same two flags to the superclass upload. Each wraps the superclass
 * callback so that success and failure are forwarded with the stored requestId. A forward is
 * skipped when the listener is null.
 */
package com.zaltatro.fanxing.modul.setting.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader;

import java.io.File;

public class MobileReportUploader extends ImageUploader {
    /**
     * Set once in the constructor and echoed in every listener call, so one listener shared by
     * several uploaders can tell the results apart.
     */
    private int requestId;
    private UploadListener listener;

    public interface UploadListener {
        void onUploadSuccess(int requestId, String bucket, String remotePath, long fileSize);

        void onUploadFail(int requestId, Integer errorCode, String errorMsg);
    }

    public MobileReportUploader(int requestId, Context context, UploadListener listener) {
        super(context);
        this.listener = listener;
        this.requestId = requestId;
    }

    public void uploadBitmap(Bitmap bitmap) {
        // Results come back through the superclass callback, so the listener hears about them
        // later, not when this method returns.
        super.upload("fxmobilereport", bitmap, true, false, new UploadCallback() {
            @Override
            public void onUploadSuccess(String bucket, String remotePath, long fileSize) {
                if (listener != null) {
                    listener.onUploadSuccess(requestId, bucket, remotePath, fileSize);
                }
            }

            @Override
            public void onUploadFail(Integer errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onUploadFail(requestId, errorCode, errorMsg);
                }
            }
        });
    }

    public void uploadFile(String localPath) {
        // The path is only wrapped in a File here and is not checked, so a missing file can only
        // show up through onUploadFail, if the superclass reports it there.
        super.upload("fxmobilereport", new File(localPath), true, false, new UploadCallback() {
            @Override
            public void onUploadSuccess(String bucket, String remotePath, long fileSize) {
                if (listener != null) {
                    listener.onUploadSuccess(requestId, bucket, remotePath, fileSize);
                }
            }

            @Override
            public void onUploadFail(Integer errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onUploadFail(requestId, errorCode, errorMsg);
                }
            }
        });
    }
}
