/*
 * Fills and shows the share dialog for the PlayerController's current opus, which it gets from the
 * host passed to bindHost. Each show() first copies the opus id, author, song and description into
 * the panel. It then starts an asynchronous lookup that can add a link item later and picks a
 * random title before the dialog appears. The share URL is a short URL cached per videoId when one
 * exists, and otherwise a URL built in prepareShareUrl. It also handles local download, capture
 * and external shares, and records statistics on successful shares. Its two EventBus handlers act
 * only on events whose id equals the current videoId.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.info.VideoStateEvent;
import com.zaltatro.fanxing.share.item.LinkShareItem;
import com.zaltatro.shortvideo.core.share.ShareTarget;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.player.download.VideoDownloadManager;
import com.zaltatro.shortvideoapp.module.player.event.ShareTypeEvent;
import com.zaltatro.shortvideoapp.module.player.event.StringValueEvent;
import com.zaltatro.shortvideoapp.module.player.entity.DislikeMenuItem;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.PicShareMenuItem;
import com.zaltatro.shortvideoapp.module.player.entity.ShareCaptureEvent;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.zaltatro.shortvideoapp.module.player.protocol.DownloadProtocol;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class ShareDelegate extends ShareAbstractDialogDelegate {

    /**
     * Set only by bindHost; it and playerController stay null until then, which is why most
     * methods check playerController first.
     */
    protected ComponentHost componentHost;
    /**
     * Copied from the current opus in showSharePanel. The URL builder, the statistics calls and
     * both event filters all read it.
     */
    private String videoId;
    /**
     * Created lazily by getTipOffCallback and then returned on every later call.
     */
    private OnSharePanelActionListener shareListener;
    protected PlayerController playerController;

    /** 视频标题案例1——当作品里带上了背景音乐名称 */
    private int[] songTitlesWithName = {R.string.sv_share_title_with_songname_1,
            R.string.sv_share_title_with_songname_2, R.string.sv_share_title_with_songname_3,
            R.string.sv_share_title_with_songname_4, R.string.sv_share_title_with_songname_5,
            R.string.sv_share_title_with_songname_6, R.string.sv_share_title_with_songname_7,
            R.string.sv_share_title_with_songname_8, R.string.sv_share_title_with_songname_9};

    /** 视频标题案例2——当作品里不带背景音乐名称 */
    private int[] songTitlesWithoutName = {R.string.sv_share_title_without_songname_1,
            R.string.sv_share_title_without_songname_2, R.string.sv_share_title_without_songname_3,
            R.string.sv_share_title_without_songname_4, R.string.sv_share_title_without_songname_5,
            R.string.sv_share_title_without_songname_6, R.string.sv_share_title_without_songname_7,
            R.string.sv_share_title_without_songname_8, R.string.sv_share_title_without_songname_9};

    /** 分享的视频作者的昵称 */
    private String nickName = "";

    /** 分享的视频的背景音乐名称 */
    private String songName = "";

    /**
     * The constructor binds nothing; bindHost must be called before show(), or showSharePanel
     * returns early and the panel keeps its old content.
     */
    public ShareDelegate(Activity activity) {
        super(activity);
    }

    public void bindHost(ComponentHost host) {
        componentHost = host;
        playerController = host.getService(PlayerController.class);
    }

    @Override
    protected void onDialogShow(DialogInterface dialog) {
        super.onDialogShow(dialog);
        String playPosi = "";
        // The play position is sent as a string and is empty when no controller is bound.
        if (playerController != null) {
            playPosi = playerController.getStartPosition() + "";
        }
        StatisticsReporter.onEvent("dk_video_play_share_display", videoId, playPosi,
                BeatPointStatistics.buildVideoInfo(playerController != null ? playerController.getCurrentOpus() : null));
    }

    @Override
    public void show() {
        // The panel content must be set before the random title is chosen, because the title
        // choice depends on songName, which showSharePanel sets.
        showSharePanel();
        dismissLoading();
        showLoading();
        // refreshShareItems runs only when the inherited dialog already exists, so a first show
        // skips it.
        if (dialog != null) {
            refreshShareItems();
        }
        super.show();
    }

    protected void showSharePanel() {
        if (playerController == null) {
            return;
        }

        OpusInfo opusInfo = playerController.getCurrentOpus();
        videoId = opusInfo.getId();
        nickName = opusInfo.getNick_name();
        // A song name is kept only when the opus has an audio_id, and is cleared otherwise. That
        // choice decides which title set showLoading uses.
        if (!TextUtils.isEmpty(opusInfo.audio_id)) {
            songName = opusInfo.getSong();
        } else {
            songName = "";
        }
        String info = opusInfo.title;
        // A topic is wrapped in hash signs: title "Hi" with topic "Dance" gives "Hi#Dance#".
        if (!TextUtils.isEmpty(opusInfo.topic_title)) {
            info = info + "#" + opusInfo.topic_title + "#";
        }
        setShareContent(info);
        setCoverUrl(opusInfo.getListShowCover());
        // The tip-off (report) entry is enabled only when the opus owner is not the current user.
        setShowTipOff(opusInfo.kugou_id != UserInfoManager.getKugouId());
    }

    private void showLoading() {
        Random ran = new Random();
        if (TextUtils.isEmpty(songName)) {
            // Both title arrays hold nine entries, so the index is 0 to 8. This set's format takes
            // only the nickname.
            int num = ran.nextInt(songTitlesWithoutName.length);
            int res = songTitlesWithoutName[num];
            setShareTitle(mActivity.getResources().getString(res, nickName));
        } else {
            int num = ran.nextInt(songTitlesWithName.length);
            int res = songTitlesWithName[num];
            // The with-song format takes two arguments, in the order song name then nickname.
            setShareTitle(mActivity.getResources().getString(res, songName, nickName));
        }
    }

    @Override
    protected String buildShareUrl() {
        // The query always carries a fixed page type, videoId and fromType; the user id and the
        // other account id are added only while logged in.
        StringBuilder builder = new StringBuilder();
        builder.append("http://m.videoshare.example/staticPub/rmobile/shortVideo/views/index.html");
        builder.append("?");
        builder.append("pageType=");
        builder.append(0);
        builder.append("&videoId=");
        builder.append(videoId);
        builder.append("&fromType=duanku");
        if (builder.length() > 0 && UserInfoManager.isLogin()) {
            builder.append("&fxid=");
            builder.append(UserInfoManager.getUserId());
            builder.append("&kugouId=");
            builder.append(UserInfoManager.getKugouId());
        }
        return builder.toString();
    }

    @Override
    protected String getShareUrl() {
        // The cache is re-read on every call, keyed by videoId. A null, empty or missing entry
        // falls back to defaultShareUrl.
        if (playerController != null && playerController.getUrlCache() != null) {
            fetchedShareUrl = (String) playerController.getUrlCache().get(videoId);
        } else {
            fetchedShareUrl = null;
        }
        Logger.debug("Share","Share shortShareUrl: " + fetchedShareUrl);
        Logger.debug("Share","Share originShareUrl: " + defaultShareUrl);

        return TextUtils.isEmpty(fetchedShareUrl) ? defaultShareUrl : fetchedShareUrl;
    }

    @Override
    protected void prepareShareUrl() {
        // Refreshes the long URL so it reflects the current videoId and login state.
        defaultShareUrl = buildShareUrl();
    }

    @Override
    protected List<ShareTarget> getShareItems() {
        List<ShareTarget> list;
        // With a mark link the full target list is used; otherwise only targets 3, 4, 1, 2, 5 and
        // 10 are listed, in that order.
        if (playerController != null && playerController.getCurrentOpus() != null
                && !TextUtils.isEmpty(playerController.getCurrentOpus().getMarkLink())) {
            list = getShareHelper().getAllShareTargets();
        } else {
            list = getShareHelper().getShareTargets(3, 4, 1, 2, 5, 10);
        }
        // The picture-share item is always added.
        list.add(new PicShareMenuItem(mActivity));

        // The dislike item is added unless the origin is 115 or 117.
        if (playerController != null && playerController.getCurrentOpus() != null
                && playerController.getFrom() != 115
                && playerController.getFrom() != 117) {
            list.add(new DislikeMenuItem(mActivity));
        }
        return list;
    }

    @Override
    protected OnSharePanelActionListener getTipOffCallback() {
        if (shareListener == null) {
            // On tip-off the dialog is closed first, then the report screen opens for the current
            // opus with -1, and a report statistic is sent.
            shareListener = new OnSharePanelActionListener() {
                @Override
                public void onTipOffClick(View view, Dialog dlg) {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    ActivityHelper.openUserReportByOpus(getActivity(), playerController.getCurrentOpus(), -1);
                    StatisticsReporter.onEvent("dk_video_play_share_report", videoId,
                            playerController.getStartPosition() + "",
                            BeatPointStatistics.buildVideoInfo(playerController.getCurrentOpus()));
                }
            };

        }
        return shareListener;
    }

    @Override
    protected void onShareLocal(ShareTarget item) {
        // Only one download may run at a time; while one is active the user just gets a toast.
        if (!VideoDownloadManager.getInstance().isDownloading()) {
            if (playerController != null) {
                OpusInfo info = playerController.getCurrentOpus();
                if (info == null) {
                    ToastUtils.showToast(mActivity, mActivity.getResources()
                            .getString(R.string.sv_download_video_fail));
                    return;
                }
                Bundle data = new Bundle();
                String playVideoLink = "";
                try {
                    JSONObject json = new JSONObject();
                    // The owner downloads the plain play URL, with statistic state "1". Anyone
                    // else gets the mark link, or water_filename when there is none, with state
                    // "2".
                    if (info.getKugou_id() == UserInfoManager.getKugouId()) {
                        playVideoLink = info.getPlayUrl();
                        json.put("state", "1");
                        StatisticsReporter.onEvent("dk_video_play_share_download_click", info.id,
                            playerController.getStartPosition() + "", BeatPointStatistics.escapeQuotes(json.toString()));

                    } else {
                        if (TextUtils.isEmpty(info.getMarkLink())) {
                            playVideoLink = info.water_filename;
                        } else {
                            playVideoLink = info.getMarkLink();
                        }
                        json.put("state", "2");
                        StatisticsReporter.onEvent("dk_video_play_share_download_click", info.id,
                            playerController.getStartPosition() + "", BeatPointStatistics.escapeQuotes(json.toString()));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty link, which also happens when the selected field is empty, ends with a
                // failure toast and no download.
                if (TextUtils.isEmpty(playVideoLink)) {
                    ToastUtils.showToast(mActivity, mActivity.getResources()
                            .getString(R.string.sv_download_video_fail));
                    return;
                }
                data.putString("extra_key_VIDEO_LINK", playVideoLink);
                // DCIM/Camera on external storage is preferred; when that folder does not exist,
                // the path shortvideo/Camera on external storage is used.
                String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/DCIM/Camera";
                data.putString(
                        "extra_key_VIDEO_DOWNLOAD_DIR",
                        new File(savePath).exists() ? savePath : Environment
                                .getExternalStorageDirectory().getAbsolutePath() + "/shortvideo/Camera");
                // The opus is flagged and registered with the download manager, together with the
                // start position, before the share is performed.
                info.isShareDownloading = true;
                VideoDownloadManager.getInstance().setOpusInfo(info, playerController.getStartPosition());
                this.performShare(item, data);

            }
        } else {
            ToastUtils.showToastWithDuration(mActivity, mActivity.getResources()
                            .getString(R.string.sv_download_video_has_download_task), 0);
        }
    }

    @Override
    protected void onShareResult(int type, boolean success) {
        // Failed shares do nothing. A success posts VideoStateEvent with state 2 for this video
        // and records the channel statistic.
        if (success) {
            EventBus.getDefault().post(new VideoStateEvent(videoId, 2));
            recordShareSuccess(type);
        }
    }

    @Override
    protected void onShareCapture(ShareTarget item) {
        Bundle data = new Bundle();
        data.putString("key_video_id", videoId);
        // A capture share also needs the resolved share URL, while an external share gets only the
        // video id.
        data.putString("key_share_url", getShareUrl());
        this.performShare(item, data);
    }

    @Override
    protected void onShareExternal(ShareTarget item) {
        Bundle data = new Bundle();
        data.putString("key_video_id", videoId);
        this.performShare(item, data);
    }

    private void dismissLoading() {
        // Runs only when the opus has no mark link yet. The lookup is keyed by view_id, and
        // network errors and failures are ignored.
        if (playerController != null && playerController.getCurrentOpus() != null
                && TextUtils.isEmpty(playerController.getCurrentOpus().getMarkLink())) {
            final OpusInfo info = playerController.getCurrentOpus();
            DownloadProtocol downloadProtocol = new DownloadProtocol(getActivity());
            downloadProtocol.loadCache(info.view_id,
                    new FxProtocolClient.ResponseHandler() {
                        @Override
                        public void onNetworkError() {

                        }

                        @Override
                        public void onSuccess(String link) {
                            // The literal string "null" is treated as no link. A real link is
                            // stored on the opus, so later checks of getMarkLink see it, and a
                            // link share item is added to the panel.
                            if (!TextUtils.isEmpty(link) && !"null".equals(link)) {
                                info.setMarkLink(link);
                                addShareItem(new LinkShareItem(mActivity));
                            }
                        }

                        @Override
                        public void onFail(Integer statusCode, String msg) {

                        }
                    });

        }
    }

    private void recordShareSuccess(int type) {
        String playPosi = "";
        OpusInfo currentOpus = null;
        if (playerController != null) {
            playPosi = playerController.getStartPosition() + "";
            currentOpus = playerController.getCurrentOpus();
        }
        String shareVideoId = videoId;
        // needsCapture takes precedence over the channel type. Types 3, 4, 5, 1, 2 and 10 each map
        // to their own event, and any other type records nothing.
        if (needsCapture) {
            StatisticsReporter.onEvent("dk_video_play_share_success_imageShot", shareVideoId, playPosi,
                    BeatPointStatistics.buildVideoInfo(currentOpus));
        } else if (type == 3) {
            StatisticsReporter.onEvent("dk_video_play_share_success_weixin", shareVideoId, playPosi,
                    BeatPointStatistics.buildVideoInfo(currentOpus));
        } else if (type == 4) {
            StatisticsReporter.onEvent("dk_video_play_share_success_weixintimeline", shareVideoId,
                    playPosi, BeatPointStatistics.buildVideoInfo(currentOpus));
        } else if (type == 5) {
            StatisticsReporter.onEvent("dk_video_play_share_success_weibo", shareVideoId, playPosi,
                    BeatPointStatistics.buildVideoInfo(currentOpus));
        } else if (type == 1) {
            StatisticsReporter.onEvent("dk_video_play_share_success_qq", shareVideoId, playPosi,
                    BeatPointStatistics.buildVideoInfo(currentOpus));
        } else if (type == 2) {
            StatisticsReporter.onEvent("dk_video_play_share_success_qqzone", shareVideoId, playPosi,
                    BeatPointStatistics.buildVideoInfo(currentOpus));
        } else if (type == 10) {
            StatisticsReporter.onEvent("dk_video_play_share_success_copylink", shareVideoId, playPosi,
                    BeatPointStatistics.buildVideoInfo(currentOpus));
        }

    }

    public void onEventMainThread(ShareCaptureEvent e) {
        // Capture results for a different video, or events arriving before a videoId is set, are
        // dropped.
        if (e == null || e.shareParam == null || TextUtils.isEmpty(e.videoId)
                || TextUtils.isEmpty(videoId)) {
            return;
        }
        if (!videoId.equals(e.videoId)) {
            return;
        }
        // After the captured share is dispatched, the item type is broadcast as a ShareTypeEvent.
        dispatchShare(e.shareParam, e.captureResult);
        EventBus.getDefault().post(new ShareTypeEvent(e.shareParam.getItemType()));
    }

    public void onEventMainThread(StringValueEvent e) {
        if (e == null) {
            return;
        }
        if (TextUtils.isEmpty(e.text) || TextUtils.isEmpty(videoId)) {// 传过来的Id为空
            return;
        }

        if (!videoId.equals(e.text)) { // 调用方传过来的id和本地不一样
            return;
        }
        // When the ids match, the host receives event 125 with the video id under
        // extra_key_string.
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_string", videoId);
        componentHost.onEvent(125, bundle);
    }
}
