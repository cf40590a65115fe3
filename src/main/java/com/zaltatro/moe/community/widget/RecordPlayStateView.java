/*
 * Compound view showing the play state of one RecordEntity: a play or pause icon, current and
 * total time, a progress bar and a loading spinner. While attached to a window it listens to the
 * RecordPlayManager2 singleton. Each record-specific callback first checks whether the reported
 * path contains this entity's record hash. While its record plays, a Runnable posted on the view's
 * own queue polls the player through a weak reference and redraws the time and progress. Clicks
 * start, pause or resume playback through the manager, and finishing the record asks the manager
 * to play nextEntity if one is set.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.TimeUtils;
import com.zaltatro.moe.community.entity.RecordEntity;
import com.zaltatro.moe.community.player.RecordPlayManager2;

import java.lang.ref.WeakReference;

public class RecordPlayStateView extends LinearLayout implements RecordPlayManager2.PlayListener, RecordPlayBar.RecordPlayBarListener {
    private String tag = RecordPlayStateView.class.getName();
    protected RecordEntity entity, nextEntity;
    /**
     * Weak reference to the shared player, set in onPrepared and updatePauseDisplay and cleared
     * when another record takes over or when playback stops or fails; an empty reference means
     * this view treats itself as idle.
     */
    protected WeakReference<SingMediaPlayer> playerRef;
    protected RecordPlayBar progressBar;
    protected TextView currentTimeText;
    protected ImageView playIcon;
    protected TextView totalTimeText;
    protected ProgressBar loadingBar;
    /**
     * Set by onError and cleared by the next onPrepared for this record; while true, onCompletion
     * does nothing, so a failed record neither fills the bar nor chains to the next one.
     */
    protected boolean hasError = false;
    /**
     * When false, showLoading and hideLoading leave the spinner and icon untouched.
     */
    public boolean stateViewEnabled = true;
    private String from = "FromPostList";
    private int userId = -1;

    public RecordPlayStateView(Context context) {
        super(context);
        initViews();
    }

    public RecordPlayStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public RecordPlayStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RecordPlayStateView(Context context,
                               AttributeSet attrs,
                               int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Caps the displayed time at the record length, e.g. a player position of 30120 with a record
     * length of 30000 shows 30000; with no entity the position passes through unchanged.
     */
    private long clampPosition(long position) {
        if (entity != null && position > entity.getRecordLen()) {
            return entity.getRecordLen();
        }
        return position;

    }

    private void refreshDisplay(){
        if(entity!=null) {
            totalTimeText.setText(TimeUtils.formatDuration(entity.getRecordLen()));
        } else {
            totalTimeText.setText("00:00");
        }
        // Progress is zeroed first and is restored from the player only if this record is the one
        // the manager currently holds.
        progressBar.setProgress(0);
        progressBar.postInvalidate();
        if (isCurrentRecord(RecordPlayManager2.getInstance().getPlayer(), RecordPlayManager2.getInstance().getCurrentPath())) {
            if (RecordPlayManager2.getInstance().getPlayer().isPlaying()) {
                onPrepared(RecordPlayManager2.getInstance().getPlayer(), RecordPlayManager2.getInstance().getCurrentPath());
            } else if (RecordPlayManager2.getInstance().isPaused()) {
                updatePauseDisplay(RecordPlayManager2.getInstance().getPlayer());
            }
        }
        // In post detail, shorter records get narrower views: screen width minus 16dp on each
        // side, minus 136dp up to 20000, 100dp up to 30000 and 67dp up to 40000; longer records
        // keep the current width.
        if(android.text.TextUtils.equals(from, "FromPostDetail")&&entity!=null){
           if(entity.getRecordLen()<=20000){
               ViewGroup.LayoutParams params = getLayoutParams();
               params.width = ScreenUtils.getScreenWidth(getContext())-DimenUtils.dpToPx(getContext(),16)*2-DimenUtils.dpToPx(getContext(),136);
               setLayoutParams(params);
            }else if(entity.getRecordLen()<=30000){
               getLayoutParams().width = ScreenUtils.getScreenWidth(getContext())-DimenUtils.dpToPx(getContext(),16)*2-DimenUtils.dpToPx(getContext(),100);         } else if(entity.getRecordLen()<=40000){
               getLayoutParams().width = ScreenUtils.getScreenWidth(getContext())-DimenUtils.dpToPx(getContext(),16)*2-DimenUtils.dpToPx(getContext(),67);
           }

        }
    }
    /**
     * Each run reschedules itself from updateProgress, so one post starts a loop that lasts until
     * removeCallbacks runs or the player or its duration is gone.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();

        }
    };

    private void startProgressUpdates() {
        post(progressUpdater);
        // The bar has this view as its listener only while updates run, and loses it when they
        // stop.
        progressBar.setListener(this);
    }

    private void stopProgressUpdates() {
        removeCallbacks(progressUpdater);
        progressBar.setListener(null);
    }

    private void updateProgress() {
        if (playerRef == null || playerRef.get() == null) {
            return;
        }
        long total = playerRef.get().getDuration();
        long progress = playerRef.get().getCurrentPosition();
        currentTimeText.setText(TimeUtils.formatDuration(clampPosition(progress)));
        // With no positive duration the loop ends here without reposting. Otherwise it reposts on
        // the next message while playing, and every 100 ms while paused or while the bar is
        // hidden.
        if (total > 0) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setMax((int) total);
                progressBar.setProgress((int) progress);
                if (playerRef.get().isPlaying()) {
                    progressBar.postInvalidate();
                    post(progressUpdater);
                } else {
                    postDelayed(progressUpdater, 100);
                }
            } else {
                postDelayed(progressUpdater, 100);
            }

        }
    }

    /**
     * Returns the view to its idle look: spinner hidden, polling stopped, time and bar at zero,
     * play icon shown and total time taken from the entity.
     */
    private void resetState() {
        if (playerRef != null) {
            playerRef.clear();
        }
        hideLoading();
        if (currentTimeText != null) {
            stopProgressUpdates();
            currentTimeText.setText("00:00");
            progressBar.setProgress(0);
            progressBar.setProgress(0);
            progressBar.postInvalidate();
            playIcon.setImageResource(R.drawable.play_tape);
        }
        if (entity != null) {
            totalTimeText.setText(TimeUtils.formatDuration(entity.getRecordLen()));
        }
    }

    /**
     * Subclasses may override inflateLayout to supply another layout, but it must still contain
     * these ids, because the state methods use these fields without null checks.
     */
    @CallSuper
    protected void initViews() {
        inflateLayout();
        playIcon = (ImageView) findViewById(R.id.play_icon);
        currentTimeText = (TextView) findViewById(R.id.current_time);
        progressBar = (RecordPlayBar) findViewById(R.id.progress);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        totalTimeText = (TextView) findViewById(R.id.total_time);
        // The whole view is the click target, not only the icon.
        setOnClickListener(clickListener);

    }

    /**
     * Shows the paused position and keeps a weak reference to the player, so a later click on this
     * view resumes instead of restarting.
     */
    protected void updatePauseDisplay(SingMediaPlayer player) {
        if (player == null) {
            return;
        }
        playerRef = new WeakReference<>(player);
        KGLog.d(tag, "updatePauseDisplay:" + hashCode());
        long total = player.getDuration();
        long progress = player.getCurrentPosition();
        currentTimeText.setText(TimeUtils.formatDuration(clampPosition(progress)));
        if (total > 0) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setMax((int) total);
                progressBar.setProgress((int) progress);
                if (player.isPlaying()) {
                    progressBar.postInvalidate();
                    post(progressUpdater);
                }
            }

        }
    }

    public View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onPlayClick();
        }
    };

    @CallSuper
    @Override
    public void onPrepared(SingMediaPlayer player, String path) {
        // For this record it adopts the player, starts polling, clears any earlier error and shows
        // the pause icon, keeping the spinner while the manager is still preparing.
        if (isCurrentRecord(player, path)) {
            playerRef = new WeakReference<>(player);
            startProgressUpdates();
            hasError = false;
            playIcon.setImageResource(R.drawable.pause_tape);

            if (RecordPlayManager2.getInstance().isPreparing()) {
                showLoading();
            } else {
                hideLoading();
            }

        } else {
            // Another record is ready, so this view drops its player and zeroes its display but
            // leaves the icon unchanged.
            hideLoading();
            stopProgressUpdates();
            currentTimeText.setText("00:00");
            progressBar.setProgress(0);
            progressBar.postInvalidate();
            if (playerRef != null) {
                playerRef.clear();
            }
        }
    }
    /**
     * With a next entity set, finishing this record starts that one through the manager.
     */
    public  void setEntities(RecordEntity epEntity,RecordEntity next){
        entity =epEntity;
        nextEntity =next;
        refreshDisplay();
    }
    @CallSuper
    @Override
    public void onStartPlay(String path) {
        if (entity != null) {
            // Matches on the path directly and shows the spinner and pause icon as soon as
            // playback of this record is requested, before it is prepared.
            if (!path.contains(entity.getRecordHash())) {
                hideLoading();
                stopProgressUpdates();
                currentTimeText.setText("00:00");
                progressBar.setProgress(0);
                progressBar.postInvalidate();
                playIcon.setImageResource(R.drawable.play_tape);
                if (playerRef != null) {
                    playerRef.clear();
                }
            } else {
                showLoading();
                playIcon.setImageResource(R.drawable.pause_tape);
            }
        }


    }

    @CallSuper
    @Override
    public void onCompletion(SingMediaPlayer player, String path) {
        if (hasError) {
            return;
        }
        if (isCurrentRecord(player, path)) {
            progressBar.setProgress(progressBar.getMax());
            progressBar.postInvalidate();
            // Chains playback to nextEntity without resetting here; the following onStartPlay,
            // whose path lacks this entity's hash, clears the display.
            if (nextEntity != null) {
                RecordPlayManager2.getInstance().startPlay(nextEntity.getPath());
            } else {
                resetState();
            }
        }

    }

    @CallSuper
    @Override
    public boolean onError(SingMediaPlayer player, String path, int what, int extra) {
        if (isCurrentRecord(player, path)) {
            // The toast text depends on connectivity; in both cases the icon returns to play and
            // the spinner hides.
            if (!ScreenUtils.isNetworkConnected(getContext())) {
                ToastUtils.show(getContext(), getResources().getString(R.string.err_no_net));
            } else {
                ToastUtils.show(getContext(), "");
            }
            hasError = true;
            if (playerRef != null) {
                playerRef.clear();
            }
            playIcon.setImageResource(R.drawable.play_tape);
            hideLoading();
        }
        return false;
    }

    @CallSuper
    @Override
    public boolean onInfo(SingMediaPlayer player, String path, int what, int extra) {
        if (isCurrentRecord(player, path)) {
            switch (what) {
                case 701: // buffering start
                    showLoading();
                    break;
                case 702: // buffering end
                    hideLoading();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @CallSuper
    @Override
    public void onPaused() {
        // Unlike the record-specific callbacks this one checks nothing, so every registered view
        // shows the play icon and stops polling on any pause; onDetachedFromWindow also calls it
        // directly.
        playIcon.setImageResource(R.drawable.play_tape);
        stopProgressUpdates();
        hideLoading();
    }

    @CallSuper
    @Override
    public void onStopped() {
        resetState();
    }

    protected void inflateLayout() {
        inflate(getContext(), R.layout.community_tape_part, this);
    }

    /**
     * With no live player for this record it starts a fresh playback; otherwise it toggles pause
     * and resume and switches the icon at once rather than waiting for a callback.
     */
    protected void onPlayClick() {
        if (entity != null) {
            if (playerRef == null || playerRef.get() == null
                    || !isCurrentRecord(playerRef.get(), RecordPlayManager2.getInstance().getCurrentPath())) {
                if (!TextUtils.isEmpty(tag) &&  !TextUtils.equals("RecordPlayStateView",tag)) {
                }
                startPlay();
            } else {
                if (playerRef.get().isPlaying()) {
                    pausePlay();
                    playIcon.setImageResource(R.drawable.play_tape);
                } else {
                    resumePlay();
                    playIcon.setImageResource(R.drawable.pause_tape);
                }

            }
        }
    }

    @CallSuper
    protected void startPlay() {
        RecordPlayManager2.getInstance().startPlay(entity.getPath());
    }

    @CallSuper
    protected void resumePlay() {
        RecordPlayManager2.getInstance().resume();
    }

    @CallSuper
    protected void pausePlay() {
        RecordPlayManager2.getInstance().pause();
    }

    public void showLoading() {
        if (stateViewEnabled) {
            loadingBar.setVisibility(View.VISIBLE);
            playIcon.setVisibility(INVISIBLE);
        }
    }

    public void hideLoading() {
        if (stateViewEnabled) {
            loadingBar.setVisibility(GONE);
            playIcon.setVisibility(VISIBLE);
        }

    }

    /**
     * Stops the manager only when this view's record is the one it holds, then forgets the entity
     * and unregisters; the view registers again on its next attach.
     */
    public void releaseRecord() {
        if (entity != null &&
                RecordPlayManager2.getInstance().getPlayer() != null
                && isCurrentRecord(RecordPlayManager2.getInstance().getPlayer(), RecordPlayManager2.getInstance().getCurrentPath())) {
            RecordPlayManager2.getInstance().stopPlayback();
        }
        entity = null;
        RecordPlayManager2.getInstance().removeListener(this);

    }

    /**
     * Matching is by substring: the path passed in must contain the entity's record hash, and any
     * null argument or missing entity gives false.
     */
    protected boolean isCurrentRecord(SingMediaPlayer player, String hash) {
        return player != null && entity != null && hash != null && hash.contains(entity.getRecordHash());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (entity != null && totalTimeText != null) {
            totalTimeText.setText(TimeUtils.formatDuration(entity.getRecordLen()));
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.postInvalidate();
            }
        }
        // Registering on every attach lets a view reattached while its record plays pick up the
        // live state again.
        registerPlayer();
    }
    protected void registerPlayer() {
        RecordPlayManager2.getInstance().addListener(this,this);
        // 同步播放状态
        if (isCurrentRecord(RecordPlayManager2.getInstance().getPlayer(), RecordPlayManager2.getInstance().getCurrentPath())) {
            if (RecordPlayManager2.getInstance().getPlayer().isPlaying()) {
                onPrepared(RecordPlayManager2.getInstance().getPlayer(), RecordPlayManager2.getInstance().getCurrentPath());
                KGLog.d(tag, "initPlayState onAttachedToWindow");
            } else if (RecordPlayManager2.getInstance().isPaused()) {
                updatePauseDisplay(RecordPlayManager2.getInstance().getPlayer());
            } else if(RecordPlayManager2.getInstance().isPreparing()){
                showLoading();
            }else{
                hideLoading();
            }
        } else {
            hideLoading();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the polling loop before unregistering keeps a detached view from reposting the
        // runnable or staying the bar's listener.
        onPaused();
        unregisterPlayer();

    }
    protected void unregisterPlayer() {
        RecordPlayManager2.getInstance().removeListener(this);
    }

    public void setEntity(RecordEntity entity) {
        this.entity = entity;
        // Clears nextEntity, so a record set this way never chains to another on completion.
        nextEntity =null;
        refreshDisplay();
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTAG(String TAG) {
        this.tag = TAG;
    }

    public void setTotalTime(long len) {
        totalTimeText.setText(TimeUtils.formatDuration(len));
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTAG() {
        return tag;
    }

}
