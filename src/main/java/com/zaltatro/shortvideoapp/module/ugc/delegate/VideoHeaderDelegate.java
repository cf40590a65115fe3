/*
 * Video preview header that plays the chosen SvUgcMediaEntity through the base looping player.
 * attachView inflates the video stub, wires the play button and surface listener, and starts
 * preparing the file. When preparation finishes, the video view is sized to a fixed height at the
 * video's aspect ratio, the covers are loaded, playback starts and the top-bar title is set. A
 * static cover sits over the video until the surface receives frames during playback, and is then
 * hidden. If preparation throws, only the covers are shown. The play icon switches between play
 * and stop images on every state change.
 */
package com.zaltatro.shortvideoapp.module.ugc.delegate;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.widget.SvUgcAdjustVideoView;
import com.zaltatro.video.utils.ImageLoader;

import java.io.IOException;

/**
 * 视频播放 + 进度控制
 */
public class VideoHeaderDelegate extends BasePlayerDelegate<SvUgcMediaEntity> implements TextureView.SurfaceTextureListener, View.OnClickListener {
    private SVFrescoImageView coverView;
    private SVFrescoImageView backgroundView;
    private SvUgcAdjustVideoView videoView;
    private ImageView playIcon;
    private CustomTopBar topBar;
    /**
     * Posted from onSurfaceTextureUpdated; hides the cover once real frames are on the surface.
     */
    private Runnable hideCoverTask = new Runnable() {
        @Override
        public void run() {
            coverView.setVisibility(View.GONE);
        }
    };
    private int videoViewHeight;

    public VideoHeaderDelegate(Activity activity, SvUgcMediaEntity data) {
        super(activity, data);
        // The header height is 38% of the screen height, rounded up. Example: 1920 px gives 729.6,
        // which becomes 730 px.
        double ceil = Math.ceil(DisplayUtils.getScreenHeight(getActivity()) * 0.38);
        videoViewHeight = (int) ceil;
    }

    @Override
    protected MediaPlayer createMediaPlayer() {
        return new MediaPlayer();
    }

    @Override
    public void attachView(View view) {
        // The stub is inflated and assigned to mView before the base attachView runs, because the
        // lookups below read the inflated layout from mView. The play icon is looked up in the
        // outer view.
        ViewStub videoViewStub = view.findViewById(R.id.sv_ugc_video_vs);
        mView = videoViewStub.inflate();
        super.attachView(view);
        playIcon = view.findViewById(R.id.sv_ugc_player_iv);
        videoView = mView.findViewById(R.id.sv_ugc_vv);
        coverView = mView.findViewById(R.id.sv_ugc_cover_iv);
        backgroundView = mView.findViewById(R.id.sv_ugc_bg);
        topBar = mView.findViewById(R.id.top_bar_layout);
        playIcon.setOnClickListener(this);
        videoView.setSurfaceTextureListener(this);
        // Preparation starts only after the surface listener is set, so the surface can be
        // attached whichever of the two finishes first.
        loadVideo(getData());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The base call sets prepared first, so the startPlayback inside updateVideoSize actually
        // starts the player.
        super.onPrepared(mp);
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        Logger.debug("SvUgcVideoHeaderDelegate", "onPrepared: width=" + videoWidth + ",height=" + videoHeight);
        updateVideoSize(videoWidth, videoHeight);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_ugc_player_iv){
            togglePlayback();
        }
    }

    private void updateVideoSize(int videoWidth, int videoHeight) {
        // Keeps the video's aspect ratio at the fixed height. Example: a 1080x1920 video at 730 px
        // gives 0.5625 * 730 = 410.6, which becomes 411 px wide.
        float aspectRatio = videoWidth * 1.0f / videoHeight;
        int viewWidth = (int) Math.ceil(videoViewHeight * aspectRatio);
        videoView.setVideoSize(viewWidth, videoViewHeight);

        // The cover is given the same size as the video so it lines up exactly until it is hidden.
        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        layoutParams.width = viewWidth;
        layoutParams.height = videoViewHeight;
        loadCover(getData());
        startPlayback();
        // The title is set in a posted runnable, so it runs on the UI thread after the current
        // work finishes.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                topBar.getTitleTextView().setText("提取视频音乐");
            }
        });
    }

    private void loadCover(SvUgcMediaEntity data) {
        if (data != null) {
            Uri uri = data.getCoverUri();
            Uri realUri = null;
            // The blurred background prefers a file URI built from mCoverPath, while the
            // foreground cover always uses getCoverUri.
            if (!TextUtils.isEmpty(data.mCoverPath)) {
                realUri = new Uri.Builder().scheme("file").path(data.mCoverPath).build();
            }
            ImageLoader.with(backgroundView)
                    .load(realUri == null ? uri : realUri)
                    .postprocessor(new com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor(20))
                    .show();
            ImageLoader.with(coverView)
                    .load(uri)
                    .show();
        }
    }

    private void loadVideo(SvUgcMediaEntity data) {
        if (data != null) {
            try {
                prepare(data.mPath);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.debug("SvUgcVideoHeaderDelegate", "loadVideo failed: " + e.getMessage());
                // When the source cannot be set, prepared stays false, so the play button does
                // nothing and only the cover images are shown.
                loadCover(data);
            }
        }
    }

    @Override
    protected void onPlayStateChanged() {
        // Runs after every pause or start attempt, so the icon follows the actual isPlaying result
        // even when the call had no effect.
        playIcon.setImageResource(isPlaying() ? R.drawable.dk_cut_music_icon_stop_50x50 : R.drawable.dk_cut_music_icon_play_50x50);
    }

    /**
     * Invoked when the specified {@link SurfaceTexture} is updated through
     * {@link SurfaceTexture#updateTexImage()}.
     *
     * @param surface The surface just updated
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // The isShown check stops further hide tasks from being posted for every frame once the
        // cover is gone.
        if (isPlaying() && coverView.isShown()) {
            handler.post(hideCoverTask);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a queued hide task so it cannot run after the delegate is destroyed.
        handler.removeCallbacks(hideCoverTask);
    }
}
