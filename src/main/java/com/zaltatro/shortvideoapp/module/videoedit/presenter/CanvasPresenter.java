package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videoedit.contract.BeautyPanelContract.BeautyPanelCallback;
import com.zaltatro.shortvideoapp.module.videoedit.contract.BeautyPanelContract.EffectListener;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;

/**
 * The beauty filter panel's presenter: opens the panel on id 37 (the beautify function), sends
 * each chosen filter to the player as id 10 and ends the clip loop with id 23 when the panel
 * closes.
 */
public class CanvasPresenter extends BasePresenter implements EffectListener {

    private final BeautyPanelCallback view;

    public CanvasPresenter(BeautyPanelCallback view, EditContext context, EventDispatcher dispatcher) {
        super(view, context, dispatcher);
        this.view = view;
        view.setEditContext(context);
    }

    @Override
    public void handleMessage(int id, Bundle msg) {
        if (id == 37 && msg != null) {
            VideoEditPlayParam param = msg.getParcelable("play_param");
            view.showPanel(param);
        }
    }

    @Override
    public void onFilterChanged(String identity, float intensity, boolean fromConfirm) {
        Bundle bundle = new Bundle();
        bundle.putString("filter_model_path", identity);
        bundle.putFloat("filter_strength", intensity);
        dispatcher.sendEventWithData(this, 10, bundle);
    }

    @Override
    public void onConfirm() {
        dispatcher.sendEvent(this, 23);
    }

    @Override
    public void onCancel() {
        dispatcher.sendEvent(this, 23);
    }
}
