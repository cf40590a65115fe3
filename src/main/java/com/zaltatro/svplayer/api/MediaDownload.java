package com.zaltatro.svplayer.api;

import android.content.Context;

import com.zaltatro.svplayer.SVPlayerEntry;
import com.zaltatro.svplayer.videocache.StorageUtils;
import com.zaltatro.svplayer.videocache.VideoCacheProxy;


/**
 * Downloads of videos into the cache, over the one cache of the player module. It needs the
 * context given to SVPlayerEntry.
 */
public final class MediaDownload {

    private static VideoCacheProxy proxy;

    private MediaDownload() {
    }

    public static synchronized VideoCacheProxy getProxy() {
        if (proxy == null) {
            Context context = SVPlayerEntry.getContext();
            if (context == null) {
                throw new IllegalStateException("SVPlayerEntry.init was not called");
            }
            proxy = new VideoCacheProxy(StorageUtils.getIndividualCacheDirectory(context));
        }
        return proxy;
    }

    /**
     * Starts caching the URL in the background. size below 0 fetches the whole file; otherwise
     * only its first size bytes.
     */
    public static void preDownload(String url, long size) {
        getProxy().download(url, size);
    }

    /** The cached file of the URL when its download is complete, else null. */
    public static String getDownloadFinishFilePath(String url) {
        VideoCacheProxy cache = getProxy();
        return cache.isCached(url) ? cache.getProxyUrl(url) : null;
    }

    /** Stops the running download of the URL. */
    public static void shutdownClient(String url) {
        getProxy().cancel(url);
    }
}
