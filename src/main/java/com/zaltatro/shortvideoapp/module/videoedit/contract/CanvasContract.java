/*
 * Pairs the panel host, which extends BasePresenter.EditView, loads recommended canvases and is
 * shown with a play param, with the controller, which extends FrameStateRestorer and applies a
 * canvas or split screen, seeks, and confirms or cancels.
 */
package com.zaltatro.shortvideoapp.module.videoedit.contract;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.BasePresenter;

/**
 * The canvas and split-screen panel and its presenter.
 */
public interface CanvasContract {
    interface CanvasPanelHost extends BasePresenter.EditView {
        void loadRecommendedCanvases();

        void showPanel(VideoEditPlayParam playParam);
    }

    interface CanvasController extends FrameStateRestorer {
        void applyCanvas(VideoCanvasEntity canvas);

        void setSplitScreenEnabled(boolean enabled);

        void seekTo(int position);

        /**
         * Takes an item index, a count of parts and a flag that applies the split to all items.
         */
        void applySplitScreen(int itemIndex, int partCount, boolean applyAll);

        void confirm();

        void cancel();
    }
}
