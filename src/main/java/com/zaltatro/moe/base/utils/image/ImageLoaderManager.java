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
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.e_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.y;

/**
 * Keeps one loader, configured once in the constructor, and display option sets that most getters
 * build on first use and then reuse. The instance lasts until release().
 */
@Deprecated
public class ImageLoaderManager {

    private static ImageLoaderManager instance;
    public Drawable defaultDrawable;
    protected d_2 imageLoader;
    private c_2 roundedDefaultOptions;
    private c_2 coverDefaultOptions;
    private c_2 coverOptions;
    private c_2 smallRoundCoverOptions;
    private c_2 roundCoverOptions;
    private c_2 roundCoverOptionsAlt;
    private c_2 largeRoundOptions;
    private c_2 plainCoverOptions;
    private c_2 plainCoverOptionsAlt;
    private int lastOptionType = -1;

    /**
     * If the application is not set yet, or decoding or rounding throws, defaultDrawable stays
     * null and the round option sets are later built with null. The stack trace is printed only in
     * debug builds.
     */
    private ImageLoaderManager() {
        try {
            if (MyApplication.getInstance() != null) {
                // The radius of 200 is in pixels of the decoded resource.
                defaultDrawable = new BitmapDrawable(roundBitmap(BitmapFactory.decodeResource(
                        MyApplication.getContext().getResources(), R.drawable.default_image), 200));
            }
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
        c_2 defaultOptions = new c_2.a_2()
                .a(R.drawable.cover_picdefault_pic)
                .b(R.drawable.cover_picdefault_pic)
                .c(R.drawable.cover_picdefault_pic)
                .b(true)
                .c(true)
                .e(true)
                .a(ImageScaleType.IN_SAMPLE_INT)
                .a(Config.RGB_565).a(false)
                .a();

        imageLoader = d_2.a();

        // Values in this chain: 1080 x 1920 pixels, 314572800 = 300 MiB, 1073741824 = 1 GiB, and
        // 10000. The downloader gets a 15000 ms connect and a 60000 ms read timeout. LIFO loads
        // the most recently queued task first. The cache folder is getCacheImageDir() with
        // "cache/" appended directly, so that path must end with a separator.
        e_2 config = new e_2.a_2(MyApplication.getContext())

                .a(1080, 1920)
                .a(3)
                .b(3)
                .a()
                .a(new com.nostra13.universalimageloader.a.b.a.a_2(3000))
                .c(314572800)
                .e(1073741824)
                .a(new com.nostra13.universalimageloader.a.a.b.c_2())
                .a(QueueProcessingType.LIFO)
                .g(10000)
                .a(c_2.t())
                .a(defaultOptions)
                .a(new ImageDownloader2(MyApplication.getContext(), 15000, 60000))
                .b()
                .a(new com.nostra13.universalimageloader.a.a.a.b_2(new File(FolderManager.getManager().getCacheImageDir() + "cache/")))
                .c();
        imageLoader.a(config);
    }

    /**
     * Created on the first call; after release() the next call builds a new manager and configures
     * the loader again.
     */
    public static ImageLoaderManager getInstance() {
        if (instance == null)
            instance = new ImageLoaderManager();
        return instance;
    }

    public d_2 getImageLoader() {
        return imageLoader;
    }



    public c_2 getPlainCoverOptions() {
        if (plainCoverOptions != null)
            return plainCoverOptions;
        plainCoverOptions = new c_2.a_2()
                .a(R.drawable.cover_picdefault_pic)
                .b(R.drawable.cover_picdefault_pic)
                .c(R.drawable.cover_picdefault_pic)
                .b(true)
                .c(true)
                .e(true)
                .a(ImageScaleType.IN_SAMPLE_INT).a(Config.RGB_565)
                .a(false)
                .a();
        lastOptionType = 7;
        return plainCoverOptions;
    }

    public c_2 getPlainCoverOptionsAlt() {
        if (plainCoverOptionsAlt != null)
            return plainCoverOptionsAlt;
        plainCoverOptionsAlt = new c_2.a_2()
                .a(R.drawable.cover_picdefault_pic)
                .b(R.drawable.cover_picdefault_pic)
                .c(R.drawable.cover_picdefault_pic)
                .b(true)
                .c(true)
                .e(true)
                .a(ImageScaleType.IN_SAMPLE_INT).a(Config.RGB_565)
                .a(false)
                .a();
        lastOptionType = 8;
        return plainCoverOptionsAlt;
    }

    /**
     * Shares the plainCoverOptionsAlt field with getPlainCoverOptionsAlt, so whichever runs first
     * builds the instance that both return.
     */
    public c_2 getPlainCoverOptionsCopy() {
        if (plainCoverOptionsAlt != null)
            return plainCoverOptionsAlt;
        plainCoverOptionsAlt = new c_2.a_2()
                .a(R.drawable.cover_picdefault_pic)
                .b(R.drawable.cover_picdefault_pic)
                .c(R.drawable.cover_picdefault_pic)
                .b(true)
                .c(true)
                .e(true)
                .a(ImageScaleType.IN_SAMPLE_INT).a(Config.RGB_565)
                .a(false)
                .a();
        lastOptionType = 8;
        return plainCoverOptionsAlt;
    }

    /**
     * Uses defaultDrawable for all three placeholders with a radius of 120; getLargeRoundOptions
     * differs only in using 360.
     */
    public c_2 getDefaultRoundOptions() {
        if (roundedDefaultOptions != null) {
            return roundedDefaultOptions;
        }
        roundedDefaultOptions = new c_2.a_2()
                .a(defaultDrawable)
                .b(defaultDrawable)
                .c(defaultDrawable)
                .b(true).c(true).e(true)
                .a(ImageScaleType.IN_SAMPLE_INT).a(Config.RGB_565)
                .a(false)
                .a(new com.nostra13.universalimageloader.core.b.c_2(120))
                .a();
        lastOptionType = 0;
        return roundedDefaultOptions;
    }

    public c_2 getLargeRoundOptions() {
        if (largeRoundOptions != null) {
            return largeRoundOptions;
        }

        largeRoundOptions = new c_2.a_2()
                .a(defaultDrawable)
                .b(defaultDrawable)
                .c(defaultDrawable)
                .b(true).c(true).e(true)
                .a(ImageScaleType.IN_SAMPLE_INT).a(Config.RGB_565)
                .a(false)
                .a(new com.nostra13.universalimageloader.core.b.c_2(360))
                .a();
        lastOptionType = 6;
        return largeRoundOptions;
    }

    public c_2 getCoverDefaultOptions() {
        if (coverDefaultOptions != null) {
            return coverDefaultOptions;
        }
        coverDefaultOptions = new c_2.a_2()
                .a(R.drawable.cover_default_pic)
                .b(R.drawable.cover_default_pic)
                .c(R.drawable.cover_default_pic)
                .b(true).c(true).e(true)
                .a(ImageScaleType.IN_SAMPLE_INT).a(Config.RGB_565)
                .a(false)
                .a();
        lastOptionType = 0;
        return coverDefaultOptions;
    }

    /**
     * Not cached, so every call builds a new instance. NONE keeps the image at its original size.
     */
    public c_2 getNoScaleOptions() {
        c_2 defaultOptions = new c_2.a_2()
                .a(R.drawable.cover_picdefault_pic)
                .b(R.drawable.cover_picdefault_pic)
                .c(R.drawable.cover_picdefault_pic)
                .b(true).c(true).e(true)
                .a(ImageScaleType.NONE).a(Config.RGB_565)
                .a(false)
                .a();
        lastOptionType = 4;
        return defaultOptions;
    }

    public c_2 getRoundTenOptions() {
        c_2 defaultOptions = new c_2.a_2()
                .a(R.drawable.cover_picdefault_pic)
                .b(R.drawable.cover_picdefault_pic)
                .c(R.drawable.cover_picdefault_pic)
                .b(true).c(true).e(true)
                .a(ImageScaleType.IN_SAMPLE_INT).a(Config.RGB_565)
                .a(false)
                .a(new com.nostra13.universalimageloader.core.b.c_2(10)).a();
        lastOptionType = 4;
        return defaultOptions;
    }

    /**
     * Builds and stores a new instance on every call, replacing the previous coverOptions.
     */
    public c_2 getCoverOptions() {
        c_2 options = coverOptions;
        coverOptions = new c_2.a_2()
                .a(R.drawable.cover_picdefault_pic)
                .b(R.drawable.cover_picdefault_pic)
                .c(R.drawable.cover_picdefault_pic)
                .b(true).c(true).e(true)
                .a(ImageScaleType.IN_SAMPLE_INT).a(Config.RGB_565)
                .a(false)
                .a();
        lastOptionType = 2;
        return coverOptions;
    }

    /**
     * Built the same way as getRoundTenOptionsA and getSmallRoundOptions, but each keeps its own
     * field, so the three return distinct instances.
     */
    public c_2 getRoundTenOptionsB() {
        if (roundCoverOptionsAlt != null) {
            return roundCoverOptionsAlt;
        }
        roundCoverOptionsAlt = new c_2.a_2()
                .a(R.drawable.cover_picdefault_pic)
                .b(R.drawable.cover_picdefault_pic)
                .c(R.drawable.cover_picdefault_pic)
                .b(true).c(true).e(true)
                .a(ImageScaleType.IN_SAMPLE_INT).a(Config.RGB_565)
                .a(new com.nostra13.universalimageloader.core.b.c_2(10))
                .a(false)
                .a();
        lastOptionType = 5;
        return roundCoverOptionsAlt;
    }

    public c_2 getRoundTenOptionsA() {
        if (roundCoverOptions != null) {
            return roundCoverOptions;
        }
        roundCoverOptions = new c_2.a_2()
                .a(R.drawable.cover_picdefault_pic)
                .b(R.drawable.cover_picdefault_pic)
                .c(R.drawable.cover_picdefault_pic)
                .b(true).c(true).e(true)
                .a(ImageScaleType.IN_SAMPLE_INT).a(Config.RGB_565)
                .a(new com.nostra13.universalimageloader.core.b.c_2(10))
                .a(false)
                .a();
        lastOptionType = 5;
        return roundCoverOptions;
    }

    public c_2 getSmallRoundOptions() {
        if (smallRoundCoverOptions != null) {
            return smallRoundCoverOptions;
        }
        smallRoundCoverOptions = new c_2.a_2()
                .a(R.drawable.cover_picdefault_pic)
                .b(R.drawable.cover_picdefault_pic)
                .c(R.drawable.cover_picdefault_pic)
                .b(true).c(true).e(true)
                .a(ImageScaleType.IN_SAMPLE_INT).a(Config.RGB_565)
                .a(new com.nostra13.universalimageloader.core.b.c_2(10))
                .a(false)
                .a();
        lastOptionType = 3;
        return smallRoundCoverOptions;
    }

    /**
     * Displays the image with the display options chosen by type (0 to 11).
     */
    public void displayImage(String url, ImageView imageView, int type) {
        // With a null loader every displayImage overload does nothing.
        if (imageLoader == null)
            return;
        switch (type) {
            case 0:
                imageLoader.a(url, imageView, getDefaultRoundOptions());
                break;
            case 1:
                imageLoader.a(url, imageView, getCoverDefaultOptions());
                break;
            case 2:
                imageLoader.a(url, imageView, getCoverOptions());
                break;
            case 3:
                imageLoader.a(url, imageView, getSmallRoundOptions());
                break;
            case 4:
                imageLoader.a(url, imageView, getNoScaleOptions());
                break;
            case 5:
                imageLoader.a(url, imageView, getRoundTenOptionsA());
                break;
            case 6:
                imageLoader.a(url, imageView, getLargeRoundOptions());
                break;
            case 7:
                imageLoader.a(url, imageView, getPlainCoverOptions());
                break;
            case 8:
                imageLoader.a(url, imageView, getPlainCoverOptionsAlt());
                break;
            case 9:
                imageLoader.a(url, imageView, getPlainCoverOptionsCopy());
                break;
            case 10:
                imageLoader.a(url, imageView, getRoundTenOptionsB());
                break;
            case 11:
                imageLoader.a(url, imageView, getRoundTenOptions());
                break;
            // Types outside 0 to 11 display nothing.
            default:
                break;

        }
    }

    public void displayImage(String url, ImageView imageView) {
        if (imageLoader == null) {
            return;
        }
        imageLoader.a(url, imageView);
    }

    public void displayImage(String url, com.nostra13.universalimageloader.core.d.a_2 listener) {
        if (imageLoader == null) {
            return;
        }
        imageLoader.a(url, listener);
    }

    /**
     * Calls j() on the loader and drops the singleton, so the next getInstance() starts over with
     * a fresh manager.
     */
    public void release() {
        if (imageLoader != null) {
            imageLoader.j();
        }
        instance = null;
        roundedDefaultOptions = null;
        coverDefaultOptions = null;
        coverOptions = null;
        smallRoundCoverOptions = null;
        roundCoverOptions = null;
    }

    public void pauseAndResume() {
        if (imageLoader != null) {
            imageLoader.f();
            imageLoader.d();
        }
    }

    /**
     * Returns a copy with rounded corners, using a radius in pixels. On any Error, such as running
     * out of memory, the original bitmap comes back unrounded; exceptions, for example from a null
     * bitmap, still propagate.
     */
    public static Bitmap roundBitmap(Bitmap bmp, int radius) {
        try {
            Bitmap sbmp;
            sbmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(sbmp);
            // Only the alpha matters here: SRC_IN keeps the bitmap only where this opaque shape
            // was drawn, so the colour itself never shows.
            int color = 0xff424242;
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            RectF rectF = new RectF(rect);
            float roundPx = radius;
            paint.setAntiAlias(true);
            // The ARGB_8888 target is cleared to transparent, so the corners outside the rounded
            // rect stay see-through.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bmp, rect, rect, paint);
            return sbmp;
        } catch (Error e) {
            return bmp;
        }
    }

    /**
     * Fetches with its own client built from the same timeouts in milliseconds; connectTimeout is
     * passed twice and readTimeout once.
     */
    private static class ImageDownloader2 extends com.nostra13.universalimageloader.core.download.a_2 {
        private y httpClient;

        public ImageDownloader2(Context context, int connectTimeout, int readTimeout) {
            super(context, connectTimeout, readTimeout);
            y.a_2 builder = new y.a_2();
            httpClient = builder.c(connectTimeout, TimeUnit.MILLISECONDS)
                    .b(readTimeout, TimeUnit.MILLISECONDS)
                    .a(connectTimeout, TimeUnit.MILLISECONDS)
                    .b(true)
                    .b();

        }

        /**
         * Returns null when d() on the response is false or anything throws, so the declared
         * IOException never leaves this method. Headers are added only when the map is non-null
         * and non-empty.
         */
        @Override
        protected InputStream a_(String imageUri, Object extra) throws IOException {
            try {
                aa.a_2 requestBuilder =  new aa.a_2()
                        .a(imageUri);
                Map<String, String> headers = RequestHeaders.getHeaders();
                if (headers != null && headers.size() > 0) {
                    for (String key : headers.keySet()) {
                        requestBuilder.a(key, headers.get(key));
                    }
                }

                ac response = httpClient.a(requestBuilder.b()).b();

                if (!response.d()) {
                    return null;
                }
                return response.h().byteStream();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
