package com.zaltatro.shortvideoapp.module.player.download;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.video.route.module.shortvideo.DownloadItem;

/**
 * Receives the state changes of a video download that VideoDownloadManager hands on to its
 * listeners.
 */
public interface DownloadStateListener {
    /**
     * The download started; opusInfo is the video being saved.
     */
    void onDownloadStart(DownloadItem downloadItem, OpusInfo opusInfo);

    void onDownloadProgress(DownloadItem downloadItem);

    void onDownloadComplete(DownloadItem downloadItem);

    void onDownloadFail();
}
