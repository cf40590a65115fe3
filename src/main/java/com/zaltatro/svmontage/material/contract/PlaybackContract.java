/*
 * Declares the playback screen's presenter, which submits the selection and hides or queries the
 * catalog overlay, and its view, which binds a SegmentSelectionModel and redraws its back icon
 * from the catalog-shown flag.
 */
package com.zaltatro.svmontage.material.contract;

import com.zaltatro.shortvideo.common.frame.ContextFrame;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.svmontage.material.presenter.MaterialEventListener;

/**
 * 描述: 播放操作
 */

public interface PlaybackContract {
    interface Presenter extends MaterialEventListener {
        void submitSelection();

        void hideCatalog();

        boolean isCatalogShown();
    }

    interface PlaybackView extends ContextFrame<FrameStateRestorer> {

        void updateBackIcon(boolean catalogShown);

        void bindModel(SegmentSelectionModel model);
    }
}
