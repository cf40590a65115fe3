/*
 * Pairs the material selection presenter with its view: the view receives a SegmentSelectionModel
 * through bindModel and shows, hides or reports a catalog overlay by catalog id, while the
 * presenter submits the selection.
 */
package com.zaltatro.svmontage.material.contract;

import com.zaltatro.shortvideo.common.frame.ContextFrame;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.svmontage.material.presenter.MaterialEventListener;

/**
 * 描述: UI契约类，统一管理UI交互
 */

public interface MaterialSelectContract {
    interface Presenter extends MaterialEventListener {
        void submitSelection();

        boolean isCatalogShown();

        void showCatalog(int catalogId);
    }

    interface MaterialSelectView extends ContextFrame<FrameStateRestorer> {
        void bindModel(SegmentSelectionModel model);

        /**
         * Whether the catalog overlay is showing.
         */
        boolean isCatalogShown();

        void hideCatalog();

        void showCatalog(int catalogId);
    }
}
