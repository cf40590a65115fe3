package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads the picker's images into views.
 */
public interface ImageEngine {

    /** Loads a square-resized image. */
    void loadImage(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri, int errorDrawable);

    /** Loads an image resized to resizeX by resizeY. */
    void loadImageWithSize(Context context, int resizeX, int resizeY, Drawable placeholder, ImageView imageView, Uri uri, int errorDrawable);
}
