/*
 * Drives the lyric teleprompter panel on the record screen. It reacts to integer message codes
 * from the shared record controller, loads lyric data for the session's audio hash off the main
 * thread, caches the parsed result by file path, and keeps the lyric views in step with the player
 * position. setView must run before the panel is used, because the handler and recordSession both
 * come from the controller. Play sync and the hint-toast timer are posted on that shared handler,
 * so onDestroy clears all its callbacks and messages before releasing the lyric manager. An
 * accompaniment hint toast is shown only a limited number of times, counted in shared preferences.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.ISvRecordContract;
import com.zaltatro.shortvideoapp.widget.SvTextImageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 录制页提词板歌词
 */
public class SvRecordLyricDelegate extends BasePresenter<ISvRecordContract.RecordControl> {
    private SvTextImageView lyricToggle;  // 提词板开关
    private NewLyricView lyricView;
    private LyricManager lyricManager;
    private View startIndicatorLayout, startIndicatorPoint1, startIndicatorPoint2, startIndicatorPoint3;
    private String audioHash;
    private Handler handler;
    /**
     * Keyed by lyric file path. It is written inside the io-thread map in createLyricObservable
     * and read on the calling thread, so every access locks on the map itself.
     */
    private ArrayMap<String, LyricData> lyricCache = new ArrayMap<>();

    private RecordSession recordSession;

    private View singToastView;
    /**
     * Becomes true either in the delayed task from initLyricView or in setAccompanyMode(true).
     * Once true, the delayed task no longer applies the session's mode.
     */
    private boolean accompanyMode = false;
    private final int maxSwitchCount = 5;
    /**
     * -1 means the stored count has not yet been read from preferences; showSwitchToast loads it
     * on first use.
     */
    private int switchCount = -1;

    /**
     * Result of the latest load. Codes 19 and 28 reshow the panel only while this is true.
     */
    private boolean hasLyric = false;
    private View rootView;

