/*
 * Frees in-memory image caches when the system asks the app to trim memory, and deletes on-disk
 * cache folders on background threads. trimMemory clears the Fresco, ImageLoaderManager and Glide
 * memory caches only at TRIM_MEMORY_MODERATE or above. clearWeiboImageCache and clearAllCaches
 * each start a new thread that deletes directories through ScreenUtils.deleteDirectory, and
 * clearAllCaches reports its outcome through CleanCallback on that worker thread, not the main
 * thread.
 */
package com.zaltatro.moe.utils;

import android.content.ComponentCallbacks2;
import android.content.Context;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.base.GlideImageLoader;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.image.ImageLoaderManager;
import com.zaltatro.moe.videoupload.util.FolderManager;
import com.zaltatro.svplayer.videocache.StorageUtils;

import java.io.File;

public class CacheCleaner {

    public static void trimMemory(int level) {
        try {
            if (KGLog.isDebug())
                KGLog.d("Memory", "TrimMemory  level:" + level);
            // Levels 60 and above (MODERATE, and COMPLETE at 80) clear caches; lower ones such as
            // BACKGROUND (40) or UI_HIDDEN (20) are only logged.
            if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) { // 60
                // Each library singleton and loader is null-checked before clearing; an exception
                // from one clear is caught below and skips the clears after it.
                if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance() != null
                        && com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getImagePipeline() != null)
                    com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();

                if (ImageLoaderManager.getInstance() != null
                        && ImageLoaderManager.getInstance().getImageLoader() != null)
                    ImageLoaderManager.getInstance().getImageLoader().clearMemoryCache();

                GlideImageLoader.clearMemoryCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fire-and-forget: the deletion runs on its own thread and the caller gets no signal when it
     * ends.
     */
    public static void clearWeiboImageCache() {
        //清理微博图片目录
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(FolderManager.getManager().getWeiBoImageDir());
                ScreenUtils.deleteDirectory(file);
            }
        }).start();

    }

    /**
     * Deletions run in the listed order; an exception in any step skips the remaining folders and
     * goes to onError, and callback may be null.
     */
    public static void clearAllCaches(Context context, CleanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageLoaderManager.getInstance().pauseAndResume();
                    // The two image cache folders sit under context.getCacheDir(); the other
                    // folders come from FolderManager and StorageUtils.
                    String imageDir = context.getCacheDir() + File.separator + "imag_cache" + File.separator;
                    File imageFolder = new File(imageDir);
                    ScreenUtils.deleteDirectory(imageFolder);

                    String smallImageDir = context.getCacheDir() + File.separator + "imag_small_cache" + File.separator;
                    File smallImageFolder = new File(smallImageDir);
                    ScreenUtils.deleteDirectory(smallImageFolder);

                    File cameraDir = new File(FolderManager.getManager().getCameraDir());
                    ScreenUtils.deleteDirectory(cameraDir);

                    File videoDir = StorageUtils.getIndividualCacheDirectory(context);
                    ScreenUtils.deleteDirectory(videoDir);

                    File bigImageDir = new File(FolderManager.getManager().getBigImageDir());
                    ScreenUtils.deleteDirectory(bigImageDir);

                    File cropDir = new File(FolderManager.getManager().getImageUcropDir());
                    ScreenUtils.deleteDirectory(cropDir);

                    File downloadDir = new File(FolderManager.getManager().getDownloadDir());
                    ScreenUtils.deleteDirectory(downloadDir);

                    // onCleared runs only after every deletion call returned without throwing,
                    // still on the worker thread, so UI updates must be posted by the caller.
                    if (callback != null) {
                        callback.onCleared();
                    }
                }catch (Exception e){
                    if (callback != null) {
                        callback.onError();
                    }
                }

            }
        }).start();
    }

    /**
     * Receives the result of clearAllCaches on its worker thread.
     */
    public interface CleanCallback {
        void onCleared();
        void onError();
    }
}
