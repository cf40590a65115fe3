/*
 * Declares the video-binding view, which only receives a SegmentSelectionModel, and a presenter
 * that adds nothing to MaterialEventListener.
 */
package com.zaltatro.svmontage.material.contract;

import com.zaltatro.shortvideo.common.frame.ContextFrame;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.svmontage.material.presenter.MaterialEventListener;

/**
 * 描述: 视频选择界面
 */

public interface SegmentBindingContract {
    interface SegmentBindingView extends ContextFrame<FrameStateRestorer> {
        void bindModel(SegmentSelectionModel model);
    }

    interface Presenter extends MaterialEventListener {

    }
}
