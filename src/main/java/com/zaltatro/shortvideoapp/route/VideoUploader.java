/*
 * Singleton behind the IVideoUploader route that passes start, stop and cancel requests to the
 * shared UploadManager.
 */
package com.zaltatro.shortvideoapp.route;

import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.video.route.module.shortvideo.IVideoUploader;

public class VideoUploader implements IVideoUploader {


    private VideoUploader() {
    }

    public static VideoUploader getInstance() {
        return InstanceHolder.INSTANCE;
    }


    @Override
    public void startUpload() {
        UploadManager.getInstance().start();
    }

    @Override
    public void stopUpload() {
        UploadManager.getInstance().stop();
    }

    @Override
    public void cancelUpload(long flowId) {
        // Cancels by flow id through the manager's uploadQueue field directly, not through a
        // method on UploadManager itself.
        UploadManager.getInstance().uploadQueue.cancelUpload(flowId);
    }

    private static class InstanceHolder {
        private static final VideoUploader INSTANCE = new VideoUploader();
    }

}
