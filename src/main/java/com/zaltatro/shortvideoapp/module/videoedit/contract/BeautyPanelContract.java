/*
 * Pairs the panel side, which extends BasePresenter.EditView and is shown with a play param, with
 * the effect side, which extends FrameStateRestorer and receives filter changes, confirm and
 * cancel.
 */
package com.zaltatro.shortvideoapp.module.videoedit.contract;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.BasePresenter;

/**
 * The beauty filter panel and the presenter that applies its effect to the preview.
 */
public interface BeautyPanelContract {
    interface BeautyPanelCallback extends BasePresenter.EditView {
        void showPanel(VideoEditPlayParam playParam);

        void cancel();

        void hidePanel();
    }

    interface EffectListener extends FrameStateRestorer {
        void onFilterChanged(String identity, float intensity, boolean fromConfirm);

        void onConfirm();

        void onCancel();
    }
}
