/*
 * Runs the short-video edit preview, where holding an effect button records a time effect over the
 * span of playback that plays while it is held. Lifecycle calls are forwarded to the presenter.
 * onSurfaceCreated wires the player's prepared, completion and seek listeners. A press opens an
 * EffectParam in the session, and PlayTimer ticks stretch its end time until a release, a seek
 * stop or the end of playback closes it. During normal playback, scheduleEffectTasks posts delayed
 * effect switches at each recorded node, and seekToken makes stale posts do nothing. Backing out
 * after edits asks first, then restores the session snapshot taken in the constructor.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.shortvideo.async.AsyncTask;
import com.zaltatro.fanxing.shortvideo.async.AsyncTaskCallback;
import com.zaltatro.fanxing.shortvideo.async.AsyncTaskRunner;
import com.zaltatro.fanxing.shortvideo.controller.EditController;
import com.zaltatro.fanxing.shortvideo.controller.EffectController;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.countdown.CountDownTimer;
import com.zaltatro.fanxing.shortvideo.entity.MediaChangedMsg;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.PhoneCallListener;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SvSoundEffectHelper;
import com.zaltatro.shortvideoapp.module.preupload.contract.PreuploadPresenter;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Also listens to phone call state, so an incoming call pauses the editor and an idle line resumes
 * it.
 */
public class EditEffectController implements EditController, PhoneCallListener.CallStateListener {
    private int status = 1;

    /**
     * Makes onResume set the session source and start auto-save only once per pause/resume cycle;
     * onPause clears it.
     */
    private volatile boolean resumed = false;
    /**
     * True from the moment a seek is issued until onSeekComplete; while set, updateProgress does
     * not push the player position, so the presenter keeps the seek target.
     */
    private volatile boolean seeking = false;
    /**
     * False while an effect button is held: scheduled node switches are suppressed and
     * updateProgress extends the open effect's end time.
     */
    volatile boolean canPlayEffect = true;
    private Activity activity;
    /**
     * Set by onEffectPressed and cleared by whichever of release, completion or seek stop closes
     * the effect first, so the effect is closed only once.
     */
    private volatile boolean effectPressed = false;
    /**
     * Set whenever an effect is closed or removed; onBackPressed uses it to decide between a
     * confirmation dialog and finishing at once.
     */
    private boolean effectEdited = false;

    /**
     * Generation counter for scheduled effect switches. Each task captures the value and acts only
     * if it is unchanged. For example, scheduling captures 5, pausing raises it to 6, and a
     * runnable posted earlier then sees 5 != 6 and does nothing.
     */
    volatile long seekToken;
    private SeekBar progressBar;
    Handler mainHandler;
    SvEditPlayView playerView;
    private EffectController effectController;
    private PlayTimer playTimer;
    private long duration;
    /**
     * savedIndex, savedNodes and savedEffects hold the snapshot that showClearEffectDialog writes
     * back into the session.
     */
    private int savedIndex = 0;
    private TreeSet<RecordSession.EffectNode> savedNodes = null;
    private ArrayList<EffectParam> savedEffects = null;
    RecordSession session;
    /**
     * Time effect applied by startPlay: the pressed effect's id while a button is held, and -1 (no
     * effect) after a pause or a prepare.
     */
    private volatile int currentEffectId;
    /**
     * False until the first seek completes, and false again after playback completes; onSeekTo
     * ignores user seeks while it is false.
     */
    private volatile boolean seekReady;
    private PreuploadPresenter preuploadPresenter;
    private PhoneCallListener phoneCallListener;
    private Dialog convertDialog;
    private Dialog confirmDialog;

    /**
     * Clears the DJ init flag so enableDJAudio initialises the DJ materials again on the new
     * player. The snapshot is taken before any edit can happen. The presenter must be non-null,
     * because setController is called on it unconditionally.
     */
    public EditEffectController(final Activity activity, RecordSession _session, PreuploadPresenter preuploadPresenter) {
        this.session = _session;
        if (_session != null && _session.getDJEntity() != null) {
            _session.getDJEntity().setHasInit(false);
        }
        snapshotSession(_session);
        this.activity = activity;
        mainHandler = new Handler(Looper.getMainLooper());
        currentEffectId = -1;
        effectController = new EffectControllerImpl(activity);
        this.preuploadPresenter = preuploadPresenter;
        this.preuploadPresenter.setController(this);
        phoneCallListener = new PhoneCallListener(activity, this);
    }

