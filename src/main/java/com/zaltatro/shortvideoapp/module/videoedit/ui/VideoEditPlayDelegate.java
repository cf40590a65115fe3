/*
 * Drives the editor's two preview players: a main player that plays the whole edited sequence and
 * a loop player that repeats one segment's time range. The main player is built from the edit
 * context's sources, and it re-applies background audio, translate, picture, split-screen, canvas
 * and template settings both when its surface appears and when it is prepared. Progress, playing
 * state and the current segment index leave through the PlayCallback, so attachPresenter and
 * setEditContext must both run before attachView. The two player views swap visibility so only the
 * active one shows, while Rx interval timers poll player positions and deliver them on the main
 * thread.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.View;

import com.zaltatro.fanxing.common.helper.ColorHelper;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;
import com.zaltatro.shortvideoapp.module.videoedit.contract.PlayContract.PlayCallback;
import com.zaltatro.shortvideoapp.module.videoedit.contract.PlayContract.PlayView;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.provider.VideoEditDataProvider;
import com.zaltatro.svmontage.material.view.wigter.FixRatePlayView;
import com.zaltatro.shortvideoapp.widget.SurfaceTextureAdapter;
import com.zaltatro.video.utils.AudioFileUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoEditPlayDelegate extends BaseDelegate implements View.OnClickListener, PlayView {

    /**
     * Edit context that supplies sources, accompaniment audio, canvas choice, play index and
     * timeline offsets; nearly every method reads it, and it must be set before attachView.
     */
    private EditContext editData;
    /**
     * Main preview for the whole sequence; it is visible unless a loop is showing.
     */
    private FixRatePlayView curPlayer;
    /**
     * Loop preview that plays one segment's source; it is shown in place of curPlayer while a loop
     * runs.
     */
    private FixRatePlayView loopPlayer;
    private View playButton;
    /**
     * Checked together with playbackEnabled by setPlayButtonVisibility; the button only changes
     * when both are true.
     */
    private boolean playButtonAllowed = true;
    private PlayCallback playCallback;
    /**
     * Handle of the 100 ms main progress poller, which is replaced on each start and cancelled on
     * pause or end.
     */
    private Subscription progressSubscription;
    /**
     * Set by onPlaybackEnd and cleared by seeks; while true, the next togglePlayPause rewinds to
     * the start before playing.
     */
    private boolean endReached = false;
    /**
     * Last filter passed to setFilter, re-applied after rewinds, reloads and loop seeks; until
     * then it is an empty name with value 0.
     */
    private String filterName = "";
    private float filterValue = 0;
    /**
     * Set when the main texture is destroyed, so the next availability also restores canvas,
     * template and position.
     */
    public boolean mainSurfaceDestroyed = false;
    /**
     * True only between texture availability and destruction; isReady and onResume read it.
     */
    public boolean mainSurfaceReady = false;
    /**
     * Image canvas recorded while the main surface is destroyed and re-applied when the surface
     * returns.
     */
    private VideoCanvasEntity pendingCanvas;
    /**
     * When false, tapping the main view does not toggle playback and pausePlayback leaves the play
     * button hidden.
     */
    private boolean clickToPlay = true;
    /**
     * True from startTranslatePreview until the timed preview ends or playback is paused.
     */
    private boolean translatePreview;
    /**
     * Set by setLoopEnabled; when false, loop toggling is ignored and setPlayButtonVisibility does
     * nothing.
     */
    private boolean playbackEnabled = true;
    /**
     * When true, the loop length is the segment's full duration instead of end minus start.
     */
    private boolean useParamDuration = false;
    /**
     * Loop state kept so toggleLoopPlayer and onResume can restart the same range; looping also
     * sends canvas changes to the loop player.
     */
    private boolean looping;
    private int loopParamIndex;
    private int loopStart;
    private int loopEnd;
    /**
     * Subtracted from loopEnd to find the rewind point; for example start 2000 and end 5000 give
     * 3000 and a rewind to 2000, while a segment duration of 4000 with useParamDuration gives a
     * rewind to 1000.
     */
    private long loopLength;
    private Subscription loopProgressSubscription;
    private Subscription loopSubscription;
    /**
     * When true at onResume, the loop reloads its data source instead of seeking the existing one.
     */
    private boolean loopSurfaceDestroyed = false;
    /**
     * When true, main completion rewinds and restarts instead of ending playback.
     */
    private boolean repeatPlay;
    /**
     * Handle of the timer that pauses a timed translate preview; pausePlayback cancels it.
     */
    private Subscription translateSubscription;

    public VideoEditPlayDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        // Both player views send clicks to onClick, which tells them apart by view id.
        curPlayer = rootView.findViewById(R.id.sv_video_edit_cur_player);
        curPlayer.setOnClickListener(this);
        loopPlayer = rootView.findViewById(R.id.sv_video_edit_looper_player);
        loopPlayer.setOnClickListener(this);
        playButton = rootView.findViewById(R.id.sv_video_play_btn);
        // prepareMainPlayer reads editData, so setEditContext must be called before attachView.
        prepareMainPlayer(0, 0, true);
    }

    /**
     * Detaches every listener this delegate installs, so events from the old data source cannot
     * reach the handlers set next; the callers install fresh ones right after.
     */
    private void releasePlayer(SvEditPlayView player) {
        if (player != null) {
            player.setSurfaceTextureCallback(null);
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            player.setOnSeekCompleteListener(null);
            player.setOnErrorListener(null);
            player.setOnRenderStartListener(null);
            player.setOnInfoListener(null);
        }
    }

    /**
     * Rebuilds the main player from the edit context; a negative initSeek skips the seek, position
     * is the segment index reported once ready, and autoPlay starts playback after the seek.
     * attachView calls it as (0, 0, true).
     */
    @Override
    public void prepareMainPlayer(final int initSeek, final int position, final boolean autoPlay) {
        releasePlayer(curPlayer);
        // Stopped before its listeners and data source are replaced.
        curPlayer.stop();
        List<SourceInfo> sources = editData.getSourceInfos();
        AudioEntity accompanyAudio = editData.getAudio();
        // On each texture arrival, audio and effect lists are pushed again; only after a
        // destruction are canvas, template and frame position also restored.
        curPlayer.setSurfaceTextureCallback(new SurfaceTextureAdapter() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                super.onSurfaceTextureAvailable(surface, width, height);
                // The accompaniment starts at the beat start offset and runs for the edit
                // context's audio duration.
                long startPosition = editData.getBeatStartMs();
                if (accompanyAudio != null) {
                    curPlayer.addBackgroundAudioPath(accompanyAudio.path, startPosition, editData.getAudioDuration(), true);
                    setBackgroundAudioVolume(accompanyAudio.path, VideoEditDataProvider.toPlayerVolume(editData.getSession().getAccompanyTrackVolume()));
                }
                List<TranslateParamNode> translateParamNodes = editData.buildPreviewTranslates();
                curPlayer.setTranslateParam(translateParamNodes);
                // Picture nodes are stored on the edit context and read back, so previewTranslate
                // later reuses the same list.
                List pictureParamNodes = editData.buildPictureNodes();
                editData.setPreviewPictureNodes(pictureParamNodes);
                List<PictureDynamicParamNode> list = editData.getPreviewPictureNodes();
                curPlayer.setPictureDynamicParam(list);
                curPlayer.setSplitScreenParam((List) editData.buildSplitNodes());
                // The flag is cleared first, so a later availability without a destruction skips
                // this restore.
                if (mainSurfaceDestroyed) {
                    mainSurfaceDestroyed = false;
                    if (pendingCanvas != null) {
                        changeVideoCanvas(pendingCanvas, -1);
                    }
                    applyTemplateConfig(curPlayer);
                    // Seeking to the current position redraws the frame with the settings just
                    // applied.
                    restorePosition(curPlayer);
                }
                mainSurfaceReady = true;
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                mainSurfaceDestroyed = true;
                mainSurfaceReady = false;
                return super.onSurfaceTextureDestroyed(surface);
            }
        });
        // The callback receives only real changes of segment index, because a repeat of the stored
        // index returns early.
        curPlayer.setOnInfoListener(new OnInfoListener() {
            @Override
            public boolean onInfo(EditPlayer mp, int info, int arg) {
                // info 4 reports the index of the segment now playing
                if (info == 4) {
                    LogUtil.debug("VideoEdit onInfo arg = " + arg);
                    if (arg == editData.getPlayIndex()) {
                        return false;
                    }
                    editData.setPlayIndex(arg);
                    playCallback.sendFragIndex(arg);
                }
                return false;
            }
        });
        curPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer mp) {
                onMainCompletion();
            }
        });
        // Runs once the sources are loaded: canvas first (re-pausing if the host is paused), then
        // audio, template and effect lists, and finally the optional seek.
        curPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer mp) {
                int canvasIndex = editData.getCanvasIndex();
                if (canvasIndex >= 0) {
                    VideoCanvasEntity canvasEntity = (VideoCanvasEntity) editData.getCanvasEntities().get(canvasIndex);
                    changeVideoCanvas(canvasEntity, -1);
                    if (isPause) {
                        pausePlayback();
                    }
                }
                long startPosition = editData.getBeatStartMs();
                if (accompanyAudio != null) {
                    curPlayer.addBackgroundAudioPath(accompanyAudio.path, startPosition, editData.getAudioDuration(), true);
                    setBackgroundAudioVolume(accompanyAudio.path, VideoEditDataProvider.toPlayerVolume(editData.getSession().getAccompanyTrackVolume()));
                }
                applyTemplateConfig(curPlayer);
                List<TranslateParamNode> translateParamNodes = editData.buildPreviewTranslates();
                curPlayer.setTranslateParam(translateParamNodes);
                List pictureParamNodes = editData.buildPictureNodes();
                editData.setPreviewPictureNodes(pictureParamNodes);
                List<PictureDynamicParamNode> list = editData.getPreviewPictureNodes();
                curPlayer.setPictureDynamicParam(list);
                curPlayer.setSplitScreenParam((List) editData.buildSplitNodes());
                // With a seek target, playback, the index report and the view swap all wait for
                // seek completion, so they follow the sought frame.
                if (initSeek >= 0) {
                    curPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(EditPlayer mp) {
                            // The listener removes itself so later seeks do not start playback
                            // again.
                            curPlayer.setOnSeekCompleteListener(null);
                            if (autoPlay) {
                                startPlayback();
                            }
                            playCallback.sendFragIndex(position);
                            loopPlayer.setVisibility(View.INVISIBLE);
                            curPlayer.setVisibility(View.VISIBLE);
                        }
                    });
                    curPlayer.seekTo(initSeek);
                } else {
                    if (autoPlay) {
                        startPlayback();
                    }
                    playCallback.sendFragIndex(position);
                    loopPlayer.setVisibility(View.INVISIBLE);
                    curPlayer.setVisibility(View.VISIBLE);
                }
                // Asks for a frame even when autoPlay is false, so the paused preview is drawn.
                curPlayer.requestRender();
            }
        });
        // Voice volume is set before the data source, using the session held by the edit context
        // at that point.
        curPlayer.setVolume(VideoEditDataProvider.toPlayerVolume(editData.getSession().getVoiceTrackVolume()));
        curPlayer.setDataSource(sources);
        // The player's session replaces the edit context's one, so later volume reads come from
        // this player.
        editData.setSession(curPlayer.getSession());
    }

    /**
     * Points the effect wrapper at config.json inside the local template folder when that folder
     * exists; a missing trailing slash is added once, so "tpl" and "tpl/" both give
     * "tpl/config.json".
     */
    private void applyTemplateConfig(EditPlayerView player) {
        if (AudioFileUtil.exists(editData.getLocalPath())) {
            String path = editData.getLocalPath();
            String realPath = path;
            if (!(path).endsWith("/")) {
                realPath += "/";
            }
            String configPath = realPath + "config.json";
            player.getEditEffectWrapper().setTemplateJsonfilePath(editData.getLocalPath(), configPath);
        }
    }

    /**
     * Does nothing when the button is missing or either gate is off; setLoopEnabled bypasses these
     * gates.
     */
    @Override
    public void setPlayButtonVisibility(int visibility) {
        if (playButton != null && playButtonAllowed && playbackEnabled) {
            playButton.setVisibility(visibility);
        }
    }

    /**
     * 设置主预览声音
     */
    @Override
    public void setBackgroundAudioVolume(String audioId, int volume) {
        // The id callers pass is the audio path that addBackgroundAudioPath registers in this
        // class.
        if (curPlayer != null) {
            curPlayer.setBackgroundAudioVolume(audioId, volume);
        }
    }

    @Override
    public void setVolume(int volume) {
        if (curPlayer != null) {
            curPlayer.setVolume(volume);
        }
    }

    @Override
    public void seekLoopPlayer(final int position) {
        // Pauses the loop and clears the seek listener first, so this seek does not restart
        // playback through loopSeekListener; any exception is printed and swallowed.
        if (loopPlayer != null) {
            try {
                LogUtil.debug("VideoEditPlayDelegate  setLoopPlayerSeekTo = " + position);
                pauseLoop();
                loopPlayer.setOnSeekCompleteListener(null);
                loopPlayer.seekTo(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isLoopPlaying() {
        return loopPlayer != null && loopPlayer.isPlaying();
    }

    /**
     * Repeat mode rewinds to the first segment and restarts without touching the progress timer;
     * otherwise playback ends.
     */
    private void onMainCompletion() {
        if (repeatPlay) {
            editData.setPlayIndex(0);
            curPlayer.seekTo(0);
            curPlayer.start();
        } else {
            onPlaybackEnd();
        }
    }

    /**
     * Reports the full duration as final progress and moves the start to the timeline end;
     * endReached then makes the next toggle rewind first.
     */
    private void onPlaybackEnd() {
        endReached = true;
        playCallback.sendPlayProgress(editData.getTotalDurationMs());
        editData.setStartMs(editData.getTimelineEndMs());
        playCallback.sendPlayingState(false);
        setPlayButtonVisibility(View.VISIBLE);
        stopProgressTimer();
    }

    /**
     * Only one poller runs, because the previous one is cancelled; ticks come every 100 ms
     * starting at once, excess ones are dropped, and a position of -1 is not reported.
     */
    private void startProgressTimer() {
        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
        }
        LogUtil.debug("startIntervalTimer  notifyPlayProgressChange");
        progressSubscription = Observable.interval(0, 100, TimeUnit.MILLISECONDS,
                Schedulers.io()).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        long position = curPlayer.getCurrentPosition();
                        if (position == -1) {
                            return;
                        }
                        playCallback.sendPlayProgress(position);
                    }
                });
    }

    private void stopProgressTimer() {
        if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
            progressSubscription.unsubscribe();
        }
    }

    /**
     * Polls every 10 ms; once the position reaches loopEnd it pauses and rewinds to loopEnd minus
     * loopLength, and if loopSeekListener is still installed its completion restarts playback and
     * this timer, which repeats the range. For example, with end 5000 and length 3000, a reading
     * of 5004 rewinds to 2000.
     */
    private void startLoopProgressTimer() {
        if (loopProgressSubscription != null) {
            loopProgressSubscription.unsubscribe();
        }
        LogUtil.debug("startIntervalTimer  notifyPlayProgressChange");
        loopProgressSubscription = Observable.interval(0, 10, TimeUnit.MILLISECONDS,
                Schedulers.io()).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        long position = loopPlayer.getCurrentPosition();
                        if (position == -1) {
                            return;
                        }
                        if (position >= loopEnd) {
                            loopPlayer.pause();
                            loopPlayer.seekTo((int) (loopEnd - loopLength));
                        }
                        LogUtil.debug("mLooperPlayerView Timer" + position);
                        // Loop positions go out as seek progress, not play progress.
                        playCallback.sendSeekProgress(position);
                    }
                });
    }

    private void stopLoopProgressTimer() {
        if (loopProgressSubscription != null) {
            loopProgressSubscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sv_video_edit_cur_player) {
            // Tapping the main view toggles playback only while tap-to-play is enabled.
            if (clickToPlay) {
                togglePlayPause();
            }
        } else if (v.getId() == R.id.sv_video_edit_looper_player) {
            toggleLoopPlayer();
        }
    }

    /**
     * Both players are paused when the host pauses, and their timers stop.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        pauseLoop();
    }

    @Override
    public boolean isPlaying() {
        return curPlayer.isPlaying();
    }

    /**
     * Ignored while the host is paused; clearing the seek listener keeps a pending one-shot seek
     * callback from starting playback a second time.
     */
    @Override
    public void startPlayback() {
        if (curPlayer != null && !isPause) {
            curPlayer.setOnSeekCompleteListener(null);
            curPlayer.start();
            playCallback.sendPlayingState(true);
            setPlayButtonVisibility(View.INVISIBLE);
            startProgressTimer();
        }
    }

    /**
     * Also ends any translate preview and its timer; the play button returns only when the main
     * view is visible and tap-to-play is on.
     */
    @Override
    public void pausePlayback() {
        translatePreview = false;
        if (translateSubscription != null) {
            translateSubscription.unsubscribe();
        }
        if (curPlayer != null) {
            curPlayer.pause();
            playCallback.sendPlayingState(false);
            if (curPlayer.getVisibility() == View.VISIBLE && clickToPlay) {
                setPlayButtonVisibility(View.VISIBLE);
            }
        }
        stopProgressTimer();
    }

    /**
     * Resuming goes through startLoop with the source reused, which seeks to loopStart, so the
     * loop restarts from the range start rather than the paused position.
     */
    public void toggleLoopPlayer() {
        if (!playbackEnabled) {
            return;
        }
        if (loopPlayer.isPlaying()) {
            pauseLoop();
        } else {
            startLoop(loopParamIndex, loopStart, loopEnd, true, useParamDuration);
        }
    }

    /**
     * After playback has ended, resetPlayback rewinds and re-applies settings before starting.
     */
    @Override
    public void togglePlayPause() {
        if (isPlaying()) {
            pausePlayback();
        } else {
            if (endReached) {
                endReached = false;
                resetPlayback();
            }
            startPlayback();
        }
    }

    /**
     * Rewinds to segment 0 and re-applies the filter, voice volume, accompaniment and canvas.
     */
    private void resetPlayback() {
        editData.setPlayIndex(0);
        playCallback.sendFragIndex(0);
        curPlayer.setOnSeekCompleteListener(null);
        curPlayer.seekTo(0);
        curPlayer.getEditEffectWrapper().filterSetOnlyOne(filterName, filterValue);
        curPlayer.setVolume(VideoEditDataProvider.toPlayerVolume(editData.getSession().getVoiceTrackVolume()));
        long startPosition = editData.getBeatStartMs();
        AudioEntity accompanyAudio = editData.getAudio();
        if (accompanyAudio != null) {
            curPlayer.addBackgroundAudioPath(accompanyAudio.path, startPosition, editData.getAudioDuration(), true);
            setBackgroundAudioVolume(accompanyAudio.path, VideoEditDataProvider.toPlayerVolume(editData.getSession().getAccompanyTrackVolume()));
        }
        int canvasIndex = editData.getCanvasIndex();
        if (canvasIndex >= 0) {
            VideoCanvasEntity canvasEntity = (VideoCanvasEntity) editData.getCanvasEntities().get(canvasIndex);
            changeVideoCanvas(canvasEntity, -1);
        }
    }

    /**
     * Progress is reported at once rather than on seek completion, and clearing endReached keeps
     * the next toggle from rewinding.
     */
    @Override
    public void seekMainPlayer(final int position) {
        final EditPlayerView player = curPlayer;
        if (player == null) {
            return;
        }
        LogUtil.debug("VideoEditPlayDelegate  seekTo = " + position);
        player.setOnSeekCompleteListener(null);
        player.seekTo(position);
        playCallback.sendPlayProgress((long) position);
        endReached = false;
    }

    /**
     * The current frame is redrawn with the new filter, and the filter is remembered for reloads
     * and loop seeks.
     */
    @Override
    public void setFilter(String name, float value) {
        curPlayer.getEditEffectWrapper().filterSetOnlyOne(name, value);
        restorePosition(curPlayer);
        filterName = name;
        filterValue = value;
    }

    /**
     * Seeking to the player's own position forces a redraw; it is a no-op for a null view.
     */
    private void restorePosition(EditPlayerView player) {
        if (player != null) {
            player.seekTo(player.getCurrentPosition());
        }
    }

    /**
     * Records the range before looking up the segment, so toggleLoopPlayer and onResume reuse it.
     * A reused source is paused and sought to startTime, and loopSeekListener then starts it;
     * otherwise the segment file is loaded and onPrepared seeks to loopStart.
     */
    @Override
    public void startLoop(int paramIndex, int startTime, int endTime, boolean reuseSource, boolean needDuration) {
        setPlayButtonVisibility(View.INVISIBLE);
        looping = true;
        this.useParamDuration = needDuration;
        this.loopParamIndex = paramIndex;
        this.loopStart = startTime;
        this.loopEnd = endTime;
        VideoEditPlayParam playParam = editData.getPlayParam(paramIndex);
        if (playParam == null) {
            return;
        }
        // Segment duration when needDuration is set, otherwise end minus start.
        loopLength = this.useParamDuration ? playParam.duration : (loopEnd - loopStart);
        // When the segment source finishes, the loop player pauses and rewinds to the range start
        // computed from loopLength.
        loopPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer mp) {
                LogUtil.debug("mLooperPlayerView  onCompletion");
                loopPlayer.pause();
                loopPlayer.seekTo((int) (loopEnd - loopLength));
            }
        });
        // After the loop surface is recreated, it seeks to loopStart and starts playing directly,
        // without loopSeekListener.
        loopPlayer.setSurfaceTextureCallback(new SurfaceTextureAdapter() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                super.onSurfaceTextureAvailable(surface, width, height);
                if (loopSurfaceDestroyed) {
                    loopSurfaceDestroyed = false;
                    loopPlayer.seekTo(loopStart);
                    loopPlayer.start();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                loopSurfaceDestroyed = true;
                return super.onSurfaceTextureDestroyed(surface);
            }
        });
        loopPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer mp) {
                // The loop view is shown and the main view hidden 50 ms after preparation.
                loopPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loopPlayer.setVisibility(View.VISIBLE);
                        curPlayer.setVisibility(View.INVISIBLE);
                    }
                }, 50);
                int canvasIndex = editData.getCanvasIndex();
                if (canvasIndex >= 0) {
                    VideoCanvasEntity canvasEntity = (VideoCanvasEntity) editData.getCanvasEntities().get(canvasIndex);
                    changeVideoCanvas(canvasEntity, -1);
                }
                // loopSeekListener handles the completion of this seek and starts the loop.
                loopPlayer.seekTo(loopStart);
                loopPlayer.setOnSeekCompleteListener(loopSeekListener);
            }
        });
        if (reuseSource) {
            loopPlayer.pause();
            loopPlayer.setOnSeekCompleteListener(loopSeekListener);
            loopPlayer.seekTo(startTime);
        } else {
            loopPlayer.setDataSource(playParam.path);
        }
    }

    @Override
    public int getPreviewWidth() {
        // Returns 0 when there is no main view.
        return curPlayer != null ? curPlayer.getMeasuredWidth() : 0;
    }

    /**
     * Sets the play button directly, bypassing the gates in setPlayButtonVisibility, and records
     * the flag those gates read.
     */
    @Override
    public void setLoopEnabled(boolean enabled) {
        playbackEnabled = enabled;
        if (playButton != null) {
            playButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Stops the 10 ms loop timer and asks for the play button, subject to the visibility gates.
     */
    @Override
    public void pauseLoop() {
        loopPlayer.pause();
        stopLoopProgressTimer();
        if (loopSubscription != null && loopSubscription.isUnsubscribed()) {
            loopSubscription.unsubscribe();
        }
        setPlayButtonVisibility(View.VISIBLE);
    }

    /**
     * Clearing looping sends canvas changes back to the main player and stops onResume restarting
     * the loop; the seek listener is removed so stopping cannot trigger a restart.
     */
    @Override
    public void stopLoop() {
        looping = false;
        loopPlayer.setOnSeekCompleteListener(null);
        loopPlayer.stop();
        loopPlayer.setVisibility(View.INVISIBLE);
        curPlayer.setVisibility(View.VISIBLE);
        stopLoopProgressTimer();
        if (loopSubscription != null && loopSubscription.isUnsubscribed()) {
            loopSubscription.unsubscribe();
        }
    }

    /**
     * Seeks to the offset that getDurationBeforeMs returns for the current play index and reports
     * it as progress.
     */
    @Override
    public void seekToSelected() {
        int position = (int) editData.getDurationBeforeMs(editData.getPlayIndex());
        curPlayer.setOnSeekCompleteListener(null);
        curPlayer.seekTo(position);
        playCallback.sendPlayProgress((long) position);
    }

    /**
     * Narrows the long times to int and always reuses the loaded loop source.
     */
    @Override
    public void startLoopRange(int paramIndex, long startTime, long endTime, boolean paramDuration) {
        startLoop(paramIndex, (int) startTime, (int) endTime, true, paramDuration);
    }

    @Override
    public void stopAllPlayers() {
        // Both stops are handed to ThreadExecutor.IO.execute rather than run on the calling thread.
        ThreadExecutor.IO.execute(new Runnable() {
            @Override
            public void run() {
                if (curPlayer != null) {
                    curPlayer.stop();
                }
                if (loopPlayer != null) {
                    loopPlayer.stop();
                }
            }
        });
    }

    /**
     * A positive position becomes the timeline start; zero or a negative value selects only the
     * current play index's entry and uses its offset. For example, 0 with play index 2 marks entry
     * 2 selected and uses getDurationBeforeMs(2). The main player is then fully reloaded at that
     * position.
     */
    @Override
    public void seekToPosition(int position) {
        endReached = false;
        if (position > 0) {
            editData.setStartMs(position);
        } else {
            int index = editData.getPlayIndex();
            List<VideoEditPlayParam> list = editData.getEditPlayParams();
            for (int i = 0; i < list.size(); i++) {
                list.get(i).isSelect = i == index;
            }
            position = (int) editData.getDurationBeforeMs(index);
        }
        playCallback.sendPlayProgress((long) position);
        reloadPlayer(position);
    }

    /**
     * A running loop is restarted, reloading its source only if its surface was destroyed;
     * otherwise a ready, idle main player redraws its frame.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (looping) {
            startLoop(loopParamIndex, loopStart, loopEnd, !loopSurfaceDestroyed, useParamDuration);
        }
        if (mainSurfaceReady && !curPlayer.isPlaying()) {
            restorePosition(curPlayer);
        }
    }

    /**
     * Selects the canvas in the edit context and applies it to whichever player is active. An
     * index of 0 or more is a seek position used only while that player is paused, and -1 skips
     * the seek.
     */
    @Override
    public void changeVideoCanvas(VideoCanvasEntity entity, int index) {
        if (entity == null) {
            return;
        }
        editData.selectCanvas(entity);
        EditPlayerView playerView;
        if (looping) {
            playerView = loopPlayer;
        } else {
            playerView = curPlayer;
        }
        PictureParamNode node = new PictureParamNode();
        // 1: local image, 2: Gaussian blur, 0: solid color, -1: no background effect
        if (entity.bgType == 1) {
            node.pictureEffectMode = 1;
            node.localPicPath = entity.imagePath;
            node.gaussParam = 1.f;
            playerView.getEditEffectWrapper().setPictureParam(node);
            if (mainSurfaceDestroyed) {
                // Only image canvases are recorded for re-application after the main surface
                // returns.
                pendingCanvas = entity;
            }
            LogUtil.debug("changeVideoCanvas  imagePath = " + entity.imagePath);
        } else if (entity.bgType == 2) {
            node.pictureEffectMode = 2;
            node.gaussParam = 1.f;
            playerView.getEditEffectWrapper().setPictureParam(node);
            LogUtil.debug("changeVideoCanvas  gauss");
        } else if (entity.bgType == 0) {
            // Colour components come from the entity's resource id, and the log reads the first
            // three.
            float[] rgb = ColorHelper.getRgb(entity.resId);
            node.pictureEffectMode = 0;
            node.RGB = rgb;
            playerView.getEditEffectWrapper().setPictureParam(node);
            LogUtil.debug("changeVideoCanvas color red = " + rgb[0] + " green = " + rgb[1] + " blue = " + rgb[2]);
        } else if (entity.bgType == -1) {
            node.pictureEffectMode = -1;
            playerView.getEditEffectWrapper().setPictureParam(node);
            LogUtil.debug("changeVideoCanvas no effect");
        }
        if (!playerView.isPlaying() && index >= 0) {
            playerView.setOnSeekCompleteListener(null);
            playerView.seekTo(index);
        }
    }

    /**
     * Read by onMainCompletion when the main player finishes.
     */
    @Override
    public void setRepeatPlay(boolean repeat) {
        repeatPlay = repeat;
    }

    /**
     * Marks the preview active at once, then starts it directly if the player is already at
     * offset, or after a one-shot seek to offset.
     */
    @Override
    public void startTranslatePreview(final int index, final int offset, final long duration) {
        translatePreview = true;
        final List<TranslateParamNode> params = editData.buildPreviewTranslates();
        if (curPlayer.getCurrentPosition() != offset) {
            curPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(EditPlayer mp) {
                    curPlayer.setOnSeekCompleteListener(null);
                    previewTranslate(index, duration, offset, params);
                }
            });
            curPlayer.seekTo(offset);
        } else {
            previewTranslate(index, duration, offset, params);
        }
    }

    @Override
    public void setTranslateParams(List<TranslateParamNode> list) {
        // A null or empty list is ignored, so the previous translate settings stay.
        if (list == null || list.size() <= 0) {
            return;
        }
        curPlayer.setTranslateParam(list);
    }

    @Override
    public void setPictureDynamicParams(List<PictureDynamicParamNode> list) {
        // A null or empty list is ignored, so the previous picture settings stay.
        if (list == null || list.size() <= 0) {
            return;
        }
        curPlayer.setPictureDynamicParam(list);
    }

    @Override
    public void setSplitScreenParams(List<SplitScreenParamNode> list) {
        // A null or empty list is ignored, so the previous split-screen settings stay.
        if (list == null || list.size() <= 0) {
            return;
        }
        curPlayer.setSplitScreenParam(list);
    }

    @Override
    public boolean isTranslatePreviewing() {
        return translatePreview;
    }

    @Override
    public void setClickToPlay(boolean enabled) {
        clickToPlay = enabled;
    }

    /**
     * Applies the translate list and the stored picture nodes, marks the segment and starts
     * playback. A positive duration arms a 100 ms poller that pauses once the position reaches
     * offset plus duration; for example, offset 1000 and duration 500 pause at the first reading
     * of 1500 or more. Otherwise the preview flag is cleared and playback continues.
     */
    private void previewTranslate(int paramIndex, long duration, long offset, List<TranslateParamNode> params) {
        curPlayer.setTranslateParam(params);
        List<PictureDynamicParamNode> list = editData.getPreviewPictureNodes();
        curPlayer.setPictureDynamicParam(list);
        editData.setPlayIndex(paramIndex);
        playCallback.sendFragIndex(paramIndex);
        startPlayback();
        if (duration > 0) {
            if (translateSubscription != null) {
                translateSubscription.unsubscribe();
            }
            translateSubscription = Observable.interval(0, 100, TimeUnit.MILLISECONDS, Schedulers.io()).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            // Ticks already queued after the handle was cleared are ignored.
                            if (translateSubscription == null) {
                                return;
                            }
                            long currentTime = curPlayer.getCurrentPosition();
                            LogUtil.debug("previewTranslate Current time =" + currentTime + " end time_>" + (offset + duration));
                            if (translateSubscription != null && offset + duration <= currentTime) {
                                // pausePlayback also cancels this subscription and clears
                                // translatePreview.
                                pausePlayback();
                                translateSubscription.unsubscribe();
                                translateSubscription = null;
                            }
                        }
                    });
        } else {
            translatePreview = false;
        }
    }

    /**
     * Rebuilds the main player like prepareMainPlayer but never auto-plays. Its index listener
     * forwards every segment event, even repeats, and onPrepared also re-applies the filter before
     * seeking to seekTime.
     */
    private void reloadPlayer(final int seekTime) {
        releasePlayer(curPlayer);
        curPlayer.stop();
        List<SourceInfo> sources = editData.getSourceInfos();
        AudioEntity accompanyAudio = editData.getAudio();
        curPlayer.setSurfaceTextureCallback(new SurfaceTextureAdapter() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                super.onSurfaceTextureAvailable(surface, width, height);
                long startPosition = editData.getBeatStartMs();
                if (accompanyAudio != null) {
                    curPlayer.addBackgroundAudioPath(accompanyAudio.path, startPosition, editData.getAudioDuration(), true);
                    setBackgroundAudioVolume(accompanyAudio.path, VideoEditDataProvider.toPlayerVolume(editData.getSession().getAccompanyTrackVolume()));
                }
                List<TranslateParamNode> translateParamNodes = editData.buildPreviewTranslates();
                curPlayer.setTranslateParam(translateParamNodes);
                List pictureParamNodes = editData.buildPictureNodes();
                editData.setPreviewPictureNodes(pictureParamNodes);
                List<PictureDynamicParamNode> list = editData.getPreviewPictureNodes();
                curPlayer.setPictureDynamicParam(list);
                curPlayer.setSplitScreenParam((List) editData.buildSplitNodes());
                if (mainSurfaceDestroyed) {
                    mainSurfaceDestroyed = false;
                    if (pendingCanvas != null) {
                        changeVideoCanvas(pendingCanvas, -1);
                    }
                    applyTemplateConfig(curPlayer);
                    restorePosition(curPlayer);
                }
                mainSurfaceReady = true;
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                mainSurfaceDestroyed = true;
                mainSurfaceReady = false;
                return super.onSurfaceTextureDestroyed(surface);
            }
        });
        curPlayer.setOnInfoListener(new OnInfoListener() {
            @Override
            public boolean onInfo(EditPlayer mp, int info, int arg) {
                // info 4 reports the index of the segment now playing
                if (info == 4) {
                    editData.setPlayIndex(arg);
                    playCallback.sendFragIndex(arg);
                }
                return false;
            }
        });
        curPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer mp) {
                onMainCompletion();
            }
        });
        curPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer mp) {
                int canvasIndex = editData.getCanvasIndex();
                if (canvasIndex >= 0) {
                    VideoCanvasEntity canvasEntity = (VideoCanvasEntity) editData.getCanvasEntities().get(canvasIndex);
                    changeVideoCanvas(canvasEntity, -1);
                }
                long startPosition = editData.getBeatStartMs();
                if (accompanyAudio != null) {
                    curPlayer.addBackgroundAudioPath(accompanyAudio.path, startPosition, editData.getAudioDuration(), true);
                    setBackgroundAudioVolume(accompanyAudio.path, VideoEditDataProvider.toPlayerVolume(editData.getSession().getAccompanyTrackVolume()));
                }
                applyTemplateConfig(curPlayer);
                List<TranslateParamNode> translateParamNodes = editData.buildPreviewTranslates();
                curPlayer.setTranslateParam(translateParamNodes);
                List pictureParamNodes = editData.buildPictureNodes();
                editData.setPreviewPictureNodes(pictureParamNodes);
                List<PictureDynamicParamNode> list = editData.getPreviewPictureNodes();
                curPlayer.setPictureDynamicParam(list);
                curPlayer.setSplitScreenParam((List) editData.buildSplitNodes());
                curPlayer.getEditEffectWrapper().filterSetOnlyOne(filterName, filterValue);
                curPlayer.seekTo(seekTime);
            }
        });
        // Installed before the data source is set, so the seek from onPrepared swaps the loop view
        // out and the main view in, then removes itself.
        curPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(EditPlayer mp) {
                curPlayer.setOnSeekCompleteListener(null);
                loopPlayer.setVisibility(View.INVISIBLE);
                curPlayer.setVisibility(View.VISIBLE);
            }
        });
        curPlayer.setVolume(VideoEditDataProvider.toPlayerVolume(editData.getSession().getVoiceTrackVolume()));
        curPlayer.setDataSource(sources);
        editData.setSession(curPlayer.getSession());
    }

    /**
     * Handles each completed loop seek: unless the host is paused, it starts the loop timer and
     * player, shows the loop view after 50 ms if not already shown, and re-applies the filter.
     */
    OnSeekCompleteListener loopSeekListener = new OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(EditPlayer mp) {
            if (loopSubscription != null && !loopSubscription.isUnsubscribed()) {
                loopSubscription.unsubscribe();
            }
            // While paused, the seek still lands, but playback and the timer stay stopped.
            if (isPause) {
                return;
            }
            startLoopProgressTimer();
            loopPlayer.start();
            if (loopPlayer.getVisibility() != View.VISIBLE || curPlayer.getVisibility() != View.INVISIBLE) {
                loopPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loopPlayer.setVisibility(View.VISIBLE);
                        curPlayer.setVisibility(View.INVISIBLE);
                    }
                }, 50);
            }
            loopPlayer.getEditEffectWrapper().filterSetOnlyOne(filterName, filterValue);
            loopPlayer.requestRender();
        }
    };

    @Override
    public Context getContext() {
        // Returns the host activity held by the base delegate.
        return mActivity;
    }

    @Override
    public boolean isViewInvalid() {
        return isHostInvalid();
    }

    @Override
    public void attachPresenter(FrameStateRestorer callback) {
        // The callback must also implement PlayCallback, or this cast throws ClassCastException.
        playCallback = (PlayCallback) callback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both players are stopped on the executor after the base teardown.
        stopAllPlayers();
    }

    @Override
    public boolean isReady() {
        // Reports whether the main surface is currently available.
        return mainSurfaceReady;
    }

    @Override
    public boolean isEndReached() {
        return endReached;
    }

    @Override
    public void setEditContext(EditContext data) {
        // Must be called before attachView, which immediately prepares the main player from this
        // context.
        this.editData = data;
    }
}
