/*
 * Wraps the Universal Image Loader singleton in a lazily created manager. The constructor prepares
 * a rounded fallback drawable, configures the loader with an OkHttp-based downloader and explicit
 * memory and disk caches, and then initializes it. Callers pass displayImage a numeric type that
 * selects one of several DisplayImageOptions getters; most build their options once and keep them
 * in a field, and a few build a new object on every call. release() destroys the loader and drops
 * the singleton so that getInstance() builds and initializes again, and roundBitmap is a
 * standalone helper that clips a bitmap to rounded corners.
 */
package com.zaltatro.moe.base.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jalratia.wsing.api.RequestHeaders;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.videoupload.util.FolderManager;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@Deprecated
public class ImageLoaderManager {

    /**
     * Created by the first getInstance() call and set back to null by release().
     */
    private static ImageLoaderManager instance;
    /**
     * Copy of the default_image resource rounded with radius 200, used as the loading, empty and
     * failure image by the options for types 0 and 6; it stays null when the application instance
     * is missing or decoding throws.
     */
    public Drawable defaultDrawable;
    /**
     * The shared ImageLoader instance, initialized at the end of the constructor with this
     * manager's configuration.
     */
    protected ImageLoader imageLoader;
    /**
     * Each options field caches what its getter built so later calls reuse the object;
     * plainCoverOptionsAlt is filled by both getPlainCoverOptionsAlt() and
     * getPlainCoverOptionsCopy(), so whichever runs first builds it for both.
     */
    private DisplayImageOptions roundedDefaultOptions;
    private DisplayImageOptions coverDefaultOptions;
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions smallRoundCoverOptions;
    private DisplayImageOptions roundCoverOptions;
    private DisplayImageOptions roundCoverOptionsAlt;
    private DisplayImageOptions largeRoundOptions;
    private DisplayImageOptions plainCoverOptions;
    private DisplayImageOptions plainCoverOptionsAlt;
    /**
     * Type code written by a getter when it builds a new options object; returning a cached object
     * leaves it unchanged.
     */
    private int lastOptionType = -1;

