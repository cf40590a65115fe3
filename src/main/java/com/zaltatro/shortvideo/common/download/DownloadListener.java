package com.zaltatro.shortvideo.common.download;

/**
 * Told of each download job's state and progress, and when no job is left.
 * T is the item a job downloads.
 */
public interface DownloadListener<T> {

    /**
     * state: 1 waiting, 3 paused or failed, 5 done. path is the downloaded file's path;
     * code is 4 on an error, else the state again.
     */
    void onStateChanged(T item, int state, String path, int code);

    /** progress runs from 0 to 100. */
    void onProgress(T item, int progress);

    void onAllFinished();
}
