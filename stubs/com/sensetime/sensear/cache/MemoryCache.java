// Stand-in for the SenseTime SenseAR SDK class MemoryCache (the SDK is not served by any
// registry): the in-memory index of cached material files, least recently used first out, sized
// by the files' bytes. An evicted or removed entry's file is deleted and the remove listener told.
package com.sensetime.sensear.cache;

import android.util.LruCache;

import java.io.File;

public class MemoryCache {

    /** One cached file: its size in bytes and its name in the cache folder. */
    public static class CacheEntry {
        private final int size;
        private final String fileName;

        public CacheEntry(int size, String fileName) {
            this.size = size;
            this.fileName = fileName;
        }

        public int getSize() {
            return size;
        }

        public String getFileName() {
            return fileName;
        }
    }

    public interface MemoryCacheRemoveListener {
        void onRemove(String cacheFileName);
    }

    /** Told when a downloaded file was put in the cache folder. */
    public interface MemoryCacheListener {
        void onCached(String cacheName, String zipFileName, int size);
    }

    private final String cacheDir;
    private final LruCache<String, CacheEntry> entries;
    private MemoryCacheRemoveListener removeListener;

    public MemoryCache(int maxSize, String cacheDir) {
        this.cacheDir = cacheDir;
        this.entries = new LruCache<String, CacheEntry>(Math.max(1, maxSize)) {
            @Override
            protected int sizeOf(String key, CacheEntry value) {
                return Math.max(1, value.size);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
                if (newValue != null && oldValue.fileName.equals(newValue.fileName)) {
                    return;
                }
                new File(MemoryCache.this.cacheDir, oldValue.fileName).delete();
                if (removeListener != null) {
                    removeListener.onRemove(key);
                }
            }
        };
    }

    public void setRemoveListener(MemoryCacheRemoveListener listener) {
        this.removeListener = listener;
    }

    public CacheEntry get(String key) {
        return key == null ? null : entries.get(key);
    }

    public void put(String key, CacheEntry entry) {
        entries.put(key, entry);
    }

    public void remove(String key) {
        entries.remove(key);
    }

    public void resize(int maxSize) {
        entries.resize(Math.max(1, maxSize));
    }

    public void clearAll() {
        entries.evictAll();
    }
}
