/*
 * Handles the publish step of the editor. handleMessage hides or shows the publish buttons and the
 * back control together for each event id. publishVideo first checks the total duration and
 * returns early with a toast before any event is sent, then pauses playback through the
 * dispatcher. It then copies timing, audio, canvas, transition, picture and split-screen state
 * from editContext into the RecordSession, uploads the video clips for edit type 3, and starts the
 * community posting activity by explicit class name.
 */
package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.contract.PublishContract.PublishCallback;
import com.zaltatro.shortvideoapp.module.videoedit.contract.PublishContract.PublishView;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvTranslateParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.provider.VideoEditDataProvider;
import com.zaltatro.svmontage.upload.SMUploadService;

import java.util.ArrayList;
import java.util.List;

public class PublishPresenter extends BasePresenter implements PublishCallback {

    private PublishView view;

    public PublishPresenter(PublishView view, EditContext provider, EventDispatcher dispatcher) {
        super(view, provider, dispatcher);
        this.view = view;
        view.setEditContext(provider);
    }

    @Override
    public void handleMessage(int id, Bundle msg) {
        // Each listed id either hides both controls or shows both. The separate groups of cases do
        // not change behaviour, and other ids are ignored.
        switch (id) {
            case 24:
            case 33:
            case 29:
                view.setButtonsVisible(false);
                view.setBackVisible(false);
                break;
            case 8:
            case 9:
            case 37:
            case 46:
            case 40:
                view.setButtonsVisible(false);
                view.setBackVisible(false);
                break;
            case 34:
            case 35:
            case 41:
            case 42:
                view.setButtonsVisible(true);
                view.setBackVisible(true);
                break;
            case 48:
            case 49:
                view.setButtonsVisible(true);
                view.setBackVisible(true);
                break;

            case 21:
            case 22:
            case 20:
            case 23:
            case 30:
            case 31:
            case 25:
                view.setButtonsVisible(true);
                view.setBackVisible(true);
                break;
        }
    }

    @Override
    public void publishVideo() {
        // Edit type 3 uses configurable upper and lower limits, read in seconds (defaults 60 and
        // 1) and scaled to milliseconds. Other edit types are only capped at 300000 ms.
        if (editContext.getEditType() == 3) {
            double duration = DKConfigHelper.getDouble("sv_upload_video_publish_duration", 60.0);
            duration *= 1000;
            double min = DKConfigHelper.getDouble("sv_upload_video_publish_min_duration", 1.0);
            min *= 1000;
            if (editContext.getTotalDurationMs() > duration) {
                String s;
                // The cast binds before the division, so (int) 60000.0 / 1000 gives "60". Limits
                // above 60000 ms are formatted by DateTimeUtil instead.
                if (duration > 60000) {
                    s = DateTimeUtil.formatDurationChinese((long)duration, false);
                } else {
                    s = "" + (int) duration / 1000;
                }
                // The statistics event is reported only for the too-long case.
                StatisticsReporter.onEvent("dk_comman_edit");
                ToastUtils.showToast(AppContext.getContext(), "发布的视频不能超过" + s + "秒", Gravity.CENTER);
                return;
            } else if (editContext.getTotalDurationMs() < min) {
                String s;
                if (min > 60000) {
                    s = DateTimeUtil.formatDurationChinese((long)min, false);
                } else {
                    s = "" + (int) min / 1000;
                }
                ToastUtils.showToast(AppContext.getContext(), "发布的视频不能小于" + s + "秒", Gravity.CENTER);
                return;
            }
        } else if (editContext.getTotalDurationMs() > 300000) {
            ToastUtils.showToast(AppContext.getContext(), "发布的视频不能超过300s", Gravity.CENTER);
            return;
        }

        StatisticsReporter.onEvent("dk_beatpoint_publish");
        if (editContext.isMaterialLoopFirst()) {
            StatisticsReporter.onEvent("dk_beatpoint_edit_material_loop", "2", "1");
        }
        if (editContext.isMaterialLoopSecond()) {
            StatisticsReporter.onEvent("dk_beatpoint_edit_material_loop", "2", "2");
        }

        // PlayPresenter answers id 2 by pausing playback, so the preview stops before the posting
        // screen opens.
        dispatcher.sendEvent(this, 2);
        dispatcher.sendEvent(this, 45);
        List<VideoEditPlayParam> list = editContext.getEditPlayParams();
        // This ArrayList copy is what the upload loop iterates, separately from the list held by
        // editContext.
        List<VideoEditPlayParam> params = new ArrayList<>(list);
        RecordSession session = editContext.getSession();
        for (VideoEditPlayParam param : list) {
            LogUtil.debug(" chq time =" + param.duration);
        }
        // The merge path passed is null, so the session's merge path is set to null.
        fillSessionParams(session, editContext.getAudio(), null, editContext.getLocalPath());
        if (editContext.getEditType() == 3) {
            for (VideoEditPlayParam videoItemData : params) {
                // Only clips that are not images are uploaded. Each upload is started with the
                // view's context.
                if (!videoItemData.isImageType) {
                    VideoMaterialEntity videoMaterialEntity = VideoMaterialEntity.trans(videoItemData);
                    SMUploadService.uploadEntity(view.getContext(), videoMaterialEntity);
                }
            }
        }
        Intent intent = new Intent();
        // The target activity is named explicitly, and no result is read back.
        intent.setClassName("com.zaltatro.moe", "com.zaltatro.moe.community.ui.SendCommunityActivity");
        intent.putExtra("isDKVideo", true);
        view.getContext().startActivity(intent);
    }

