/*
 * Links the split panel to the rest of the editor through the dispatcher. handleMessage forwards
 * undo, seek progress and panel-open events to the view. The callbacks turn panel actions into
 * player events: a loop range (13), a loop seek (51), a loop pause (57) and a reload (52).
 * applySplitSegments replaces one clip in editContext's play-param list, in place, with its
 * segments, then posts events so the player and the publish controls refresh.
 */
package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoEditContract.EditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.PlayContract.PlayCallback;
import com.zaltatro.shortvideoapp.module.videoedit.contract.SplitContract.SplitCallback;
import com.zaltatro.shortvideoapp.module.videoedit.contract.SplitContract.SplitView;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.provider.VideoEditDataProvider;
import com.zaltatro.shortvideoapp.module.videoedit.widget.VideoSplitView;

import java.util.ArrayList;
import java.util.List;

public class SplitPresenter extends BasePresenter implements SplitCallback {

    private SplitView view;

    public SplitPresenter(SplitView view, EditContext provider, EventDispatcher dispatcher) {
        super(view, provider, dispatcher);
        this.view = view;
        view.setEditContext(provider);
    }

    @Override
    public void handleMessage(int id, Bundle msg) {
        switch (id) {
            case 47:
                view.undoSplit();
                break;
            case 50:
                // PlayPresenter.sendSeekProgress posts id 50 under this key.
                long seekTo = msg.getLong("play_progress");
                view.onProgress(seekTo);
                break;
            case 46:
                // The panel opens with the clip that PlayPresenter also loops on id 46.
                VideoEditPlayParam originParam = msg.getParcelable("play_param");
                view.show(originParam);
                break;
        }
    }

    @Override
    public void sendPreparePlayer() {
        // PlayPresenter stops the loop on id 49. Id 56 then enables click-to-play.
        dispatcher.sendEventWithData(this, 7, null);
        dispatcher.sendEventWithData(this, 49, null);
        Bundle bundle = new Bundle();
        bundle.putBoolean("ENABLE_PLAYER_CLICK", true);
        dispatcher.sendEventWithData(this, 56, bundle);
    }

    @Override
    public void applySplitSegments(List<VideoSplitView.TimePart> times, VideoEditPlayParam param) {
        // The list is changed first, so applyBeats and the reset to clip 0 both work on the new
        // clips.
        insertSplitParams(times, param);
        Bundle bundle = new Bundle();
        bundle.putInt("notifyDataChange_Index", -1);
        bundle.putBoolean("ENABLE_PLAYER_CLICK", true);
        editContext.applyBeats();
        editContext.setPlayIndex(0);

        // One bundle is shared by ids 48, 28 and 56. Id 48 stops the loop and re-shows the publish
        // buttons, and id 28 seeks the player to 0.
        dispatcher.sendEventWithData(this, 48, bundle);
        dispatcher.sendEventWithData(this, 28, bundle);

        dispatcher.sendEvent(this, 7);
        dispatcher.sendEvent(this, 32);
        dispatcher.sendEventWithData(this, 56, bundle);
    }


    @Override
    public boolean isViewPlaying() {
        // The answer comes from the play presenter's loop-enabled flag, looked up through the
        // dispatcher, not from this view.
        return dispatcher.findComponent(PlayCallback.class).isViewLoopEnabled();
    }

    @Override
    public void sendLoopSeek(long seekTo) {
        Bundle b = new Bundle();
        // The value is narrowed to int because PlayPresenter reads "loop_play_seek_to" with
        // getInt.
        b.putInt("loop_play_seek_to", (int) seekTo);
        dispatcher.sendEventWithData(this, 51, b);
    }

    @Override
    public void sendLoopPlayRange(int index, long start, long end) {
        Bundle bundle = new Bundle();
        bundle.putInt("play_param_index", index);
        bundle.putLong("video_start_play_position", start);
        bundle.putLong("video_end_play_position", end);
        bundle.putBoolean("video_loop_play_start", true);
        dispatcher.sendEventWithData(this, 13, bundle);
    }

    @Override
    public void pause() {
        // The split panel plays through the loop player (id 13), so the loop is what pauses.
        dispatcher.sendEvent(this, 57);
    }

    @Override
    public void requestPlayerUpdate() {
        dispatcher.sendEventWithData(this, 52, null);
    }

    private void insertSplitParams(List<VideoSplitView.TimePart> times, VideoEditPlayParam param) {
        List<VideoEditPlayParam> add = new ArrayList<>();
        List<VideoEditPlayParam> list = editContext.getEditPlayParams();
        // The param must be in the list. Otherwise indexOf gives -1 and the later addAll throws
        // IndexOutOfBoundsException.
        int curIndex = list.indexOf(param);
        list.remove(param);
        for (int i = 0; i < times.size(); i++) {
            VideoEditPlayParam splitParam = new VideoEditPlayParam();
            VideoSplitView.TimePart part = times.get(i);
            // Each segment starts as a copy of the original clip, then takes its part's times. For
            // example, a part from 2000 to 5000 gives startTime 2000, duration 3000 and endTime
            // 5000.
            splitParam.cloneFrom(param);
            splitParam.isSmartSplit = true;
            splitParam.smartClipStartTime = 0;
            splitParam.smartClipStartTime = part.startTime;
            splitParam.smartClipEndTime = part.endTime;
            splitParam.startTime = part.startTime;
            splitParam.duration = part.endTime - part.startTime;
            splitParam.endTime = part.endTime;
            splitParam.isSelect = false;
            if (editContext.isApplyAllTransform()) {
                splitParam.transformType = editContext.getTranslateType();
            }
            if (editContext.isApplyAllTransform()) {
                List<TranslateParamNode> params = editContext.buildPreviewTranslates();
                // The start is the time before the original clip plus the durations of the
                // segments already built, which gives this segment's start in ms.
                long start = editContext.getDurationBeforeMs(splitParam.itemIndex);
                for (VideoEditPlayParam prev : add) {
                    start += prev.duration;
                }
                TranslateParamNode translateParamNode = new TranslateParamNode();
                EditPresenter editPresenter = dispatcher.findComponent(EditPresenter.class);
                // The node's filterType is the edit presenter's play position, or -1 when that
                // position is -1.
                if (editPresenter.getPlayPosition() != -1) {
                    translateParamNode.filterType = editPresenter.getPlayPosition();
                } else {
                    translateParamNode.filterType = -1;
                }
                float startTime = (float) start * 1.0f / 1000;
                translateParamNode.startTime = startTime - (float) VideoEditDataProvider.transitionSeconds;
                translateParamNode.endTime = startTime + (float) VideoEditDataProvider.transitionSeconds;
                params.add(translateParamNode);
            }
            add.add(splitParam);
        }
        // The segments go in at the original clip's position in their order, so clips A, B, C with
        // B split in two become A, B1, B2, C.
        list.addAll(curIndex, add);
    }

}
