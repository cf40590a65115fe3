package com.zaltatro.video.route.module.shortvideo;

/**
 * Registered as "VideoUploader": starts and stops the short-video publish, and cancels one
 * upload of the queue by its id.
 */
public interface IVideoUploader {

    void startUpload();

    void stopUpload();

    void cancelUpload(long flowId);
}
