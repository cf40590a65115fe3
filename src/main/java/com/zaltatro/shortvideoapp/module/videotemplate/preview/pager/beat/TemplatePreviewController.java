package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.beat;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.VideoMaterialUtil;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideoapp.common.WeakScreenLockStateListener;
import com.zaltatro.shortvideoapp.module.player.protocol.ViewReportProtocol;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatTimings;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.contract.PreviewContract;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player.BasePlayer;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player.BeatDemoPlayer;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player.VideoPlayer;
import com.zaltatro.shortvideoapp.module.videotemplate.select.launcher.SelectionLauncher;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallbackAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.video.route.module.shortvideo.IClippingVideoUtil;

import java.util.List;

public class TemplatePreviewController implements WeakScreenLockStateListener.ScreenLockCallback, PreviewContract.Presenter, BasePlayer.PlayerListener {
    private BeatEntity beat;
    /**
     * Passed to VideoMaterialUtil.loadTemplate; it is read when the merge succeeds, so a later
     * setRecordType still takes effect.
     */
    private int recordType = 1;
    /**
     * Loop counter for reporting: -1 until a player sends state 0, set to 1 there, raised by one
     * on each state 7 loop, and reset to 1 after every report; -1 blocks reportPlayback.
     */
    int playState = -1;

    private PreviewView previewView;

    private VideoPlayer videoPlayer;
    private BeatDemoPlayer beatDemoPlayer;

    private final Context context;

    /**
     * Mirrors the host lifecycle and is pushed to both players as their foreground flag.
     */
    private boolean paused = false;
    private WeakScreenLockStateListener screenLockListener;
    private int position;

    private boolean isBeatsNull() {
        return beat == null;
    }

    /**
     * No-op before bindBeat; stops both players (showing the first-frame cover) and replays only
     * the one matching the demo flag.
     */
    public void restartPlayback() {
        if (isBeatsNull()) {
            return;
        }
        stopPlayback();
        if (beat.conf.isPlayDemo()) {
            beatDemoPlayer.replay();
        } else {
            videoPlayer.replay();
        }
    }


    public void release() {
        // replayDemo releases both players, so they need bindBeat again before they can play.
        replayDemo();
        if (previewView != null) {
            previewView.onDestroy();
        }
        if (screenLockListener != null) {
            screenLockListener.unregister(context);
            screenLockListener = null;
        }
        // With beat cleared, restartPlayback, chooseMaterials and reportPlayback all return early.
        beat = null;
    }

    @Override
    public void onResume() {
        Logger.debug("VideoTemplatePagerController", "onResume: ");
        paused = false;
        // The foreground flag must be restored before resumeDemo, because BeatDemoPlayer.play does
        // nothing while not in the foreground.
        applyPauseState();
        if (previewView != null) {
            previewView.onResume();
            // Playback resumes only if the user did not pause it by hand.
            if (!previewView.isPausedByUser()) {
                resumeDemo();
            }
        }
    }


