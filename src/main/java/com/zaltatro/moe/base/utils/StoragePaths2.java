/*
 * Builds cache directory paths under the app's internal cache directory and reports the free space
 * there. The static paths are computed when the class first loads, so MyApplication's context must
 * already be available by then.
 */
package com.zaltatro.moe.base.utils;

import android.os.StatFs;

import com.zaltatro.moe.MyApplication;

public class StoragePaths2 {
    public static final String cacheDir = getCacheRootPath();
    public static final String appDir = cacheDir+"/cosama/";
    public static final String cacheSubDir = appDir+ "cache/";
    public static final String recordDir = cacheSubDir + ".record/";

    public StoragePaths2() {
    }

    /**
     * Free bytes are available blocks times block size, both widened to long before multiplying so
     * the product cannot overflow int; any failure returns 0.
     */
    public static long availableCacheBytes() {
        try {
            String path = getCacheRootPath();
            StatFs stat = new StatFs(path);
            long blockSize = (long)stat.getBlockSize();
            long blockCount = (long)stat.getAvailableBlocks();
            return blockCount * blockSize;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0L;
        }
    }
    public static String getCacheRootPath(){
        return MyApplication.getContext().getCacheDir().getPath();
    }
}
