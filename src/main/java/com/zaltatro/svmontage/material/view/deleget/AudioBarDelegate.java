/*
 * Shows an audio bar with the song title, elapsed and total time, a seek bar and a play button,
 * driven by a MaterialCatalogContract.Presenter. attachView binds the views and calls
 * presenter.showAudio, which is expected to call back showAudio(AudioEntity). After that the
 * presenter reports through showPlayState and showPlayPosition, while the play button and the seek
 * bar send togglePlay and seekAudio back to it. setPresenter must run before attachView, because
 * attachView and the listeners use presenter without a null check. Host pause stops playback
 * through togglePlay, and destroy releases the audio.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.MaterialCatalogContract;

public class AudioBarDelegate extends BaseDelegate implements View.OnClickListener, MaterialCatalogContract.MaterialCatalogView {
    private View loadingView;
    private TextView timeView;
    private SeekBar seekBar;
    private ImageView playButton;
    private TextView titleView;
    /**
     * Set by casting the FrameStateRestorer passed to setPresenter, so a restorer that does not
     * implement this contract throws ClassCastException there.
     */
    private MaterialCatalogContract.Presenter presenter;
    private String logTag = "MaterialAudioBarDelegate";
    /**
     * Filled on first use from presenter.getPlayDuration and never cleared, so the total shown
     * always comes from that first read.
     */
    private String durationText;
    private boolean seekStopped;
    private View container;
    /**
     * True from the start to the end of a seek-bar drag; showPlayPosition skips updates while it
     * is set.
     */
    private boolean userSeeking;

    public AudioBarDelegate(Activity hostActivity) {
        super(hostActivity);
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        // container has to be found before bindViews, because bindViews attaches the forwarding
        // touch listener to it.
        container = rootView.findViewById(R.id.rl_audio_bar);
        this.bindViews(rootView);
        this.presenter.showAudio();
    }

    private void bindViews(View rootView) {
        this.seekBar = (SeekBar)rootView.findViewById(R.id.seek_bar);
        this.playButton = (ImageView)rootView.findViewById(R.id.iv_play_btn);
        this.loadingView = rootView.findViewById(R.id.sv_small_loading);
        this.titleView = (TextView)rootView.findViewById(R.id.tv_song_name);
        this.timeView = (TextView)rootView.findViewById(R.id.tv_song_play_time);
        this.playButton.setOnClickListener(this);
        // Touches near the seek bar are forwarded to it, clamped to its horizontal bounds.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Rect rect = new Rect();
                seekBar.getHitRect(rect);

                // A touch more than 500 px above the seek bar's top or below its bottom returns
                // false, so it is not forwarded and not consumed here.
                if (event.getY() < rect.top - 500 || event.getY() > rect.bottom + 500) {
                    return false;
                }
                float y = rect.top + rect.height() / 2;
                // x is made relative to the bar's left edge and clamped to the bar's width. For a
                // bar with left 40 and width 600, a touch at x 20 becomes 0 and one at x 700
                // becomes 600.
                float x = event.getX() - rect.left;
                if (x < 0) {
                    x = 0;
                } else if (x > rect.width()) {
                    x = rect.width();
                }

                // The new event keeps the original down time, event time, action and meta state,
                // so the bar sees the same down, move and up sequence as the container did.
                MotionEvent evt = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                return seekBar.onTouchEvent(evt);
            }
        });

        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String temp = "SeekBarChange onProgressChanged " + progress;
                LogUtil.debug(logTag, temp);
                // Progress is in milliseconds, because showAudio sets the bar's max to
                // playDurationMs. The label combines the elapsed time with the cached total.
                String timeText = DateTimeUtil.formatDuration(progress, false);
                timeView.setText(timeText + " / " + getDurationText());
                AudioBarDelegate.this.seekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the user drags, showPlayPosition ignores position updates so the thumb is not
                // pulled away from the finger.
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the thumb's final position on release is sent to the presenter; the
                // intermediate progress changes during a drag update only the label.
                int progress = seekBar.getProgress();
                seekStopped = false;
                userSeeking = false;
                AudioBarDelegate.this.seekTo(progress);
                String temp = "SeekBarChange onStopTrackingTouch " + progress;
                LogUtil.debug(logTag, temp);
            }
        });
    }

    private void seekTo(int progress) {
        this.presenter.seekAudio(progress);
    }

    @Override
    public void showAudio(AudioEntity audioEntity) {
        this.titleView.setText(NumberUtils.safeText(audioEntity.audio_name));
        // Each new audio resets the label to zero elapsed and sets the bar's range to
        // playDurationMs, so progress and playback position share one unit.
        String timeText = DateTimeUtil.formatDuration(0L, false);
        this.timeView.setText(timeText + " / " + this.getDurationText());
        this.seekBar.setMax(audioEntity.playDurationMs);
    }

    private String getDurationText() {
        if(this.durationText == null) {
            this.durationText = DateTimeUtil.formatDuration(this.presenter.getPlayDuration(), false);
        }

        return this.durationText;
    }

    @Override
    public void showPlayState(int state, int pos) {
        // State numbers come from the presenter: 1 shows the stop icon, 2 shows the play icon, and
        // 3 swaps the button for the loading view. Any other value leaves the views as they are.
        if(state == 1) {
            this.playButton.setImageResource(R.drawable.dk_ccsc_icon_stop);
            this.playButton.setVisibility(View.VISIBLE);
            this.loadingView.setVisibility(View.INVISIBLE);
        } else if(state == 2) {
            this.playButton.setImageResource(R.drawable.dk_ccsc_icon_play);
            this.playButton.setVisibility(View.VISIBLE);
            this.loadingView.setVisibility(View.INVISIBLE);
        } else if(state == 3) {
            this.playButton.setVisibility(View.INVISIBLE);
            this.loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showPlayPosition(long position) {
        if(this.userSeeking) {
            return;
        }
        String formated = DateTimeUtil.formatDuration(position, false);
        this.timeView.setText(formated + " / " + this.getDurationText());
        // Position arrives as a long and is narrowed to int to match the bar's progress, which has
        // the same millisecond scale as its max.
        this.seekBar.setProgress((int)position);
    }

    @Override
    public Context getContext() {
        return this.mActivity;
    }

    @Override
    public boolean isAlive() {
        return this.isHostInvalid();
    }

    @Override
    public void setPresenter(FrameStateRestorer restorer) {
        this.presenter = (MaterialCatalogContract.Presenter)restorer;
    }

    @Override
    public void onClick(View v) {
        // The listener is registered only on the play button, and this check keeps other views
        // from toggling playback.
        if(v == this.playButton) {
            this.presenter.togglePlay();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // When the host pauses and isPlaying is true, the same action as the play button runs.
        if(this.presenter.isPlaying()) {
            this.presenter.togglePlay();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check lets a delegate destroyed before setPresenter ran finish without touching
        // a presenter.
        if(this.presenter != null) {
            this.presenter.releaseAudio();
        }

    }
}
