package com.zaltatro.fanxing.shortvideo.upload.listener;

import android.os.Bundle;

/**
 * Follows one upload for a screen that shows its own progress: the overall progress, the
 * thumbnail, the moment the video is transcoded, and the end.
 */
public interface VideoUploadListener {

    void onProgress(int progress);

    void onComplete();

    void onError(int errorCode);

    void onTranscodeReady();

    /** The bundle holds the thumbnail bitmap under "thum_bitmap". */
    void onThumbnail(Bundle bundle);
}
