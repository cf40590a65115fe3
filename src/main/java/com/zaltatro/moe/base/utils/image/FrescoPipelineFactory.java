package com.zaltatro.moe.base.utils.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.core.h;
import com.facebook.imagepipeline.f.g;
import com.zaltatro.moe.MyApplication;

import okhttp3.y;

public class FrescoPipelineFactory {
    private static h pipeline;

    /**
     * Built on the first call and kept for the life of the process; later calls ignore their
     * context and return the same pipeline.
     */
    public static h getFrescoPipeline(Context context){
        if (pipeline == null){
            pipeline = buildPipeline(context);
        }
        return pipeline;
    }

    private static h buildPipeline(Context context){
        BitmapCacheParamsSupplier memoryTrimmableRegistry = new BitmapCacheParamsSupplier((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));

        // Both disk configs sit under the app cache dir and differ only in folder name. Sizes:
        // 1024*1024*1024 = 1,073,741,824 bytes, 600 MiB = 629,145,600, 300 MiB = 314,572,800.
        com.facebook.cache.disk.b_2 smallCacheConfig = com.facebook.cache.disk.b_2.a(MyApplication.getContext())
                .a(context.getCacheDir())
                .a("imag_small_cache")
                .a(1024 * 1024 * 1024)
                .b(600 * 1024 * 1024)
                .c(300* 1024 * 1024)
                .a();

        com.facebook.cache.disk.b_2 cacheConfig = com.facebook.cache.disk.b_2.a(MyApplication.getContext())
                .a(context.getCacheDir())
                .a("imag_cache")
                .a(1024 * 1024 * 1024)
                .b(600 * 1024 * 1024)
                .c(300* 1024 * 1024)
                .a();

        // Progressive JPEG: scans from the fifth on count as good quality, the next scan to decode is two further
        com.facebook.imagepipeline.decoder.d progressiveJpegConfig = new com.facebook.imagepipeline.decoder.d() {
            @Override public com.facebook.imagepipeline.f.h b(int scanNumber) {
                return g.a(scanNumber, scanNumber >= 5, false);
            }

            @Override public int a(int scanNumber) {
                // For example, after scan 5 the next decode is scan 7.
                return scanNumber + 2;
            }
        };


        //okhttp
        y okHttpClient =new y.a_2().b();
        h.a_2 builder =	h.a(context)
                .a(new OkHttpNetworkFetcher(okHttpClient))
                .a(memoryTrimmableRegistry)
                .a(cacheConfig)
                .a(progressiveJpegConfig)
                .b(smallCacheConfig)
                .a(Bitmap.Config.RGB_565);
        com.facebook.common.memory.d.a().a(new com.facebook.common.memory.b_2() {
        });
        return builder.a(true).a();
    }
}
