/*
 * Connects a segment-binding view to the shared selection model: the base constructor attaches
 * this presenter to the view, then the view is bound to the model.
 */
package com.zaltatro.svmontage.material.presenter;

import com.zaltatro.svmontage.material.contract.SegmentBindingContract;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;

public class ClipPresenter extends BasePresenter implements SegmentBindingContract.Presenter {
    public ClipPresenter(SegmentBindingContract.SegmentBindingView bindingView, SegmentSelectionModel selectionModel, PresenterRegistry manager) {
        super(bindingView, selectionModel, manager);
        bindingView.bindModel(selectionModel);
    }
}
