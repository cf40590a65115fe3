package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoFilterContract.FilterPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoFilterContract.FilterView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;

/**
 * The filter panel's presenter: opens the panel on id 8 (the filter function), sends the chosen
 * filter to the player as id 10 and lets the player play again (ids 21 and 22) when the panel
 * closes.
 */
public class TranslatePresenter extends BasePresenter implements FilterPresenter {

    private final FilterView view;

    public TranslatePresenter(FilterView view, EditContext context, EventDispatcher dispatcher) {
        super(view, context, dispatcher);
        this.view = view;
        view.setEditContext(context);
    }

    @Override
    public void handleMessage(int id, Bundle msg) {
        if (id == 8 && msg != null) {
            VideoEditPlayParam param = msg.getParcelable("play_param");
            view.show(param);
        }
    }

    @Override
    public void onFilterConfirm() {
        dispatcher.sendEvent(this, 21);
    }

    @Override
    public void onFilterCancel() {
        dispatcher.sendEvent(this, 22);
    }

    @Override
    public void applyFilter(String name, float intensity) {
        Bundle bundle = new Bundle();
        bundle.putString("filter_model_path", name);
        bundle.putFloat("filter_strength", intensity);
        dispatcher.sendEventWithData(this, 10, bundle);
    }
}
