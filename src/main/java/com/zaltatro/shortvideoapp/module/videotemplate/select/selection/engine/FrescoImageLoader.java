package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.c_2;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.common.d;
import com.facebook.imagepipeline.f.f;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.photodraweeview.PhotoDraweeView;

public class FrescoImageLoader implements ImageEngine {
    @Override
    public void loadImage(Context context, int resizeX, Drawable placeholder, ImageView holder, Uri uri, int errorDrawable) {

        loadInto(uri, (SimpleDraweeView) holder, placeholder, resizeX, resizeX, errorDrawable);
    }

    @Override
    public void loadImageWithSize(Context context, int resizeX, int resizeY, Drawable placeholder, ImageView holder, Uri uri, int errorDrawable) {

        loadInto(uri, (SimpleDraweeView) holder, placeholder, resizeX, resizeY, errorDrawable);
    }

    /**
     * A null view returns without loading. A roundWidth above zero is applied as the corner
     * radius; zero or less leaves the hierarchy's rounding as it is.
     */
    public void loadInto(Uri uri, final SimpleDraweeView simpleDraweeView, Drawable placeholder, int resizeWidth, int resizeHeight,int roundWidth) {



        if(simpleDraweeView == null){
            return;
        }
        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
        hierarchy.b(placeholder);
        hierarchy.c(placeholder);
        if(roundWidth>0){
            hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(roundWidth));
        }
        d resizeOption = null;
        // A zero in either dimension leaves resizeOption null.
        if(resizeWidth != 0 && resizeHeight != 0){
            resizeOption = new d(resizeWidth,resizeHeight);
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)//图片地址
                .setRotationOptions(RotationOptions.c())
                .c(true)
                .j()
                .a(resizeOption)//重设图片尺寸
                .p();

        // The view's current controller is handed to the builder together with the new request.
        simpleDraweeView.setController(c_2.a()
                .b(simpleDraweeView.getController())
                .b(request)
                .a(new com.facebook.drawee.controller.b_2<f>() {
                    @Override
                    public void a(String id, f imageInfo, Animatable anim) {
                        super.a(id, imageInfo, anim);
                        // Only a PhotoDraweeView is given the loaded image's size through
                        // updateImageSize.
                        if (imageInfo != null && simpleDraweeView != null && simpleDraweeView instanceof PhotoDraweeView) {
                            ((PhotoDraweeView) simpleDraweeView).updateImageSize(imageInfo.a(), imageInfo.b());
                        }
                    }
                }).i());
    }
}
