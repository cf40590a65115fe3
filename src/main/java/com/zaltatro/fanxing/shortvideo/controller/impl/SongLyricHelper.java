/*
 * Loads lyric data for the session's audio, shows it in a lyric view inflated on first use, and
 * keeps that view in step with preview and recording time. Showing runs onShow, then reloadLyric,
 * then loadLyricData (file lookup, path-keyed cache and a lead-in added to the first row), then
 * showLyric. Showing inflates the views once, wires one-shot layout listeners and syncs the
 * LyricManager. Afterwards progressRunnable, onPlaybackProgress and owner messages in
 * handleMessage re-sync the manager from the session's start offset plus its adjust value.
 * initViews must run first, because the handler it creates drives the progress loop, the delayed
 * hint and the hint auto-hide.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.LyricDraggableLayout;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.MarqueeTextView;
import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.ShortVideoRecorder;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowLifecycle;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.StarLyricView;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideoapp.R;

public class SongLyricHelper extends BaseController implements MultiShowLifecycle {

    private static final String TAG = "SongLyricHelper";

    /**
     * Its checked state and text always change together with the lyric container's visibility, in
     * showLyricSwitch and resetLyricSwitch.
     */
    private CheckBox lyricSwitch;
    private LyricDraggableLayout lyricDraggableLayout;

    /**
     * Inflated from the stub on the first showLyric call and null until then; the lyric child
     * views below are looked up from it at that time.
     */
    private View lyricView;

    private View lyricContainer;

    /**
     * Replaces the song name while updateStartIndicator shows a state from 1 to 3, with that many
     * points visible.
     */
    private View startIndicatorLayout;
    private View startIndicatorPoint1;
    private View startIndicatorPoint2;
    private View startIndicatorPoint3;

    private StarLyricView starLyricView;
    /**
     * Created lazily by loadLyricData, then released and set to null by stopPlayLyric, so the next
     * load builds a new instance.
     */
    private LyricManager lyricManager;

    private MarqueeTextView songNameView;
    private View songNameLabel;
    private LinearLayout songModeLayout;
    private TextView originModeText;
    private TextView accompanyModeText;

    /**
     * Hash of the audio the current lyric was loaded for; null means no lyric. playFromPosition
     * ignores messages when the session's hash no longer matches it.
     */
    private String audioHash;

    /**
     * Created in initViews on the calling thread's looper; it runs the progress loop, the delayed
     * hint check and the hint auto-hide.
     */
    private Handler handler;
    /**
     * Interval of the progress loop in ms; the lyric view's refresh step uses the same 500.
     */
    private static final int PROGRESS_UPDATE_TIME_DELAY = 500;

    /**
     * Becomes true once the draggable layout has been placed above the speed bar, so that
     * placement happens at most once.
     */
    private boolean layoutAdjusted = false;

    private View speedBgLayout;

    //歌词缓存
    private ArrayMap<String, LyricData> lyricCache = new ArrayMap<>(2);

    /**
     * Inflated by the first showSingToast call that gets past the shown-count cap; later calls
     * reuse the inflated view.
     */
    private ViewStub singToastStub;
    private View singToastView;


    /**
     * One-shot guard for the first layout pass of the lyric view, which applies the full resume
     * offset.
     */
    private boolean lyricSynced = false;

    /**
     * Set in loadLyricData once loadLyric returns without throwing; nothing in this class sets it
     * back to false, and the progress paths check it before syncing.
     */
    private boolean lyricLoaded;
    /**
     * Guards the one-time inflation in showLyric; onReset and updateLayoutForPanel do nothing
     * until it is true.
     */
    private boolean lyricInflated;

    /**
     * Makes the 3300 ms hint check in showLyric run at most once, and skips it entirely if
     * updateAccompanyHint(true) already ran.
     */
    private boolean delayedStartDone = false;

    // 循环进度条的任务
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every 500 ms only while isRecordingInProgress() is true. Once that is
            // false, the loop simply stops.
            if (getOwner().isRecordingInProgress()) {
                // Passes the raw elapsed recording time; syncLyricWithOffset adds the session's
                // adjust value before syncing.
                syncLyricAt(getOwner().getElapsedTime());
                scheduleProgress(PROGRESS_UPDATE_TIME_DELAY);
            }
        }
    };
    /**
     * -1 means no state has been applied yet. updateLayoutForPanel resets it so the next indicator
     * message is always applied.
     */
    private int indicatorState = -1;
    /**
     * Set by updateModeVisibility; while false, setSongModeVisible ignores every request.
     */
    boolean hasAccompany = false;
    /**
     * Delay in ms before showLyric checks whether to show the accompaniment hint.
     */
    private static final int ACCOMPANY_GUIDE_DELAY = 3300;
    /**
     * Limit on how often the hint is ever shown; the count is kept in shared preferences across
     * sessions.
     */
    private final int maxToastCount = 5;
    /**
     * -1 means the stored count has not been read yet; showSingToast reads it on first use.
     */
    private int toastShownCount;


    /**
     * Posted 2000 ms after the hint appears; it hides the hint again.
     */
    private Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            hideSingToast();
        }
    };

    public SongLyricHelper(ShortVideoRecorder owner) {
        super(owner);
        // Starting at -1 makes the first showSingToast load the persisted count instead of
        // starting from zero.
        this.toastShownCount = -1;
    }

    @Override
    public void initViews(View layout) {
        // Every later use of handler depends on this line, including the unchecked removeCallbacks
        // in stopPlayLyric and pausePlayer.
        handler = new Handler();
        lyricSwitch = (CheckBox) layout.findViewById(R.id.sv_menu_lyric_switch);

        lyricDraggableLayout = (LyricDraggableLayout) layout.findViewById(R.id.dk_lyric_layout);
        speedBgLayout = layout.findViewById(R.id.fx_sv_speed_bg_layout);

        // Only located here; inflation waits until a hint is actually shown.
        singToastStub = (ViewStub) layout.findViewById(R.id.dk_sing_hing_toast_layout);
    }

    /**
     * 将歌词控件显示到页面上
     *
     * @param lyricData
     */
    private void showLyric(LyricData lyricData) {
        // The lyric container is shown only while previewing; otherwise it is hidden, and the
        // switch shows the off state.
        if (getOwner().isPreviewing()) {
            showLyricSwitch();
        } else {
            resetLyricSwitch();
        }

        // Everything in this block runs once. Later calls reuse the views and only update the song
        // name, the manager binding, the sync and the mode buttons. New data for the view after
        // that comes through refreshLyric.
        if (!lyricInflated) {
            lyricView = ((ViewStub) lyricDraggableLayout.findViewById(R.id.lyric_viewstub)).inflate();
            // Called by hand because the draggable layout finished its own inflation before these
            // lyric children existed.
            lyricDraggableLayout.onFinishInflate();
            lyricContainer = lyricView.findViewById(R.id.lyric_layout);
            startIndicatorLayout = lyricView.findViewById(R.id.dk_song_start_indicator_layout);
            startIndicatorPoint1 = lyricView.findViewById(R.id.dk_song_start_indicator_point_1);
            startIndicatorPoint2 = lyricView.findViewById(R.id.dk_song_start_indicator_point_2);
            startIndicatorPoint3 = lyricView.findViewById(R.id.dk_song_start_indicator_point_3);
            starLyricView = (StarLyricView) lyricView.findViewById(R.id.fx_song_lyric);
            // One-shot listener that places the lyric block above the speed bar once the bar has a
            // real Y position. It removes itself after the first call, even when sub-function type
            // 8 skips the placement.
            speedBgLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (!layoutAdjusted) {
                        if (getOwner().getSubFuncType() != 8) {
                            // Bottom edge is 98 dp plus 20 dp above the speed bar. For example,
                            // with 3 px per dp and the bar at y=1600, 1600-294-60 gives 1246, and
                            // the left edge is 20 dp, which is 60 px.
                            int relativeBottom3 = (int) speedBgLayout.getY() - DisplayUtils.dip2px(getOwner().getContext(), 98) - DisplayUtils.dip2px(getOwner().getContext(), 20);
                            lyricDraggableLayout.setInitialPosition(DisplayUtils.dip2px(getOwner().getContext(), 20), relativeBottom3);
                            lyricDraggableLayout.requestLayout();
                            layoutAdjusted = true;
                        }
                    }
                    speedBgLayout.removeOnLayoutChangeListener(this);
                }
            });
            songNameLabel = lyricView.findViewById(R.id.fx_song_name_label);
            songNameView = (MarqueeTextView) lyricView.findViewById(R.id.fx_song_name);
            songModeLayout = (LinearLayout) lyricView.findViewById(R.id.fx_song_mode);
            originModeText = (TextView) lyricView.findViewById(R.id.dk_song_mode_origin);
            accompanyModeText = (TextView) lyricView.findViewById(R.id.dk_song_mode_accompany);

            songModeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleAccompanyMode();
                    //原唱/伴奏的点击事件
                    StatisticsReporter.onEvent("dk_record_krc_switch_click");
                }
            });

            // On its first layout the lyric view jumps to adjust + recorded duration + start
            // offset, so recording resumes where earlier segments ended. For example, 200 + 5000 +
            // 30000 gives 35200 ms.
            starLyricView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (!lyricSynced) {
                        //同步歌词位置
                        if (lyricLoaded) {
                            if (lyricManager != null) {
                                lyricManager.syncLyric(getAdjustMs() + getOwner().getSession().getRecordedDuration() + getOwner().getSession().getStartMls());
                                lyricManager.refreshAll();
                            }
                        }
                        lyricSynced = true;
                    }
                    starLyricView.removeOnLayoutChangeListener(this);
                }
            });

            // Both text sizes are converted from 20 dp to pixels before being passed in.
            starLyricView.setTextSize(DisplayUtils.dip2px(getOwner().getContext(), 20));
            starLyricView.setSecondaryTextSize(DisplayUtils.dip2px(getOwner().getContext(), 20));
            starLyricView.setFrontColor(getOwner().getContext().getResources().getColor(R.color.dk_c_ffdd22));
            starLyricView.setBackgroundColor(Color.WHITE);
            starLyricView.setShadowLayer(true);
            starLyricView.setRefreshStep(500);
            starLyricView.setLyricData(lyricData);
            lyricInflated = true;
        }
        // An empty audio name leaves any earlier text in place.
        String audioName = getOwner().getSession().getAudioName();
        if (!TextUtils.isEmpty(audioName)) {
            songNameView.setText(audioName);
            songNameView.setEnableMarquee(true);
        }

        //加载歌词
        lyricManager.addLyricView(starLyricView);
        // This first sync uses only the start offset; the layout listener above adds the adjust
        // value and recorded duration once the view has been laid out.
        lyricManager.syncLyric(getOwner().getSession().getStartMls());
        lyricManager.refreshAll();
        updateModeVisibility();

        // After 3300 ms the hint follows the session's accompany mode, unless a mode change has
        // already handled it through delayedStartDone.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!delayedStartDone) {
                        delayedStartDone = true;
                        updateAccompanyHint(getOwner().getSession().isAccompanyMode());
                    }
                }
            }, ACCOMPANY_GUIDE_DELAY);
        }
    }

    /**
     * Does nothing unless the session has music with an accompaniment track; the same condition
     * makes the mode buttons visible in updateModeVisibility.
     */
    private void toggleAccompanyMode() {
        RecordSession session = getOwner().getSession();
        if (session != null && session.hasMusic() && session.hasAccompany()) {
            // Switching is refused while isRecordingInProgress() is true, and also once any file segment
            // exists.
            if (getOwner().isRecordingInProgress()) {
                ToastUtils.showToast(getOwner().getContext(), "拍摄过程中无法切换");
                return;
            }

            // Any recorded file segment locks the mode, even when not recording at that moment.
            if (session.getFileSegments() != null && !session.getFileSegments().isEmpty()) {
                ToastUtils.showToast(getOwner().getContext(), "开始拍摄暂不支持切换原唱/伴奏");
            } else {
                // The current value decides the direction. Each branch flips it with
                // setAccompanyMode and then reads the new value back for the buttons and the hint.
                if (session.isOpenAccompany()) {
                    getOwner().setAccompanyMode(!getOwner().getSession().isOpenAccompany());
                    updateModeButtons(getOwner().getSession().isOpenAccompany());
                    ToastUtils.showToast(getOwner().getContext(), "已经切为原唱模式");
                    updateAccompanyHint(getOwner().getSession().isOpenAccompany());
                    // The lyric path depends on the mode, so the lyric is reloaded and re-synced
                    // for the new mode.
                    refreshLyric();
                } else {
                    // Switching to accompaniment with a DJ source and DJ audio on asks for confirmation
                    // first. The confirm path updates only the mode flag, the buttons and the
                    // hint.
                    if (getOwner().hasDJSource() && session.isAddDJAudio()) {
                        DialogUtils.showConfirmDialog(getOwner().getContext(), null, "是否切换为伴奏,切换后将不能使用DJ音效",
                                "确认", "取消",
                                new DialogUtils.ButtonListener() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        getOwner().setAccompanyMode(!getOwner().getSession().isOpenAccompany());
                                        updateModeButtons(getOwner().getSession().isOpenAccompany());
                                        updateAccompanyHint(getOwner().getSession().isOpenAccompany());
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        // Direct switch to accompaniment, with the same steps as the switch to the
                        // original track.
                        getOwner().setAccompanyMode(!getOwner().getSession().isOpenAccompany());
                        updateModeButtons(getOwner().getSession().isOpenAccompany());
                        ToastUtils.showToast(getOwner().getContext(), "已经切为伴奏模式");
                        updateAccompanyHint(getOwner().getSession().isOpenAccompany());
                        refreshLyric();
                    }
                }
            }
        }

    }

    /**
     * 根据当前模式，更新按钮状态
     *
     * @param isAccompany
     */
    private void updateModeButtons(boolean isAccompany) {
        // The active mode's label gets dark text on the highlight drawable; the other label's
        // background is cleared with resource 0 and its text set to white.
        if (isAccompany) {
            accompanyModeText.setTextColor(getOwner().getContext().getResources().getColor(R.color.dk_c_220000));
            accompanyModeText.setBackgroundResource(R.drawable.dk_shape_c_ffcc00_corners_50radius);
            originModeText.setBackgroundResource(0);
            originModeText.setTextColor(getOwner().getContext().getResources().getColor(R.color.dk_white));

        } else {
            originModeText.setTextColor(getOwner().getContext().getResources().getColor(R.color.dk_c_220000));
            originModeText.setBackgroundResource(R.drawable.dk_shape_c_ffcc00_corners_50radius);
            accompanyModeText.setBackgroundResource(0);
            accompanyModeText.setTextColor(getOwner().getContext().getResources().getColor(R.color.dk_white));
        }
    }

    /**
     * 切换伴奏模式后，检查是否需要显示动效
     *
     * @param isAccompany 当前伴奏模式
     */
    private void updateAccompanyHint(boolean isAccompany) {
        // Setting delayedStartDone here stops the 3300 ms check in showLyric from showing the hint
        // a second time.
        if (isAccompany) {
            delayedStartDone = true;
            showSingToast();
        } else {
            hideSingToast();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback, including the progress loop, the delayed hint check and
        // the hint auto-hide, before the lyric is released.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        stopPlayLyric();
    }

    @Override
    public void onShow() {
        reloadLyric();
    }

    private void reloadLyric() {
        RecordSession session = getOwner().getSession();
        // A missing session or an empty audio hash clears the lyric state completely.
        if (session == null || TextUtils.isEmpty(session.getAudioHash())) {
            audioHash = null;
            stopPlayLyric();
        } else {
            audioHash = session.getAudioHash();
            LyricData lyricData = loadLyricData();
            if (lyricData != null) {
                // The lyric is shown before preview starts; when the lyric file is missing,
                // preview is not started from here.
                showLyric(lyricData);
                getOwner().startPreview();
            } else {
                stopPlayLyric();
            }
        }
    }

    /**
     * 重新载入歌词控件并刷新进度
     */
    public void refreshLyric() {
        // Reloads for the current mode's path; a cache hit returns the data object stored earlier.
        LyricData lyricData = loadLyricData();
        if (starLyricView != null) {
            starLyricView.setLyricData(lyricData);
        }
        RecordSession session = getOwner().getSession();
        // Re-syncs to the start offset plus adjust, without the recorded duration that the
        // first-layout sync adds.
        lyricManager.syncLyric(session.getStartMls() + getAdjustMs());
        lyricManager.refreshAll();
    }


    public void handleMessage(Message msg) {
        // Dispatches owner messages by their what code; codes not listed here are ignored.
        if (msg.what == 17) {
            updateModeButtons(getOwner().getSession().isOpenAccompany());
            updateAccompanyHint(getOwner().getSession().isOpenAccompany());
        } else if (msg.what == 19) {
            lyricManager.refreshAll();
            showLyricSwitch();
        } else if (msg.what == 20) {
            resetLyricSwitch();
        } else if (msg.what == 25) {
            playFromPosition();
        } else if (msg.what == 26) {
            hideControls();
        } else if (msg.what == 27) {
            // Only arg2 values 1 and 3 update the indicator, using arg1 as the state.
            if (msg.arg2 == 1 || msg.arg2 == 3) {
                updateStartIndicator(msg.arg1);
            }
        } else if (msg.what == 28) {
            // Re-sync happens only while previewing with a loaded lyric, at the start offset plus
            // adjust.
            boolean refresh = getOwner().isPreviewing() && lyricLoaded;
            if (refresh && lyricManager != null) {
                lyricManager.syncLyric(getOwner().getSession().getStartMls() + getAdjustMs());
                lyricManager.refreshAll();
            }
        }
    }

    /**
     * 更新开拍暂停指示器的显示状态
     *
     * @param state 指示器显示状态
     */
    private void updateStartIndicator(int state) {
        // An unchanged state is skipped, except while previewing, where it is applied again.
        if (indicatorState == state && !getOwner().isPreviewing()) {//未变更开拍状态
            return;
        }
        indicatorState = state;
        // Before inflation the state is still recorded, so a repeat of it is skipped later when
        // not previewing.
        if (startIndicatorLayout == null) {
            return;
        }

        // States 1 to 3 show that many points; for example, 2 shows points 1 and 2 and removes
        // point 3. Any other value brings back the song name and label.
        if (state > 0 && state < 4) {//是否显示开拍暂停状态
            songNameView.setVisibility(View.INVISIBLE);
            songNameLabel.setVisibility(View.INVISIBLE);
            startIndicatorLayout.setVisibility(View.VISIBLE);

            if (state == 3) {
                startIndicatorPoint1.setVisibility(View.VISIBLE);
                startIndicatorPoint2.setVisibility(View.VISIBLE);
                startIndicatorPoint3.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                startIndicatorPoint1.setVisibility(View.VISIBLE);
                startIndicatorPoint2.setVisibility(View.VISIBLE);
                startIndicatorPoint3.setVisibility(View.GONE);
            } else {
                startIndicatorPoint1.setVisibility(View.VISIBLE);
                startIndicatorPoint2.setVisibility(View.GONE);
                startIndicatorPoint3.setVisibility(View.GONE);
            }
        } else {
            startIndicatorLayout.setVisibility(View.GONE);
            songNameLabel.setVisibility(View.VISIBLE);
            songNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 启动一个定时任务更新ui
     */
    private void scheduleProgress(long delay) {
        // Removing first keeps at most one progressRunnable pending, however often this is called.
        handler.removeCallbacks(progressRunnable);
        // A delay of 0 posts the runnable without waiting.
        if (delay != 0) {
            handler.postDelayed(progressRunnable, delay);
        } else {
            handler.post(progressRunnable);
        }
    }

    private void syncLyricAt(long position) {
        syncLyricWithOffset(false, position);
    }

    private void syncLyricWithOffset(boolean smooth, long position) {
        // Positions are dropped unless recording is in progress.
        if (getOwner().isRecordingInProgress()) {
            realUpdateLyricProgress(smooth, position + getAdjustMs());
        }
    }

    /**
     * smooth=true resets the row index before syncing, so the lyric moves straight to the row for
     * the new position.
     */
    public void realUpdateLyricProgress(boolean smooth, long startMls) {
        Log.d(TAG, "realUpdateLyricProgress() called with: resetRow = [" + smooth + "], position = [" + startMls + "]");
        // Does nothing until a lyric has been parsed and while no manager exists.
        if (lyricLoaded && lyricManager != null) {
            if (smooth) {
                lyricManager.resetRowIndex();
            }
            lyricManager.syncLyric(startMls);
            lyricManager.refreshAll();
        }
    }

    private void updateModeVisibility() {
        RecordSession session = getOwner().getSession();
        // Same test as toggleAccompanyMode, so the buttons are visible exactly when toggling can
        // do something.
        if (session != null && session.hasMusic() && session.hasAccompany()) {
            songModeLayout.setVisibility(View.VISIBLE);
            hasAccompany = true;
            updateModeButtons(session.isOpenAccompany());
        } else {
            hasAccompany = false;
            songModeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 停止播放歌词，并释放资源
     */
    public void stopPlayLyric() {
        Logger.debug(TAG, "stopPlayLyric");
        // Releasing the manager, stopping the loop and hiding the container happen together, so
        // the view keeps no stale lyric.
        if (lyricManager != null) {
            lyricManager.release();
        }
        // Uses handler without a null check, so initViews must have run first.
        handler.removeCallbacks(progressRunnable);
        resetLyricSwitch();
        // Cleared so the next loadLyricData creates a fresh manager.
        lyricManager = null;
    }

    /**
     * Hides only the lyric container; the draggable layout itself stays visible.
     */
    private void resetLyricSwitch() {
        if (lyricSwitch != null) {
            lyricSwitch.setChecked(false);
            lyricSwitch.setText(R.string.sv_publish_lyric_off);
        }
        if (lyricContainer != null) {
            lyricContainer.setVisibility(View.GONE);
        }
        if (lyricDraggableLayout != null) {
            lyricDraggableLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors resetLyricSwitch with the on state and a visible container.
     */
    private void showLyricSwitch() {
        if (lyricSwitch != null) {
            lyricSwitch.setChecked(true);
            lyricSwitch.setText(R.string.sv_publish_lyric_on);
        }
        if (lyricContainer != null) {
            lyricContainer.setVisibility(View.VISIBLE);
        }
        if (lyricDraggableLayout != null) {
            lyricDraggableLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored when the session has no accompaniment, so callers cannot show buttons that
     * toggleAccompanyMode would not honor.
     */
    public void setSongModeVisible(boolean visible) {
        if (!hasAccompany) {
            return;
        }
        if (songModeLayout != null) {
            songModeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stops only the progress loop; the manager and view keep their current position.
     */
    public void pausePlayer() {
        Logger.debug(TAG, "pausePlayer");
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * 加载当前录制的歌词文件，已加载过的路径直接取缓存
     *
     * @return 歌词文件
     */
    private LyricData loadLyricData() {
        // Returns null without creating a manager when no audio hash is set.
        if (TextUtils.isEmpty(audioHash)) {
            return null;
        }
        if (lyricManager == null) {
            lyricManager = LyricManager.newInstance();
        }
        // The cache key is this path, which depends on accompany mode, so each mode is parsed
        // and cached separately.
        String krcPath = getOwner().getSession().getRecordLyricPath(getOwner().isAccompanyMode());
        // A missing file returns null and leaves the cache unchanged.
        if (FileUtils.exists(krcPath)) {
            LyricInfo lyric = null;
            try {
                // A cache hit rebinds the cached data to the manager without parsing again and
                // without touching lyricLoaded.
                LyricData lyricData = lyricCache.get(krcPath);
                if (lyricData != null) {
                    lyricManager.setLyricData(lyricData);
                    return lyricData;
                }
                lyric = lyricManager.loadLyric(krcPath);
                lyricLoaded = true;
            } catch (Exception e) {
                // A parse failure is logged; lyric stays null, so the method returns null.
                Logger.debug(TAG, Log.getStackTraceString(e));
            }
            if (lyric != null && lyric.lyricData != null) {
                //为首行歌词开始前添加提示点
                prependLeadIn(lyric.lyricData);
                // The lead-in is added before caching, so cached data already has it and a cache
                // hit never adds it twice.
                lyricManager.setLyricData(lyric.lyricData);
                lyricCache.put(krcPath, lyric.lyricData);
                return lyric.lyricData;
            }
        }
        return null;
    }

    private int getAdjustMs() {
        // The session value is narrowed to int before it is added to positions.
        return (int) getOwner().getSession().getAdjustMs();
    }

    /**
     * 为首次歌词开始前添加提示点
     *
     * @param lyricData 歌词数据
     */
    private void prependLeadIn(LyricData lyricData) {
        long[] rowBeginTime = lyricData.getRowBeginTime();
        // Reads row 0 without a length check, so lyricData needs at least one row.
        long firstRowBegin = rowBeginTime[0];
        //单位ms
        if (firstRowBegin <= 3000) {
            return;
        }
        // Six tokens go before the first row: bullets at even indexes and blanks at odd ones. That
        // gives three bullets, one per second of the lead-in.
        int count = 6;
        int duration = 3000;
        //添加歌词
        String[][] words = lyricData.getWords();
        // Only row 0 gets a new array; every other row keeps its original array.
        String[][] newWords = new String[words.length][];
        for (int row = 0; row < words.length; row++) {
            if (row == 0) {
                newWords[row] = new String[words[row].length + count];
                for (int i = 0; i < newWords[row].length; i++) {
                    if (i < count) {
                        String s = i % 2 == 0 ? "•" : " ";
                        newWords[row][i] = s;
                    } else {
                        newWords[row][i] = words[row][i - count];
                    }
                }
            } else {
                newWords[row] = words[row];
            }
        }
        lyricData.setWords(newWords);

        //设置歌词开始时间
        long[][] wordBeginTime = lyricData.getWordBeginTime();
        long[][] newWordsBegin = new long[wordBeginTime.length][];

        for (int row = 0; row < newWordsBegin.length; row++) {
            if (row == 0) {
                newWordsBegin[row] = new long[wordBeginTime[row].length + count];
                for (int i = 0; i < newWordsBegin[row].length; i++) {
                    if (i < count) {
                        // (i+1)/2 in integer math gives offsets 0, 1, 1, 2, 2, 3 for i from 0 to
                        // 5. Bullets therefore start at 0, 1000 and 2000 ms, and each blank starts
                        // where the bullet before it ends.
                        int offset = (i + 2 - 1) / 2;
                        newWordsBegin[row][i] = offset * 1000;
                    } else {
                        // Original first-row words move 3000 ms later while the row start moves
                        // 3000 ms earlier. For example, a row at 5000 now starts at 2000 and its
                        // first word keeps its old timing.
                        newWordsBegin[row][i] = wordBeginTime[row][i - count] + duration;
                    }
                }
            } else {
                newWordsBegin[row] = wordBeginTime[row];
            }
        }
        lyricData.setWordBeginTime(newWordsBegin);

        //设置歌词时长
        long[][] wordDelayTime = lyricData.getWordDelayTime();
        long[][] newWordsTime = new long[wordDelayTime.length][];

        for (int row = 0; row < newWordsTime.length; row++) {
            if (row == 0) {
                newWordsTime[row] = new long[wordDelayTime[row].length + count];
                for (int i = 0; i < newWordsTime[row].length; i++) {
                    if (i < count) {
                        // Each bullet lasts 1000 ms and each blank lasts 0 ms, so the three
                        // bullets fill the three seconds back to back.
                        newWordsTime[row][i] = i % 2 == 0 ? 1000 : 0;
                    } else {
                        newWordsTime[row][i] = wordDelayTime[row][i - count];
                    }
                }
            } else {
                newWordsTime[row] = wordDelayTime[row];
            }
        }
        lyricData.setWordDelayTime(newWordsTime);

        //更新第一行时间
        rowBeginTime[0] -= duration;
        // Row start and row duration are changed through the arrays returned by the getters; no
        // setter is called for them.
        long[] rowDelayTime = lyricData.getRowDelayTime();
        rowDelayTime[0] += duration;
    }


    @Override
    public void onReset() {
        // Nothing to reset before the lyric views exist.
        if (!lyricInflated) {
            return;
        }
        updateModeVisibility();
    }

    @Override
    public void updateLayoutForPanel() {
        if (!lyricInflated) {
            return;
        }
        // Sub-function type decides the visibility of the mode buttons, the draggable layout and
        // the lyric container.
        int subType = getOwner().getSubFunc().getFuncType();
        // Mode buttons are touched only while the lyric container is hidden, and shown only for
        // type 0.
        if (!lyricContainer.isShown()) {
            if (subType == 0) {
                setSongModeVisible(true);
            } else {
                setSongModeVisible(false);
            }
        }
        if (subType == 3) {
            if (lyricDraggableLayout != null) {
                lyricDraggableLayout.setVisibility(View.GONE);
            }
        }
        // Type 8 hides the lyric and the hint and clears every pending handler callback, which
        // also ends the progress loop and the delayed hint check.
        if (subType == 8) {
            if (lyricContainer != null) {
                lyricContainer.setVisibility(View.GONE);
            }
            hideSingToast();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } else {
            // Other types show the lyric only while previewing with a loaded lyric.
            boolean refresh = getOwner().isPreviewing() && lyricLoaded;
            //是否显示歌词
            if (refresh) {
                showLyricSwitch();
            } else {
                resetLyricSwitch();
            }
        }
        //重置显示指示
        indicatorState = -1;
        // Together with the reset to -1, the indicator starts hidden and the next state message is
        // always applied.
        if (startIndicatorLayout != null) {
            startIndicatorLayout.setVisibility(View.GONE);
        }
    }

    private void playFromPosition() {
        RecordSession session = getOwner().getSession();
        // Skips positions meant for a different audio than the one whose lyric is loaded.
        if (session.getAudioHash() != null && session.getAudioHash().equals(audioHash)) {
            if (getOwner().isRecordingInProgress()) {
                long position = getOwner().getElapsedTime();
                // An elapsed time of 0 does not move the lyric.
                if (position == 0)
                    return;
                getOwner().getPlayDurationMs();
                Logger.debug(TAG, "playPosition " + position);
                boolean smooth = false;
                // Goes through syncLyricWithOffset, which adds the adjust value and checks the
                // recording state again.
                syncLyricWithOffset(smooth, position);
            } else {
                pausePlayer();
            }
        }
    }

    @Override
    public void hideControls() {
        // Alpha drops to 0.5 once any duration is recorded, matching the lock in
        // toggleAccompanyMode.
        if (songModeLayout != null) {
            songModeLayout.setVisibility(View.GONE);
            if (getOwner().getSession().getRecordedDuration() > 0) {
                songModeLayout.setAlpha(0.5f);
            } else {
                songModeLayout.setAlpha(1.0f);
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void showControls() {
        if (songModeLayout != null) {
            // Sets the same alpha rule as hideControls; updateModeVisibility then decides whether
            // the buttons appear at all.
            if (getOwner().getSession().getRecordedDuration() > 0) {
                songModeLayout.setAlpha(0.5f);
            } else {
                songModeLayout.setAlpha(1.0f);
            }
            updateModeVisibility();
        }
    }

    @Override
    public void setCurrentPage(int page) {

    }

    @Override
    public int getFuncType() {
        return 7;
    }

    @Override
    public void onPlaybackProgress(long value) {
        // Re-applies the dimmed alpha on every progress update, so it follows the recorded
        // duration.
        if (songModeLayout != null) {
            if (getOwner().getSession().getRecordedDuration() > 0) {
                songModeLayout.setAlpha(0.5f);
            } else {
                songModeLayout.setAlpha(1.0f);
            }
        }
        // value is measured from the start offset; for example, start 30000, value 1200 and adjust
        // 200 sync to 31400 ms.
        if (lyricManager != null && starLyricView != null) {
            lyricManager.syncLyric(getOwner().getSession().getStartMls() + value + getAdjustMs());
            lyricManager.refreshAll();
        }
    }

    private void showSingToast() {
        // Shared preferences are read only on first use; after that the count in memory is used.
        if (toastShownCount == -1) {
            toastShownCount = (Integer) SharedPreferencesUtil.get(getOwner().getContext(),
                    "current_sv_switch_accompany_time", 0);
        }
        // After five shows in total, the hint never appears again.
        if (toastShownCount >= maxToastCount) {
            return;
        }
        // Relies on the stub found in initViews. After the first inflate, the same view is reused.
        if (singToastStub != null && singToastView == null) {
            singToastView = singToastStub.inflate();
        }
        // A hint that is already visible is not counted a second time.
        if (singToastView.getVisibility() == View.VISIBLE) {
            return;
        }
        singToastView.setVisibility(View.VISIBLE);
        toastShownCount++;
        // The stored count is capped at maxToastCount.
        SharedPreferencesUtil.put(getOwner().getContext(),
                "current_sv_switch_accompany_time",
                toastShownCount > maxToastCount ? maxToastCount : toastShownCount);
        if (handler != null) {
            // Removing first restarts the 2000 ms hide timer when the hint is shown again.
            handler.removeCallbacks(hideToastRunnable);
            handler.postDelayed(hideToastRunnable, 2000);
        }
    }

    private void hideSingToast() {
        // Does nothing before the hint has been inflated.
        if (singToastView != null) {
            singToastView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }


    @Override
    public void onHide() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onViewDestroyed() {

    }
}