    /** Keeps a copy of the session's effect state so it can be restored when leaving without keeping the edits. */
    private void snapshotSession(RecordSession s) {
        if (s == null) return;
        savedIndex = s.getIndex();
        savedNodes = new TreeSet<>(s.getNodes());
        savedEffects = new ArrayList<>(s.getEffectList());
    }

    @Override
    public void onCreate() {
        // Registration lets EventBus deliver MediaChangedMsg to onEventMainThread; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        Logger.debug("IEditEffectController", "onCreate");
    }

    @Override
    public void onResume() {
        Logger.debug("IEditEffectController", "onResume " + this);
        if (preuploadPresenter != null) {
            preuploadPresenter.onResume();
        }
        if (resumed) return;
        resumed = true;
        session.setSrc(3);
        SessionManager.getInstance().startAutoSave();
    }

    /**
     * Starts phone call state callbacks, which arrive as onCallActive and onCallIdle; it is paired
     * with stopGestureListening in onStart and onStop.
     */
    private void startGestureListening() {
        if (phoneCallListener != null) {
            phoneCallListener.startListening();
        }
    }

    private void stopGestureListening() {
        if (phoneCallListener != null) {
            phoneCallListener.stopListening();
        }
    }

    /**
     * EventBus calls this on the main thread; it re-attaches this controller to the presenter
     * after the media changes.
     */
    public void onEventMainThread(MediaChangedMsg msg) {
        Logger.debug("IEditEffectController", "MediaChangedMsg");
        preuploadPresenter.setController(this);
    }

    @Override
    public void onPause() {
        Logger.debug("IEditEffectController", "onPause");
        resumed = false;
        if (preuploadPresenter != null) {
            preuploadPresenter.onPause();
        }
        SessionManager.getInstance().stopAutoSave();
        pausePlay();
    }

    @Override
    public void onRestart() {
        Logger.debug("IEditEffectController", "onRestart");
    }

    @Override
    public void onStart() {
        Logger.debug("IEditEffectController", "onStart");
        if (preuploadPresenter != null) {
            preuploadPresenter.onStart();
        }
        startGestureListening();
    }

    @Override
    public void onStop() {
        Logger.debug("IEditEffectController", "onStop");
        if (preuploadPresenter != null) {
            preuploadPresenter.onStop();
        }
        stopGestureListening();
    }

