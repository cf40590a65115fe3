/*
 * Static helpers that point a Fresco SimpleDraweeView at a local drawable or a remote URL, with
 * optional aspect ratio, resize, circular rounding and placeholder, plus a prefetch that decodes
 * an image with no view. Resource ids become res-scheme URIs. Several setters pass the view's
 * current controller as the old one so Fresco can reuse it, and they change the view's persistent
 * hierarchy before swapping the new controller in. setImageUrlWithSize and setResourceImageRounded
 * both end in setUriImageRounded.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.UrlUtils;

public class ImageLoader {
    public static void setResourceImage(SimpleDraweeView view, int resId) {
        if (view == null)
            return;
        // The resource id is carried as the path of a res-scheme URI, the form Fresco reads local
        // resources from.
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(resId))
                .build();
        view.setImageURI(uri);
    }

    public static void setResourceImageWithAspect(SimpleDraweeView view, int resId, float aspectRatio) {
        if (view == null)
            return;
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(resId))
                .build();

        // Autoplay makes animated resources start on their own. No old controller is passed here.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();

        // A ratio of zero or less leaves the view's current aspect ratio unchanged.
        if(aspectRatio > 0) {
            view.setAspectRatio(aspectRatio);
        }
        view.setController(controller);
    }

    /**
     * Unlike the two resource helpers above, this one has no null check, so view must not be null.
     */
    public static void setResourceImageWithController(SimpleDraweeView view, int resId, ControllerListener listener, int width, int height) {
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(resId))
                .build();

        // Resizes to width by height and turns off last-frame previews for animated images.
        ImageRequest imageRequest = ImageRequestBuilder
                .fromRequest(ImageRequest.fromUri(uri))
                .setResizeOptions(new ResizeOptions(width, height))
                .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setUseLastFrameForPreview(false).build())
                .build();
        // Warms the bitmap cache with this exact request. The controller below gets the same
        // request, so display can reuse the resized bitmap.
        Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, null);

        // The listener receives Fresco's load callbacks for this controller.
        view.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setUri(uri).setImageRequest(imageRequest).setOldController(view.getController()))
                .setControllerListener(listener)
                .build());
    }

    public static void setImageUrl(SimpleDraweeView view, String imageUrl, int errorImageResId, boolean isCircle) {
        Uri uri = Uri.parse(UrlUtils.toUriString(imageUrl));
        if (uri == null) {
            return;
        }
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().
                setUri(uri)
                .setOldController(view.getController()).build();
        // The hierarchy stays with the view across calls, so a placeholder or rounding set by an
        // earlier call is not undone when errorImageResId is 0 or isCircle is false.
        GenericDraweeHierarchy hierarchy = view.getHierarchy();

        // Only a positive id is installed, and it becomes the placeholder shown until the image
        // arrives.
        if (errorImageResId > 0)
            hierarchy.setPlaceholderImage(errorImageResId);

        if (isCircle)
            hierarchy.setRoundingParams(RoundingParams.asCircle());
        view.setController(controller);
    }

    public static void setImageUrlWithSize(SimpleDraweeView view, String imageUrl, int errorImageResId, boolean isCircle, int width, int height) {
        // Parsed directly, without the UrlUtils.toUriString step that setImageUrl applies.
        Uri imageUri = Uri.parse(imageUrl);
        setUriImageRounded(view, imageUri, errorImageResId, isCircle, width, height);
    }

    public static void setResourceImageRounded(SimpleDraweeView view, int resId, int errorImageResId, boolean isCircle, int width, int height) {
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(resId))
                .build();
        setUriImageRounded(view, uri, errorImageResId, isCircle, width, height);
    }

    public static void setUriImageRounded(SimpleDraweeView view, Uri imageUrl, int errorImageResId, boolean isCircle, int width, int height) {
        /*设置圆角 */
        RoundingParams params = new RoundingParams();
        if (height > 0) {
            // Fresco's setBorder takes a colour and then a width, so width supplies the border
            // colour and height the border thickness. No border is set when height is zero or
            // less.
            params.setBorder(width, height);
        }
        // The params are always circular but are applied only when isCircle is true. With isCircle
        // false, the view keeps whatever rounding it already had, and no border is added.
        params.setRoundAsCircle(true);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().
                setUri(imageUrl)
                .setOldController(view.getController()).build();
        GenericDraweeHierarchy hierarchy = view.getHierarchy();

        if(errorImageResId > 0)
            hierarchy.setPlaceholderImage(errorImageResId);

        if (isCircle)
            hierarchy.setRoundingParams(params);
        view.setController(controller);
    }

    public static void prefetchDecoded(Uri uri, int width, int height, BaseBitmapDataSubscriber listener) {
        ImageDecodeOptions imageDecodeOptions = ImageDecodeOptions.newBuilder().setDecodeAllFrames(true).setDecodePreviewFrame(true).build();
        // Resizes only when both sizes are nonzero. For example, 0 by 300 decodes at full size.
        ResizeOptions resizeOptions = width != 0 && height != 0 ? new ResizeOptions(width, height) : null;
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setImageDecodeOptions(imageDecodeOptions)
                .setResizeOptions(resizeOptions).build();

        // CallerThreadExecutor runs the subscriber on whichever thread delivers the result rather
        // than posting it elsewhere, so the subscriber must switch threads before touching views.
        Fresco.getImagePipeline().fetchDecodedImage(request, AppContext.getContext()).subscribe(listener, CallerThreadExecutor.getInstance());
    }
}
