package com.zaltatro.svplayer.videocache;

/**
 * Progress of caching a URL, called on the main thread.
 */
public interface DownLoadProgressListener {

    /**
     * @param percent share of the file in the cache, 100 when complete
     * @param speed   download speed in KB/s
     */
    void onProgress(String url, int percent, float speed);
}
