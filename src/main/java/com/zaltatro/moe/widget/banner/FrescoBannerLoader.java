package com.zaltatro.moe.widget.banner;

import android.content.Context;

import com.youth.banner.loader.ImageLoaderInterface;
import com.zaltatro.moe.widget.FrescoDraweeView;

/**
 * Banner page loader that shows each image url in a FrescoDraweeView, decoded at the banner's
 * size in pixels.
 */
public class FrescoBannerLoader implements ImageLoaderInterface<FrescoDraweeView> {

    private final int width;
    private final int height;

    public FrescoBannerLoader(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void displayImage(Context context, Object path, FrescoDraweeView view, int position) {
        view.setImageUrlWithPixelSize(path == null ? null : String.valueOf(path), width, height);
    }

    @Override
    public FrescoDraweeView createImageView(Context context) {
        return new FrescoDraweeView(context);
    }
}
