/*
 * Builds one Fresco ImagePipelineConfig and caches it in a static field, so every later
 * getFrescoPipeline call returns that same config whatever context it is given. The config sends
 * network fetches through the custom OkHttpNetworkFetcher. Bitmap memory cache limits come from a
 * supplier built from the ActivityManager. Encoded images go to two disk caches under the app
 * cache directory. Bitmaps decode as RGB_565 with downsampling on, and progressive JPEGs follow
 * the scan rules set below.
 */
package com.zaltatro.moe.base.utils.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.zaltatro.moe.MyApplication;

import okhttp3.OkHttpClient;

public class FrescoPipelineFactory {
    private static ImagePipelineConfig pipeline;

    /**
     * The context from the first call is the one the config is built from; contexts passed to
     * later calls are ignored.
     */
    public static ImagePipelineConfig getFrescoPipeline(Context context){
        if (pipeline == null){
            pipeline = buildPipeline(context);
        }
        return pipeline;
    }

    private static ImagePipelineConfig buildPipeline(Context context){
        BitmapCacheParamsSupplier memoryTrimmableRegistry = new BitmapCacheParamsSupplier((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));

        // Both disk caches allow 1024*1024*1024 bytes (1 GiB), shrinking to 600 MiB on low and 300
        // MiB on very low disk space; they differ only in directory name, so each keeps its own
        // files.
        DiskCacheConfig smallCacheConfig = DiskCacheConfig.newBuilder(MyApplication.getContext())
                .setBaseDirectoryPath(context.getCacheDir())
                .setBaseDirectoryName("imag_small_cache")
                .setMaxCacheSize(1024 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(600 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(300* 1024 * 1024)
                .build();

        DiskCacheConfig cacheConfig = DiskCacheConfig.newBuilder(MyApplication.getContext())
                .setBaseDirectoryPath(context.getCacheDir())
                .setBaseDirectoryName("imag_cache")
                .setMaxCacheSize(1024 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(600 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(300* 1024 * 1024)
                .build();

        // Progressive JPEG: scans from the fifth on count as good quality, the next scan to decode is two further
        ProgressiveJpegConfig progressiveJpegConfig = new ProgressiveJpegConfig() {
            @Override public QualityInfo getQualityInfo(int scanNumber) {
                // The false third argument means no scan is ever reported as full quality; scans 1
                // to 4 are intermediate, and 5 onward are good enough.
                return ImmutableQualityInfo.of(scanNumber, scanNumber >= 5, false);
            }

            @Override public int getNextScanNumberToDecode(int scanNumber) {
                // Skips every other scan: after scan 1 the next one decoded is 3, then 5, then 7.
                return scanNumber + 2;
            }
        };


        //okhttp
        OkHttpClient okHttpClient =new OkHttpClient.Builder().build();
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, so a 1000x1000 bitmap takes
        // about 2 MB instead of 4 MB, with no alpha channel.
        ImagePipelineConfig.Builder builder =	ImagePipelineConfig.newBuilder(context)
                .setNetworkFetcher(new OkHttpNetworkFetcher(okHttpClient))
                .setBitmapMemoryCacheParamsSupplier(memoryTrimmableRegistry)
                .setMainDiskCacheConfig(cacheConfig)
                .setProgressiveJpegConfig(progressiveJpegConfig)
                .setSmallImageDiskCacheConfig(smallCacheConfig)
                .setBitmapsConfig(Bitmap.Config.RGB_565);
        NoOpMemoryTrimmableRegistry.getInstance().registerMemoryTrimmable(new MemoryTrimmable() {
            @Override public void trim(MemoryTrimType trimType) {
            }
        });
        // With downsampling on, requested resize options are applied while decoding by sampling,
        // not only for JPEGs.
        return builder.setDownsampleEnabled(true).build();
    }
}
