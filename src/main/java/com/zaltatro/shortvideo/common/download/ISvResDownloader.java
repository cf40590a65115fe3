package com.zaltatro.shortvideo.common.download;

import java.util.List;

/**
 * Downloads a batch of resource items and reports to one listener.
 */
public interface ISvResDownloader<T> {

    void startDownload(List<T> items);

    void setCallback(DownloadListener<T> callback);

    void release();
}
