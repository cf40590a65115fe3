/*
 * Drives a looping video preview of the selected clip window. initView builds a VideoView in the
 * container, lays the session's first cover image over it until rendering starts, and fits the
 * view to the video's aspect ratio once. onResume loads the merge path. When the player is
 * prepared it seeks to the window start, pauses, and schedules a main-looper tick. Every 300 ms
 * the tick resumes playback and jumps back to the start once the position passes the window end.
 * The active flag, set by onResume and cleared by onPause and onStop, gates both the tick and
 * playback resumption.
 */
package com.zaltatro.shortvideoapp.module.cover.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.CornerMaskView;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.cover.state.CoverState;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 * 视频预览
 */
public class CoverVideoPresenter implements CoverContract.CoverVideoView {

    private Activity activity;
    private CoverContract.CoverSizeCallback sizeCallback;
    private RelativeLayout videoContainer;
    private CornerMaskView maskView;
    private VideoView videoView;
    private ImageView coverImage;
    private TextView timeText;
    private ImageView playButton;
    private CoverState state;
    private Handler handler;
    private Runnable progressTask;
    /**
     * Last size computed by fitSize, or null before one was applied.
     */
    private int[] fitSize;
    /**
     * Makes the fitted size apply once, from whichever source first has positive dimensions: the
     * first layout pass using session dimensions, or onPrepared using the player's.
     */
    private boolean sizeApplied;
    private boolean active = false;

    public CoverVideoPresenter(
            Activity activity, CoverContract.CoverSizeCallback sizeCallback
            , CoverState state
    ) {
        this.activity = activity;
        this.sizeCallback = sizeCallback;
        this.state = state;
    }

    @Override
    public void initView(View rootView) {
        findViews(rootView);
    }

    /**
     * Sets the video path again on each resume, so the player prepares anew and onPrepared rewinds
     * to the window start.
     */
    @Override
    public void onResume() {
        active = true;
        startPlayback();
    }

    /**
     * Requires initView to have run, since playButton is dereferenced.
     */
    @Override
    public void onPause() {
        active = false;
        pausePlayback();
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        active = false;
        stopPlayback();
    }

    @Override
    public void cancelAllTicks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void cancelTick() {
        if (handler != null) {
            handler.removeCallbacks(progressTask);
        }
    }

    /**
     * Playback resumes on the next tick, 300 ms later, and only while active.
     */
    @Override
    public void seekTo(int position) {
        seekVideo(position);
        startTicks();
    }

    /**
     * videoContainer must be found before initPlayer, which adds the VideoView to it; maskView is
     * needed later, when a size is applied.
     */
    private void findViews(View rootView) {
        maskView = (CornerMaskView) rootView.findViewById(R.id.dk_sv_cover_cornermask_view);
        videoContainer = (RelativeLayout) rootView.findViewById(R.id.dk_sv_cover_video_container);
        initPlayer();
        timeText = (TextView) rootView.findViewById(R.id.fx_sv_video_clipping_time_tv);
        playButton = (ImageView) rootView.findViewById(R.id.dk_sv_video_cover_play_btn);
    }

    private void initPlayer() {
        if (videoView == null) {
            videoView = new VideoView(activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(lp);
            // Clears the container so the VideoView is its first child and the cover image, added
            // next, draws above it.
            videoContainer.removeAllViews();
            videoContainer.addView(videoView, lp);
            showCover();
            videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removes itself so only the first layout pass is handled; if the session
                    // lacks dimensions then, onPrepared supplies the player's instead.
                    videoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (!sizeApplied) {
                        RecordSession session = state.getSession();
                        if (session != null) {
                            int videoWidth = session.getVideoWidth();
                            int videoHeight = session.getVideoHeight();
                            if (videoWidth > 0 && videoHeight > 0) {
                                onVideoSizeChanged(videoWidth, videoHeight);
                                sizeApplied = true;
                            }
                        }
                    }
                }
            });

