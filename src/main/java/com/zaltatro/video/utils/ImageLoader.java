/*
 * Gathers the options of one Fresco image load in a FrescoRequest made by with(view), and loads
 * nothing until show() runs. show() applies the options in two layers: placeholder, rounding and
 * scale type go straight onto the view's drawee hierarchy, while resize, rotation and
 * postprocessor go into an ImageRequest built from the uri. Each with() call starts from defaults:
 * no placeholder, no resize, no rotation, autoplay on. Calling show() again applies the same
 * options again.
 */
package com.zaltatro.video.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * Loads an image into a SimpleDraweeView through Fresco:
 * {@code ImageLoader.with(view).load(url).placeholder(res).roundingParams(p).show()}.
 */
public class ImageLoader {

    /**
     * Each call wraps the view in a new request with default options; a null view is accepted and
     * only makes show() do nothing.
     */
    public static FrescoRequest with(SimpleDraweeView view) {
        return new FrescoRequest(view);
    }

    /** One load: the options are gathered first, show() hands them to the view. */
    public static class FrescoRequest {
        private final SimpleDraweeView view;
        private Uri uri;
        private int placeholderRes;
        private RoundingParams roundingParams;
        private ScalingUtils.ScaleType scaleType;
        /**
         * Width and height stay 0 until resize() is called, and show() asks Fresco to resize only
         * when both are positive.
         */
        private int width;
        private int height;
        /**
         * -1 marks that no rotation was chosen; rotate() only stores values from 0 to 359, so
         * show() can tell the two apart with rotation >= 0.
         */
        private int rotation = -1;
        private Postprocessor postprocessor;
        private boolean autoPlay = true;

        FrescoRequest(SimpleDraweeView view) {
            this.view = view;
        }

        /** An empty url loads nothing: the view shows its placeholder. */
        public FrescoRequest load(String url) {
            this.uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
            return this;
        }

        public FrescoRequest load(Uri uri) {
            this.uri = uri;
            return this;
        }

        /** A drawable or colour resource shown until the image arrives. */
        public FrescoRequest placeholder(int resId) {
            this.placeholderRes = resId;
            return this;
        }

        public FrescoRequest roundingParams(RoundingParams roundingParams) {
            this.roundingParams = roundingParams;
            return this;
        }

        public FrescoRequest scaleType(ScalingUtils.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /** Decodes the image down to about width x height; both must be positive. */
        public FrescoRequest resize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Turns the image by the given degrees, a multiple of 90. */
        public FrescoRequest rotate(int degrees) {
            // Folds any integer into 0..359, so negative or large turns still pass the rotation >=
            // 0 test in show(); for example -90 gives ((-90 % 360) + 360) % 360 = 270, and 450
            // gives 90.
            this.rotation = ((degrees % 360) + 360) % 360;
            return this;
        }

        public FrescoRequest postprocessor(Postprocessor postprocessor) {
            this.postprocessor = postprocessor;
            return this;
        }

        /** Whether an animated image starts playing once loaded; on unless turned off. */
        public FrescoRequest autoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public void show() {
            if (view == null) {
                return;
            }
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            // 0 means no placeholder was chosen, so the hierarchy keeps whatever placeholder it
            // already had; the rounding and scale type below follow the same rule with null.
            if (placeholderRes != 0) {
                hierarchy.setPlaceholderImage(placeholderRes);
            }
            if (roundingParams != null) {
                hierarchy.setRoundingParams(roundingParams);
            }
            if (scaleType != null) {
                hierarchy.setActualImageScaleType(scaleType);
            }
            // The hierarchy settings above apply even without a uri; clearing the controller drops
            // the controller of any earlier load on this view.
            if (uri == null) {
                view.setController(null);
                return;
            }
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
            // A half-set size, such as width 100 with height 0, is ignored rather than passed to
            // ResizeOptions.
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            if (rotation >= 0) {
                builder.setRotationOptions(RotationOptions.forceRotation(rotation));
            }
            if (postprocessor != null) {
                builder.setPostprocessor(postprocessor);
            }
            // Passing the view's current controller lets Fresco reuse it for the new request
            // instead of building a new one on each show().
            view.setController(Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build())
                    .setOldController(view.getController())
                    .setAutoPlayAnimations(autoPlay)
                    .build());
        }
    }
}
