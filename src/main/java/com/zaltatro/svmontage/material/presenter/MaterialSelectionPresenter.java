package com.zaltatro.svmontage.material.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.svmontage.material.contract.MaterialSelectContract;
import com.zaltatro.svmontage.material.contract.PlaybackContract;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;
import com.zaltatro.svmontage.material.provider.select.VideoSelectionSpec;

public class MaterialSelectionPresenter extends BasePresenter implements PlaybackContract.Presenter {
    PlaybackContract.PlaybackView playbackView;

    public MaterialSelectionPresenter(PlaybackContract.PlaybackView playbackView, SegmentSelectionModel selectionModel, PresenterRegistry manager) {
        super(playbackView, selectionModel, manager);
        this.playbackView = playbackView;
        playbackView.bindModel(selectionModel);
    }

    @Override
    public void submitSelection() {
        // Same hand-off as VideoSelectionPresenter.submitSelection: deliver the selection, then finish the
        // Activity when keepSelection is set.
        VideoSelectionSpec.getInstance().resultCallback.onResult(selectionModel.getSelectedSegments(),
                playbackView.getContext());
        if (VideoSelectionSpec.getInstance().keepSelection) {
            Activity context = (Activity) playbackView.getContext();
            context.finish();
        }

    }

    @Override
    public boolean isCatalogShown() {
        // Needs MaterialSelectContract.Presenter registered, otherwise the lookup returns null.
        return manager.get(MaterialSelectContract.Presenter.class).isCatalogShown();
    }

    @Override
    public void hideCatalog() {
        // The null sender means this presenter also gets event 2 and resets its own back icon.
        manager.broadcast(null, 2, null);
    }


    @Override
    public void onEvent(int what, Bundle extras) {
        // Events 1 (catalog shown) and 2 (catalog hidden) set the back icon; other codes are ignored.
        switch (what) {
            case 1:
                playbackView.updateBackIcon(true);
                break;
            case 2:
                playbackView.updateBackIcon(false);
                break;
        }
    }
}
