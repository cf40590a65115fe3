package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;
import android.util.SparseArray;

import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoClipContract.ClipPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoClipContract.ClipView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;

/**
 * The clip trimming panel's presenter: opens the panel on id 9 (the clip function), loops the
 * trimmed range in the player (id 13), and writes confirmed ranges back to the edit context.
 */
public class BeautyPresenter extends BasePresenter implements ClipPresenter {

    private final ClipView view;

    public BeautyPresenter(ClipView view, EditContext context, EventDispatcher dispatcher) {
        super(view, context, dispatcher);
        this.view = view;
        view.setEditContext(context);
    }

    @Override
    public void handleMessage(int id, Bundle msg) {
        if (id == 9 && msg != null) {
            VideoEditPlayParam param = msg.getParcelable("play_param");
            view.show(param);
        }
    }

    @Override
    public int getPositionWidth() {
        // No width of its own: the panel falls back to its default.
        return 0;
    }

    @Override
    public void previewClipRange(int index, long start, long end) {
        Bundle bundle = new Bundle();
        bundle.putInt("play_param_index", index);
        bundle.putLong("video_start_play_position", start);
        bundle.putLong("video_end_play_position", end);
        bundle.putBoolean("video_loop_play_start", true);
        dispatcher.sendEventWithData(this, 13, bundle);
    }

    @Override
    public void confirmClips(SparseArray<VideoEditPlayParam> params, int currentIndex, int editMode) {
        for (int i = 0; i < params.size(); i++) {
            editContext.updatePlayParam(params.valueAt(i));
        }
        // Durations may have changed, so the timeline and the beat limit are worked out again.
        editContext.applyBeats();
        editContext.updateMaxBeat();
        if (currentIndex >= 0) {
            editContext.setPlayIndex(currentIndex);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("notifyDataChange_Index", -1);
        dispatcher.sendEventWithData(this, 28, bundle);
        dispatcher.sendEvent(this, 20);
    }

    @Override
    public void cancelClip(VideoEditPlayParam param) {
        if (param != null) {
            view.clearPlayParam(param.itemIndex);
        }
        dispatcher.sendEvent(this, 20);
    }

    @Override
    public void switchClip(VideoEditPlayParam param) {
        // Id 9 with the other clip makes the player loop that clip instead.
        Bundle bundle = new Bundle();
        bundle.putParcelable("play_param", param);
        dispatcher.sendEventWithData(this, 9, bundle);
    }
}