    /**
     * Writes editContext state into the session in place. The caller passes the audio entity, the
     * merge path and the template path.
     */
    private void fillSessionParams(RecordSession session, AudioEntity entity, String mergePath, String templatePath) {
        session.setAudioEntity(entity);
        session.setStartMls(editContext.getBeatStartMs());
        session.setEndMls(editContext.getTimelineEndMs());
        session.setVideoDuration(editContext.getTotalDurationMs());
        session.setMergePath(mergePath);
        // A canvas index of -1 means no canvas is selected; any higher index picks from
        // getCanvasEntities.
        if (editContext.getCanvasIndex() > -1) {
            session.setCanvasEntity((VideoCanvasEntity) editContext.getCanvasEntities().get(editContext.getCanvasIndex()));
        }
        List<VideoEditPlayParam> list = editContext.getEditPlayParams();
        List<SvTranslateParam> translateParams = new ArrayList<>();
        // There is one transition per boundary between adjacent clips, so n clips give n-1
        // entries, and zero or one clip gives an empty list. Each entry is centred on the
        // boundary, where the boundary is the time before clip i+1.
        for (int i = 0; i < list.size() - 1; i++) {
            VideoEditPlayParam param = list.get(i);
            long start = editContext.getDurationBeforeMs(i + 1);
            SvTranslateParam translateParam = new SvTranslateParam();
            // The transition after clip i uses clip i's transformType.
            translateParam.filterType = param.transformType;
            // The boundary is converted from ms to seconds. With a boundary of 3000 ms and a
            // transitionSeconds of 0.5, the window runs from 2.5 to 3.5.
            float startTime = (float) start * 1.0f / 1000;
            translateParam.startTime = startTime - (float) VideoEditDataProvider.transitionSeconds;
            translateParam.endTime = startTime + (float) VideoEditDataProvider.transitionSeconds;
            translateParams.add(translateParam);
        }
        session.setTranslateParam(translateParams);
        session.setBeatTemplatePath(templatePath);
        session.setPictureDynamicParamNodeList(editContext.getPreviewPictureNodes());
        session.setSplitScreenApplyAllType(editContext.getSplitPartCount());
        session.setSplitScreenApplyAll(editContext.isSameSplitCount());
        session.setSplitScreenParamNode(editContext.buildSplitNodes());
    }
}
