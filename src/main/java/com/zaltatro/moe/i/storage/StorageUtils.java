/*
 * Reports free space on the filesystem holding FileUtils.rootDir in whole MB, computing blocks
 * times block size as a long, truncated.
 */
package com.zaltatro.moe.i.storage;

import android.os.StatFs;

import com.zaltatro.moe.base.utils.FileUtils;

public class StorageUtils {

    /**
     *
     * @return 剩余空间，单位为MB
     */
    public static long getAvailableStorageMb()
    {
        StatFs stat = new StatFs(FileUtils.rootDir);
        return (long) stat.getBlockSize() * stat.getAvailableBlocks() / (1024 * 1024);
    }
}
