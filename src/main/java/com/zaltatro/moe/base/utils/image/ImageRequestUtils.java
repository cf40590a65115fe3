package com.zaltatro.moe.base.utils.image;

import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.cache.disk.h;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.g;
import com.facebook.imagepipeline.core.j;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;

import java.io.File;

public class ImageRequestUtils {
    /**
     * Read once when the class is first loaded, so MyApplication.getInstance() must already be set
     * by then.
     */
    public static final int maxTextureSize = MyApplication.getInstance().getOpenglRenderLimitValue();

    /**
     * Returns null for a null or empty url, so callers must check the result.
     */
    public static ImageRequest createRequest(String url, int width, int height, Config config) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return createRequest(Uri.parse(url), width, height, config);
    }

    public static ImageRequest createRequest(Uri uri, int width, int height, Config config) {
        if (uri == null) {
            return null;
        }
        if (config == null) {
            config = Config.ARGB_8888;
        }

        ImageRequestBuilder builder = ImageRequestBuilder.a(uri)
                .a(RotationOptions.c())
                .a(new com.facebook.imagepipeline.common.c_2().a(config).j());

        // The size is applied only when both sides are positive; zero or negative values leave the
        // request without one.
        if (height > 0 && width > 0) {
            builder.a(new com.facebook.imagepipeline.common.d(width, height, maxTextureSize));
        }

        ImageRequest imageRequest = builder.p();
        return imageRequest;
    }

    /**
     * prefetch
     */
    public static void prefetchToDiskCache(ImageRequest request) {
        if (request == null) {
            return;
        }
        final g imagePipeline = com.facebook.drawee.backends.pipeline.c_2.c();
        if (imagePipeline.b(request)) {
            KGLog.d("Image is in memory cache, url = " + request.b());
        } else {
            // The callback runs on the executor given as the second argument. Only a false result
            // starts d(); a true one only logs.
            imagePipeline.c(request)
                    .a(new com.facebook.datasource.a_2() {
                        @Override
                        protected void a(boolean result) {
                            if (result) {
                                KGLog.d("Image is in disk cache, url =" + request.b());
                            } else {
                                KGLog.d("prefetchToDiskCache, url = " + request.b());
                                imagePipeline.d(request, null);
                            }
                        }

                        @Override
                        protected void e(com.facebook.datasource.c_2<Boolean> bitmapDataSource) {

                        }
                    }, com.facebook.common.b.a_2.a());
        }
    }

    /**
     * prefetch
     */
    public static void prefetchToBitmapCache(ImageRequest request) {
        if (request == null) {
            return;
        }
        final g imagePipeline = com.facebook.drawee.backends.pipeline.c_2.c();
        if (imagePipeline.b(request)) {
            KGLog.d("Image is in memory cache, url = " + request.b());
        } else {
            KGLog.d("prefetchToBitmapCache, url = " + request.b());
            imagePipeline.c(request, null);
        }
    }

    /**
     * Falls back to r() of the request unless the cache both holds the key and returns an entry
     * for it. The key is built with false as its second argument.
     */
    public static File getCachedFile(ImageRequest imageRequest) {
        h cache = j.a()
                .g();
        com.facebook.cache.common.b_2 cacheKey = com.facebook.imagepipeline.c.j.a()
                .c(imageRequest, false);
        File cachedFile = imageRequest.r();
        if (cache.d(cacheKey) && (cache.a(cacheKey)) != null) {
            cachedFile = ((com.facebook.a.b_2) cache.a(cacheKey)).c();
        }
        return cachedFile;
    }
}
