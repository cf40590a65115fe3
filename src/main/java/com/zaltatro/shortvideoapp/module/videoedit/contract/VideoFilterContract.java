package com.zaltatro.shortvideoapp.module.videoedit.contract;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.BasePresenter;

/**
 * The filter panel and its presenter.
 */
public interface VideoFilterContract {
    interface FilterView extends BasePresenter.EditView {
        void show(VideoEditPlayParam param);

        /** Restores the filter the panel was opened with and hides it. */
        void cancel();
    }

    interface FilterPresenter extends FrameStateRestorer {
        void onFilterConfirm();

        void onFilterCancel();

        /** Previews the filter named name at the given intensity. */
        void applyFilter(String name, float intensity);
    }
}
