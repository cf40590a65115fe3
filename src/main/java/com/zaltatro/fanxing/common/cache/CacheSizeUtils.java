package com.zaltatro.fanxing.common.cache;

import android.content.Context;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.shortvideo.common.base.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures and clears the app's cache: the internal and external cache folders and the image
 * and video caches. Sizes come as {file count, bytes}.
 */
public class CacheSizeUtils {

    public static long[] getCacheSize() {
        long[] total = new long[2];
        for (File dir : cacheDirs()) {
            long[] size = getFolderSize(dir);
            total[0] += size[0];
            total[1] += size[1];
        }
        return total;
    }

    /** Deletes everything inside the cache folders; the folders themselves stay. */
    public static void clearCache() {
        for (File dir : cacheDirs()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
    }

    /** {file count, bytes} of everything under folder; zeros for a missing folder. */
    public static long[] getFolderSize(File folder) {
        long[] size = new long[2];
        addSize(folder, size);
        return size;
    }

    private static void addSize(File file, long[] size) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            size[0]++;
            size[1] += file.length();
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                addSize(child, size);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static List<File> cacheDirs() {
        List<File> dirs = new ArrayList<>();
        Context context = AppContext.getContext();
        if (context != null) {
            dirs.add(context.getCacheDir());
            if (context.getExternalCacheDir() != null) {
                dirs.add(context.getExternalCacheDir());
            }
        }
        dirs.add(new File(AppConfig.IMAGE_CACHE_DIR));
        dirs.add(new File(AppConfig.VIDEO_CACHE_DIR));
        return dirs;
    }
}
