package com.zaltatro.svmontage.material.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.svmontage.material.contract.MaterialSelectContract;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;
import com.zaltatro.svmontage.material.provider.select.VideoSelectionSpec;

public class VideoSelectionPresenter extends BasePresenter implements MaterialSelectContract.Presenter {
    private MaterialSelectContract.MaterialSelectView selectView;

    public VideoSelectionPresenter(MaterialSelectContract.MaterialSelectView selectView, SegmentSelectionModel selectionModel,
                                   PresenterRegistry manager) {
        super(selectView, selectionModel, manager);
        this.selectView = selectView;
        selectView.bindModel(selectionModel);
    }

    @Override
    public void onEvent(int what, Bundle extras) {
        // Event 2 comes from MaterialSelectionPresenter.hideCatalog and hides the catalog.
        switch (what) {
            case 2:
                selectView.hideCatalog();
                break;
        }
    }

    /*
     * 广播消息至播放的model view
     */
    @Override
    public void showCatalog(int catalogId) {
        selectView.showCatalog(catalogId);
        // Event 1 goes to every other presenter; MaterialSelectionPresenter sets its back icon on it.
        manager.broadcast(this, 1, null);
    }

    @Override
    public void submitSelection() {
        // Hands the selected segments to the spec callback, then finishes the host when
        // keepSelection is set; selectView's context must be an Activity.
        VideoSelectionSpec.getInstance().resultCallback
                .onResult(selectionModel.getSelectedSegments(),
                        view.getContext());
        if (VideoSelectionSpec.getInstance().keepSelection) {
            Activity context = (Activity) selectView.getContext();
            context.finish();
        }
    }

    @Override
    public boolean isCatalogShown() {
        return selectView.isCatalogShown();
    }



}
