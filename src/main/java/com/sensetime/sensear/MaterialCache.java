/*
 * Keeps downloaded material files in a directory under the app's external cache, indexed twice: a
 * DiskCache of persistent records and a MemoryCache of size-limited entries loaded from those
 * records. Lookups go through the memory cache and confirm that the file still exists, evicting
 * stale entries from both indexes. Downloads run as DownloadTask instances keyed by materialFileId
 * in downloadTasks, so repeated requests for one file share a task. When a task caches a file,
 * downloadListener and memoryListener record it in both indexes and drop the task. The memory
 * limit comes from a stored user preference or a default.
 */
package com.sensetime.sensear;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.sensetime.sensear.cache.CacheRecord;
import com.sensetime.sensear.cache.DiskCache;
import com.sensetime.sensear.cache.DownloadTask;
import com.sensetime.sensear.cache.MemoryCache;
import com.sensetime.sensear.utils.FileUtils;
import com.zaltatro.fanxing.core.common.logger.Logger;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

class MaterialCache extends MaterialCacheBase {

    private final static String logTag = MaterialCache.class
            .getSimpleName();

    /**
     * Static, so it guards the memoryCache reference across every instance of this class.
     */
    private final static Object lock = new Object();

    // cache directory
    private String cacheDir;
    private DiskCache diskCache = null;
    private MemoryCache memoryCache = null;

    private SharedPreferences prefs = null;

    /**
     * Running downloads keyed by materialFileId; an entry is removed when its task caches its
     * file, finishes or is cancelled.
     */
    private HashMap<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();


