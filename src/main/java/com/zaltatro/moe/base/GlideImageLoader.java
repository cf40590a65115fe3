/*
 * Static helpers that load image URLs into ImageViews with Glide, each applying a shared
 * RequestOptions preset that shows the same drawable as placeholder and on error. Presets are
 * built once in static blocks. Rounded presets for custom radii are created on demand and kept in
 * optionsCache, keyed by radius. cacheImage prefetches a URL as a file through Glide without a
 * target view, and clearMemoryCache empties Glide's memory cache.
 */
package com.zaltatro.moe.base;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;

import java.util.HashMap;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideImageLoader {
    private static HashMap<Integer, RequestOptions> optionsCache = new HashMap<>();
    private static RequestOptions defaultOptions = new RequestOptions();

    static {
        defaultOptions.placeholder(R.drawable.cover_picdefault_pic)
                .error(R.drawable.cover_picdefault_pic);
    }

    private static RequestOptions circleOptions = new RequestOptions();

    static {
        circleOptions.circleCrop()
                .placeholder(R.drawable.cover_picdefault_pic)
                .error(R.drawable.cover_picdefault_pic);
    }

    /**
     * The radius is 6 dp converted to pixels once, at class load, with the application context, so
     * MyApplication's context must exist before this class is first used; the 0 is the margin.
     */
    private static RoundedCornersTransformation transform = new RoundedCornersTransformation(DimenUtils.dpToPx(MyApplication.getContext(), 6f), 0);
    private static RequestOptions roundedOptions = new RequestOptions();

    static {
        // CenterCrop runs before the corner rounding, so corners are cut from the cropped image
        // that fills the view.
        roundedOptions.transforms(new CenterCrop(), transform).placeholder(R.drawable.cover_picdefault_pic)
                .error(R.drawable.cover_picdefault_pic);
    }

    public static void loadImageInActivity(Activity activity, String url, ImageView imageView) {
        if (KGLog.isDebug()) {
            KGLog.d("GlideApp", "loadImageUrl url:" + url);
        }
        // Glide.with(activity) ties the request to the activity's lifecycle, pausing it when the
        // activity stops and clearing it when it is destroyed.
        Glide.with(activity).load(url).apply(defaultOptions).into(imageView);
    }

    public static void loadImageInContext(Context context, String url, ImageView imageView) {
        if (KGLog.isDebug()) {
            KGLog.d("GlideApp", "loadImageUrl url:" + url);
        }
        Glide.with(context).load(url).apply(defaultOptions).into(imageView);
    }

    public static void loadRoundedImage(Context context, String url, ImageView imageView) {
        if (KGLog.isDebug()) {
            KGLog.d("GlideApp", "loadImageUrl url:" + url);
        }
        Glide.with(context).load(url).apply(roundedOptions).into(imageView);
    }

    /**
     * radius is in dp; e.g. the first call with 10 builds and caches options with a 10 dp
     * transformation, and later calls with 10 reuse them. The HashMap is unsynchronized, so calls
     * belong on one thread.
     */
    public static void loadRoundedImageWithRadius(Context context, String url, int radius, ImageView imageView) {
        if (KGLog.isDebug()) {
            KGLog.d("GlideApp", "loadImageUrl url:" + url);
        }
        RequestOptions options = optionsCache.get(radius);
        if (options == null) {
            RoundedCornersTransformation with = new RoundedCornersTransformation(DimenUtils.dpToPx(MyApplication.getContext(), radius), 0);
            options = new RequestOptions();
            options.transforms(new CenterCrop(), with).placeholder(R.drawable.cover_picdefault_pic)
                    .error(R.drawable.cover_picdefault_pic);
            optionsCache.put(radius, options);
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    public static void loadImage(String url, ImageView imageView) {
        if (KGLog.isDebug()) {
            KGLog.d("GlideApp", "loadImageUrl url:" + url);
        }
        // Uses the application context, so no activity's lifecycle cancels the load.
        Glide.with(MyApplication.getContext())
                .load(url).apply(defaultOptions).into(imageView);

    }

    public static void loadImageResized(String url, int width, int height, ImageView imageView) {
        if (KGLog.isDebug()) {
            KGLog.d("GlideApp", "loadImageUrl url:" + url);
        }
        // overrideOf makes Glide decode at width by height pixels instead of the view's size; it
        // is merged on top of defaultOptions.
        Glide.with(MyApplication.getContext())
                .load(url).apply(defaultOptions)
                .apply(RequestOptions.overrideOf(width, height))
                .into(imageView);
    }

    /**
     * download image to cache
     *
     * @param url imageUrl
     */
    public static void cacheImage(final String url) {
        if (isMainThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    preloadFile(url);
                }
            }).start();
        } else {
            preloadFile(url);
        }

    }

    private static void preloadFile(String url) {
        try {
            // submit() returns a future that is never waited on, so this returns before the
            // download finishes; the catch sees only exceptions thrown while starting the request.
            Glide
                    .with(MyApplication.getContext())
                    .asFile()
                    .load(url)
                    .submit();
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }


    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }


    /**
     * Glide requires clearMemory to be called on the main thread.
     */
    public static void clearMemoryCache() {
        Glide.get(MyApplication.getContext()).clearMemory();
    }
}
