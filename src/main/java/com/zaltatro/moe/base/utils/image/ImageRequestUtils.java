/*
 * Static helpers around Fresco image requests. createRequest turns a URL or Uri into an
 * ImageRequest with a bitmap config, auto-rotation at render time, and optional resizing capped by
 * the device's texture limit. The prefetch methods check the pipeline caches and ask Fresco to
 * fill the disk or bitmap cache only when the image is not already there. getCachedFile maps a
 * request to its file in the main disk cache when an entry exists.
 */
package com.zaltatro.moe.base.utils.image;

import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.BaseBooleanSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;

import java.io.File;

public class ImageRequestUtils {
    /**
     * Read once when the class loads, so MyApplication.getInstance() must already be set before
     * any method here is first used; it is the max bitmap size passed to every ResizeOptions.
     */
    public static final int maxTextureSize = MyApplication.getInstance().getOpenglRenderLimitValue();

    public static ImageRequest createRequest(String url, int width, int height, Config config) {
        // A null or empty URL returns null before any parsing.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return createRequest(Uri.parse(url), width, height, config);
    }

    public static ImageRequest createRequest(Uri uri, int width, int height, Config config) {
        if (uri == null) {
            return null;
        }
        // A null config defaults to ARGB_8888, 4 bytes per pixel.
        if (config == null) {
            config = Config.ARGB_8888;
        }

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri)
                .setRotationOptions(RotationOptions.autoRotateAtRenderTime())
                .setImageDecodeOptions(new ImageDecodeOptionsBuilder().setBitmapConfig(config).build());

        // Resizing needs both sides positive: width 300 with height 0 builds no ResizeOptions, and
        // the image decodes at its source size.
        if (height > 0 && width > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height, maxTextureSize));
        }

        ImageRequest imageRequest = builder.build();
        return imageRequest;
    }

    /**
     * prefetch
     */
    public static void prefetchToDiskCache(ImageRequest request) {
        if (request == null) {
            return;
        }
        // The memory check is synchronous, while the disk check below is asynchronous.
        final ImagePipeline imagePipeline = Fresco.getImagePipeline();
        if (imagePipeline.isInBitmapMemoryCache(request)) {
            KGLog.d("Image is in memory cache, url = " + request.getSourceUri());
        } else {
            // The callback runs on the executor given as the second argument. Only a false result
            // starts prefetchToDiskCache(); a true one only logs.
            imagePipeline.isInDiskCache(request)
                    .subscribe(new BaseBooleanSubscriber() {
                        @Override
                        protected void onNewResultImpl(boolean result) {
                            if (result) {
                                KGLog.d("Image is in disk cache, url =" + request.getSourceUri());
                            } else {
                                KGLog.d("prefetchToDiskCache, url = " + request.getSourceUri());
                                imagePipeline.prefetchToDiskCache(request, null);
                            }
                        }

                        // If the disk check fails, nothing is prefetched and nothing is logged.
                        @Override
                        protected void onFailureImpl(DataSource<Boolean> bitmapDataSource) {

                        }
                    }, CallerThreadExecutor.getInstance());
        }
    }

    /**
     * prefetch
     */
    public static void prefetchToBitmapCache(ImageRequest request) {
        if (request == null) {
            return;
        }
        final ImagePipeline imagePipeline = Fresco.getImagePipeline();
        if (imagePipeline.isInBitmapMemoryCache(request)) {
            KGLog.d("Image is in memory cache, url = " + request.getSourceUri());
        } else {
            KGLog.d("prefetchToBitmapCache, url = " + request.getSourceUri());
            // null is passed as the caller context.
            imagePipeline.prefetchToBitmapCache(request, null);
        }
    }

    /**
     * Falls back to getSourceFile() of the request unless the cache both holds the key and returns an entry
     * for it. The key is built with false as its second argument.
     */
    public static File getCachedFile(ImageRequest imageRequest) {
        FileCache cache = ImagePipelineFactory.getInstance()
                .getMainFileCache();
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(imageRequest, false);
        File cachedFile = imageRequest.getSourceFile();
        // hasKey and getResource both look up the same key; getResource is called again for the
        // file, and that result is cast to FileBinaryResource.
        if (cache.hasKey(cacheKey) && (cache.getResource(cacheKey)) != null) {
            cachedFile = ((FileBinaryResource) cache.getResource(cacheKey)).getFile();
        }
        return cachedFile;
    }
}
