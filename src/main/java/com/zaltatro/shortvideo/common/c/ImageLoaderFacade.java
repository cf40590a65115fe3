/*
 * Contract for an image loader: lifecycle calls (init, pause, resume, stop), asynchronous display
 * into an ImageView, an asynchronous load reported through ImageLoadingListener, and a bitmap
 * returned directly by loadBitmap. getDiskCache is typed as the Universal Image Loader memory
 * cache.
 */
package com.zaltatro.shortvideo.common.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoaderFacade {

    Bitmap loadBitmap(String url);

    void pause();


    void init(Context context);

    void resume();

    void stop();

    void displayImage(String url, ImageView imageView, int radius);

    void displayImageSized(String url, ImageView imageView, int requestWidth, int requestHeight, int radius, ImageLoadingListener listener);

    void displayImageQuietly(String url, ImageView imageView, int radius);

    void displayImageWithListener(String url, ImageView imageView, int radius, ImageLoadingListener listener);

    void loadImage(String url, ImageLoadingListener listener);

    com.nostra13.universalimageloader.cache.memory.MemoryCache getDiskCache();


}