    protected MaterialCache(Context ctx) {
        super(ctx);
        cacheDir = context.getExternalCacheDir() + File.separator + "SARA_fpQN6O";
        File f = new File(cacheDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        // A stored value of 0 or less, or missing preferences, falls back below to 262144000 bytes
        // (250 × 1024 × 1024).
        int size = 0;
		if (ctx != null) {
			prefs = ctx.getSharedPreferences("user_cache",
					Context.MODE_PRIVATE);
			if (prefs != null) {
				size = prefs.getInt("user_max_cache",
						0);
			}
		}

		diskCache = new DiskCache(ctx, cacheDir);

        if (size <= 0) {
            size = 262144000;
        }

        initMemoryCache(size);
    }

    /**
     * Deletes children before the directory itself, because File.delete fails on a non-empty
     * directory; when listFiles returns null, as for a plain file, it returns true without calling
     * delete.
     */
    private static boolean deleteRecursively(File file) {
        if (file.exists()) {
            File files[] = file.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return file.delete();
    }

    /**
     * Replaces the memory cache with a new one of maxSize, then loads every disk record into it,
     * so the persistent index survives restarts and resizes.
     */
    private void initMemoryCache(int maxSize) {
        ensureCacheDir();

        synchronized (lock) {
            memoryCache = new MemoryCache(maxSize, cacheDir);
        }

        CacheRecord[] records = diskCache.getAll();

        synchronized (lock) {
            if (records != null) {
                for (int i = 0; i < records.length; i++) {
                    memoryCache.put(records[i].materialFileId,
                            new MemoryCache.CacheEntry(records[i].size, records[i].zipFileName));
                }
            }

            // Whenever the memory cache drops an entry, its disk record is removed too, keeping
            // both indexes in step.
            memoryCache.setRemoveListener(new MemoryCache.MemoryCacheRemoveListener() {
                @Override
                public void onRemove(String cacheFileName) {
                    diskCache.remove(cacheFileName);
                }
            });
        }
    }

    /**
     * Recreates the directory and the disk index if they are gone, for example after clear deleted
     * the whole directory; most cache operations call this first.
     */
    private void ensureCacheDir() {
        File f = new File(cacheDir);
        if (!f.exists()) {
            f.mkdirs();
        }

        if (diskCache == null) {
            diskCache = new DiskCache(context, cacheDir);
        }
    }

    private MemoryCache getMemoryCache() {
        synchronized (lock) {
            return memoryCache;
        }
    }

    private boolean isCached(String materialFileId) {
        return getCachedPath(materialFileId) != null;
    }

    /**
     * Drops the id from both indexes; the file itself is left on disk.
     */
    private void evict(String materialFileId) {
        if (materialFileId != null) {
            getMemoryCache().remove(materialFileId);
            diskCache.remove(materialFileId);
        }
    }

    @Override
    public String getCacheDir() {
        return cacheDir;
    }

    @Override
    public String getCachedPath(String materialFileId) {
        if (materialFileId == null) {
            return null;
        }
        ensureCacheDir();

        // Example: an entry whose file was deleted outside this class is evicted here and null is
        // returned, so callers such as isCached treat it as not cached.
        MemoryCache.CacheEntry entry = getMemoryCache().get(materialFileId);
        if (entry == null) {
            return null;
        } else {
            File file = new File(cacheDir + File.separator + entry.getFileName());
            if (!file.exists()) {
                evict(materialFileId);
                Logger.info(logTag,
                        "Get cache file path with materialFileId "
                                + materialFileId + " but file not exist");
                return null;
            } else {
                getMemoryCache().put(materialFileId, entry);
                return cacheDir + File.separator + entry.getFileName();
            }
        }
    }

    @Override
    public void setMaxSize(int maxSizeInByte) {
        // From API 21 the existing memory cache is resized in place; older versions rebuild it
        // from the disk records with the new limit.
        if (Build.VERSION.SDK_INT >= 21) {
            getMemoryCache().resize(maxSizeInByte);
        } else {
            initMemoryCache(maxSizeInByte);
        }

        // Only positive sizes are stored, and the constructor reads them back on the next start.
        if (prefs != null && maxSizeInByte > 0) {
            Logger.info(logTag, "user set max cache size " + maxSizeInByte);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("user_max_cache", maxSizeInByte);
            editor.apply();
        }
    }

    @Override
    public void cancelDownload(SenseArMaterial material,
                               SenseArMaterialService.CancelDownloadMaterialListener listener) {

        if (material != null && material.id != null) {
            ensureCacheDir();
            // Without a running task for this file the listener gets -1; with one, the task is
            // cancelled and any cached file and index records are removed before the listener gets
            // 0.
            DownloadTask task = downloadTasks.get(material.materialFileId);
            if (task != null) {
                task.cancel(true);
                String filePath = getCachedPath(material.materialFileId);
                if (filePath != null) {
                    File f = new File(filePath);
                    f.delete();
                }
                getMemoryCache().remove(material.materialFileId);
                diskCache.remove(material.materialFileId);
                downloadTasks.remove(material.materialFileId);
                if (listener != null) {
                    listener.onResult(material, 0, "Cancel success");
                }

            } else {

                if (listener != null) {
                    listener.onResult(material, -1, "No downloading task");
                }
            }
        }
    }

    @Override
    public void downloadMaterial(SenseArMaterial material,
                                 SenseArMaterialService.DownloadMaterialListener listener) {

        if (material != null) {
            Logger.info(logTag, "Download material with id "
                    + material.id + " and materialFileId " + material.materialFileId);
        }

        ensureCacheDir();

        // Invalid metadata, like a malformed URL below, is reported with code -5.
        if (material == null || material.materials == null
                || material.id == null || material.materialFileId == null) {
            if (listener != null) {
                listener.onFailure(material, -5, "Material meta_data is not valid");
            }
            return;
        }

        // A cached file whose existence is confirmed succeeds at once, with no download.
        if (isCached(material.materialFileId)) {
            Logger.info(logTag, "Material file with materialFileId "
                    + material.materialFileId + " already downloaded");
            if (listener != null) {
                listener.onSuccess(material);
            }
            return;
        }

        // clear old cache
        evict(material.materialFileId);

        // Reaching here means there is no usable cached file, and any stale index records were
        // evicted just above.
        try {
            URL url = new URL(material.materials);
            DownloadTask oldTask = downloadTasks.get(material.materialFileId);

            Logger.info(logTag, "Go to download material");

            // A second request for a file that is already downloading only adds its listener to
            // the running task, so one download serves every caller.
            if (oldTask == null) {
                Logger.info(logTag, "Download task is null");
                DownloadTask task = new DownloadTask(material, url, cacheDir, listener, downloadListener);
                // Runs on the shared thread pool executor, so several materials can download in
                // parallel.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                downloadTasks.put(material.materialFileId, task);
            } else {
                Logger.info(logTag, "Download task is not null");
                oldTask.addListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure(material, -5, e.toString());
            }
        }
    }

    /**
     * Records nothing while the memory cache is absent, so the two indexes gain entries together
     * here.
     */
    @Override
    public void putEntry(String materialFileId, String zipFileName, int size) {
        if (getMemoryCache() != null) {
            diskCache.put(materialFileId, size, zipFileName);
            getMemoryCache().put(materialFileId, new MemoryCache.CacheEntry(size, zipFileName));
        }
    }

    @Override
    public long getSize() {
        // Measures the whole cache directory on disk through FileUtils.getFileSize; on failure it
        // returns 0.
        File f = new File(cacheDir);
        long size = 0;
        try {
            size = FileUtils.getFileSize(f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    @Override
    void removeFile(String cacheName) {
        if (diskCache != null && cacheName != null) {
            diskCache.removeFile(cacheName);
        }
    }


    /**
     * Delete material files cache in disk and memory
     */
    @Override
    public void clear() {
        // Deletes the directory and every file in it, then empties the memory cache;
        // ensureCacheDir recreates the directory on the next operation.
        File file = new File(cacheDir);
        deleteRecursively(file);
        getMemoryCache().clearAll();
    }


    @Override
    public boolean contains(String materialFileId) {
        // If the memory cache lists the id but its file is gone, the entry is evicted and false is
        // returned; otherwise membership comes from the memory cache, or from the disk index when
        // there is no memory cache.
        ensureCacheDir();
        if (getMemoryCache() != null
                && getMemoryCache().get(materialFileId) != null) {
            if (!isCached(materialFileId)) {
                evict(materialFileId);
                Logger.info(logTag,
                        "Material file with materialFileId " + materialFileId
                                + " not exist");
                return false;
            }
        }

        if (getMemoryCache() != null) {
            return getMemoryCache().get(materialFileId) != null;
        } else {
            return diskCache.contains(materialFileId);
        }

    }

    @Override
    public boolean isDownloading(String materialFileId) {
        return downloadTasks != null && downloadTasks.get(materialFileId) != null;
    }


    @Override
    public boolean deleteMaterial(String materialFileId) {
        String path = getCachedPath(materialFileId);

        if (path != null) {
            evict(materialFileId);
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
        }
        return true;
    }

    /**
     * Callbacks from DownloadTask: a cached file is recorded through memoryListener, and a
     * finished task is dropped from downloadTasks.
     */
    private DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {

        @Override
        public void onCached(String cacheName, String zipFileName, int size) {
            memoryListener.onCached(cacheName, zipFileName, size);
        }

        @Override
        public void onTaskFinished(SenseArMaterial material) {
            downloadTasks.remove(material.materialFileId);
        }
    };

    private MemoryCache.MemoryCacheListener memoryListener = new MemoryCache.MemoryCacheListener() {

        @Override
        public void onCached(String cacheName, String zipFileName, int size) {

            // Writes the disk record before the memory entry, then removes the task keyed by the
            // same cache name.
            if (getMemoryCache() != null) {
                diskCache.put(cacheName, size, zipFileName);
                getMemoryCache().put(cacheName, new MemoryCache.CacheEntry(size, zipFileName));
            }

            downloadTasks.remove(cacheName);
        }
    };

}
