package com.zaltatro.cache.media.source;

/**
 * A media source played through the local cache. release() frees what it holds once playback of
 * that source stops.
 */
public interface CachedSource {
    void release();
}
