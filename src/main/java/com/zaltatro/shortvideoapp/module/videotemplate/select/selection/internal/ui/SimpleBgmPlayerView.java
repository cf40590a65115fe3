/*
 * Plays one span of a video, from startOffset up to maxProgress, with a seek bar, a play button,
 * time labels, loading and retry views and a first-frame image. prepareSource loads the source
 * into a VideoPlayer without starting it. The player's state callbacks, handled on the UI thread
 * in onStateChange, show or hide these views and mark the view prepared. They also drive
 * progressRunnable, which moves the seek bar and resets to the span start when the span ends. Seek
 * bar values are relative to startOffset, and every play, pause and seek is also posted on
 * EventBus, with seek positions shifted by seekOffset, so a background-music player can follow.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.c.EmptyImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.module.player.ui.SVResizeImageView;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player.BasePlayer;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player.VideoPlayer;
import com.zaltatro.svplayer.api.SVPlayerView;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import de.greenrobot.event.EventBus;

public class SimpleBgmPlayerView extends FrameLayout implements BasePlayer.PlayerListener {
    private SVPlayerView playerView;
    private SeekBar seekBar;
    private ImageView playButton;
    private TextView durationText;
    private TextView curDurationText;
    private View loadingView;
    private View retryView;

    private VideoPlayer player;
    private String dataSource;
    private BasePlayer.PlayerListener stateListener;
    /**
     * Set on state 3 and cleared on state 1. Until it is true, togglePlayback ignores taps and
     * startPlayback posts no music play event.
     */
    private boolean prepared;

    /**
     * Absolute position where the span ends; -1 means the source plays to its own end.
     */
    private int maxProgress = -1;
    /**
     * True from the start of a drag until the player reports seek finished (state 8) or seekTo
     * fails. While it is true, progress updates (state 9) do not move the bar.
     */
    private boolean userSeeking = false;
    private long duration;

    private SVResizeImageView firstFrameView;
    /**
     * Screen width and height, read once at construction and used to size and fit the first-frame
     * image.
     */
    int[] screenSize = DisplayUtils.getScreenSize(AppContext.getContext());

    public SimpleBgmPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SimpleBgmPlayerView(Context context) {
        this(context, null);
    }

    public SimpleBgmPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        inflate(context, R.layout.dk_bgm_player_layout, this);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playerView = (SVPlayerView) findViewById(R.id.sfv);
        firstFrameView = (SVResizeImageView) findViewById(R.id.iv_first_frame);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        playButton = (ImageView) findViewById(R.id.iv_play_button);
        durationText = (TextView) findViewById(R.id.tv_duration);
        loadingView = findViewById(R.id.sv_small_loading);
        retryView = findViewById(R.id.ll_retry);
        curDurationText = (TextView) findViewById(R.id.tv_cur_duration);

        // Tapping either the button or the video surface toggles playback.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        playerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        player = new VideoPlayer(playerView);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtil.debug("SimplePlayerView", "SeekBarChange onProgressChanged " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks the player to the bar value plus startOffset. Only if that seek did not
                // throw, which would clear userSeeking, is the music told to seek to the bar value
                // plus seekOffset. Example: with startOffset 3000, seekOffset 500 and the bar at
                // 2000, the video seeks to 5000 and the music to 2500. completed is cleared so
                // progress updates resume after a finished run.
                if (player != null) {
                    int localProgress = seekBar.getProgress();
                    completed = false;
                    userSeeking = true;
                    seekTo(localProgress + startOffset);
                    if (userSeeking) {
                        postSeekEvent(localProgress);
                    }
                    LogUtil.debug("SimplePlayerView", "SeekBarChange onStopTrackingTouch " + localProgress);
                }

            }
        });
    }

    /**
     * Ignored until the source is prepared. Starting posts its play event inside startPlayback;
     * pausing posts the pause event here.
     */
    private void togglePlayback() {
        if (isNotReady()) {
            return;
        }

        if (!isPlaying()) {
            startPlayback();
        } else {
            pausePlayback();
            EventBus.getDefault().post(new MaterialPreviewAudioEvent(false));
        }
    }

    /**
     * Takes an absolute player position. An IllegalStateException from a player in the wrong state
     * is logged and ends the user seek.
     */
    private void seekTo(int position) {
        if (player != null) {
            try {
                player.seekTo(position);
                // The bar stays relative to the span: absolute 5000 with startOffset 3000 shows as
                // 2000.
                seekBar.setProgress(position - startOffset);
                updateTimeLabel(position);
                LogUtil.debug("SimplePlayerView", " seekTo " + position);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                userSeeking = false;
            }
        }
    }


    /**
     * Turns a seek bar value into a music position by adding seekOffset.
     */
    private void postSeekEvent(int progress) {
        EventBus.getDefault().post(new MaterialPreviewAudioSeekEvent(progress + seekOffset));
    }

    /**
     * Shows the time elapsed since startOffset. The label is rewritten only when the whole second
     * changes and it has been laid out (non-zero width). The text adds 200 ms, so 4850 ms elapsed
     * is formatted as 5050.
     */
    private void updateTimeLabel(int position) {
        final int elapsed = position - startOffset;
        final int seconds = elapsed / 1000;
        if (curDurationText != null && lastSecond != seconds && curDurationText.getWidth() != 0) {
            lastSecond = seconds;
            curDurationText.post(new Runnable() {
                @Override
                public void run() {
                    if (curDurationText != null) {
                        curDurationText.setText(DateTimeUtil.formatDuration(elapsed + 200, false));
                    }
                }
            });
        }
    }

    /**
     * Any exception from the player is logged and read as not playing, so callers never see it
     * throw.
     */
    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Absolute player position where the span starts; seek bar value 0 stands for it.
     */
    private int startOffset;
    /**
     * Music position that matches startOffset; it is added to every seek bar value sent to the
     * music player.
     */
    private int seekOffset;

    /**
     * Stores the span, turns looping on, clears playWhenReady and begins asynchronous preparation.
     * State 3 later marks the view prepared and seeks to startOffset.
     */
    public void prepareSource(String path, int startOffset, int maxProgress) {
        this.dataSource = path;
        this.startOffset = startOffset;
        this.maxProgress = maxProgress;
        this.userSeeking = false;
        player.setLooping(true);
        player.setPlayerListener(this);
        player.setPlayWhenReady(false);
        prepareMediaPlayer();
    }

    /**
     * Only stores the music offset; it loads nothing.
     */
    public void setBgmDataSource(int seekOffset) {
        this.seekOffset = seekOffset;
    }

    /**
     * Plays the whole source: the span starts at 0, and -1 turns the end check off.
     */
    public void setDataSource(String path) {
        prepareSource(path, 0, -1);
    }

    /**
     * Loads the image at half the screen size and tags the view with the URL. The completion
     * callback applies the bitmap only if the tag still matches, so a load that finishes after a
     * newer call cannot replace the newer image.
     */
    public void setUpFirstFrame(String firstFrame) {
        if (firstFrameView != null) {
            if (!TextUtils.isEmpty(firstFrame)) {
                final ImageSize imageSize = new ImageSize(screenSize[0] / 2, screenSize[1] / 2);
                firstFrameView.setTag(firstFrame);
                AppContext.getImageLoader().displayImageSized(firstFrame, firstFrameView, imageSize.getWidth(), imageSize.getHeight(),
                        R.drawable.fx_pub_empty_background, new EmptyImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                firstFrameView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (firstFrameView != null && firstFrameView.getTag() != null && firstFrameView.getTag().equals(imageUri)) {
                                            firstFrameView.setResizeParams(4,
                                                    screenSize[0], screenSize[1], loadedImage.getWidth(), loadedImage.getHeight());
                                            firstFrameView.setImageBitmap(loadedImage);
                                        }
                                    }
                                });
                            }
                        });
            } else {
                // Empty paths go to ImageLoader.setImageUrl with the same placeholder resource.
                ImageLoader.setImageUrl(firstFrameView, firstFrame, R.drawable.fx_pub_empty_background, false);
            }

        }
    }

    public void setFirstFrameVisible(final boolean visible) {
        // Only the view's own visibility is compared, whatever its ancestors or attachment.
        // INVISIBLE keeps the view's layout space.
        if (firstFrameView != null && (firstFrameView.getVisibility() == View.VISIBLE) != visible) {
            // The change is posted, so the check above may still see the visibility from before an
            // earlier post that has not run yet.
            firstFrameView.post(new Runnable() {
                @Override
                public void run() {
                    if (firstFrameView != null) {
                        firstFrameView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
        }
    }

    public SVPlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Sets the seek bar maximum to the raw duration, against which bar values (position minus
     * startOffset) are measured. The label adds 200 ms and never shows less than 1000: 650 shows
     * as 1000 and 4900 as 5100. Nothing changes when the duration label is missing.
     */
    public void setDuration(long duration) {
        if (durationText != null) {
            this.duration = duration;
            seekBar.setMax((int) duration);
            duration += 200;
            if (duration < 1000) {
                duration = 1000;
            }
            durationText.setText(DateTimeUtil.formatDuration(duration, false));
        }
    }

    private synchronized void prepareMediaPlayer() {
        player.setData(dataSource);
        player.prepareAsync();
    }

    /**
     * Used by the retry view: moves the music back to seekOffset, then starts the video.
     */
    public void replay() {
        EventBus.getDefault().post(new MaterialPreviewAudioSeekEvent(seekOffset));
        startPlayback();
    }

    /**
     * Public pause that also pauses the music, like a tap on the play button.
     */
    public void pause() {
        pausePlayback();
        EventBus.getDefault().post(new MaterialPreviewAudioEvent(false));
    }

    /**
     * Returns early, leaving the icon untouched, when already playing. Otherwise it asks the
     * player to play and posts the music play event only if prepared; state 10 also posts it when
     * playback starts. Exceptions are logged and the icon still switches to playing.
     */
    private void startPlayback() {
        completed = false;
        try {
            if (player == null || isPlaying()) {
                return;
            }
            player.setPlayWhenReady(true);
            player.play();
            if (prepared) {
                EventBus.getDefault().post(new MaterialPreviewAudioEvent(true));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        updatePlayIcon(true);
    }

    /**
     * Pauses only when playing, but the icon shows play either way. It posts no event, so callers
     * that need the music to stop post one themselves.
     */
    private void pausePlayback() {
        try {
            if (isPlaying()) {
                player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updatePlayIcon(false);
    }

    /**
     * true shows the stop icon for the playing state; false shows the play icon.
     */
    public void updatePlayIcon(boolean play) {
        if (playButton == null) {
            return;
        }
        if (play) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.dk_edit_icon_stop));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.dk_edit_icon_play));
        }
    }


    /**
     * Stops the player and puts the bar and label back at the span start (bar 0). Unlike
     * resetToFirstFrame, it posts no music events.
     */
    public void stopAndReset() {
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
                player.stop();
                setProgress(startOffset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updatePlayIcon(false);
    }

    /**
     * Called at the end of the span and on completion. It seeks the video to startOffset, pauses
     * it and zeroes the bar, and sends the music back to seekOffset and paused, so both start from
     * their matching points on the next play.
     */
    public void resetToFirstFrame() {
        LogUtil.debug("SimplePlayerView", " resetToFirst ");
        seekTo(startOffset);
        player.pause();
        setProgress(startOffset);
        EventBus.getDefault().post(new MaterialPreviewAudioSeekEvent(seekOffset));
        EventBus.getDefault().post(new MaterialPreviewAudioEvent(false));
        updatePlayIcon(false);
    }


    /**
     * Takes an absolute position; the bar gets position minus startOffset.
     */
    private void setProgress(int position) {
        final int d = position - startOffset;
        LogUtil.debug("SimplePlayerView", " Progress =" + position + "  d =" + d);
        updateTimeLabel(position);
        seekBar.setProgress(d);
    }

    /**
     * Whole second last written to the current-time label by updateTimeLabel.
     */
    int lastSecond = 0;
    /**
     * Runs on the UI thread each time state 5 or state 9 posts it. It reads the player time,
     * raises anything before startOffset to startOffset, and resets to the first frame once the
     * time reaches maxProgress. Example: with startOffset 2000 and maxProgress 8000, time 1500
     * gives bar 0, time 5000 gives bar 3000, and time 8000 resets.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int position = 0;
            if (player != null) {
                position = (int) player.getPlayTime();
            }
            if (position < startOffset) {
                position = startOffset;
            }
            LogUtil.debug("STATE_RENDER_UPDATE " + position);
            // a negative maxProgress means the whole source is played
            if (maxProgress >= 0 && position >= maxProgress) {
                resetToFirstFrame();
            } else {
                setProgress(position);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending update is removed first so it cannot run against the released player.
        removeCallbacks(progressRunnable);
        release();
    }

    private void release() {
        stopAndReset();
        if (player != null) {
            player.release();
        }
    }

    public boolean isNotReady() {
        return !prepared;
    }

    /**
     * Set when the player reports completion (state 7) and cleared on play or seek. While it is
     * set, progress updates do not post progressRunnable.
     */
    boolean completed = false;

    @Override
    public boolean onStateChange(final int state) {
        LogUtil.debug("onStateChange  --> " + state);
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChange(state);
                }
                switch (state) {
                    case 1: // preparing
                        // A new preparation shows the cover image and blocks taps until state 3.
                        setFirstFrameVisible(true);
                        prepared = false;
                        loadingView.setVisibility(View.VISIBLE);
                        break;
                    case 4: // error
                        // Pauses the music and swaps the spinner for a retry view whose tap calls
                        // replay. It then shows a toast that the video cannot be played and stops
                        // the player.
                        EventBus.getDefault().post(new MaterialPreviewAudioEvent(false));
                        loadingView.setVisibility(View.INVISIBLE);
                        retryView.setVisibility(View.VISIBLE);
                        retryView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                replay();
                            }
                        });
                        ToastUtils.showToast(AppContext.getContext(), "不支持该视频播放~");
                        stopAndReset();
                        break;
                    case 3: // prepared
                        prepared = true;
                        // Every preparation starts playback position at the span start rather than
                        // at 0.
                        seekTo(startOffset);
                        if (playerView != null) {
                            playerView.setVolume(-5);
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        retryView.setVisibility(View.INVISIBLE);
                        break;
                    case 5: // first frame rendered
                        // Once a frame is on screen the cover image is hidden and the first
                        // progress update runs.
                        setFirstFrameVisible(false);
                        post(progressRunnable);
                        break;
                    case 10: // playback started
                        LogUtil.debug("STATE_START_PLAY " + player.toString());
                        // Restarts the music with the video each time it starts, but only after
                        // preparation.
                        if (prepared) {
                            EventBus.getDefault().post(new MaterialPreviewAudioEvent(true));
                        }

                        break;
                    case 8: // seek finished
                        userSeeking = false;
                        break;
                    case 7: // completed
                        // Pending progress updates are dropped, and the view is reset to the span
                        // start on a later pass of the UI thread.
                        completed = true;
                        removeCallbacks(progressRunnable);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                resetToFirstFrame();
                            }
                        });
                        break;
                    case 9: // progress update
                        // Skipped while the user is seeking or after completion, so the bar
                        // neither jumps under the finger nor moves after the reset.
                        if (!userSeeking) {
                            if (isPlaying() && !completed) {
                                post(progressRunnable);
                            }
                        }
                        break;

                }
            }
        });
        return false;
    }
}