    public SvRecordLyricDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View rootView) {
        this.rootView = rootView;
        lyricToggle = (SvTextImageView) rootView.findViewById(R.id.sv_record_lyric_stiv);
        lyricToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state is read before the change, and the controller's shown flag is
                // set to its opposite. updateLyricToggle then rebuilds the button from that flag,
                // so the event reports "0" when lyrics are now shown and "1" when hidden.
                boolean checked = lyricToggle.isChecked();
                view.setLyricShown(!checked);
                updateLyricToggle();
                StatisticsReporter.onEvent("dk_record_tab_krc", lyricToggle.isChecked() ? "0" : "1");
            }
        });
    }

    /**
     * 绑定主控制层
     */
    @Override
    public void setView(ISvRecordContract.RecordControl control) {
        super.setView(control);
        // pausePlayer, stopPlayLyric and hideLyricToggle use the handler without a null check, so
        // this must have run before they are called.
        handler = control.getHandler();
        recordSession = view.getRecordSession();
    }

    /**
     * 加载
     */
    @Override
    protected void initView() {
        // After a first inflate, the stub is gone from the hierarchy, so the already inflated
        // layout is looked up by its own id instead.
        ViewStub inflate = (ViewStub) rootView.findViewById(R.id.sv_record_main_lyric_layout_vs);
        if (inflate != null) {
            mView = inflate.inflate();
        } else {
            mView = rootView.findViewById(R.id.sv_record_lyric_layout);
        }
        startIndicatorLayout = mView.findViewById(R.id.dk_song_start_indicator_layout);
        startIndicatorPoint1 = mView.findViewById(R.id.dk_song_start_indicator_point_1);
        startIndicatorPoint2 = mView.findViewById(R.id.dk_song_start_indicator_point_2);
        startIndicatorPoint3 = mView.findViewById(R.id.dk_song_start_indicator_point_3);

        initLyricView();
    }

    /**
     * 初始化歌词视图
     */
    private void initLyricView() {
        lyricView = (NewLyricView) mView.findViewById(R.id.sv_record_lyric_nv);
        // The manager is created lazily in createLyricObservable, so the view is only registered
        // here when a load has already happened.
        if (lyricManager != null)
            lyricManager.addLyricView(lyricView);

        if (handler != null)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!accompanyMode) {
                        accompanyMode = true;
                        setAccompanyMode(recordSession.isAccompanyMode());
                    }
                }
            }, 3300L);
    }

    /**
     * 显示歌词面板
     */
    @Override
    public void show() {
        super.show();
        // Opens the panel at the clip's start point rather than at wherever the lyric last
        // stopped.
        seekLyric(recordSession.getStartMls());
        updateLyricToggle();
    }

    @Override
    public void hide() {
        super.hide();
        // Cancels any pending play-sync task so the hidden lyric stops following the player.
        pausePlayer();
        updateLyricToggle();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        stopPlayLyric();
        if (lyricManager != null) {
            lyricManager.release();
            lyricManager = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes are set by the controller. 31 refreshes the session and reloads; 33 reloads with
        // the current session; 35 shows arg1 dots; 25 follows the player; 34 syncs to arg1 plus
        // adjust arg2; 20 hides.
        switch (msg.what) {
            case 20:
                hide();
                break;
            case 31:
                recordSession = view.getRecordSession();
                loadLyric();
                updateLyricToggle();
                break;
            case 35:
                updateStartIndicator(msg.arg1);
                break;
            case 25:
                syncPlayPosition();
                break;
            case 34:
                syncLyric(msg.arg1, msg.arg2);
                break;
            case 19:
            case 28:
                // Reshows only when a lyric loaded and the controller still wants lyrics shown.
                if (hasLyric && view != null && view.isLyricShown()) {
                    show();
                }
                break;
            case 33:
                loadLyric();
                break;
            case 38:
                // Resumes at the point after what was already recorded. For example, a start of
                // 5000 ms and 2000 ms recorded give 7000, and syncLyric then adds the adjust
                // offset.
                if (initialized) {
                    seekLyric(recordSession.getRecordedDuration() + recordSession.getStartMls());
                }
                break;
        }
    }

    /**
     * 同步播放进度
     */
    private void syncPlayPosition() {
        // Follows the player only while audio plays and it is the audio this lyric was loaded for;
        // otherwise any pending sync is cancelled.
        if (view.isAudioPlaying() && TextUtils.equals(audioHash, recordSession.getAudioHash())) {
            long playPosition = view.getPlayPosition();
            if (Logger.DEBUG) {
                Logger.debug("SvRecordLyricDelegate", "playPosition: " + playPosition);
            }
            // A position of 0 leaves the lyric where it is.
            if (playPosition == 0L) {
                return;
            }
            startPlaying();
        } else {
            pausePlayer();
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayer() {
        if (Logger.DEBUG) {
            Logger.debug("SvRecordLyricDelegate", "pausePlayer");
        }
        handler.removeCallbacks(playLyricTask);
    }

    /**
     * Last dot count applied. It starts at -1 so that the first update always takes effect.
     */
    private int startIndicatorState = -1;

    /**
     * 更新歌词滚动开始前的提示点
     */
    private void updateStartIndicator(int count) {
        if (Logger.DEBUG) {
            Logger.debug("SvRecordLyricDelegate", "updateStartIndicatorView: " + count);
        }
        if (startIndicatorState == count)
            return;

        startIndicatorState = count;

        if (startIndicatorLayout != null) {
            // Counts 1 to 3 show that many dots from the left; any other count hides the row. For
            // example, 2 shows points 1 and 2 and hides point 3.
            if (count <= 0 || count >= 4) {
                startIndicatorLayout.setVisibility(View.GONE);
            } else {
                startIndicatorLayout.setVisibility(View.VISIBLE);
                if (count == 3) {
                    startIndicatorPoint1.setVisibility(View.VISIBLE);
                    startIndicatorPoint2.setVisibility(View.VISIBLE);
                    startIndicatorPoint3.setVisibility(View.VISIBLE);
                } else if (count == 2) {
                    startIndicatorPoint1.setVisibility(View.VISIBLE);
                    startIndicatorPoint2.setVisibility(View.VISIBLE);
                    startIndicatorPoint3.setVisibility(View.GONE);
                } else {
                    startIndicatorPoint1.setVisibility(View.VISIBLE);
                    startIndicatorPoint2.setVisibility(View.GONE);
                    startIndicatorPoint3.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 刷新歌词进度
     */
    private void startPlaying() {
        // The task touches views, so it runs inline on the main thread and is otherwise posted to
        // the handler.
        if (view.isMainThread()) {
            playLyricTask.run();
        } else {
            handler.post(playLyricTask);
        }
    }

    private Runnable playLyricTask = new Runnable() {
        @Override
        public void run() {
            // Reads the player position when it runs, not when it was posted, and does nothing
            // until the panel is initialized.
            if (initialized)
                seekLyric(view.getPlayPosition());
        }
    };

    /**
     * 跳转指定位置
     */
    private void seekLyric(long currentPosition) {
        // Adds the session's adjust offset, or 0 without a session. For example, position 10000
        // with adjust -200 syncs the manager to 9800.
        syncLyric(currentPosition, recordSession != null ? recordSession.getAdjustMs() : 0);
    }

    private void syncLyric(long currentPosition, long adjust) {
        if (lyricManager != null) {
            lyricManager.syncLyric(currentPosition + adjust);
            lyricManager.refreshAll();
        }
    }

    /**
     * 加载歌词
     */
    private void loadLyric() {
        // Captured so the load callback uses the session this load began with, even if code 31
        // replaces recordSession meanwhile.
        final RecordSession session = recordSession;
        // Without an audio hash there is nothing to load, so the toggle, hash and playback are all
        // cleared.
        if (session == null || TextUtils.isEmpty(session.getAudioHash())) {
            hideLyricToggle();
            audioHash = null;
            stopPlayLyric();
            return;
        }

        audioHash = session.getAudioHash();

        // A null result means there is no hash or no lyric file on disk; the else branch handles
        // that case.
        rx.Observable<LyricData> lyricDataObservable = createLyricObservable();
        if (lyricDataObservable != null) {
            lyricDataObservable.subscribe(new rx.functions.Action1<LyricData>() {
                @Override
                public void call(LyricData lyricData) {
                    // The loader emits null when parsing gave no lyric data, which hides the
                    // toggle.
                    hasLyric = lyricData != null;
                    if (hasLyric) {
                        if (view != null && view.isLyricShown()) {
                            show();
                            // This path uses isOpenAccompany, while the delayed task in
                            // initLyricView uses isAccompanyMode.
                            setAccompanyMode(session.isOpenAccompany());
                        }
                    } else {
                        hideLyricToggle();
                    }
                }
            }, new SimpleErrorAction<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    super.call(throwable);
                    hideLyricToggle();
                }
            });
        } else {
            hideLyricToggle();
            stopPlayLyric();
        }
    }

    private void updateLyricToggle() {
        // Visibility follows the session's lyric-mode flag. Checked state and label follow the
        // controller's shown flag, so the button always mirrors the controller.
        lyricToggle.setVisibility(recordSession.hasLyricMode() ? View.VISIBLE : View.GONE);
        final boolean showing = view.isLyricShown();
        lyricToggle.setChecked(showing);
        lyricToggle.setText(showing ? "提词板/开" : "提词板/关");
    }

    private void hideLyricToggle() {
        // Posted through the handler so the view change runs on the handler's thread whichever
        // thread calls this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                lyricToggle.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 停止播放歌词
     */
    public void stopPlayLyric() {
        Logger.debug("SvRecordLyricDelegate", "stopPlayLyric");
        handler.removeCallbacks(playLyricTask);
        // hide() also pauses and refreshes the toggle, so this both cancels syncing and closes the
        // panel.
        hide();
    }

    /**
     * 创建歌词加载的 Observable，歌词文件不存在时返回 null
     */
    private rx.Observable<LyricData> createLyricObservable() {
        if (TextUtils.isEmpty(audioHash))
            return null;

        if (lyricManager == null)
            lyricManager = LyricManager.newInstance();

        // The previewing flag selects which lyric file path the session returns.
        final boolean hidden_sing_param = view.isPreviewingSong();
        if (Logger.DEBUG) {
            Logger.debug("SvRecordLyricDelegate", "加载歌词，isPlayingSingHighModePreView: " + hidden_sing_param);
        }
        final String lyricPath = recordSession.getRecordLyricPath(hidden_sing_param);

        if (!FileUtils.exists(lyricPath)) {
            return null;
        }

        LyricData cache;
        synchronized (lyricCache) {
            cache = lyricCache.get(lyricPath);
        }
        // Cached data already has the intro dots added, so returning it directly keeps
        // prependIntro from running twice on the same data.
        if (cache != null) {
            lyricManager.setLyricData(cache);
            return rx.Observable.just(cache);
        }

        // On a cache miss, the file is parsed on the io scheduler, the intro is added, and the
        // result is installed and cached before being delivered on the main thread.
        return rx.Observable.just(lyricPath)
                .map(new rx.functions.Func1<String, LyricData>() {
                    @Override
                    public LyricData call(String lyricPath) {
                        LyricInfo result = lyricManager.loadLyric(lyricPath);
                        if (result != null && result.lyricData != null) {
                            prependIntro(result.lyricData);
                            lyricManager.setLyricData(result.lyricData);
                            synchronized (lyricCache) {
                                lyricCache.put(lyricPath, result.lyricData);
                            }
                            return result.lyricData;
                        }
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());

    }

    /**
     * 在歌词头部添加三个点
     */
    private void prependIntro(LyricData lyricData) {
        final long[] rowBeginTime = lyricData.getRowBeginTime();
        // Only a first row starting after 3000 ms has room for a three-second intro.
        if (rowBeginTime[0] <= 3000L)
            return;

        final int count = 6;

        // 点点点填充进歌词
        String[][] words = lyricData.getWords();
        String[][] newWords = new String[words.length][];
        for (int i = 0; i < words.length; i++) {
            if (i == 0) {
                newWords[i] = new String[words[i].length + count];
                for (int j = 0; j < newWords[i].length; j++) {
                    if (j < count) {
                        // The six new leading slots alternate dot and space: dot, space, dot,
                        // space, dot, space.
                        newWords[i][j] = (j % 2 == 0) ? "•" : " ";
                    } else {
                        newWords[i][j] = words[i][j - count];
                    }
                }
            } else {
                newWords[i] = words[i];
            }
        }
        lyricData.setWords(newWords);

        // 记录开始时间
        long[][] beginTimes = lyricData.getWordBeginTime();
        long[][] newBeginTimes = new long[beginTimes.length][];
        for (int i = 0; i < newBeginTimes.length; i++) {
            if (i == 0) {
                newBeginTimes[i] = new long[beginTimes[i].length + count];
                for (int j = 0; j < newBeginTimes[i].length; j++) {
                    if (j < count) {
                        // Slots 0 to 5 give flag 0, 1, 1, 2, 2, 3, so the begin times are 0, 1000,
                        // 1000, 2000, 2000, 3000. Each dot starts a second after the previous one.
                        int flag = (j + 1) / 2;
                        newBeginTimes[i][j] = flag * 1000;  // 每个点间隔1秒
                    } else {
                        // Original words move 3000 later, which offsets the row start moving 3000
                        // earlier below.
                        newBeginTimes[i][j] = beginTimes[i][j - count] + 3000L;
                    }
                }
            } else {
                newBeginTimes[i] = beginTimes[i];
            }
        }
        lyricData.setWordBeginTime(newBeginTimes);

        // 记录延迟时间
        long[][] delayTimes = lyricData.getWordDelayTime();
        long[][] newDelayTimes = new long[delayTimes.length][];
        for (int i = 0; i < newDelayTimes.length; i++) {
            if (i == 0) {
                newDelayTimes[i] = new long[delayTimes[i].length + count];
                for (int j = 0; j < newDelayTimes[i].length; j++) {
                    if (j < count) {
                        // Each dot lasts 1000 ms and each space 0 ms.
                        newDelayTimes[i][j] = (j % 2 == 0) ? 1000L : 0L;
                    } else {
                        newDelayTimes[i][j] = delayTimes[i][j - count];
                    }
                }
            } else {
                newDelayTimes[i] = delayTimes[i];
            }
        }
        lyricData.setWordDelayTime(newDelayTimes);

        // These arrays are changed in place. For example, a row beginning at 5000 now begins at
        // 2000 and its duration grows by 3000.
        rowBeginTime[0] -= 3000L;
        lyricData.getRowDelayTime()[0] += 3000L;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    private void setAccompanyMode(boolean isAccompanyMode) {
        // true shows the hint and sets the flag; false only hides it.
        if (isAccompanyMode) {
            accompanyMode = true;
            showSwitchToast();
        } else {
            hideSwitchToast();
        }
    }

    private Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            hideSwitchToast();
        }
    };

    private void showSwitchToast() {
        if (switchCount == -1)
            switchCount = (Integer) SharedPreferencesUtil.get(getContext(), "current_sv_switch_accompany_time", 0);

        // The hint is shown at most maxSwitchCount times in total, and the stored value is capped
        // at that maximum.
        if (switchCount < maxSwitchCount) {
            if (singToastView == null) {
                ViewStub inflate = (ViewStub) rootView.findViewById(R.id.sv_record_main_sing_toast_layout_vs);
                if (inflate != null) {
                    singToastView = inflate.inflate();
                } else {
                    singToastView = rootView.findViewById(R.id.sv_record_main_sing_toast_layout);
                }
            }
            if (singToastView == null) {
                return;
            } else if (singToastView.getVisibility() == View.VISIBLE) {
                return;
            }

            singToastView.setVisibility(View.VISIBLE);
            ++switchCount;
            SharedPreferencesUtil.put(getContext(), "current_sv_switch_accompany_time", (switchCount > maxSwitchCount ? maxSwitchCount : switchCount));

            if (handler != null) {
                // Restarts the 2-second auto-hide so that a repeated show does not end early.
                handler.removeCallbacks(hideToastTask);
                handler.postDelayed(hideToastTask, 2000L);
            }
        }
    }

    /**
     * 隐藏
     */
    private void hideSwitchToast() {
        if (singToastView != null)
            singToastView.setVisibility(View.GONE);
    }

    @Override
    public int getId() {
        return 7;
    }
}
