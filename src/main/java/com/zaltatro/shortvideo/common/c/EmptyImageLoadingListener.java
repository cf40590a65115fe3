/*
 * Implements ImageLoadingListener with all three callbacks empty, so it can stand wherever a
 * listener is required and a subclass need override only the callbacks it uses.
 */
package com.zaltatro.shortvideo.common.c;

import android.graphics.Bitmap;
import android.view.View;

public class EmptyImageLoadingListener implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

    }

    @Override
    public void onLoadingFailed(final String imageUri, final View view, final String failReason) {

    }

}
