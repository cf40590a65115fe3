/*
 * Embeds a VideoPlayer on an SVPlayerView inside a centred FrameLayout that fills its parent. play
 * stores the clip range and URL and starts asynchronous preparation. The player then reports
 * numbered states to onStateChange, which forwards them to the PlaybackStateListener, starts
 * playback once it is prepared, and posts progressUpdater to compare the position with
 * endPosition. release ends a session, calls onPlayDone once, and drops the listener.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player.BasePlayer;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player.VideoPlayer;
import com.zaltatro.svmontage.R;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * Previews one clip between startPosition and endPosition and jumps back to startPosition when the
 * clip ends. A tap stops the player and removes it; a detach stops it, and the next release
 * removes it.
 */
public class MaterialPlayerView extends FrameLayout implements BasePlayer.PlayerListener {
    private int startPosition;
    private int endPosition = -1;
    /**
     * Set when the player reports state 7; it keeps state 9 from posting position checks until
     * state 3 or a new play clears it.
     */
    private boolean completed;
    /**
     * True only while onDetachedFromWindow runs release.
     */
    private boolean detaching;
    private String videoUrl;
    private VideoPlayer playerController;
    private SVPlayerView playerView;
    private String logTag = "MaterialPlayerView";
    /**
     * Empty by default, set by callers through setVideoId, and reset to empty by release and by
     * state 4; isVideoId compares against it.
     */
    private String videoId = "";
    private MaterialPlayerView.PlaybackStateListener stateListener;

    public MaterialPlayerView(Context context) {
        super(context);
        this.init(context);
    }

