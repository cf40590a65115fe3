/*
 * Image span that shows a remote image inside a `TextView`. `getDrawable` returns a placeholder
 * immediately and starts a low-priority Fresco fetch resized to width × height. When the bitmap
 * arrives, it is scaled, put inside the placeholder, and the `TextView`'s text is set again so it
 * lays out with the image. Filled placeholders can be shared through a static cache keyed by URI
 * and size.
 */
package com.zaltatro.moe.common.span;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.TextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.moe.widget.textview.CenteredImageSpan;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.WeakHashMap;

public class RemoteImageSpan extends CenteredImageSpan {
    /**
     * Shared by all spans and keyed by `getCacheKey()`. Keys are held weakly, so entries may be
     * cleared by garbage collection.
     */
    private static WeakHashMap<String, EmptyDrawableWrapper> drawableCache = new WeakHashMap<>();

    /**
     * Once assigned, this same wrapper is returned for the life of the span, and only its wrapped
     * content changes.
     */
    private EmptyDrawableWrapper drawable;

    private Reference<TextView> viewRef;
    private Uri uri;

    private int width;
    private int height;
    private boolean cacheEnabled;

    public RemoteImageSpan(TextView textView, Uri uri, int width, int height) {
        this(textView, uri, width, height, true);
    }

    public RemoteImageSpan(TextView textView, Uri uri, int width, int height, boolean cacheEnabled) {
        super(textView.getContext(), 0);

        // 避免造成内存泄漏
        this.viewRef = new WeakReference<>(textView);
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.cacheEnabled = cacheEnabled;
    }

    private String getCacheKey() {
        // For example, URI "a" with size 100×50 gives the key "a_100x50".
        return String.format(Locale.getDefault(), "%s_%dx%d", uri.toString(), width, height);
    }

    @Override
    public Drawable getDrawable() {
        // Repeated layout passes reuse the placeholder instead of starting another fetch.
        if (drawable != null) return drawable;

        String cacheKey = getCacheKey();
        // The lookup happens even when `cacheEnabled` is false; that flag only controls whether
        // results are stored.
        drawable = drawableCache.get(cacheKey);
        if (drawable != null) return drawable;

        drawable = new EmptyDrawableWrapper();

        ImageRequest requestTest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(ResizeOptions.forDimensions(width, height))
                .setRequestPriority(Priority.LOW)
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSourceTest =
                Fresco.getImagePipeline().fetchDecodedImage(requestTest, null);
        // Results are delivered on the UI thread, so `onNewResultImpl` can touch the `TextView`
        // directly.
        dataSourceTest.subscribe(new ImageSubscriber(this), UiThreadImmediateExecutorService.getInstance());
        return drawable;
    }

    private static class ImageSubscriber extends BaseBitmapDataSubscriber {
        private final RemoteImageSpan owner;

        public ImageSubscriber(RemoteImageSpan span) {
            this.owner = span;
        }

        @Override
        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

        }

        @Override
        protected void onNewResultImpl(Bitmap bitmap) {
            RemoteImageSpan owner = this.owner;

            TextView textView = owner.viewRef.get();
            // If the view has been garbage-collected, the result is dropped and nothing is cached.
            if (textView == null) return;

            Bitmap bitmapExpect = resizeBitmap(bitmap, owner.width, owner.height, true);

            BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), bitmapExpect);
            owner.drawable.setWrappedDrawable(drawable);
            // The bounds come from the scaled bitmap, so the span measures at the image's real
            // size.
            owner.drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            if (owner.cacheEnabled) drawableCache.put(owner.getCacheKey(), owner.drawable);
            // Setting the same text again forces a re-layout that picks up the new bounds.
            textView.setText(textView.getText());
        }
    }

    /**
     * Returns 1 if the size already matches or neither target is positive. With both targets
     * positive, it takes the smaller ratio to fit inside the box: for 200×100 into 100×100,
     * min(0.5, 1.0) = 0.5. With only a height it uses the height ratio, and with only a width it
     * uses the width ratio.
     */
    public static float computeScale(int w, int h, int dstWidth, int dstHeight) {
        float scale = 1;
        if (w != dstWidth || h != dstHeight) {
            if (dstWidth > 0 || dstHeight > 0) {
                scale = (float) dstWidth / w;
                float scale2 = (float) dstHeight / h;
                if (dstWidth > 0 && dstHeight > 0) {
                    scale = Math.min(scale, scale2);
                } else if (dstHeight > 0) {
                    scale = scale2;
                }
            }
        }
        return scale;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int outWidth, int outHeight, boolean hasAlpha) {
        Matrix matrix = new Matrix();

        final int bw = bitmap.getWidth();
        final int bh = bitmap.getHeight();
        final float scale = computeScale(bw, bh, outWidth, outHeight);

        if (scale != 1) matrix.setScale(scale, scale);
        // The last argument of `createBitmap` is its filter flag, so true asks for filtered
        // scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix, hasAlpha);
    }
}