    public TemplatePreviewController(Context context, int position) {
        this.context = context;
        this.position = position;
        // A registration failure is only printed, and the controller then works without
        // screen-lock events.
        try {
            screenLockListener = new WeakScreenLockStateListener(context, this);
            screenLockListener.register(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Clearing the foreground flag first stops the demo player's audio-prepared callback from
        // starting playback while paused.
        paused = true;
        applyPauseState();
        pauseDemo();
        reportPlayback();
        if (previewView != null) {
            previewView.onPause();
        }
    }

    /**
     * Both players exist only after attachView, so calling this earlier throws a
     * NullPointerException.
     */
    private void applyPauseState() {
        videoPlayer.setForeground(!paused);
        beatDemoPlayer.setForeground(!paused);
    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {
        // When the screen goes off during a user pause, the cover frame is shown in place of the
        // frozen video.
        if  (previewView != null && previewView.isPausedByUser()) {
            previewView.setFirstFrameVisible(true);

        }
    }

    @Override
    public void onUserPresent() {

    }

    //音频和视频互相联动播放
    @Override
    public void resumeDemo() {
        // Both players are called; BeatDemoPlayer starts only when its audio and video are
        // prepared and it is in the foreground.
        videoPlayer.play();
        beatDemoPlayer.play();
    }

    @Override
    public void pauseDemo() {
        videoPlayer.pause();
        beatDemoPlayer.pause();
    }

    @Override
    public void replayDemo() {
        // Releases rather than replays; BeatDemoPlayer.release also clears its data and disables
        // it.
        videoPlayer.release();
        beatDemoPlayer.release();
    }

    @Override
    public void stopPlayback() {
        if (previewView != null) {
            previewView.setFirstFrameVisible(true);
        }
        videoPlayer.stop();
        beatDemoPlayer.stop();
    }

    @Override
    public void attachView(PreviewView previewView) {
        this.previewView = previewView;
        // Each call builds fresh players, and both report state codes back to onStateChange
        // through this controller.
        videoPlayer = new VideoPlayer(previewView.getPlayerView());
        beatDemoPlayer = new BeatDemoPlayer(previewView.getSurfaceView());
        videoPlayer.setPlayerListener(this);
        beatDemoPlayer.setPlayerListener(this);
    }

    /**
     * Value 1 is sent as "1" in the selection event, and every other value as "2".
     */
    private int sourceType;

    @Override
    public void chooseMaterials() {
        if (beat == null) {
            return;
        }
        // Songs flagged partial or replaced are refused with a toast before any login check.
        if (beat.audio != null && (beat.audio.is_part || beat.audio.is_replace)) {
            ToastUtils.showToast(AppContext.getContext(), "版权所限，暂不能使用此歌曲制作卡点");
            return;
        }
        //检查登录态
        if (!LoginChecker.checkLogin()) {
            return;
        }

        if (!UserInfoManager.isMobileBound()) {
            // Without a bound phone the user is sent to the binding screen and selection is not
            // opened.
            ActivityHelper.openBindPhone(context, "绑定手机号", 1, "");
            return;
        }

        // Held as a final local so the callbacks below keep this entity even if beat is later
        // rebound or cleared.
        final BeatEntity selected = getBeat();
        if (selected == null || selected.audio == null) {
            ToastUtils.showToast(AppContext.getContext(), "歌曲错误");
            return;
        }
        StatisticsReporter.onEvent("dk_shoot_beatpoint_select", "1", sourceType == 1 ? "1" : "2"
                , StatisticsParams.create().put("hash", selected.audio.hash).put("type", selected.isTemplateType() ? "2" : "1").build());
        // Media count limits (max, min, best) come from the template config.
        SelectionLauncher.startBeatSelection(
                context,
                selected.conf.max_media,
                selected.conf.min_media,
                selected.conf.best_media,
                selected,
                0, false,
                new MaterialCallbackAdapter() {
                    @Override
                    public void onMaterialsChosen(final List<MaterialItem> items, final Context context) {
                        // Aligns the chosen items to the song's beats, starting at its beat start
                        // offset.
                        final List beats = BeatTimings.buildMaterials(items, selected.audio, selected.audio.getBeatStartOffset());
                        final RecordSession session = SessionManager.getInstance().obtainSession(10);
                        // Clips are merged into the session's root folder; on success the template
                        // is loaded with the same session, entity and beat list.
                        VideoMaterialUtil.mergeMaterialsDefault(context, session.getRootFolder(), beats, 1, "加载素材"
                                , new IClippingVideoUtil.ClippingListener() {
                                    @Override
                                    public void onSuccess(DownloadProgressDialog downloadDialog) {
                                        VideoMaterialUtil.loadTemplate(context, session, downloadDialog, selected, beats, recordType);
                                    }

                                    @Override
                                    public void onFailed() {
                                        ToastUtils.showToastWithDuration(context, "合成失败", 0);
                                    }
                                }, true);

                    }
                }
        );
    }

    @Override
    public void bindBeat(BeatEntity beatEntity, int sourceType) {
        // A null entity is ignored and the previous beat stays bound.
        if (beatEntity == null) {
            return;
        }
        beat = beatEntity;
        this.sourceType = sourceType;
        final boolean demo = beat.conf.isPlayDemo();
        // Enabling must come before restartPlayback, since BeatDemoPlayer.replay returns at once
        // while disabled; for example, isPlayDemo() true enables the demo player and disables the
        // video player.
        beatDemoPlayer.setEnabled(demo);
        videoPlayer.setEnabled(!demo);
        beatDemoPlayer.setData(beatEntity);
        videoPlayer.setData(beatEntity.conf.video);
        restartPlayback();
    }

    @Override
    public void setListener(ControllerListener listener) {

    }

    public BeatEntity getBeat() {
        return beat;
    }

    @Override
    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    @Override
    public boolean hasPlaying() {
        return videoPlayer.isPlaying() || beatDemoPlayer.isPlaying();
    }

    @Override
    public boolean onStateChange(int playerState) {
        if (previewView == null) {
            return false;
        }
        switch (playerState) {
            case 0:
                playState = 1;
                break;
            case 1://准备
                previewView.setFirstFrameVisible(true);
                break;
            case 2://缓冲
                previewView.setFirstFrameVisible(true);
                previewView.updateLoadingState(false, false, false);
                break;
            case 3://准备完成
                previewView.updateLoadingState(true, true, false);//显示播放按钮
                break;
            case 4://播放失败
                previewView.updateLoadingState(true, true, true);
                break;
            case 5:
                previewView.setFirstFrameVisible(false);
                break;
            case 6:
                previewView.setLoadingEnabled(false);
                break;
            case 7:
                playState++;
                // A finished demo loop also rewinds the video player.
                videoPlayer.seekTo(0);
                break;
        }
        return false;
    }

    @Override
    public void reportPlayback() {
        if (playState == -1 || beat == null || TextUtils.isEmpty(beat.conf.videoId)) {
            return;
        }
        boolean isPlayDemo = beat.conf.isPlayDemo();
        long playTime;
        if (isPlayDemo) {
            playTime = beatDemoPlayer.getPlayTime();
        } else {
            playTime = videoPlayer.getPlayTime();
        }
        if (playState == 1 && playTime < 300) {
            return;
        }
        // The first argument is "2" when the view has a beat user and "1" otherwise.
        if (previewView.getBeatUser() != null) {
            BeatPointStatistics.reportPlay("2", "" + beat.conf.videoId, playState);//播放视频
        } else {
            BeatPointStatistics.reportPlay("1", "" + beat.conf.videoId, playState);//播放视频
        }
        float videoDuration = beat.conf.video_duration;
        if (isPlayDemo) {
            videoDuration = 15;
        }
        long totalDuration = (long) (playTime + (playState - 1) * videoDuration * 1000);
        if (totalDuration > 300
                && totalDuration <= 1000) {//播放时长
            reportView(1, 0);
        } else if (totalDuration > 1000) {
            reportView((int) totalDuration / 1000, 0);
        }
        // Reset so the next report counts from the current loop only.
        playState = 1;
    }
    /**
     * 上报播放视频时长，完成次数
     *
     * @param playedtime  播放时长
     * @param playedcount 完成次数
     */
    public void reportView(int playedtime, int playedcount) {
        // Needs a bound beat for its videoId; all response callbacks are empty, so the outcome is
        // ignored.
        new ViewReportProtocol(AppContext.getContext()).reportView(beat.conf.videoId, playedtime, playedcount
                , new FxProtocolClient.ResponseHandler() {
                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFail(Integer code, String message) {

                    }

                    @Override
                    public void onSuccess(String s) {

                    }
                });
    }

    public interface ControllerListener {
    }

}
