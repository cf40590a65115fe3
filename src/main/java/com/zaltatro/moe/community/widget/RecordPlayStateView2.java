/*
 * Shows one recording as a tappable tape. A click starts, pauses or resumes it through the shared
 * RecordPlayManager2 singleton. The view then follows that manager's callbacks to switch between a
 * loading bar and a time label, and to run a Lottie animation. Each callback first checks, through
 * isCurrentPlayer, whether the path holds this entity's record hash; views bound to other entities
 * reset themselves. The view registers as a listener on attach or on first click, and unregisters
 * on detach or in releaseEntity. A weak reference to the player drives a 100 ms progress loop
 * posted on the view's own queue. When nextEntity is set, it is started after the current
 * recording completes.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.TimeUtils;
import com.zaltatro.moe.community.entity.RecordEntity;
import com.zaltatro.moe.community.player.RecordPlayManager2;
import com.zaltatro.moe.video.model.ValueHolder;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class RecordPlayStateView2 extends LinearLayout implements RecordPlayManager2.PlayListener, RecordPlayBar.RecordPlayBarListener {
    protected RecordEntity entity;
    protected RecordEntity nextEntity;
    /**
     * Set only in onPrepared and updatePauseDisplay for this view's path. It is cleared on error,
     * stop, completion, or when another path starts, so an empty or null reference means this view
     * is not the one playing.
     */
    protected WeakReference<SingMediaPlayer> playerRef;
    protected ProgressBar progressBar;
    protected TextView timeText;
    protected boolean hasError = false;
    private LottieAnimationView animationView;
    /**
     * When false, showProgressBar and showTimeText return at once, so whichever of the two is
     * visible stays as it is.
     */
    public boolean enabled = true;
    /**
     * Only "FromPostDetail" changes behaviour: updateDisplay then sizes the view by recording
     * length.
     */
    private String from = "FromPostList";
    /**
     * When true, every click only shows a toast and never reaches the player.
     */
    private boolean postRecycle = false;
    private int userId = -1;

    public void setPostRecycle(boolean postRecycle) {
        this.postRecycle = postRecycle;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTAG() {
        return tag;
    }


    /**
     * Used as the log tag; defaults to the class name.
     */
    private String tag = RecordPlayStateView2.class.getName();

    public void setTAG(String TAG) {
        this.tag = TAG;
    }


    public RecordPlayStateView2(Context context) {
        super(context);
        initViews();
    }

    public RecordPlayStateView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecordPlayStateView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public RecordPlayStateView2(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews();
    }

    /**
     * The layout must be inflated before the findViewById lookups, because the three children come
     * from community_tape_part2. Every constructor calls this, so the click listener is always
     * set.
     */
    protected void initViews() {
        inflateLayout();
        timeText = (TextView) findViewById(R.id.current_time);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        progressBar= (ProgressBar) findViewById(R.id.pv_play_voice);
        setOnClickListener(clickListener);
    }

    protected void inflateLayout() {
        inflate(getContext(), R.layout.community_tape_part2, this);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    protected void togglePlayback() {
        if (checkPostRecycle()) {
            return;
        }
        if (entity != null) {
            // Registers again if the view is not among the manager's listeners, for example after
            // releaseEntity removed it. The keySet check avoids adding it twice.
            if (!RecordPlayManager2.getInstance().getListeners().keySet().contains(this)) {
                RecordPlayManager2.getInstance().addListener(this, this);
            }
            // With no live player reference, this view is not playing, so start fresh. A cleared
            // or collected reference, or one now on another entity's path, also lands here.
            if (playerRef == null || playerRef.get() == null
                    || !isCurrentPlayer(playerRef.get(), RecordPlayManager2.getInstance().getCurrentPath())) {
                if (!TextUtils.isEmpty(tag)){
                    if (TextUtils.equals("RecordPlayStateView",tag)){

                    }
                }
                startPlayback();
            } else if (playerRef.get().isPlaying()) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        }
    }

    /**
     * Returns the flag so togglePlayback can bail out; the toast is shown on each blocked click.
     */
    private boolean checkPostRecycle() {
        if (postRecycle) {
            ToastUtils.show(getContext(), "该贴正在审核中，暂时不提供服务哦~");
        }
        return postRecycle;
    }

    /**
     * Posts ValueHolder(1) on the default EventBus, then asks the manager to play this entity's
     * path. The spinner, animation and progress loop are started later by onStartPlay and
     * onPrepared, not here.
     */
    protected void startPlayback() {
        EventBus.getDefault().post(new ValueHolder(1));
        RecordPlayManager2.getInstance().startPlay(entity.getPath());
    }

    /**
     * Only the animation restarts here; this method does not repost progressUpdater.
     */
    protected void resumePlayback() {
        RecordPlayManager2.getInstance().resume();
        startAnimation();
    }

    /**
     * Stops the animation at once; onPaused, when the manager calls it, also stops the progress
     * loop.
     */
    protected void pausePlayback() {
        RecordPlayManager2.getInstance().pause();
        stopAnimation();
    }

    /**
     * Updates the display
     */
    private void updateDisplay() {
        timeText.setText(entity != null ? TimeUtils.formatDuration(entity.getRecordLen()) : "00:00");
        if (isCurrentPlayer(RecordPlayManager2.getInstance().getPlayer(), RecordPlayManager2.getInstance().getCurrentPath())) {
            if (RecordPlayManager2.getInstance().getPlayer().isPlaying()) {
                onPrepared(RecordPlayManager2.getInstance().getPlayer(), RecordPlayManager2.getInstance().getCurrentPath());
            } else if (RecordPlayManager2.getInstance().isPaused()) {
                updatePauseDisplay(RecordPlayManager2.getInstance().getPlayer());
            }
        }
        // Detail-page width steps by length in ms. For example, 25000 passes 20000 and lands in
        // the <=30000 branch, giving 202 dp and the short tape animation; anything over 40000 gets
        // 279 dp. Only the first branch calls setLayoutParams; the others change the width on the
        // existing params object.
        if (TextUtils.equals(from, "FromPostDetail")) {
            if (entity != null) {
                if (entity.getRecordLen() <= 20000) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.width = DimenUtils.dpToPx(getContext(), 147);
                    this.setLayoutParams(layoutParams);
                    animationView.setAnimation("lottie/tape_short.json");
                } else if (entity.getRecordLen() <= 30000) {
                    getLayoutParams().width = DimenUtils.dpToPx(getContext(), 202);
                    animationView.setAnimation("lottie/tape_short.json");

                } else if (entity.getRecordLen() <= 40000) {
                    getLayoutParams().width = DimenUtils.dpToPx(getContext(), 257);
                    animationView.setAnimation("lottie/tape_long.json");
                } else {
                    getLayoutParams().width = DimenUtils.dpToPx(getContext(), 279);
                    animationView.setAnimation("lottie/tape_long.json");
                }
            }
        }
    }

    @Override
    public void onPrepared(SingMediaPlayer mp, String path) {
        if (isCurrentPlayer(mp, path)) {
            playerRef = new WeakReference(mp);
            startProgressUpdates();
            hasError = false;
            startAnimation();
            if (RecordPlayManager2.getInstance().isPreparing()) {
                showProgressBar();
            } else {
                showTimeText();
            }
        } else {
            showTimeText();
            stopAnimation();
            stopProgressUpdates();
            resetTimeText();
            if (playerRef != null)
                playerRef.clear();
        }
    }

    @Override
    public void onCompletion(SingMediaPlayer mp, String path) {
        if (!hasError && isCurrentPlayer(mp, path)) {
            if (nextEntity != null) {
                RecordPlayManager2.getInstance().startPlay(nextEntity.getPath());
            } else
                resetPlayer();

        }
    }


    @Override
    public boolean onError(SingMediaPlayer mp, String path, int what, int extra) {
        if (isCurrentPlayer(mp, path)) {
            if (!ScreenUtils.isNetworkAvailable(getContext())) {
                ToastUtils.show(getContext(), getResources().getString(R.string.err_no_net));
            } else {
                ToastUtils.show(getContext(), "网络不给力~");
            }
            // The flag blocks onCompletion until the next successful prepare clears it.
            hasError = true;
            if (playerRef != null)
                playerRef.clear();
            stopAnimation();
            showTimeText();
        }
        return false;
    }

    @Override
    public boolean onInfo(SingMediaPlayer mp, String path, int what, int extra) {
        if (isCurrentPlayer(mp, path)) {
            switch (what) {
                // buffering start
                case 701:
                    showProgressBar();
                    break;
                // buffering end
                case 702:
                    showTimeText();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Matching is by substring: the current path must contain the entity's record hash, so a path
     * "/a/abc123.x" matches an entity whose hash is "abc123". A null player, entity or path means
     * no match.
     */
    protected boolean isCurrentPlayer(SingMediaPlayer mp, String path) {
        return mp != null && entity != null && (path != null && path.contains(entity.getRecordHash()));
    }

    /**
     * Installed by initViews, so a click anywhere on the view goes to togglePlayback.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayback();
        }
    };

    /**
     * Binding with setEntity drops any successor; use setEntities to keep one.
     */
    public void setEntity(RecordEntity entity) {
        this.entity = entity;
        this.nextEntity = null;
        updateDisplay();
    }

    public RecordEntity getEntity() {
        return entity;
    }
    public void setEntities(RecordEntity entity,RecordEntity nextEntity){
        this.entity = entity;
        this.nextEntity = nextEntity;
        updateDisplay();
    }
    /**
     * Changes only the successor; the display is not refreshed.
     */
    public void setNextEntity(RecordEntity nextEntity){
        this.nextEntity = nextEntity;
    }
    /**
     * Posts to the view's own queue, so the loop runs on the UI thread and is cancelled by
     * removeCallbacks with the same Runnable instance.
     */
    private void startProgressUpdates() {
        post(progressUpdater);
    }

    private void stopProgressUpdates() {
        removeCallbacks(progressUpdater);
    }

    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Reschedules itself every 100 ms while the player reports a positive duration; a duration of
     * 0 or less stops the loop after one update. It returns without rescheduling once the weak
     * reference is cleared or collected.
     */
    private void updateProgress() {
        if (playerRef == null || playerRef.get() == null)
            return;
        final long duration = playerRef.get().getDuration();
        final long position = playerRef.get().getCurrentPosition();
        timeText.setText(TimeUtils.formatDuration(clampPosition(position)));
        if (duration > 0) {
            postDelayed(progressUpdater, 100);
        }

    }

    /**
     * Caps the shown time at the recorded length: position 15300 with recordLen 15000 shows 15000.
     * A length of 0 or less disables the cap.
     */
    private long clampPosition(long position) {
        return (entity != null && entity.getRecordLen() > 0 && position > entity.getRecordLen()) ?
                entity.getRecordLen() : position;
    }

    /**
     * Stores the player so a later click finds a live reference and resumes instead of restarting.
     * It shows the frozen position without starting the loop or the animation.
     */
    protected void updatePauseDisplay(SingMediaPlayer mp) {
        if (mp != null) {
            playerRef = new WeakReference(mp);
            KGLog.d(tag, "updatePauseDisplay:" + hashCode());
            final long duration = mp.getDuration();
            long position = mp.getCurrentPosition();
            timeText.setText(TimeUtils.formatDuration(clampPosition(position)));
        }
    }

    @Override
    public void onStartPlay(String path) {
        if (entity != null) {
            if (!path.contains(entity.getRecordHash())) {
                showTimeText();
                stopProgressUpdates();
                resetTimeText();
                if (playerRef != null) {
                    playerRef.clear();
                }
            } else {
                showProgressBar();
            }
        }
    }

    private void startAnimation() {
        animationView.playAnimation();
    }

    private void stopAnimation() {
        animationView.cancelAnimation();
    }

    @Override
    public void onPaused() {
        stopProgressUpdates();
        stopAnimation();
    }

    @Override
    public void onStopped() {
        resetPlayer();
    }

    /**
     * Shared idle reset for completion without a successor and for onStopped.
     */
    private void resetPlayer() {
        if (playerRef != null)
            playerRef.clear();

        stopAnimation();
        if (timeText != null) {
            stopProgressUpdates();
            resetTimeText();
        }
    }

    private void resetTimeText() {
        timeText.setText(entity != null ? TimeUtils.formatDuration(entity.getRecordLen()) : "00:00");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachToPlayer();
    }

    /**
     * Unlike updateDisplay, this also covers the preparing case, showing the spinner while the
     * manager is still loading this path.
     */
    protected void attachToPlayer() {
        RecordPlayManager2.getInstance().addListener(this, this);
        if (isCurrentPlayer(RecordPlayManager2.getInstance().getPlayer(), RecordPlayManager2.getInstance().getCurrentPath())) {
            if (RecordPlayManager2.getInstance().getPlayer().isPlaying()) {
                onPrepared(RecordPlayManager2.getInstance().getPlayer(), RecordPlayManager2.getInstance().getCurrentPath());
                KGLog.d(tag, "initPlayState onAttachedToWindow");
            } else if (RecordPlayManager2.getInstance().isPaused()) {
                updatePauseDisplay(RecordPlayManager2.getInstance().getPlayer());
            } else if (RecordPlayManager2.getInstance().isPreparing()) {
                showProgressBar();
            } else {
                showTimeText();
            }
        } else {
            showTimeText();
        }
    }

    protected void detachFromPlayer() {
        RecordPlayManager2.getInstance().removeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onPaused();
        detachFromPlayer();
    }

    /**
     * INVISIBLE keeps the label's space so the layout does not shift, while showTimeText hides the
     * bar with GONE.
     */
    public void showProgressBar() {
        if (!enabled) return;
        progressBar.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.INVISIBLE);
    }

    public void showTimeText() {
        if (!enabled) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        timeText.setVisibility(View.VISIBLE);
    }

    /**
     * Stops playback only when the manager's current path belongs to this entity, then unbinds and
     * unregisters. With entity null, later callbacks no longer match this view.
     */
    public void releaseEntity() {
        if (entity != null) {
            if (RecordPlayManager2.getInstance().getPlayer() != null) {
                if (isCurrentPlayer(RecordPlayManager2.getInstance().getPlayer(), RecordPlayManager2.getInstance().getCurrentPath())) {
                   RecordPlayManager2.getInstance().stopPlayback();
                }
            }
        }
        this.entity = null;
        RecordPlayManager2.getInstance().removeListener(this);

    }
}
