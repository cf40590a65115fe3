/*
 * Presenter for the video edit screen. handleMessage turns incoming dispatcher events into view
 * updates, and handleFunctionClick turns function-panel clicks into statistics reports and
 * outgoing events. Transition previews get their seek positions and durations from the clip list
 * held in the shared EditContext. Playback is controlled only indirectly, by sending numbered
 * events and by asking the PlayCallback component found through the dispatcher. Adding and
 * replacing material go through the router's picker and clipping utility, and their success
 * callbacks change the EditContext clip list, run applyBeats again and post event 28 so that views
 * refresh.
 */
package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoEditContract.EditCallback;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoEditContract.EditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.PlayContract.PlayCallback;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videoedit.provider.VideoEditDataProvider;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatTimings;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallbackAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.video.route.VideoRouter;
import com.zaltatro.video.route.module.shortvideo.IClippingVideoUtil;
import com.zaltatro.video.route.module.shortvideo.IMaterialSelectUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoEditPresenter extends BasePresenter implements EditPresenter {
    /**
     * Set false by event 26 and by the apply-all branch of previewSegment; otherwise changed only
     * through setPreviewing.
     */
    private boolean isPreviewing;
    /**
     * Guards the delete confirmation in handleFunctionClick: while true, further delete clicks
     * return at once. It is set when the user confirms and cleared either at once on a failed
     * delete or 400 ms after a successful one.
     */
    public boolean isDeleting=false;//删除已选材料时过滤快速点击
    /**
     * Only stored and returned here; the view side sets and reads it through setUserScrolling and
     * isUserScrolling.
     */
    private boolean userScrolling;
    /**
     * Kept as the EditCallback type so that view-specific calls such as deleteSelectedItem and
     * updateBeatList compile without casts.
     */
    protected EditCallback view;

    public VideoEditPresenter(EditCallback view, EditContext context, EventDispatcher eventLayer) {
        super(view, context, eventLayer);
        this.view = view;
        // The view receives the same EditContext the presenter mutates, so list changes made here
        // are visible to it once a refresh event arrives.
        view.setEditContext(context);
    }

    @Override
    public void handleMessage(int event, Bundle params) {
        switch (event) {
            case 17:
                addMaterials();
                break;
            // Event 16 is also what handleFunctionClick case 5 sends. Playback is paused before
            // the picker opens so the clip being replaced is not playing behind it.
            case 16:
                VideoEditPlayParam item = params.getParcelable("play_param");
                pausePlayback();
                replaceMaterial(item);
                break;
            case 15:
                view.showPanelViews();
                break;
            case 4: //刷新播放器seek进度

                // The progress is stored as the context's start position, which isPlayEnd compares
                // against the total duration and addMaterials uses as the beat-timing anchor.
                long seekProgress=params.getLong("play_progress");
                editContext.setStartMs(seekProgress);
                view.updateProgress(seekProgress);
                break;
            case 3:
                boolean is_playing=params.getBoolean("is_playing");
                view.setPlayIcon(is_playing);
                break;
            case 27: //刷新当前播放素材index

                int cur_play_index=params.getInt("cur_play_frag_index");
                view.selectItem(cur_play_index);
                break;
            case 45:
                view.reportStatistics();
                break;
            case 26: //取消视频预览播放
                isPreviewing = false;
                break;
            case 48:
                view.refreshEditState();
                view.showPanelViews();
                break;
            case 20:
                view.refreshEditState();
                view.showPanelViews();
                break;
            case 22:
            case 21:
            case 7:
                view.refreshEditState();
                break;
            case 35:
            case 34:
                view.refreshEditState();
                break;
            case 28://刷新编辑素材
                view.refreshOptionList();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        // Only request codes 999 and 1000 carry a beat entity. The code is passed on so the view
        // can tell which flow returned, and a missing Intent is ignored.
        if((requestCode == 999 || requestCode == 1000) && data != null){
            BeatEntity fromBeatEntity = data.getParcelableExtra("result_intent_beat_entity");
            if(view != null){
                view.updateBeatList(fromBeatEntity, requestCode);
            }
        }
    }

    @Override
    public void setPanelVisible(boolean visible) {
        if(view != null) {
            if (visible) {
                view.showPanelViews();
            } else {
                view.hideViews();
            }
        }
    }

    @Override
    public void startPlayback() {
        dispatcher.sendEvent(this, 1);
    }

    @Override
    public void pausePlayback() {
        dispatcher.sendEvent(this, 2);
    }

    @Override
    public void seekTo(int position) {
        Bundle params = new Bundle();
        params.putInt("seek_position", position);
        dispatcher.sendEventWithData(this, 5, params);
    }

    @Override
    public boolean canEditAudio() {
        PlayCallback playCallback = dispatcher.findComponent(PlayCallback.class);
        // Audio and track editing need only a ready player, whereas video editing below also
        // requires that the player is not in split-screen mode. findComponent is dereferenced
        // directly, so a PlayCallback must be registered with the dispatcher.
        return playCallback.isViewReady();
    }

    @Override
    public boolean canEditVideo() {
        PlayCallback playCallback = dispatcher.findComponent(PlayCallback.class);
        return playCallback.isViewReady() && !playCallback.isViewSplitScreen();
    }

    @Override
    public void handleFunctionClick(VideoFunEntity fun) {
        // One Bundle is shared by every branch. The delete branch also captures it in the delayed
        // runnable, which adds the refresh index to it later.
        Bundle params=new Bundle();
        switch(fun.type){
            case 1:
                StatisticsReporter.onEvent("dk_beatpoint_edit", "2", "", StatisticsParams.create().put("hash",editContext.getHash()).put("type", ""+ editContext.getEditType()).build());
                view.hideViews();
                params.putParcelable("play_param",editContext.getCurrentPlayParam());
                dispatcher.sendEventWithData(this, 8, params);
                break;
            case 2:
                view.hideViews();
                if(editContext.getEditType()==2) {
                    StatisticsReporter.onEvent("dk_template_edit", "1", "", editContext.getHash());
                }
                StatisticsReporter.onEvent("dk_beatpoint_edit", "1", "", StatisticsParams.create().put("hash",editContext.getHash()).put("type", ""+ editContext.getEditType()).build());
                params.putParcelable("play_param",editContext.getCurrentPlayParam());
                dispatcher.sendEventWithData(this, 9, params);
                break;
            case 3:
                StatisticsReporter.onEvent("dk_beatpoint_edit", "3", "", StatisticsParams.create().put("hash",editContext.getHash()).put("type", ""+ editContext.getEditType()).build());
                params.putParcelable("play_param",editContext.getCurrentPlayParam());
                // The event 2 that pausePlayback sends goes out before event 6, so the player is
                // paused before the next step receives the current clip.
                dispatcher.sendEvent(this, 2);
                dispatcher.sendEventWithData(this, 6, params);
                break;

            case 4:
                view.hideViews();
                params.putParcelable("play_param",editContext.getCurrentPlayParam());
                dispatcher.sendEvent(this, 2);
                dispatcher.sendEventWithData(this,29,params);
                break;
            case 5:
                if(editContext.getEditType()==2) {
                    StatisticsReporter.onEvent("dk_template_edit", "4", "", editContext.getHash());
                }
                StatisticsReporter.onEvent("dk_beatpoint_edit", "4", "", StatisticsParams.create().put("hash",editContext.getHash()).put("type", ""+ editContext.getEditType()).build());
                // The play param is read before pausing. It is then sent with a null sender as
                // event 16, the number handleMessage answers by pausing again and calling
                // replaceMaterial.
                VideoEditPlayParam item=editContext.getCurrentPlayParam();
                pausePlayback();
                params.putParcelable("play_param",item);
                dispatcher.sendEventWithData(null, 16, params);
                break;
            case 6:
                // Ignores taps while a previous confirmed delete is still settling, so one
                // selected item is not deleted twice.
                if(isDeleting){
                    return;
                }
                pausePlayback();
                DialogUtils.showConfirmDialogOptions(view.getContext(), "", "确定要删除这个素材吗？", "删除", "取消", true, true, new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        isDeleting=true;
                        dialog.dismiss();
                        StatisticsReporter.onEvent("dk_beatpoint_edit", "7", "", StatisticsParams.create().put("hash",editContext.getHash()).put("type", ""+ editContext.getEditType()).build());
                        // deleteSelectedItem reports whether anything was removed. Only on success
                        // is the refresh (event 28 with index -1, meaning all items) scheduled 400
                        // ms later on the main thread, and the guard is released at the same
                        // moment.
                        if (view.deleteSelectedItem()) {
                            ThreadExecutor.MAIN.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    isDeleting=false;
                                    params.putInt("notifyDataChange_Index",-1);
                                    dispatcher.sendEventWithData(null, 28, params);
                                }
                            }, 400L);
                        }else{
                            isDeleting=false;
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case 7:
                view.hideViews();
                params.putParcelable("play_param",editContext.getCurrentPlayParam());
                dispatcher.sendEventWithData(this, 37, params);
                break;
            case 9:
                view.hideViews();
                view.hideViews();
                StatisticsReporter.onEvent("dk_beatpoint_edit", "15", "", StatisticsParams.create().put("hash",editContext.getHash()).put("type", ""+ editContext.getEditType()).build());
                params.putParcelable("play_param",editContext.getCurrentPlayParam());
                // The same Bundle, with player clicks disabled, is sent as event 46 and then as
                // event 56, so both receivers see identical data.
                params.putBoolean("ENABLE_PLAYER_CLICK", false);
                dispatcher.sendEventWithData(this, 46, params);
                dispatcher.sendEventWithData(this, 56, params);
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshTimeline(){
        // Sent with no sender and no data as event 17, the number handleMessage maps to
        // addMaterials.
        dispatcher.sendEventWithData(null,17,null);
    }

    @Override
    public boolean isPreviewing() {
        return isPreviewing;
    }

    @Override
    public void setPreviewing(boolean previewing) {
        isPreviewing = previewing;
    }

    @Override
    public void resetEditState() {
        view.hideViews();
        dispatcher.sendEventWithData(this, 33, null);
    }

    @Override
    public void previewTranslate(int position,boolean isIAdd) {
        //滤镜操作部分
        List<TranslateParamNode> filterList = editContext.getPreviewTranslates();
        List<VideoEditPlayParam> list = editContext.getEditPlayParams();
        VideoEditPlayParam leftParam=list.get(position);
        VideoEditPlayParam rightParam=list.get(position+1);
        long splitTime = editContext.getDurationBeforeMs(position + 1);
        int transitionDuration = (int) (VideoEditDataProvider.transitionSeconds*1000);
        boolean leftNeedSplit=(position > 0) ? filterList.get(position - 1).filterType != -1 : false;
        boolean rightNeedSplit=position < filterList.size() - 1 ? filterList.get(position + 1).filterType != -1 : false;
        // Example with a 500 ms transition, a 3000 ms maximum preview, position 1,
        // filterList[0].filterType -1, filterList[2].filterType 3, a left clip of 4000, a right
        // clip of 2500 and a boundary at 6000: the left part is 3000, so startTime is 3000; the
        // right part is 2000; the preview runs 5000 ms across the boundary.
        int transTime= (int) (leftNeedSplit?leftParam.duration-transitionDuration:leftParam.duration);
        transTime= (int) Math.min(transTime, VideoEditDataProvider.maxPreviewDuration);
        transTime=(int) Math.max(0,transTime);
        int startTime= (int) (splitTime-transTime);
        int rightTime= (int) (rightNeedSplit?rightParam.duration-transitionDuration:rightParam.duration);
        rightTime=(int) Math.min(rightTime, VideoEditDataProvider.maxPreviewDuration);
        rightTime=(int) Math.max(0,rightTime);
        transTime+=rightTime;

        Bundle bundle = new Bundle();
        bundle.putInt("translate_preview_index", position);
        bundle.putInt("translate_preview_seek_position", startTime);
        bundle.putLong("translate_preview_duration", transTime);
        // A transform type of -2 replaces the window around the boundary with a plain preview of
        // the whole left clip, starting where that clip begins.
        if(editContext.getTransformType(position)==-2){
            int seekTime= (int) editContext.getDurationBeforeMs(position);
            long duration=leftParam.duration;
            bundle.putInt("translate_preview_seek_position", seekTime);
            bundle.putLong("translate_preview_duration", duration);
        }
        dispatcher.sendEventWithData(this, 39, bundle);
    }

    @Override
    public void applyTranslate() {
        // Commits the preview nodes to the clips, then leaves preview mode so the edits count as
        // saved.
        editContext.applyTranslates();
        // Follows the existing note: applyTranslates runs first, so preview mode is cleared only
        // after the nodes are written.
        editContext.setPreviewMode(false);
        dispatcher.sendEventWithData(this, 41, null);
    }

    @Override
    public void previewSegment(int index) {
        // Preview data is synced from the clips and preview mode is cleared before event 42 is
        // sent, so the receivers see the committed state.
        editContext.syncPreviewData();
        editContext.setPreviewMode(false);
        boolean isSelectAll=editContext.isApplyAllTransform();
        dispatcher.sendEventWithData(this, 42, null);
        // With one transform applied to all clips, the preview starts at index 0 and position 0
        // with duration -1. The previewing flag is cleared before event 39 goes out.
        if(isSelectAll){
            Bundle bundle = new Bundle();
            bundle.putInt("translate_preview_index", 0);
            bundle.putInt("translate_preview_seek_position", 0);
            bundle.putLong("translate_preview_duration", -1);
            setPreviewing(false);
            dispatcher.sendEventWithData(this, 39, bundle);
        }else {
            List<TranslateParamNode> filterList = editContext.getPreviewTranslates();
            List<VideoEditPlayParam> list = editContext.getEditPlayParams();
            VideoEditPlayParam leftParam = list.get(index);
            VideoEditPlayParam rightParam = list.get(index + 1);
            int transitionDuration = (int) (VideoEditDataProvider.transitionSeconds * 1000);
            boolean leftNeedSplit = (index > 0) ? filterList.get(index - 1).filterType != -1 : false;
            boolean rightNeedSplit = index < filterList.size() - 1 ? filterList.get(index + 1).filterType != -1 : false;
            int startTime = (int) editContext.getDurationBeforeMs(index);
            int duration1 = 0;
            int duration2 = 0;
            // A transition on the left side shifts the start past it and shortens the left part.
            // Example with a 500 ms transition and a 4000 ms left clip: the start moves 500 ms
            // later and duration1 is 3500.
            if(leftNeedSplit){
                duration1=(int) (leftParam.duration - transitionDuration);
                startTime += transitionDuration;
            }else{
                duration1=(int) leftParam.duration;
            }
            if(rightNeedSplit){
                // The right part drops 110 ms, plus the transition when one follows. Example with
                // a 500 ms transition: a 2500 ms right clip gives 1890 with a following transition
                // and 2390 without, while a right clip of 610 ms or less is used whole when a
                // transition follows.
                duration2=rightParam.duration<=110+transitionDuration?(int) (rightParam.duration):(int) (rightParam.duration - (110+transitionDuration));
            }else{
                duration2=(int) (rightParam.duration - 110);
            }

            int endTime=duration1+duration2;
            Bundle bundle = new Bundle();
            bundle.putInt("translate_preview_index", index);
            bundle.putInt("translate_preview_seek_position", startTime);
            bundle.putLong("translate_preview_duration", endTime);
            dispatcher.sendEventWithData(this, 39, bundle);
        }
    }

    @Override
    public boolean isPlaying() {
        return dispatcher.findComponent(PlayCallback.class).isViewPlaying();
    }

    @Override
    public boolean isPlayEnd() {
        // The player reports the total duration as its progress when it reaches the end.
        return editContext.getStartMs() >= editContext.getTotalDurationMs();
    }

    @Override
    public void togglePlay() {
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    @Override
    public void setUserScrolling(boolean scrolling) {
        userScrolling = scrolling;
    }

    @Override
    public boolean isUserScrolling() {
        return userScrolling;
    }

    @Override
    public void cancelTranslate() {
        editContext.setPreviewMode(false);
        stopPreview();
        dispatcher.sendEvent(this, 42);
    }

    @Override
    public void stopPreview() {
        dispatcher.sendEventWithData(this, 43, null);
    }

    @Override
    public boolean canEditTrack() {
        PlayCallback playCallback = dispatcher.findComponent(PlayCallback.class);
        return playCallback.isViewReady();
    }

    @Override
    public void seekToClip(VideoEditPlayParam item) {
        pausePlayback();
        long clipDuration = item.duration;
        clipDuration = Math.min(clipDuration, VideoEditDataProvider.maxPreviewDuration);
        long endTime = editContext.getDurationBeforeMs(item.itemIndex + 1);
        // Seeks so that the preview covers the clip's last stretch. Example: a 5000 ms clip capped
        // to 3000 and ending at 9000 seeks to 6000. Event 40 is sent after the seek.
        seekTo((int) (endTime - clipDuration));
        dispatcher.sendEventWithData(this, 40, null);
    }

    @Override
    public int getPlayPosition() {
        // Returns the view's last filter type. addMaterials uses this value as the filter type of
        // transition nodes it creates in preview mode.
        return view.getLastFilterType();
    }

    @Override
    public void finishEditing() {
        dispatcher.sendEventWithData(this,44,null);
        view.refreshEditState();
    }

    @Override
    public void openPanel() {
        dispatcher.sendEventWithData(this,47,null);
    }

    @Override
    public void setTrackVolume(int trackType, int volume, boolean needChangeFlag) {
        RecordSession session = editContext.getSession();
        // The change flag is set only when asked for; the new volume is written either way.
        if(needChangeFlag){
            session.isChangeVolume = true;
        }
        // Only track types 0 and 1 are handled; any other type changes nothing apart from the
        // optional change flag.
        PlayCallback playCallback = dispatcher.findComponent(PlayCallback.class);
        switch (trackType) {
            case 0:
                session.setVoiceTrackVolume(volume);
                // The player is given the value read back from the session, converted by
                // VideoEditDataProvider.toPlayerVolume.
                playCallback.setVoiceVolume(VideoEditDataProvider.toPlayerVolume(session.getVoiceTrackVolume()));
                break;
            case 1:
                session.setAccompanyTrackVolume(volume);
                // The music volume is pushed to the player only when an audio entity exists, but
                // the session value is stored either way.
                if (editContext.getAudio() != null) {
                    playCallback.setMusicVolume(session.getAudioPath(), VideoEditDataProvider.toPlayerVolume(session.getAccompanyTrackVolume()));
                }
                break;
        }
    }

    @Override
    public int getTrackVolume(int trackType) {
        RecordSession session = editContext.getSession();
        // 5 is returned for any track type other than 0 and 1.
        int result = 5;
        switch (trackType) {
            case 0:
                result = session.getVoiceTrackVolume();
                break;
            case 1:
                result = session.getAccompanyTrackVolume();
                break;
        }
        return result;
    }

    public void addMaterials() {
        // max_count is how many more clips fit under best_media. Example: best_media 10 with 6
        // clips allows 1 to 4 picks. startIndex minus the current count is passed as the picker's
        // offset.
        final int startIndex=editContext.getMaxMediaCount();
        int count = editContext.getPlayParamCount();
        int count_back=count;
        final int max_count=editContext.getBeatConf().best_media-count_back;
        // Edit type 3 keeps each picked material's own duration. Every other type has its
        // durations fitted to the beats of the audio.
        final boolean isTemplateCopy = editContext.getEditType() == 3;
        IMaterialSelectUtil materialSelectUtil = VideoRouter.getInstance().materialSelectUtil;
        if (materialSelectUtil==null){
            return;
        }
        final BeatEntity entity=editContext.getSession().getBeatEntity();
        materialSelectUtil.pickBeatMaterials(view.getContext(), startIndex - count_back, 1, max_count, entity, count_back, true, !isTemplateCopy, new MaterialCallbackAdapter() {

            @Override
            public void onMaterialsChosen(List<MaterialItem> materials, final Context context) {
                List<ImportMaterial> materials_select;
                if (isTemplateCopy) {
                    materials_select= new ArrayList<>();
                    for (int i=0;i<materials.size();i++){
                        MaterialItem item=materials.get(i);
                        ImportMaterial material_select= ImportMaterial.convertMaterialItem(item, item.duration);
                        materials_select.add(material_select);
                    }
                } else {
                    // Beat timing starts at the playhead in seconds plus the audio's beat start
                    // offset. Example: a start of 2500 ms with an offset of 0.3 gives 2.8. This
                    // path dereferences getAudio, so it relies on an audio entity being present.
                    float playProgress = (editContext.getStartMs()/1000.0f);
                    AudioEntity audioEntity=editContext.getAudio();
                    playProgress += audioEntity.getBeatStartOffset();
                    materials_select = BeatTimings.buildMaterialsScaled(materials,audioEntity,playProgress,0);
                }
                // A final alias lets the clipping callback read the built list.
                final List<ImportMaterial> materials_select_duplicate=materials_select;
                String projectPath=editContext.getSession().getRootFolder();
                if (VideoRouter.getInstance().clippingVideoUtil == null) {
                    return;
                }
                VideoRouter.getInstance().clippingVideoUtil.mergeMaterials(context, projectPath, materials_select, 1, "加载素材", new IClippingVideoUtil.ClippingListener() {
                    @Override
                    public void onSuccess(DownloadProgressDialog progressDialog) {
                        List<VideoEditPlayParam> videoEditPlayParams = new ArrayList<>();
                        List<VideoEditPlayParam> list = editContext.getEditPlayParams();
                        // New clips are numbered on from the current list size, so item indexes
                        // stay contiguous with the existing clips.
                        int start_position=list.size();
                        for (int i=0;i<materials_select_duplicate.size(); i++) {
                            ImportMaterial importMaterial=materials_select_duplicate.get(i);
                            VideoEditPlayParam item = new VideoEditPlayParam();
                            item.itemIndex = i+start_position;
                            item.update(importMaterial);
                            item.initDynamicPicNode(editContext.getSession().getBeatEntity());
                            if(editContext.isApplyAllTransform()){
                                item.transformType=editContext.getTranslateType();
                            }
                            videoEditPlayParams.add(item);
                            // In preview mode each new clip also gets a transition node centred on
                            // its start time. That start is the duration before the first new clip
                            // plus the durations of the new clips already built. Example: at 6000
                            // ms followed by a 2000 ms clip, the second node is centred on 8 s
                            // with a half-width of transitionSeconds.
                            if(editContext.isPreviewMode()){
                                List<TranslateParamNode> filterList=editContext.getPreviewTranslates();
                                long startTime=editContext.getDurationBeforeMs(start_position);
                                for (int j=0;j<i;j++){
                                    startTime+=videoEditPlayParams.get(j).duration;
                                }
                                TranslateParamNode node=new TranslateParamNode();
                                EditPresenter editPresenter=dispatcher.findComponent(EditPresenter.class);
                                if(editPresenter.getPlayPosition() != -1){
                                    node.filterType=editPresenter.getPlayPosition();
                                }else{
                                    node.filterType=-1;
                                }
                                node.startTime=startTime*1.0f/1000-VideoEditDataProvider.transitionSeconds;
                                node.endTime=startTime*1.0f/1000+VideoEditDataProvider.transitionSeconds;
                                filterList.add(node);
                            }
                        }
                        // The clips join the shared list only after all nodes are built. Beats are
                        // then applied, preview data is synced from the clips unless a preview is
                        // in progress, and the maximum beat is updated.
                        list.addAll(videoEditPlayParams);
                        editContext.applyBeats();
                        if(!editContext.isPreviewMode()) {
                            editContext.syncPreviewData();
                        }
                        editContext.updateMaxBeat();
                        Bundle bundle=new Bundle();
                        bundle.putInt("notifyDataChange_Index",-1);
                        // Posted rather than sent. Index -1 asks every item to refresh.
                        dispatcher.postEvent(null,28,bundle);

                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.showToastWithDuration(AppContext.getContext(), "替换失败", 0);
                    }
                }, false);

            }
        });
    }


    /**
     * 替换素材
     */
    public void replaceMaterial(final VideoEditPlayParam target) {
        IMaterialSelectUtil materialSelectUtil = VideoRouter.getInstance().materialSelectUtil;
        if (materialSelectUtil==null){
            return;
        }
        materialSelectUtil.pickBeatImages(view.getContext(), editContext.getSession().getBeatEntity(), new MaterialCallbackAdapter() {

            @Override
            public void onMaterialsChosen(List<MaterialItem> materials, final Context context) {
                // Only the first chosen material is used. Nothing happens if the picker returns
                // nothing or there is no target.
                if(ListUtils.isEmpty(materials)||target==null){
                    return;
                }
                // The index is captured before the merge, and the success callback updates
                // whatever play param sits at that index.
                final int index=target.itemIndex;
                if (VideoRouter.getInstance().clippingVideoUtil == null) {
                    return;
                }
                List<ImportMaterial> materialItems = new ArrayList<>();
                //替换素材时保持素材的时间不变
                ImportMaterial entity= ImportMaterial.convertMaterialItem(materials.get(0),target.duration);
                materialItems.add(entity);
                String projectPath=editContext.getSession().getRootFolder();
                final ImportMaterial finalEntity = entity;
                VideoRouter.getInstance().clippingVideoUtil.mergeMaterials(context, projectPath, materialItems, 1, "加载素材", new IClippingVideoUtil.ClippingListener() {
                    @Override
                    public void onSuccess(DownloadProgressDialog progressDialog) {
                        VideoEditPlayParam item = editContext.getPlayParam(index);
                        item.update(finalEntity);
                        BeatEntity beatEntity = editContext.getSession().getBeatEntity();
                        // Unlike addMaterials, the dynamic picture node is rebuilt from the beat's
                        // audio, with a flag that is true only for non-template beats.
                        item.initDynamicPicNode(beatEntity.audio, !beatEntity.isTemplateType());
                        if(editContext.isApplyAllTransform()){
                            item.transformType=editContext.getTranslateType();
                        }
                        if(!editContext.isPreviewMode()) {
                            editContext.syncPreviewData();
                        }
                        Bundle bundle=new Bundle();
                        // Only the replaced item's index is sent, so the view can refresh that one
                        // item instead of the whole list.
                        bundle.putInt("notifyDataChange_Index",index);
                        editContext.applyBeats();
                        dispatcher.postEvent(null,28,bundle);
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.showToastWithDuration(AppContext.getContext(), "替换失败", 0);
                    }
                }, false);

            }

        });
    }
}
