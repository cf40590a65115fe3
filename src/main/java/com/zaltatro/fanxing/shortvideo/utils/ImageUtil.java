package com.zaltatro.fanxing.shortvideo.utils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.video.utils.ImageLoader;

/** Image loading shortcuts for user pictures. */
public class ImageUtil {

    /**
     * Loads an avatar at the given size spec (such as "200x200") with rounded corners painted in
     * cornerColor, showing placeholderRes while loading and failureRes when the load fails.
     */
    public static void loadAvatar(SimpleDraweeView view, String url, int placeholderRes, int failureRes,
                                  int cornerColor, int cornerRadius, String size) {
        if (view == null) {
            return;
        }
        view.getHierarchy().setFailureImage(failureRes);
        ImageLoader.with(view)
                .load(ImageUrlBuilder.build(url, size))
                .placeholder(placeholderRes)
                .roundingParams(RoundingParams.fromCornersRadius(cornerRadius).setOverlayColor(cornerColor))
                .show();
    }
}
