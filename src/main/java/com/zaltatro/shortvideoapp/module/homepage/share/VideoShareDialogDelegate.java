/*
 * Fills and drives a share panel for one short video. setOpusInfo stores the work, and show()
 * copies its id, author nickname, song, title and topic into base-class fields, picks a random
 * localized title, then refreshes the share targets before the base dialog appears. The base class
 * calls back into buildShareUrl, getShareItems and the onShare hooks. Each hook packs the video id
 * into a Bundle for performShare, and adds the share URL for captures or the download link and
 * folder for local saves. The two event handlers act only on events naming the video now shown,
 * and the tip-off listener is created lazily and reused.
 */
package com.zaltatro.shortvideoapp.module.homepage.share;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.core.share.ShareTarget;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.download.VideoDownloadManager;
import com.zaltatro.shortvideoapp.module.player.event.StringValueEvent;
import com.zaltatro.shortvideoapp.module.player.delegate.ShareAbstractDialogDelegate;
import com.zaltatro.shortvideoapp.module.player.entity.DislikeMenuItem;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.PicShareMenuItem;
import com.zaltatro.shortvideoapp.module.player.entity.ShareCaptureEvent;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class VideoShareDialogDelegate extends ShareAbstractDialogDelegate {
    /**
     * Created on the first call to getTipOffCallback and reused after that, so the same listener
     * instance is returned each time.
     */
    private OnSharePanelActionListener shareCallback;
    private OpusInfo opusInfo;
    /**
     * Copied from opusInfo in showSharePanel. It stays null until show() runs with a non-null
     * opusInfo, and the event handlers and bundles depend on it to match the current video.
     */
    private String videoId;
    /**
     * Resource ids of title formats that take a song name and a nickname; when this array has no
     * entries, pickShareTitle uses titleWithoutSongIds.
     */
    private int[] titleWithSongIds = {
    };
    /**
     * Title formats that take only the nickname; pickShareTitle chooses one uniformly at random.
     */
    private int[] titleWithoutSongIds = {
            R.string.sv_share_title_without_songname_1,
            R.string.sv_share_title_without_songname_2,
            R.string.sv_share_title_without_songname_3,
            R.string.sv_share_title_without_songname_4,
            R.string.sv_share_title_without_songname_5,
            R.string.sv_share_title_without_songname_6,
            R.string.sv_share_title_without_songname_7,
            R.string.sv_share_title_without_songname_8,
            R.string.sv_share_title_without_songname_9
    };
    /**
     * These start empty, so a title formatted before showSharePanel has run gets an empty name
     * rather than a null one.
     */
    private String nickName = "";
    private String songName = "";

    public VideoShareDialogDelegate(Activity activity) {
        super(activity);
    }

    /**
     * 设置opusInfo
     */
    public void setOpusInfo(OpusInfo info) {
        // Only stores the reference and derives nothing until show() is called, so set it before
        // showing.
        this.opusInfo = info;
    }

    @Override
    public void show() {
        // Panel fields are filled first so that refreshShareItems and the base show() see the
        // current video's title, cover and tip-off flag.
        showSharePanel();
        // sharePanelView comes from the base class and may not exist yet; in that case the target
        // refresh is skipped.
        if (sharePanelView != null) {
            refreshShareItems();
        }
        super.show();
    }

    /**
     * 根据作品信息填充分享内容
     *
     */
    private void showSharePanel() {
        OpusInfo opusInfoTemp = opusInfo;
        // Without a work, the fields keep their earlier values, so a reused delegate still shows
        // the previous video.
        if(opusInfoTemp == null) return;
        videoId = opusInfoTemp.getId();
        nickName = opusInfoTemp.getNick_name();
        // A song name is used only when the work carries an audio id. Otherwise it is cleared, so
        // pickShareTitle picks a nickname-only title.
        if (!TextUtils.isEmpty(opusInfoTemp.audio_id)) {
            songName = opusInfoTemp.getSong();
        } else {
            songName = "";
        }
        String tempContent = opusInfoTemp.title;
        // The topic is appended wrapped in hashes; for example, title "Dance" with topic "summer"
        // gives "Dance#summer#".
        if (!TextUtils.isEmpty(opusInfoTemp.topic_title)) {
            tempContent += "#" + opusInfoTemp.topic_title + "#";
        }
        setShareContent(tempContent);
        setCoverUrl(opusInfoTemp.getListShowCover());
        //如果为自己不显示举报
        setShowTipOff(opusInfoTemp.kugou_id != UserInfoManager.getKugouId());
        pickShareTitle();
    }

    /**
     * 随机选取分享标题
     */
    private void pickShareTitle() {
        Random random = new Random();
        // A song title needs both a song name and at least one format, and the length check also
        // keeps nextInt from receiving 0, which throws. For example, with songName empty,
        // nextInt(9) returns 0..8 and picks one of the nine nickname formats.
        if (TextUtils.isEmpty(songName) || titleWithSongIds.length == 0) {

            int titleId = random.nextInt(titleWithoutSongIds.length);
            titleId = titleWithoutSongIds[titleId];
            setShareTitle(mActivity.getResources().getString(titleId, nickName));
        } else {
            int titleId = random.nextInt(titleWithSongIds.length);
            titleId = titleWithSongIds[titleId];
            setShareTitle(mActivity.getResources().getString(titleId, songName, nickName));
        }
    }

    /**
     * 基类需要分享的url
     *
     */
    @Override
    protected String buildShareUrl() {
        StringBuilder url = new StringBuilder("http://video-share.example/staticPub/rmobile/shortVideo/views/index.html?");
        // pageType and fromType are fixed. videoId comes from the last showSharePanel run, so it
        // holds whatever that run stored.
        url.append("pageType=").append(0).append("&videoId=").append(videoId).append("&fromType=duanku");
        if (url.length() > 0) {
            // Logged-in users get an extra fxid parameter built from their user id followed
            // directly by their kugou id.
            if (UserInfoManager.isLogin()) {
                url.append("&fxid=").append(UserInfoManager.getUserId()).append("").append(UserInfoManager.getKugouId());
            }
        }
        return url.toString();
    }

    @Override
    protected List<ShareTarget> getShareItems() {
        List<ShareTarget> shareTargets;
        // Works with a mark link or a watermark file get every target the helper offers. Other
        // works get a fixed list of six target ids, in this order.
        if (opusInfo != null && (!TextUtils.isEmpty(opusInfo.getMarkLink()) || !TextUtils.isEmpty(opusInfo.water_filename))) {
            shareTargets = getShareHelper().getAllShareTargets();
        } else {
            shareTargets = getShareHelper().getShareTargets(3, 4, 1, 2, 5, 10);
        }
        // The picture-share and dislike entries are appended last in both cases, so they follow
        // the helper's targets.
        shareTargets.add(new PicShareMenuItem(mActivity));
        shareTargets.add(new DislikeMenuItem(mActivity));
        return shareTargets;
    }

    @Override
    protected void onShareResult(int error, boolean isCacel) {
    }

    @Override
    protected void onShareCapture(ShareTarget item) {
        // Unlike onShareExternal, this bundle also carries the share URL from getShareUrl.
        Bundle bundle = new Bundle();
        bundle.putString("key_video_id", videoId);
        bundle.putString("key_share_url", getShareUrl());
        performShare(item, bundle);
    }

    @Override
    protected void onShareExternal(ShareTarget item) {
        Bundle bundle = new Bundle();
        bundle.putString("key_video_id", videoId);
        performShare(item, bundle);
    }

    /**
     * 点击不感兴趣事件
     */
    public void onEventMainThread(StringValueEvent event) {
        // The toast appears for any non-empty event text while a video is set. The uninterested
        // statistic is reported only when the text equals this dialog's video id.
        if (event != null && !TextUtils.isEmpty(event.text) && !TextUtils.isEmpty(videoId)) {
            ToastUtils.showToast(mActivity, "已为你减少此类视频的推荐");
            // 上报
            if (videoId.equals(event.text)) {
                StatisticsReporter.onEvent("dk_video_play_share_uninterested", videoId, "", BeatPointStatistics.buildVideoInfo(opusInfo) + "");
            }
        }
    }

    /**
     * APP分享图片事件
     */
    public void onEventMainThread(ShareCaptureEvent event) {
        // A capture is dispatched only when its video id matches the current one, so events meant
        // for other videos are ignored.
        if (event != null && event.shareParam != null && !TextUtils.isEmpty(event.videoId) && !TextUtils.isEmpty(videoId) && videoId.equals(event.videoId)) {
            dispatchShare(event.shareParam, event.captureResult);
        }
    }

    @Override
    protected OnSharePanelActionListener getTipOffCallback() {
        if (shareCallback == null) {
            shareCallback = new OnSharePanelActionListener() {
                @Override
                public void onTipOffClick(View view, Dialog dialog) {
                    // The dialog is closed first, and then the report screen opens for the current
                    // work, with -1 passed as its last argument.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ActivityHelper
                            .openUserReportByOpus(getActivity(), opusInfo, -1);
                }
            };
        }
        return shareCallback;
    }

    @Override
    protected void onShareLocal(ShareTarget item) {
        // Only one download runs at a time: while the download manager reports a download in
        // progress, a toast is shown and no share starts.
        if (!VideoDownloadManager.getInstance().isDownloading()) {
            if (opusInfo != null) {
                String link = "";
                try {
                    JSONObject repJson = new JSONObject();
                    // The user's own works download the plain play URL and report state "1". Other
                    // works use the mark link, or water_filename when the mark link is empty, and
                    // report state "2".
                    if (opusInfo.getKugou_id() == UserInfoManager.getKugouId()) {
                        link = opusInfo.getPlayUrl();
                        repJson.put("state", "1");
                        StatisticsReporter.onEvent("dk_video_play_share_download_click", opusInfo.id, "2", BeatPointStatistics.escapeQuotes(repJson.toString()));
                    } else {
                        if (TextUtils.isEmpty(opusInfo.getMarkLink())) {
                            link = opusInfo.water_filename;
                        } else {
                            link = opusInfo.getMarkLink();
                        }
                        repJson.put("state", "2");
                        StatisticsReporter.onEvent("dk_video_play_share_download_click", opusInfo.id, "2", BeatPointStatistics.escapeQuotes(repJson.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty link, whether missing from the work or never assigned because an
                // exception was thrown above, ends here with a failure toast and no download.
                if (TextUtils.isEmpty(link)) {
                    ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.sv_download_video_fail));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("extra_key_VIDEO_LINK", link);
                // Saves to the external-storage camera folder when it exists, and otherwise to a
                // shortvideo/Camera folder, which this code does not create.
                String env = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
                File file = new File(env);
                if (!file.exists()) {
                    env = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shortvideo/Camera";
                }
                bundle.putString("extra_key_VIDEO_DOWNLOAD_DIR", env);
                // The work is flagged and registered with the download manager, in mode 2, before
                // performShare starts the share.
                opusInfo.isShareDownloading = true;
                // 设置
                VideoDownloadManager.getInstance().setOpusInfo(opusInfo, 2);
                performShare(item, bundle);
            }
        } else {
            ToastUtils.showToastWithDuration(mActivity, mActivity.getResources().getString(R.string.sv_download_video_has_download_task), 0);
        }
    }
}
