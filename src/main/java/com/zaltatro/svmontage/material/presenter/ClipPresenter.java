package com.zaltatro.svmontage.material.presenter;

import com.zaltatro.svmontage.material.contract.SegmentBindingContract;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;

public class ClipPresenter extends BasePresenter implements SegmentBindingContract.Presenter {
    public ClipPresenter(SegmentBindingContract.View2 mView2, SegmentSelectionModel selectionModel, PresenterRegistry manager) {
        super(mView2, selectionModel, manager);
        // Binds the shared selection model after the base constructor has set the presenter.
        mView2.bindModel(selectionModel);
    }
}
