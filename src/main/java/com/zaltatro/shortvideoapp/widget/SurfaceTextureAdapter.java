/*
 * Gives empty defaults for every TextureView surface callback, so a subclass overrides only the
 * ones it needs.
 */
package com.zaltatro.shortvideoapp.widget;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public class SurfaceTextureAdapter implements TextureView.SurfaceTextureListener{
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself, so whoever
        // holds it must release it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
