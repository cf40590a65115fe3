/*
 * Implements ImageLoaderFacade on the Universal Image Loader singleton. init only stores a
 * context; ensureInitialized, called at the start of each loading method, configures the singleton
 * from that context the first time, so init has to come before the first load. Each load builds
 * its own DisplayImageOptions, passes the URL through ImageUrlUtils.formatUrl and wraps an
 * optional facade listener in ImageLoadingListenerAdapter. pause, resume and stop only act on a
 * singleton that is already initialized.
 */
package com.zaltatro.shortvideo.common.c.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.shortvideo.common.c.ImageLoaderFacade;
import com.zaltatro.shortvideo.common.c.ImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoaderImpl implements ImageLoaderFacade {
    /**
     * Read only by ensureInitialized; while it is null the singleton is never configured here.
     */
    private Context context;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, the disk cache limit set in ensureInitialized.
     */
    static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; //最大磁盘缓存50M

    @Override
    public void init(Context context) {
        if (context == null) {
            throw new RuntimeException(
                    "can't initPlayController imageLoader with context is Null");
        }
        this.context = context;
    }

    /**
     * Backs displayImage: unlike the other display paths it keeps the library's default scale type
     * and bitmap config, crops to a circle and applies no EXIF rotation.
     */
    public void displayImageInternal(String imageUrl, ImageView imageView,
                                     int radius, ImageLoadingListener listener) {

        ensureInitialized();

        // radius goes to the builder as the image resource shown while loading, on failure and for
        // an empty URI.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(radius).showImageOnLoading(radius).showImageForEmptyUri(radius)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();

        // A null listener stays null so nothing is notified; otherwise the adapter forwards the
        // library's callbacks.
        ImageLoadingListenerAdapter imageLoadingListener = listener == null ? null
                : new ImageLoadingListenerAdapter(listener);

        ImageLoader.getInstance().displayImage(ImageUrlUtils.formatUrl(imageUrl), imageView, options,
                imageLoadingListener);
    }

    private void ensureInitialized() {
        // The singleton is process-wide, so configuration happens once; without a context this
        // does nothing and the singleton stays uninitialized.
        if (!ImageLoader.getInstance().isInited()) {
            if (context != null) {
                // Three worker threads taking tasks in FIFO order, MD5-hashed cache file names, a
                // memory cache of 15 percent of the app's available memory, and a disk cache
                // capped at MAX_DISK_CACHE_SIZE.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                        context)
                        .threadPoolSize(3)
                        .threadPriority(3)
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .memoryCacheSizePercentage(15)
                        .diskCacheSize(MAX_DISK_CACHE_SIZE)
                        .build();
                ImageLoader.getInstance().init(config);
            }

        }
    }


    @Override
    public void displayImage(String imageUrl, ImageView imageView, int radius) {
        displayImageInternal(imageUrl, imageView, radius, null);
    }

    @Override
    public void loadImage(String url, ImageLoadingListener listener) {
        ensureInitialized();

        ImageLoadingListenerAdapter imageLoadingListener = listener == null ? null
                : new ImageLoadingListenerAdapter(listener);
        // Memory cache off and RGB_565 at two bytes per pixel, so a 1080x1920 decode takes
        // 1080*1920*2 = 4,147,200 bytes and is not kept in the memory cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().loadImage(ImageUrlUtils.formatUrl(url), options, imageLoadingListener);

    }

    /**
     * Blocking form of loadImage with the same options; loadImageSync returns the bitmap to the
     * calling thread.
     */
    public Bitmap decodeBitmap(String imageUrl) {
        ensureInitialized();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return ImageLoader.getInstance().loadImageSync(ImageUrlUtils.formatUrl(imageUrl), options);
    }

    @Override
    public void displayImageQuietly(String url, ImageView imageView, int radius) {
        displayImageWithListener(url, imageView, radius, null);

    }

    @Override
    public void displayImageWithListener(String url, ImageView imageView, int radius, ImageLoadingListener listener) {
        ensureInitialized();

        // Decodes at the exact target size in RGB_565 and honours the EXIF orientation; no
        // displayer is set, so there is no circle crop.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(radius).showImageOnLoading(radius).showImageOnFail(radius)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        ImageLoadingListenerAdapter imageLoadingListener = listener == null ? null
                : new ImageLoadingListenerAdapter(listener);

        ImageLoader.getInstance().displayImage(ImageUrlUtils.formatUrl(url), imageView, options, imageLoadingListener);
    }

    @Override
    public void displayImageSized(String url, ImageView imageView, int requestWidth, int requestHeight, int radius, ImageLoadingListener listener) {
        ensureInitialized();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(radius).showImageOnLoading(radius).showImageOnFail(radius)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        ImageLoadingListenerAdapter imageLoadingListener = listener == null ? null
                : new ImageLoadingListenerAdapter(listener);

        // Positive requestWidth and requestHeight replace the view's size when the library sizes
        // the decode; for example 200 and 0 give 200 pixels wide and the view's own height.
        SizedImageViewAware sizedImageViewAware = new SizedImageViewAware(imageView, requestWidth, requestHeight);
        ImageLoader.getInstance().displayImage(ImageUrlUtils.formatUrl(url), sizedImageViewAware, options, imageLoadingListener);
    }

    @Override
    public Bitmap loadBitmap(String url) {
        ensureInitialized();
        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.denyNetworkDownloads(true);
        try {
            return decodeBitmap(url);
        } finally {
            imageLoader.denyNetworkDownloads(false);
        }
    }

    @Override
    public void pause() {
        // pause, resume and stop check this guard and never trigger configuration themselves.
        if (isInitialized()) {
            ImageLoader.getInstance().pause();
        }
    }

    @Override
    public void resume() {
        if (isInitialized()) {
            ImageLoader.getInstance().resume();
        }
    }

    public boolean isInitialized() {
        return ImageLoader.getInstance().isInited();
    }

    @Override
    public void stop() {
        if (isInitialized()) {
            // Clears only the memory cache; the disk cache and the task queue are left untouched.
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    @Override
    public MemoryCache getDiskCache() {
        // Configures first, so null comes back only when no context was ever set; the object
        // returned is the library's memory cache.
        ensureInitialized();
        if (isInitialized()) {
            return ImageLoader.getInstance().getMemoryCache();
        }
        return null;
    }

    /**
     * Forwards library callbacks to the facade listener; onLoadingCancelled is left as the base
     * no-op, so cancellations never reach it.
     */
    private static class ImageLoadingListenerAdapter extends SimpleImageLoadingListener {

        private ImageLoadingListener listener;

        public ImageLoadingListenerAdapter(ImageLoadingListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (listener != null) {
                listener.onLoadingStarted(imageUri, view);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Turns the library's failure type into fixed English text; a type not listed leaves
            // message null.
            String message = null;
            switch (failReason.getType()) {
                case IO_ERROR:
                    message = "Input/Output error";
                    break;
                case DECODING_ERROR:
                    message = "Image can't be decoded";
                    break;
                case NETWORK_DENIED:
                    message = "Downloads are denied";
                    break;
                case OUT_OF_MEMORY:
                    message = "Out Of Memory error";
                    break;
                case UNKNOWN:
                    message = "Unknown error";
                    break;
            }
            if (listener != null) {
                listener.onLoadingFailed(imageUri, view, message);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (listener != null) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }
        }

    }

}