    @Override
    public void onDestroy() {
        Logger.debug("IEditEffectController", "onDestroy");
        // Teardown stops the player and the timer, and drops every pending handler post, so no
        // scheduled effect switch runs after destruction.
        EventBus.getDefault().unregister(this);
        if (preuploadPresenter != null) {
            preuploadPresenter.onDestroy();
        }

        if (playerView != null)
            playerView.stop();
        stopTimer();
        dismissConfirmDialog();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackKey() {
        if (preuploadPresenter != null) {
            preuploadPresenter.onBackKey();
        }
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        if (effectEdited){
            showClearEffectDialog();
        }else
            finishActivity();
    }

    public void finishActivity() {
        getActivity().finish();
    }

    public boolean isSeekReady() {
        return seekReady;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public List<EffectParam> getEffectList() {
        return session.getEffectList();
    }

    private void setCurrentEffect(int effectId) {
        currentEffectId = effectId;
    }

    @Override
    public EffectController getEffectController() {
        return effectController;
    }

    @Override
    public void startPlay(final boolean toBaseEffect) {
        // toBaseEffect true means normal playback that follows the recorded nodes; false means
        // playing while an effect is held, with the seek bar disabled and no node switches
        // scheduled.
        Logger.debug("IEditEffectController", "startPlay, current pos :" + playerView.getCurrentPosition());
        if (progressBar != null) {
            this.progressBar.setEnabled(toBaseEffect);
        }
        if (toBaseEffect) {
            // Probes one millisecond past the current position, the same probe scheduleEffectTasks
            // uses.
            RecordSession.EffectNode effectNode = new RecordSession.EffectNode(-1, playerView.getCurrentPosition() + 1);
            int effect = session.checkEffectType(effectNode);
            Logger.debug("IEditEffectController","start play with effect :" + effect);
            playerView.getEditEffectWrapper().setTimeEffect(effect);
        }
        preuploadPresenter.refreshState(false);
        // Pending switches from any earlier play or seek are invalidated before new ones are
        // scheduled.
        cancelPendingTasks();
        if (toBaseEffect) {
            scheduleEffectTasks();
        } else {
            cancelPendingTasks();
        }
        if (playerView != null) {
            playerView.getEditEffectWrapper().setTimeEffect(currentEffectId);
            playerView.start();
        }
        startTimer();
        preuploadPresenter.setPlaying(true);
    }

    private void startTimer() {
        if (playTimer != null) {
            playTimer.cancel();
        }
        // 20,000,000 ms is about 5.5 hours, so the timer runs until it is cancelled, calling
        // updateProgress every 50 ms (20 times a second).
        playTimer = new PlayTimer(20000000, 50);
        playTimer.start();
    }

    private void stopTimer() {
        if (playTimer != null) {
            playTimer.cancel();
        }
    }

    /**
     * On a background thread, reads the position, applies the effect found there, then posts one
     * main-thread switch for each node starting at or after that position, delayed by start minus
     * current. For example, at 1200 ms a node starting at 3000 ms fires 1800 ms later. Earlier
     * nodes are skipped because the start effect already covers them. Exceptions are printed and
     * swallowed, and both callbacks are empty.
     */
    private void scheduleEffectTasks() {
        // The token is incremented before capture, so every earlier task is stale from this point
        // on.
        seekToken++;
        final long taskId = seekToken;
        AsyncTaskRunner.execute(new AsyncTask<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    long current = playerView.getCurrentPosition();
                    Logger.debug("IEditEffectController", "current mls is :" + current);
                    RecordSession.EffectNode startNode = new RecordSession.EffectNode(-1, (int) current + 1);
                    int effect = session.checkEffectType(startNode);
                    Logger.debug("IEditEffectController", "start effect is ->" + effect);
                    // Rechecked because a pause, seek or press may have happened while this
                    // background thread ran.
                    if (canPlayEffect && taskId == seekToken) {
                        playerView.getEditEffectWrapper().setTimeEffect(effect);
                    }
                    for (final RecordSession.EffectNode node : session.getNodes()) {
                        final int nodeEffectType = session.checkEffectType(node);
                        if (node.getStartTime() >= current) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Logger.debug("IEditEffectController", "taskId->" + taskId + " flag->" + seekToken + " .intent to setEffect to " + nodeEffectType + " at : " + node.getStartTime() + " now PlayPosition is :" + playerView.getCurrentPosition());
                                        // Checked again when the runnable fires, since playback
                                        // may have stopped or been invalidated during the delay.
                                        if (canPlayEffect && taskId == seekToken && isPlaying()) {
                                            playerView.getEditEffectWrapper().setTimeEffect(nodeEffectType);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, node.getStartTime() - current);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, new AsyncTaskCallback<Void>() {
            @Override
            public void onSuccess(Void result) {

            }

            @Override
            public void onFailure() {
            }
        });
    }


    /**
     * Incrementing the token stops runnables that are already posted, or that an in-flight
     * background task posts after the clear. removeCallbacksAndMessages(null) also empties
     * everything queued on mainHandler.
     */
    private void cancelPendingTasks() {
        seekToken++;
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacks(null);
    }

    @Override
    public void pausePlay() {
        Logger.debug("IEditEffectController", "pausePlay");
        if (playerView != null) {
            playerView.pause();
        }
        cancelPendingTasks();
        stopTimer();
        setCurrentEffect(-1);
        if (playerView != null) {
            playerView.getEditEffectWrapper().setTimeEffect(currentEffectId);
        }
        if (progressBar != null) {
            refreshProgress(progressBar.getProgress(), true);
        }
        if (preuploadPresenter != null) {
            preuploadPresenter.setPlaying(false);
        }
        if (progressBar != null) {
            progressBar.setEnabled(true);
        }
    }

    @Override
    public void removeEffect() {
        Logger.debug("IEditEffectController", "removeEffect");
        EffectParam effectParam = session.getCurrentEffect();
        if (effectParam != null) {
            Logger.debug("IEditEffectController", "current end time : " + effectParam.getmEndTime());
            effectEdited = true;
            session.removeEffect(effectParam);
            effectParam = session.getCurrentEffect();
            if (effectParam != null) {
                Logger.debug("IEditEffectController", "after remove end time : " + effectParam.getmEndTime());
                seekAndRefresh(effectParam.getmEndTime());
            } else {
                Logger.debug("IEditEffectController", "after remove effect is empty. seek to 0");
                seekAndRefresh(0);
            }
        }
        preuploadPresenter.refreshEffects();
    }

    /**
     * Sets seeking first so timer ticks do not overwrite the presenter's progress before
     * onSeekComplete clears it.
     */
    private void seekAndRefresh(int startTime) {
        seeking = true;
        playerView.seekTo(startTime);
        preuploadPresenter.setProgress(startTime);
        preuploadPresenter.refreshEffects();
        refreshProgress(startTime, true);
    }

    @Override
    public void onSurfaceCreated(EditPlayerView _playerView) {
        Logger.debug("IEditEffectController", "onSurfaceViewCreated");
        playerView = (SvEditPlayView) _playerView;
        playerView.setVisibility(View.VISIBLE);

        // Reapplies the session's DJ flag to the new player; the return value is not used here.
        enableDJAudio(getSession().isAddDJAudio());
        SvSoundEffectHelper.getInstance().applyBackgroundAudio(playerView, this.session);
        SVFilterDataEntity filterData = this.session.getFilterData();
        if (filterData != null)
            playerView.getEditEffectWrapper().filterSetOnlyOne(filterData.getModel(), filterData.getAndroid_strength());
        playerView.setDataSource(session.getMergePath());
        Logger.debug("IEditEffectController", "setPlaySource:" + session.getMergePath());
        playerView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer editPlayer) {
                Logger.debug("IEditEffectController", "onPrepared");
                // Publishes the duration, clears any time effect, draws the initial progress once,
                // then seeks to 0.
                SvSoundEffectHelper.getInstance().applyDjOffset(playerView, session);

                if (preuploadPresenter != null) {
                    duration = playerView.getDuration();
                    preuploadPresenter.setDuration(duration);
                }
                playerView.setVisibility(View.VISIBLE);
                setCurrentEffect(-1);
                playerView.getEditEffectWrapper().setTimeEffect(currentEffectId);
                refreshProgress(-1, true);
                updateProgress();
                // This seek's completion sets seekReady, so user seeks are accepted only after the
                // first prepare.
                playerView.seekTo(0);
            }
        });
        playerView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer editPlayer) {
                Logger.debug("IEditEffectController", "OnCompletionListener onCompletion");
                seekReady = false;
                if (effectPressed) {
                    effectPressed = false;
                    canPlayEffect = true;
                    if (progressBar != null) {
                        progressBar.setEnabled(true);
                    }
                    int currentMls = (int) duration;
                    EffectParam currentEffect = session.getCurrentEffect();
                    if (currentEffect != null) {
                        effectEdited = true;
                        currentEffect.setmEndTime(currentMls);
                        session.addEffectNode(currentEffect);
                    }
                    preuploadPresenter.setProgress((int) duration);
                    preuploadPresenter.refreshEffects();
                }
                //状态恢复
                playerView.seekTo(0);
                progressBar.setProgress(0);
            }
        });
        playerView.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(EditPlayer editPlayer) {
                Logger.debug("zgq", "onSeekComplete");
                seeking = false;
                seekReady = true;
                if (progressBar != null) progressBar.setEnabled(true);
                cancelPendingTasks();
                if (preuploadPresenter != null) {
                    preuploadPresenter.setProgress(progressBar.getProgress());
                }
                if (canPlayEffect && isPlaying()) {
                    scheduleEffectTasks();
                } else {
                    pausePlay();
                }
                refreshProgress(progressBar.getProgress(), true);
            }
        });
    }

    @Deprecated
    private void refreshProgress(int progress, boolean canPlayEffect) {
        preuploadPresenter.refreshState(false);
    }


    @Override
    public void save() {
        Logger.debug("IEditEffectController", "save");
        finishConvert();
    }

    private void finishConvert() {
        Logger.debug("IEditEffectController", "convert completed.");
        if (convertDialog != null) convertDialog.dismiss();
        SessionManager.getInstance().startAutoSave();
        getActivity().finish();
    }

    @Override
    public void setSeekBar(SeekBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public boolean isPlaying() {
        return playerView != null && playerView.isPlaying();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onEffectPressed(int effectId) {
        Logger.debug("IEditEffectController", "onEffectItemPressed :" + effectId);
        effectPressed = true;
        if (progressBar != null)
            progressBar.setEnabled(false);
        currentEffectId = effectId;
        canPlayEffect = false;
        int currentPosition = playerView.getCurrentPosition();
        int seekBarPosition = progressBar.getProgress();
        if (currentPosition < seekBarPosition) {
            currentPosition = seekBarPosition;
        }
        EffectParam effectParam = new EffectParam(effectId, currentPosition, currentPosition);
        session.addEffect(effectParam);
        startPlay(false);
    }

    @Override
    public void onEffectReleased() {
        Logger.debug("IEditEffectController", "onEffectItemReleased");
        if (!effectPressed) return;
        effectPressed = false;
        canPlayEffect = true;
        if (progressBar != null) {
            progressBar.setEnabled(true);
        }
        pausePlay();
        int currentPosition = playerView.getCurrentPosition();
        EffectParam effectParam = session.getCurrentEffect();
        if (effectParam != null) {
            effectEdited = true;
            effectParam.setmEndTime(currentPosition);
            session.addEffectNode(effectParam);
        }
    }

    @Override
    public RecordSession getSession() {
        return session;
    }

    @Override
    public boolean isEffectPressed() {
        return effectPressed;
    }


    @Override
    public boolean hasEffect() {
        return getSession() != null && getSession().hasEffect();
    }

    /**
     * Called on every PlayTimer tick and once in onPrepared. While an effect is held during
     * playback, its end time follows the live position, so the presenter draws a growing span.
     */
    private void updateProgress() {
        if (playerView == null) return;
        int progress = (int) playerView.getCurrentPosition();
        if (!seeking)
            preuploadPresenter.setProgress(progress);
        if (isPlaying() && !canPlayEffect) {
            int currentMls = (int) playerView.getCurrentPosition();
            EffectParam currentEffect = session.getCurrentEffect();
            if (currentEffect != null) {
                currentEffect.setmEndTime(currentMls);
            }
        }
        preuploadPresenter.refreshEffects();
    }


    @Override
    public void onSeekTo(SeekBar seekBar) {
        if (!isSeekReady()) return;
        Logger.debug("IEditEffectController", "seek to " + seekBar.getProgress());
        if (progressBar == null) this.progressBar = seekBar;
        seeking = true;
        playerView.seekTo(seekBar.getProgress());
        refreshProgress(seekBar.getProgress(), true);
        if (isPlaying()) startTimer();
    }

    @Override
    public void onSeekStop(SeekBar seekBar) {
        if (effectPressed) {
            effectPressed = false;
            canPlayEffect = true;
            if (progressBar != null) {
                progressBar.setEnabled(true);
            }
            pausePlay();
            int currentPosition = playerView.getCurrentPosition();
            EffectParam effectParam = session.getCurrentEffect();
            if (effectParam != null) {
                effectEdited = true;
                effectParam.setmEndTime(currentPosition);
                session.addEffectNode(effectParam);
            }
        }
        stopTimer();
    }

    @Override
    public boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onCallIdle() {
        onResume();
    }

    @Override
    public void onCallActive() {
        onPause();
    }

    private boolean hasDJAudio() {
        return (getSession() != null && getSession().getDJEntity() != null && getSession().getDJEntity().hasDJSource());
    }

    /**
     * Returns true only when the DJ effect was actually applied; every other path returns
     * !_enabled. For example, enabling with no DJ entity clears the session flag and returns
     * false. The materials are initialised once per entity, and a nonzero init result turns DJ
     * audio off.
     */
    private boolean enableDJAudio(boolean _enabled) {
        if (getSession() == null) return !_enabled;
        if (getSession().getDJEntity() == null) {
            getSession().setAddDJAudio(false);
            return !_enabled;
        }
        if (!hasDJAudio()) {
            getSession().setAddDJAudio(false);
            return !_enabled;
        }
        if (getSession().isOpenAccompany()) { //如果原创开启，则禁止DJ音频
            return !_enabled;
        }
        AudioDJEntity djData = getSession().getDJEntity();
        if (!djData.isHasInit()) { //初始化DJ音频头
            int initRet = playerView.initDJMaterials(djData.getMusicMsg(), djData.getMaterailMessage1(), djData.getMaterailMessage2());
            if (initRet != 0) {
                getSession().setAddDJAudio(false);
                return !_enabled;
            }
            djData.setHasInit(true);
        }
        playerView.enableDJEffect(_enabled);
        getSession().setAddDJAudio(_enabled);
        return true;
    }

    /**
     * On confirm, writes the constructor's snapshot back into the session and finishes; on cancel,
     * only the dialog closes. The dialog is kept so onDestroy can dismiss it.
     */
    public void showClearEffectDialog() {
        confirmDialog = DialogUtils.showConfirmDialogOptions(activity, null,
                "当前特效将被清除，是否继续返回",
                "返回", activity.getString(R.string.fx_sv_cancel),
                false, true, new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dlg) {
                        dlg.dismiss();
                        // Restore the effect state captured when the editor was opened.
                        if (session != null) {
                            session.setIndex(savedIndex);
                            session.setEffectList(savedEffects);
                            session.setNodes(savedNodes);
                        }
                        finishActivity();
                    }

                    @Override
                    public void onNegative(DialogInterface dlg) {
                        dlg.dismiss();
                    }
                }
        );
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Ticks drive updateProgress; the finish callback is empty because startTimer's long duration
     * means the timer is normally cancelled first.
     */
    private class PlayTimer extends CountDownTimer {
        public PlayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateProgress();
        }

        @Override
        public void onFinish() {
        }
    }
}
