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
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.e_2;

public class ImageLoaderImpl implements ImageLoaderFacade {
    private Context context;
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; //最大磁盘缓存50M

    @Override
    public void init(Context context) {
        // Fails fast on null; otherwise ensureInitialized would later skip configuring the loader
        // without any error.
        if (context == null) {
            throw new RuntimeException(
                    "can't initPlayController imageLoader with context is Null");
        }
        this.context = context;
    }

    /**
     * Builds fresh options on each call, with radius passed to three builder setters. A null
     * listener stays null and is not wrapped.
     */
    public void displayImageInternal(String imageUrl, ImageView imageView,
                                     int radius, ImageLoadingListener listener) {

        ensureInitialized();

        c_2 options = new c_2.a_2()
                .c(radius).a(radius).b(radius)
                .b(true).d(true)
                .a(new com.nostra13.universalimageloader.core.b.b_2())
                .a();

        ImageLoadingListenerAdapter imageLoadingListener = listener == null ? null
                : new ImageLoadingListenerAdapter(listener);

        // Every load method sends the URL through ImageUrlUtils.formatUrl first.
        d_2.a().a(ImageUrlUtils.formatUrl(imageUrl), imageView, options,
                imageLoadingListener);
    }

    /**
     * Configures the shared loader only once. It is skipped when isInitialized is already true,
     * and also when init never supplied a context.
     */
    private void ensureInitialized() {
        if (!d_2.a().b()) {
            if (context != null) {
                e_2 config = new e_2.a_2(
                        context)
                        .a(3)
                        .b(3)
                        .b(new com.nostra13.universalimageloader.a.a.b.c_2())
                        .a(QueueProcessingType.FIFO)
                        .d(15)
                        .f(MAX_DISK_CACHE_SIZE)
                        .c();
                d_2.a().a(config);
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
        c_2 options = new c_2.a_2()
                .b(false).d(true).a(ImageScaleType.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .a();
        d_2.a().a(ImageUrlUtils.formatUrl(url), options, imageLoadingListener);

    }

    /**
     * Loads synchronously and returns the bitmap itself, with the same options that loadImage
     * uses.
     */
    public Bitmap decodeBitmap(String imageUrl) {
        ensureInitialized();
        c_2 options = new c_2.a_2()
                .b(false).d(true).a(ImageScaleType.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .a();
        return d_2.a().a(ImageUrlUtils.formatUrl(imageUrl), options);
    }

    @Override
    public void displayImageQuietly(String url, ImageView imageView, int radius) {
        // Same as displayImageWithListener, but without a listener.
        displayImageWithListener(url, imageView, radius, null);

    }

    @Override
    public void displayImageWithListener(String url, ImageView imageView, int radius, ImageLoadingListener listener) {
        ensureInitialized();

        c_2 options = new c_2.a_2()
                .b(radius).a(radius).c(radius)
                .b(true).d(true).a(ImageScaleType.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .e(true)
                .a();
        ImageLoadingListenerAdapter imageLoadingListener = listener == null ? null
                : new ImageLoadingListenerAdapter(listener);

        d_2.a().a(ImageUrlUtils.formatUrl(url), imageView, options, imageLoadingListener);
    }

    /**
     * Same options as displayImageWithListener. Non-positive requestWidth or requestHeight fall
     * back to the view's own size through SizedImageViewAware.
     */
    @Override
    public void displayImageSized(String url, ImageView imageView, int requestWidth, int requestHeight, int radius, ImageLoadingListener listener) {
        ensureInitialized();

        c_2 options = new c_2.a_2()
                .b(radius).a(radius).c(radius)
                .b(true).d(true).a(ImageScaleType.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .e(true)
                .a();
        ImageLoadingListenerAdapter imageLoadingListener = listener == null ? null
                : new ImageLoadingListenerAdapter(listener);

        SizedImageViewAware sizedImageViewAware = new SizedImageViewAware(imageView, requestWidth, requestHeight);
        d_2.a().a(ImageUrlUtils.formatUrl(url), sizedImageViewAware, options, imageLoadingListener);
    }

    /**
     * Turns the shared loader flag on only around this one blocking decode, then sets it to false
     * afterwards.
     */
    @Override
    public Bitmap loadBitmap(String url) {
        ensureInitialized();
        final d_2 imageLoader = d_2.a();
        imageLoader.a(true);
        Bitmap retBitmap = decodeBitmap(url);
        imageLoader.a(false);
        return retBitmap;
    }

    /**
     * Does nothing until the loader is initialized. Unlike the load methods, pause, resume and
     * stop never initialize it.
     */
    @Override
    public void pause() {
        if (isInitialized()) {
            d_2.a().g();
        }
    }

    @Override
    public void resume() {
        if (isInitialized()) {
            d_2.a().h();
        }
    }

    public boolean isInitialized() {
        return d_2.a().b();
    }

    @Override
    public void stop() {
        if (isInitialized()) {
            d_2.a().d();
        }
    }

    /**
     * Tries to initialize first; returns null if that was impossible, for example when init was
     * never called.
     */
    @Override
    public com.nostra13.universalimageloader.a.b.c_2 getDiskCache() {
        ensureInitialized();
        if (isInitialized()) {
            return d_2.a().c();
        }
        return null;
    }

    /**
     * Forwards library callbacks to ImageLoadingListener and turns the failure reason into a
     * message string.
     */
    private static class ImageLoadingListenerAdapter extends com.nostra13.universalimageloader.core.d.c_2 {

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
            // Any reason type not listed below leaves message null, and the listener receives that
            // null.
            String message = null;
            switch (failReason.a()) {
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
