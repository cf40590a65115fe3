package com.zaltatro.shortvideoapp.module.videoedit.contract;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.BasePresenter;

import java.util.ArrayList;

/**
 * The clip-order (swap) panel and its presenter.
 */
public interface SwapFilterContract {
    interface SwapFilterView extends BasePresenter.EditView {
        void show(VideoEditPlayParam param);
    }

    interface BeautyEvent extends FrameStateRestorer {
        /** Leaves sort mode without change. */
        void startEdit();

        /** Takes the reordered clips; the list must not be empty. */
        void updateClips(ArrayList<VideoEditPlayParam> items);
    }
}
