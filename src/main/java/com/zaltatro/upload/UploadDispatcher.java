package com.zaltatro.upload;

import android.app.Application;
import android.content.Context;

import com.zaltatro.upload.model.UploadQueue;

/**
 * Sets up the app's {@link UploadManager} with the queue that carries out its uploads.
 */
public class UploadDispatcher {

    private static final UploadDispatcher INSTANCE = new UploadDispatcher();

    public static UploadDispatcher getInstance() {
        return INSTANCE;
    }

    public void init(Context context, UploadQueue queue) {
        UploadManager.getInstance().init((Application) context.getApplicationContext(), queue);
    }
}
