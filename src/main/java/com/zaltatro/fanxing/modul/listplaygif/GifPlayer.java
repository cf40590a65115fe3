package com.zaltatro.fanxing.modul.listplaygif;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 * Plays and stops the animation (gif / animated webp) shown by one image view. setUrl loads the
 * image without starting it; play and stop start and stop its animation.
 */
public class GifPlayer {
    private final SVFrescoImageView imageView;

    public GifPlayer(SVFrescoImageView imageView) {
        this.imageView = imageView;
    }

    /** Shows url in the view, still; a later play starts its animation. */
    public void setUrl(String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(false)
                .setOldController(imageView.getController())
                .build();
        imageView.setController(controller);
    }

    public void play() {
        Animatable animatable = getAnimatable();
        if (animatable != null && !animatable.isRunning()) {
            animatable.start();
        }
    }

    public void stop() {
        Animatable animatable = getAnimatable();
        if (animatable != null && animatable.isRunning()) {
            animatable.stop();
        }
    }

    private Animatable getAnimatable() {
        if (imageView == null) {
            return null;
        }
        DraweeController controller = imageView.getController();
        if (controller instanceof AbstractDraweeController) {
            return ((AbstractDraweeController) controller).getAnimatable();
        }
        return null;
    }
}
