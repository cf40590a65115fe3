/*
 * Callbacks for an image load: start, completion with the bitmap, or failure with a text reason.
 */
package com.zaltatro.shortvideo.common.c;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingComplete(String imageUri, View view, Bitmap bitmap);

    void onLoadingFailed(String imageUri, View view, String failReason);
}
