/*
 * Loads images into Fresco drawee views. Both ImageEngine methods cast the holder to
 * SimpleDraweeView and pass the work to loadInto. loadInto sets the placeholder and failure
 * drawables, optional corner rounding and resizing, then binds a new controller that reuses the
 * view's old one. When the view is a PhotoDraweeView, the controller listener sends it the decoded
 * image size.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.photodraweeview.PhotoDraweeView;

public class FrescoImageLoader implements ImageEngine {
    @Override
    public void loadImage(Context context, int resizeX, Drawable placeholder, ImageView holder, Uri uri, int errorDrawable) {

        // This is a square resize, because resizeX is used for both width and height: 200 asks for
        // a 200x200 decode, and 0 turns resizing off.
        loadInto(uri, (SimpleDraweeView) holder, placeholder, resizeX, resizeX, 0);
        // This runs after loadInto, so a non-zero errorDrawable replaces the placeholder that
        // loadInto set as the failure image; 0 keeps the placeholder.
        if (holder != null && errorDrawable != 0) {
            ((SimpleDraweeView) holder).getHierarchy().setFailureImage(errorDrawable);
        }
    }

    @Override
    public void loadImageWithSize(Context context, int resizeX, int resizeY, Drawable placeholder, ImageView holder, Uri uri, int errorDrawable) {

        // Works like loadImage but takes separate width and height; if either one is 0, no resize
        // is applied.
        loadInto(uri, (SimpleDraweeView) holder, placeholder, resizeX, resizeY, 0);
        if (holder != null && errorDrawable != 0) {
            ((SimpleDraweeView) holder).getHierarchy().setFailureImage(errorDrawable);
        }
    }

    /**
     * roundWidth is a corner radius passed to RoundingParams; both callers in this class pass 0,
     * so rounding only happens on direct calls. A null view is ignored.
     */
    public void loadInto(Uri uri, final SimpleDraweeView simpleDraweeView, Drawable placeholder, int resizeWidth, int resizeHeight,int roundWidth) {



        if(simpleDraweeView == null){
            return;
        }
        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
        hierarchy.setPlaceholderImage(placeholder);
        // The placeholder also serves as the failure image unless a caller sets a different one
        // afterwards.
        hierarchy.setFailureImage(placeholder);
        if(roundWidth>0){
            hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(roundWidth));
        }
        // Stays null, which means a full-size decode, unless both sizes are non-zero; 300x0
        // therefore gets no resize.
        ResizeOptions resizeOption = null;
        if(resizeWidth != 0 && resizeHeight != 0){
            resizeOption = new ResizeOptions(resizeWidth,resizeHeight);
        }
        // The image is rotated from its orientation metadata at render time, local thumbnails show
        // while it loads, and the disk cache is skipped.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)//图片地址
                .setRotationOptions(RotationOptions.autoRotateAtRenderTime())
                .setLocalThumbnailPreviewsEnabled(true)
                .disableDiskCache()
                .setResizeOptions(resizeOption)//重设图片尺寸
                .build();

        // Passing the current controller lets Fresco reuse it instead of building a new one each
        // time the view is bound.
        simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(simpleDraweeView.getController())
                .setImageRequest(request)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        // Only PhotoDraweeView receives the decoded width and height; other drawee
                        // views ignore this callback.
                        if (imageInfo != null && simpleDraweeView != null && simpleDraweeView instanceof PhotoDraweeView) {
                            ((PhotoDraweeView) simpleDraweeView).updateImageSize(imageInfo.getWidth(), imageInfo.getHeight());
                        }
                    }
                }).build());
    }
}