            videoView.setOnPreparedListener(
                    new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.setVolume(0, 0);
                            state.setSelectedFrame(mp.getDuration());
                            sizeCallback.onDurationChanged(mp.getDuration());
                            // Hides the cover image only once the first video frame renders; other
                            // info codes return false and get default handling.
                            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                        // 视频已经开始渲染，可以进行对应的操作
                                        if (coverImage != null) {
                                            coverImage.setVisibility(View.GONE);
                                        }
                                        return true;
                                    }
                                    return false;
                                }
                            });

                            // The cover is shown again on every prepare, such as after each
                            // onResume, until rendering starts.
                            if (coverImage != null) {
                                coverImage.setVisibility(View.VISIBLE);
                            }
                            if (!sizeApplied) {
                                onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight());
                                sizeApplied = true;
                            }
                            // The player starts paused at the window start; unless the state's
                            // playing flag is set, the tick resumes it 300 ms later.
                            seekVideo(state.getStartTime());
                            pausePlayback();
                            if (!state.isPlaying()) {
                                startTicks();
                            }
                        }
                    });
            videoView.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // At the end of the file, playback rewinds to the window start and the
                            // tick is rescheduled.
                            if (videoView != null) {
                                videoView.pause();
                            }
                            seekVideo((long) (int) state.getStartTime());
                            startTicks();
                        }
                    }
            );
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false leaves errors to VideoView's default handling.
                    return false;
                }
            });
        }
    }

    @Override
    public void startTicks() {
        // The handler and task are made on the first call and reused; the handler posts to the
        // main looper, so the task touches the VideoView on the UI thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            progressTask = new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        // While scrolling, the task returns without reposting, so the loop stops
                        // until startTicks or seekTo is called again.
                        if (state.isScrolling()) {
                            return;
                        }
                        // Loops the window: with start 3000 and end 4000, a tick finding position
                        // 4100 seeks back to 3000; the 300 ms period lets playback overrun the end
                        // by up to that much.
                        if (videoView.getCurrentPosition() >= state.getEndTime()) {
                            seekVideo((long) state.getStartTime());
                        }
                        resumePlayer();
                        // Removing before reposting keeps at most one tick pending.
                        handler.removeCallbacks(progressTask);
                        handler.postDelayed(progressTask, 300);
                    }
                }
            };
        }
        // When inactive, only the handler is prepared and nothing is posted.
        if (active) {
            handler.removeCallbacks(progressTask);
            handler.postDelayed(progressTask, 300);
        }
    }

    private void startPlayback() {
        if (videoView != null) {
            // Without a session or a merge path nothing is loaded, so onPrepared does not fire.
            if ( state.getSession()==null){
                return;
            }
            if (TextUtils.isEmpty(state.getSession().getMergePath())) {
                return;
            }
            videoView.setVideoPath(state.getSession().getMergePath());
            videoView.requestFocus();
        }
    }

    private void resumePlayer() {
        // Guarded again so no caller restarts playback after onPause or onStop.
        if (!active) {
            return;
        }
        if (videoView != null) {
            videoView.start();
        }
        playButton.setVisibility(View.GONE);
    }

    /**
     * Also cancels the pending tick, which would otherwise resume playback.
     */
    @Override
    public void pausePlayback() {
        if (videoView != null) {
            videoView.pause();
        }
        if (handler != null) {
            handler.removeCallbacks(progressTask);
        }
    }

    public void stopPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    private void seekVideo(long pts) {
        if (videoView != null) {
            videoView.seekTo((int) pts);
        }
    }

    private void onVideoSizeChanged(int width, int height) {
        // A zero dimension would make fitSize's ratios zero or infinite.
        if (width == 0 || height == 0) {
            return;
        }
        applyVideoSize(width, height);
    }

    /**
     * Fits the video inside the view while keeping its aspect ratio: landscape fills the width
     * first, other shapes fill the height, and either case shrinks the other side if it overflows.
     * In a 1080x1500 view, a 1920x1080 video gives 1080 x (int) 607.5 = 1080x607, and a 720x1280
     * video gives (int)(1500 * 0.5625) = 843x1500.
     */
    private int[] fitSize(View v, int videoWidth, int videoHeight) {
        if (v == null) {
            return null;
        }
        float videoRatio = (1.0f * videoWidth) / (1.0f * videoHeight);
        float vRatio = (1.0f * videoHeight) / (1.0f * videoWidth);
        // Measures the VideoView itself, which still matches its parent on the first fit and has
        // the fitted size afterwards.
        int viewWidth = v.getWidth();
        int viewHeight = v.getHeight();
        int resultW, resultH;
        if (videoWidth > videoHeight) {
            resultW = viewWidth;
            resultH = (int) (resultW * vRatio);
            if (resultH > viewHeight) {
                resultH = viewHeight;
                resultW = (int) (resultH * videoRatio);
            }
        } else {
            resultH = viewHeight;
            resultW = (int) (resultH * videoRatio);
            if (resultW > viewWidth) {
                resultW = viewWidth;
                resultH = (int) (resultW * vRatio);
            }
        }
        return new int[]{resultW, resultH};
    }

    private void applyVideoSize(int videoWidth, int videoHeight) {
        fitSize = fitSize(videoView, videoWidth, videoHeight);
        if (fitSize != null) {
            // Updates the view, the size callback and the mask together, so all three use the same
            // fitted size.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                    videoView.getLayoutParams();
            lp.width = fitSize[0];
            lp.height = fitSize[1];
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(lp);
            videoView.requestLayout();
            sizeCallback.onFitSizeChanged(fitSize[0], fitSize[1]);
            maskView.setInnerSize(fitSize[0], fitSize[1]);
            maskView.setVisibility(View.VISIBLE);
        }
    }

    private void showCover() {
        // Adds the cover only once, and only when the session's first cover file exists and
        // decodes; otherwise no overlay is shown.
        if (coverImage == null && state.getSession() != null
                && FileUtils.exists(
                state.getSession()
                        .getFirstCover())
        ) {

            Bitmap bitmap = BitmapFactory.decodeFile(state.getSession().getFirstCover());
            if (null==bitmap){
                return;
            }
            coverImage = new SVFrescoImageView(activity);
            coverImage = new ImageView(activity);
            coverImage.setImageBitmap(bitmap);
            RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            coverImage.setLayoutParams(coverParams);
            coverImage.requestLayout();
            // Added after the VideoView, so it covers the video until the rendering-start info
            // hides it.
            videoContainer.addView(coverImage);
        }
    }
}
