// Stand-in for the SenseTime SenseAR SDK class MaterialCacheBase (the SDK is not served by any
// registry): the one material file cache of the app, MaterialCache, and what it offers.
package com.sensetime.sensear;

import android.content.Context;

abstract class MaterialCacheBase {

    private static MaterialCacheBase sInstance;

    protected Context context;

    protected MaterialCacheBase(Context ctx) {
        this.context = ctx;
    }

    static synchronized MaterialCacheBase getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new MaterialCache(ctx.getApplicationContext());
        }
        return sInstance;
    }

    /** Marks the material file as just used, so that it is the last to be evicted. */
    public void markMaterialUsed(String materialFileId) {
        getCachedPath(materialFileId);
    }

    public abstract String getCacheDir();

    /** The path of the cached zip file, null when it is not cached. */
    public abstract String getCachedPath(String materialFileId);

    public abstract void setMaxSize(int maxSizeInByte);

    public abstract void cancelDownload(SenseArMaterial material,
                                        SenseArMaterialService.CancelDownloadMaterialListener listener);

    public abstract void downloadMaterial(SenseArMaterial material,
                                          SenseArMaterialService.DownloadMaterialListener listener);

    public abstract void putEntry(String materialFileId, String zipFileName, int size);

    public abstract long getSize();

    abstract void removeFile(String cacheName);

    public abstract void clear();

    public abstract boolean contains(String materialFileId);

    public abstract boolean isDownloading(String materialFileId);

    public abstract boolean deleteMaterial(String materialFileId);
}