    private ImageLoaderManager() {
        try {
            if (MyApplication.getInstance() != null) {
                // Radius 200 on a 400x400 resource bitmap turns it into a circle; if
                // decodeResource returns null, roundBitmap throws NullPointerException, which the
                // catch below takes, leaving defaultDrawable null.
                defaultDrawable = new BitmapDrawable(roundBitmap(BitmapFactory.decodeResource(
                        MyApplication.getContext().getResources(), R.drawable.default_image), 200));
            }
        } catch (Exception e) {
            // Stack traces are printed only in debug builds; otherwise the failure passes
            // silently.
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
        // Becomes the loader's default, used by displayImage(url, imageView), which passes no
        // options of its own.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_picdefault_pic)
                .showImageForEmptyUri(R.drawable.cover_picdefault_pic)
                .showImageOnFail(R.drawable.cover_picdefault_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Config.RGB_565).resetViewBeforeLoading(false)
                .build();

        imageLoader = ImageLoader.getInstance();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplication.getContext())

                .memoryCacheExtraOptions(1080, 1920)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(3000))
                .memoryCacheSize(314572800)
                .diskCacheSize(1073741824)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(10000)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .defaultDisplayImageOptions(defaultOptions)
                .imageDownloader(new OkHttpImageDownloader(MyApplication.getContext(), 15000, 60000))
                .writeDebugLogs()
                .diskCache(new UnlimitedDiskCache(new File(FolderManager.getManager().getCacheImageDir() + "cache/")))
                .build();
        // Must run before any display call; after release() destroys the loader, a new manager
        // calls init() again on the same ImageLoader singleton.
        imageLoader.init(config);
    }

    /**
     * Builds the manager, and so initializes the loader, only on the first call or the first call
     * after release().
     */
    public static ImageLoaderManager getInstance() {
        if (instance == null)
            instance = new ImageLoaderManager();
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }



    /**
     * Same settings as the constructor's defaultOptions: cover_picdefault_pic while loading, for
     * an empty URI and on failure, memory and disk caching, EXIF orientation, integer-factor
     * sampling and RGB_565.
     */
    public DisplayImageOptions getPlainCoverOptions() {
        if (plainCoverOptions != null)
            return plainCoverOptions;
        plainCoverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_picdefault_pic)
                .showImageForEmptyUri(R.drawable.cover_picdefault_pic)
                .showImageOnFail(R.drawable.cover_picdefault_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Config.RGB_565)
                .resetViewBeforeLoading(false)
                .build();
        lastOptionType = 7;
        return plainCoverOptions;
    }

    /**
     * Shares its field with getPlainCoverOptionsCopy(), which builds identical options.
     */
    public DisplayImageOptions getPlainCoverOptionsAlt() {
        if (plainCoverOptionsAlt != null)
            return plainCoverOptionsAlt;
        plainCoverOptionsAlt = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_picdefault_pic)
                .showImageForEmptyUri(R.drawable.cover_picdefault_pic)
                .showImageOnFail(R.drawable.cover_picdefault_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Config.RGB_565)
                .resetViewBeforeLoading(false)
                .build();
        lastOptionType = 8;
        return plainCoverOptionsAlt;
    }

    /**
     * Returns the object held in plainCoverOptionsAlt, so display types 8 and 9 show images with
     * the same options instance.
     */
    public DisplayImageOptions getPlainCoverOptionsCopy() {
        if (plainCoverOptionsAlt != null)
            return plainCoverOptionsAlt;
        plainCoverOptionsAlt = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_picdefault_pic)
                .showImageForEmptyUri(R.drawable.cover_picdefault_pic)
                .showImageOnFail(R.drawable.cover_picdefault_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Config.RGB_565)
                .resetViewBeforeLoading(false)
                .build();
        lastOptionType = 8;
        return plainCoverOptionsAlt;
    }

    /**
     * Uses defaultDrawable as placeholder, so if it stayed null in the constructor these options
     * carry no placeholder drawable; RoundedBitmapDisplayer rounds corners with radius 120 when
     * the image is shown.
     */
    public DisplayImageOptions getDefaultRoundOptions() {
        if (roundedDefaultOptions != null) {
            return roundedDefaultOptions;
        }
        roundedDefaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultDrawable)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Config.RGB_565)
                .resetViewBeforeLoading(false)
                .displayer(new RoundedBitmapDisplayer(120))
                .build();
        lastOptionType = 0;
        return roundedDefaultOptions;
    }

    /**
     * Same as getDefaultRoundOptions() except for a corner radius of 360.
     */
    public DisplayImageOptions getLargeRoundOptions() {
        if (largeRoundOptions != null) {
            return largeRoundOptions;
        }

        largeRoundOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultDrawable)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Config.RGB_565)
                .resetViewBeforeLoading(false)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        lastOptionType = 6;
        return largeRoundOptions;
    }

    /**
     * Uses cover_default_pic rather than cover_picdefault_pic as placeholder, with no rounding.
     */
    public DisplayImageOptions getCoverDefaultOptions() {
        if (coverDefaultOptions != null) {
            return coverDefaultOptions;
        }
        coverDefaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_default_pic)
                .showImageForEmptyUri(R.drawable.cover_default_pic)
                .showImageOnFail(R.drawable.cover_default_pic)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Config.RGB_565)
                .resetViewBeforeLoading(false)
                .build();
        lastOptionType = 0;
        return coverDefaultOptions;
    }

    /**
     * Builds a new object on every call; ImageScaleType.NONE decodes at full source size, so large
     * images use more memory than with the sampled options.
     */
    public DisplayImageOptions getNoScaleOptions() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_picdefault_pic)
                .showImageForEmptyUri(R.drawable.cover_picdefault_pic)
                .showImageOnFail(R.drawable.cover_picdefault_pic)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Config.RGB_565)
                .resetViewBeforeLoading(false)
                .build();
        lastOptionType = 4;
        return defaultOptions;
    }

    /**
     * Built fresh on every call with corner radius 10; display type 11 uses it.
     */
    public DisplayImageOptions getRoundTenOptions() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_picdefault_pic)
                .showImageForEmptyUri(R.drawable.cover_picdefault_pic)
                .showImageOnFail(R.drawable.cover_picdefault_pic)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Config.RGB_565)
                .resetViewBeforeLoading(false)
                .displayer(new RoundedBitmapDisplayer(10)).build();
        lastOptionType = 4;
        return defaultOptions;
    }

    /**
     * Builds a new object on every call, stores it in coverOptions and returns that new one, not
     * the previous value read into options.
     */
    public DisplayImageOptions getCoverOptions() {
        DisplayImageOptions options = coverOptions;
        coverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_picdefault_pic)
                .showImageForEmptyUri(R.drawable.cover_picdefault_pic)
                .showImageOnFail(R.drawable.cover_picdefault_pic)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Config.RGB_565)
                .resetViewBeforeLoading(false)
                .build();
        lastOptionType = 2;
        return coverOptions;
    }

    /**
     * Radius-10 rounded options kept in their own field, separate from getRoundTenOptionsA();
     * display type 10 uses them.
     */
    public DisplayImageOptions getRoundTenOptionsB() {
        if (roundCoverOptionsAlt != null) {
            return roundCoverOptionsAlt;
        }
        roundCoverOptionsAlt = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_picdefault_pic)
                .showImageForEmptyUri(R.drawable.cover_picdefault_pic)
                .showImageOnFail(R.drawable.cover_picdefault_pic)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .resetViewBeforeLoading(false)
                .build();
        lastOptionType = 5;
        return roundCoverOptionsAlt;
    }

    /**
     * Same settings as getRoundTenOptionsB() but cached in roundCoverOptions; display type 5 uses
     * them.
     */
    public DisplayImageOptions getRoundTenOptionsA() {
        if (roundCoverOptions != null) {
            return roundCoverOptions;
        }
        roundCoverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_picdefault_pic)
                .showImageForEmptyUri(R.drawable.cover_picdefault_pic)
                .showImageOnFail(R.drawable.cover_picdefault_pic)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .resetViewBeforeLoading(false)
                .build();
        lastOptionType = 5;
        return roundCoverOptions;
    }

    /**
     * Radius-10 rounded options cached in a third field; display type 3 uses them.
     */
    public DisplayImageOptions getSmallRoundOptions() {
        if (smallRoundCoverOptions != null) {
            return smallRoundCoverOptions;
        }
        smallRoundCoverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_picdefault_pic)
                .showImageForEmptyUri(R.drawable.cover_picdefault_pic)
                .showImageOnFail(R.drawable.cover_picdefault_pic)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .resetViewBeforeLoading(false)
                .build();
        lastOptionType = 3;
        return smallRoundCoverOptions;
    }

    /**
     * Displays the image with the display options chosen by type (0 to 11).
     */
    public void displayImage(String url, ImageView imageView, int type) {
        if (imageLoader == null)
            return;
        // Each type picks one getter, for example 9 calls getPlainCoverOptionsCopy(); a type
        // outside 0 to 11 falls to default and starts no load, leaving the view as it was.
        switch (type) {
            case 0:
                imageLoader.displayImage(url, imageView, getDefaultRoundOptions());
                break;
            case 1:
                imageLoader.displayImage(url, imageView, getCoverDefaultOptions());
                break;
            case 2:
                imageLoader.displayImage(url, imageView, getCoverOptions());
                break;
            case 3:
                imageLoader.displayImage(url, imageView, getSmallRoundOptions());
                break;
            case 4:
                imageLoader.displayImage(url, imageView, getNoScaleOptions());
                break;
            case 5:
                imageLoader.displayImage(url, imageView, getRoundTenOptionsA());
                break;
            case 6:
                imageLoader.displayImage(url, imageView, getLargeRoundOptions());
                break;
            case 7:
                imageLoader.displayImage(url, imageView, getPlainCoverOptions());
                break;
            case 8:
                imageLoader.displayImage(url, imageView, getPlainCoverOptionsAlt());
                break;
            case 9:
                imageLoader.displayImage(url, imageView, getPlainCoverOptionsCopy());
                break;
            case 10:
                imageLoader.displayImage(url, imageView, getRoundTenOptionsB());
                break;
            case 11:
                imageLoader.displayImage(url, imageView, getRoundTenOptions());
                break;
            default:
                break;

        }
    }

    /**
     * Uses the loader's default options, which are the constructor's defaultOptions.
     */
    public void displayImage(String url, ImageView imageView) {
        if (imageLoader == null) {
            return;
        }
        imageLoader.displayImage(url, imageView);
    }

    /**
     * Loads without a view; the result reaches the caller only through the listener's callbacks.
     */
    public void displayImage(String url, ImageLoadingListener listener) {
        if (imageLoader == null) {
            return;
        }
        imageLoader.loadImage(url, listener);
    }

    /**
     * Destroys the loader and drops the singleton, so the next getInstance() starts over with
     * a fresh manager.
     */
    public void release() {
        if (imageLoader != null) {
            imageLoader.destroy();
        }
        instance = null;
        // Only these five options fields are cleared; the remaining option fields and
        // defaultDrawable keep their values on this object.
        roundedDefaultOptions = null;
        coverDefaultOptions = null;
        coverOptions = null;
        smallRoundCoverOptions = null;
        roundCoverOptions = null;
    }

    /**
     * Empties the disk cache first and then the memory cache, so later displays download their
     * images again.
     */
    public void pauseAndResume() {
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of bmp, keeping only pixels inside a rectangle whose
     * corners have the given radius and leaving the corners transparent; a null bmp throws
     * NullPointerException, which is not caught here.
     */
    public static Bitmap roundBitmap(Bitmap bmp, int radius) {
        try {
            Bitmap sbmp;
            sbmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(sbmp);
            int color = 0xff424242;
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            RectF rectF = new RectF(rect);
            float roundPx = radius;
            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent so everything outside the rounded
            // rectangle stays see-through.
            canvas.drawARGB(0, 0, 0, 0);
            // Only this color's opaque alpha matters, since SRC_IN below keeps the bitmap's own
            // colors wherever this shape was drawn.
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // SRC_IN draws source pixels only where the destination is already opaque, which is
            // inside the rounded rectangle just drawn.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bmp, rect, rect, paint);
            return sbmp;
        } catch (Error e) {
            return bmp;
        }
    }

    /**
     * Serves network URIs with an OkHttp call that adds the app's request headers; URIs with other
     * schemes still take BaseImageDownloader's own paths.
     */
    private static class OkHttpImageDownloader extends BaseImageDownloader {
        private OkHttpClient httpClient;

        public OkHttpImageDownloader(Context context, int connectTimeout, int readTimeout) {
            super(context, connectTimeout, readTimeout);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The write timeout reuses the connect timeout, and retryOnConnectionFailure lets
            // OkHttp retry a request after a failed connection.
            httpClient = builder.writeTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true)
                    .build();

        }

        /**
         * Returns null when the response is not successful or anything throws, so the declared
         * IOException never leaves this method. Headers are added only when the map is non-null
         * and non-empty.
         */
        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            try {
                Request.Builder requestBuilder =  new Request.Builder()
                        .url(imageUri);
                // Headers are read afresh for each download, so a change in RequestHeaders applies
                // to the next request; header() replaces any earlier value under the same name.
                Map<String, String> headers = RequestHeaders.getHeaders();
                if (headers != null && headers.size() > 0) {
                    for (String key : headers.keySet()) {
                        requestBuilder.header(key, headers.get(key));
                    }
                }

                // execute() blocks the loader thread until the response headers arrive or a
                // timeout throws.
                Response response = httpClient.newCall(requestBuilder.build()).execute();

                if (!response.isSuccessful()) {
                    // The body of a failed response is closed before returning so its connection
                    // is released.
                    response.body().close();
                    return null;
                }
                // The loader reads and closes this stream, and closing it releases the response.
                return response.body().byteStream();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
