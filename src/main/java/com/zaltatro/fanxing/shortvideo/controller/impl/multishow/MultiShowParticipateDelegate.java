/*
 * Preview delegate for a multi-show participant that shows a GLSurfaceView inside a ratio
 * container and creates no player: createPlayerView returns null, and the player callbacks and
 * bindData do nothing. Its work is fixed-size handling. attachView applies the constructor flag to
 * the container and, when the surface is a RatioGLSurfaceView, to the surface too, and a
 * FixSizeEvent updates both the same way.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.event.FixSizeEvent;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVBasePlayerViewDelegate;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.widget.RatioFrameLayout;
import com.zaltatro.shortvideoapp.widget.RatioGLSurfaceView;
import com.zaltatro.svplayer.api.SVPlayerView;

public class MultiShowParticipateDelegate extends SVBasePlayerViewDelegate {

    private GLSurfaceView surfaceView;
    private RatioFrameLayout previewContainer;
    private boolean fixSize;

    public MultiShowParticipateDelegate(Activity activity, boolean fixSize) {
        super(activity);
        this.fixSize = fixSize;
    }

    /**
     * super.attachView runs before the views are looked up here, the reverse of
     * MultiShowCreatorDelegate.
     */
    @Override
    public void attachView(View view) {
        super.attachView(view);
        previewContainer = (RatioFrameLayout) view.findViewById(R.id.sv_preview_container);
        surfaceView = (GLSurfaceView) view.findViewById(R.id.participate_sspv);
        previewContainer.setFixSize(fixSize);
        // A plain GLSurfaceView gets no fix-size setting; only the container changes.
        if (surfaceView instanceof RatioGLSurfaceView) {
            ((RatioGLSurfaceView) surfaceView).setFixSize(fixSize);
        }
    }

    @Override
    public SVPlayerView createPlayerView() {
        return null;
    }

    @Override
    public void onPlayError(int framework_err, int impl_err) {

    }

    @Override
    public void showCover() {

    }

    @Override
    public void onSurfaceReady() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPlaybackCompleted() {

    }

    @Override
    public void markNotReady() {

    }


    public void bindData(SVMultiShowVideoEntity entity) {

    }


    /**
     * The applied flag is the logical AND of the event flag and the constructor flag, so a
     * delegate built with fixSize false is never fixed. The surface is updated only when the
     * container exists.
     */
    public void onEventMainThread(FixSizeEvent o) {
        if (o != null) {
            RatioFrameLayout container = previewContainer;
            if (container != null) {
                container.setFixSize(o.flags & fixSize);
                if (surfaceView instanceof RatioGLSurfaceView) {
                    ((RatioGLSurfaceView) surfaceView).setFixSize(o.flags & fixSize);
                }
            }
        }
    }
}
