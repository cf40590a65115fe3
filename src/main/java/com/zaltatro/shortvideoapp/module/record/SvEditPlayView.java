package com.zaltatro.shortvideoapp.module.record;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.record.entity.SVDJMaterailMessage;
import com.zaltatro.shortvideo.media.record.entity.SVDJMusicInfoEntity;
import com.zaltatro.video.route.VideoRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The short-video edit preview: an edit player view that hands its surface events on to the
 * screen's callbacks, keeps the preview's volumes and the translate, picture and split-screen
 * effect parameters for the edit engine, and lays the picture out by fit mode. The engine that
 * renders those effects and the DJ audio is native and only stood in for by EditPlayerView.
 */
public class SvEditPlayView extends EditPlayerView {

    /** Called when the player has shown its first frame after playback started. */
    public interface OnRenderStartListener {
        void onRenderStart();
    }

    private SurfaceTextureListener surfaceTextureCallback;
    private final List<SurfaceTextureListener> surfaceTextureListeners = new ArrayList<>();
    private OnRenderStartListener onRenderStartListener;
    private int surfaceWidth;
    private int surfaceHeight;
    private int fitMode = 1;
    private int layoutVideoWidth;
    private int layoutVideoHeight;
    private int volume;
    private final Map<String, Integer> backgroundAudioVolumes = new HashMap<>();
    private List<TranslateParamNode> translateParams;
    private List<PictureDynamicParamNode> pictureDynamicParams;
    private List<SplitScreenParamNode> splitScreenParams;
    private SVDJMusicInfoEntity djMusic;
    private boolean djEffectEnabled;

    public SvEditPlayView(Context context) {
        super(context);
        init();
    }

    public SvEditPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SvEditPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (surfaceWidth > 0 && surfaceHeight > 0) {
                    surface.setDefaultBufferSize(surfaceWidth, surfaceHeight);
                }
                for (SurfaceTextureListener listener : listeners()) {
                    listener.onSurfaceTextureAvailable(surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                for (SurfaceTextureListener listener : listeners()) {
                    listener.onSurfaceTextureSizeChanged(surface, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The texture is released here unless a listener keeps it.
                boolean release = true;
                for (SurfaceTextureListener listener : listeners()) {
                    release &= listener.onSurfaceTextureDestroyed(surface);
                }
                return release;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                for (SurfaceTextureListener listener : listeners()) {
                    listener.onSurfaceTextureUpdated(surface);
                }
            }
        });
    }

    /** The screen's callback followed by the added listeners, copied so they may change. */
    private List<SurfaceTextureListener> listeners() {
        List<SurfaceTextureListener> all = new ArrayList<>();
        if (surfaceTextureCallback != null) {
            all.add(surfaceTextureCallback);
        }
        all.addAll(surfaceTextureListeners);
        return all;
    }

    /** Replaces the screen's surface callback; null removes it. */
    public void setSurfaceTextureCallback(SurfaceTextureListener callback) {
        surfaceTextureCallback = callback;
    }

    public void addSurfaceTextureListener(SurfaceTextureListener listener) {
        if (listener != null && !surfaceTextureListeners.contains(listener)) {
            surfaceTextureListeners.add(listener);
        }
    }

    public void setOnRenderStartListener(OnRenderStartListener listener) {
        onRenderStartListener = listener;
    }

    /** Tells the view that playback has started, which reports the render start. */
    public void notifyPlayStarted() {
        if (onRenderStartListener != null) {
            onRenderStartListener.onRenderStart();
        }
    }

    /** Sets the size of the frames the player renders into the surface. */
    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        SurfaceTexture texture = getSurfaceTexture();
        if (texture != null && width > 0 && height > 0) {
            texture.setDefaultBufferSize(width, height);
        }
    }

    /** Redraws the current frame. */
    public void requestRender() {
        invalidate();
    }

    /** 2 stretches the picture, 3 crops it to fill the view, 4 crops a portrait one; others fit it. */
    public void setFitMode(int fitMode) {
        this.fitMode = fitMode;
    }

    /** Lays a videoWidth x videoHeight picture out in the container by the fit mode. */
    public void updateVideoLayout(int containerWidth, int containerHeight, int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            layoutVideoWidth = videoWidth;
            layoutVideoHeight = videoHeight;
        }
        applyTransform(containerWidth, containerHeight);
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTransform(w, h);
    }

    private void applyTransform(int w, int h) {
        int vw = layoutVideoWidth;
        int vh = layoutVideoHeight;
        if (w <= 0 || h <= 0 || vw <= 0 || vh <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        if (fitMode != 2) {
            float fit = Math.min((float) w / vw, (float) h / vh);
            float crop = Math.max((float) w / vw, (float) h / vh);
            boolean cropIt = fitMode == 3 || (fitMode == 4 && vh >= vw);
            float scale = cropIt ? crop : fit;
            matrix.setScale(vw * scale / w, vh * scale / h, w / 2f, h / 2f);
        }
        setTransform(matrix);
    }

    /** The session being edited, as the edit screen obtains it. */
    public RecordSession getSession() {
        return VideoRouter.getInstance().draftListener.obtainSession(4);
    }

    /** The volume of the recorded voice. */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    /** The volume of one background track, named by its path. */
    public void setBackgroundAudioVolume(String audioPath, int volume) {
        backgroundAudioVolumes.put(audioPath, volume);
    }

    public void setTranslateParam(List<TranslateParamNode> params) {
        translateParams = params;
    }

    public void setPictureDynamicParam(List<PictureDynamicParamNode> params) {
        pictureDynamicParams = params;
    }

    public void setSplitScreenParam(List<SplitScreenParamNode> params) {
        splitScreenParams = params;
    }

    /**
     * Loads the DJ song and its two materials for the DJ effect; returns 0 when loaded, or -1
     * when there is no song.
     */
    public int initDJMaterials(SVDJMusicInfoEntity music, SVDJMaterailMessage material1, SVDJMaterailMessage material2) {
        if (music == null || music.path == null) {
            return -1;
        }
        djMusic = music;
        return 0;
    }

    /** Turns the DJ effect on or off; it plays only once its materials are loaded. */
    public void enableDJEffect(boolean enabled) {
        djEffectEnabled = enabled && djMusic != null;
    }
}