    public MaterialPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public MaterialPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.dk_material_player_layout, this);
        this.setBackgroundResource(R.color.dk_transparent);
        // -1 is LayoutParams.MATCH_PARENT and 17 is Gravity.CENTER, so before setContainerSize the
        // view fills its parent and is centred.
        LayoutParams params = new LayoutParams(-1, -1);
        params.gravity = 17;
        this.setLayoutParams(params);
        this.playerView = (SVPlayerView) this.findViewById(R.id.sfv);
        this.playerController = new VideoPlayer(this.playerView);
        this.playerController.setPlayMode(-5);
        // A tap anywhere on the preview ends it through release, which also removes the view from
        // its parent.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialPlayerView.this.release();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.detaching = true;
        this.release();
        // detaching is cleared again at once, so a later explicit release still removes the view
        // from its parent.
        this.detaching = false;
        super.onDetachedFromWindow();
    }

    public void release() {
        // videoUrl works as the "active" flag. release stops nothing until play() has set it, so
        // repeated calls send onPlayDone only once.
        if(this.videoUrl != null) {
            this.videoUrl = null;
            this.videoId = "";
            this.playerController.stop();
            if(this.stateListener != null) {
                this.stateListener.onPlayDone();
            }

            this.stateListener = null;
        }
        // A detach leaves the view in its parent, which is then iterating over its children, so
        // the next release removes it.
        if(!this.detaching && this.getParent() != null) {
            ((FrameLayout)this.getParent()).removeAllViews();
        }
    }

    public boolean isVideoId(String videoIdd) {
        // TextUtils.equals is used, so an empty argument matches after release or an error, when
        // videoId has been reset to empty.
        return TextUtils.equals(this.videoId, videoIdd);
    }

    /**
     * Fixed layout params are applied only on the first call; later calls only pass rotation and
     * size on to the player view.
     */
    boolean sizeApplied = false;
    public void setContainerSize(int rotate, int width, int height) {
        if(!this.sizeApplied) {
            LayoutParams params = new LayoutParams(width, height);
            params.gravity = 17;
            this.setLayoutParams(params);
            this.sizeApplied = true;
        }

        this.playerView.setContainerDimen(rotate, width, height);
    }

    public void play(String videoUrl, int startPosition, int endPosition) {
        this.videoUrl = videoUrl;
        // play does not require release first: it overwrites the range and resets completed, and
        // the listener set earlier stays in place.
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.completed = false;
        this.playerController.setUseCache(true);
        this.playerController.setPlayerListener(this);
        // Play-when-ready is turned off, so preparing does not start playback; play() is called
        // from onStateChange when state 3 arrives.
        this.playerController.setPlayWhenReady(false);
        this.startPlayback();
    }



    // Jumps back to the start of the clip once playback passes its end position.
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // A position below startPosition counts as startPosition, so only reaching endPosition
            // triggers resetToFirst. With start 2000 and end 5000, position 1200 becomes 2000 and
            // nothing happens; position 5100 seeks back to 2000.
            int currPosition = 0;
            if(MaterialPlayerView.this.playerController != null) {
                currPosition = (int)MaterialPlayerView.this.playerController.getPlayTime();
            }

            if (currPosition < startPosition) {
                currPosition = startPosition;
            }

            LogUtil.debug("STATE_RENDER_UPDATE "+ currPosition);
            if (currPosition >= endPosition) {
                resetToFirst();
            }

        }
    };

    /**
     * A null URL shows a toast instead of preparing, so calling this before play only shows the
     * message.
     */
    private synchronized void startPlayback() {
        if(this.videoUrl == null) {
            ToastUtils.showToast(this.getContext(), "无效的播放地址");
        } else {
            this.playerController.setData(this.videoUrl);
            this.playerController.prepareAsync();
        }
    }

    public boolean isPlaying() {
        // Any exception from the controller is printed and reported as not playing, so callers
        // never see it.
        try {
            return this.playerController != null && this.playerController.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void pause() {
        // This pause clears play-when-ready and also stops the controller.
        try {
            if (this.playerController != null) {
                this.playerController.setPlayWhenReady(false);
                this.playerController.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetToFirst() {
        String temp = " resetToFirst ";
        LogUtil.debug(this.logTag, temp);
        this.seekTo(this.startPosition);
    }

    private void seekTo(int position) {
        if (this.playerController != null) {
            try {
                this.playerController.seekTo(position);
                LogUtil.debug(this.logTag, " seekTo " + position);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onStateChange(int state) {
        String temp = "onStateChange  --> "+state;
        LogUtil.debug(temp);
        switch(state) {
            case 1:
                // With an empty URL nothing is reported; otherwise the listener hears onCacheMiss
                // when the download proxy has not cached this URL.
                if(TextUtils.isEmpty(this.videoUrl)) {
                    return false;
                }

                if(!MediaDownload.getProxy().isCached(this.videoUrl) && this.stateListener != null) {
                    this.stateListener.onCacheMiss();
                }
                break;
            case 3:
                if(this.stateListener != null) {
                    this.stateListener.onBuffering();
                }
                // Because play-when-ready is off, playback starts only here; completed is cleared
                // so progress checks resume.
                this.completed = false;
                this.playerController.play();
                break;
            case 4:
                // Clearing videoId makes isVideoId fail for this clip after an error; the listener
                // is told, a toast is shown and the player is stopped.
                this.videoId = "";
                if(this.stateListener != null) {
                    this.stateListener.onError();
                }

                ToastUtils.showToast(AppContext.getContext(), "不支持该视频播放~");
                this.pause();
                break;
            case 5:
                if(this.stateListener != null) {
                    this.stateListener.onRenderStart();
                }
                // The first end-of-range check runs once rendering starts; each later state 9
                // posts another check.
                this.post(this.progressUpdater);
                break;
            case 7:
                // completed is reset when the player is ready again or a new clip is played, so
                // until then state 9 no longer posts the check.
                this.completed = true;
                this.removeCallbacks(this.progressUpdater);
                this.resetToFirst();
                break;
            case 9:
                // State 9 posts no check while the player is not playing or after state 7 has
                // marked the clip completed.
                if(!this.isPlaying() || this.completed) {
                    return false;
                }
                this.post(this.progressUpdater);
        }

        return false;
    }

    public void setVideoId(String videoId) { this.videoId = videoId; }

    /**
     * release sets the listener to null, so callers must set it again before each new session.
     */
    public void setOnStateListener(MaterialPlayerView.PlaybackStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface PlaybackStateListener {
        void onBuffering();

        void onRenderStart();

        void onError();

        void onPlayDone();

        void onCacheMiss();
    }
}
