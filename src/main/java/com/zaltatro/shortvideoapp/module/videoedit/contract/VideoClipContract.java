package com.zaltatro.shortvideoapp.module.videoedit.contract;

import android.util.SparseArray;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.BasePresenter;

/**
 * The clip trimming panel and its presenter.
 */
public interface VideoClipContract {
    interface ClipView extends BasePresenter.EditView {
        void show(VideoEditPlayParam param);

        /** Drops the unconfirmed edit of the clip at itemIndex. */
        void clearPlayParam(int itemIndex);
    }

    interface ClipPresenter extends FrameStateRestorer {
        /** Width in px of the trimming strip; 0 or less lets the panel use its default. */
        int getPositionWidth();

        /** Loops the clip at index between start and end ms. */
        void previewClipRange(int index, long start, long end);

        /** Applies the edited clips, keyed by item index. */
        void confirmClips(SparseArray<VideoEditPlayParam> params, int currentIndex, int editMode);

        void cancelClip(VideoEditPlayParam param);

        /** Moves the panel to another clip. */
        void switchClip(VideoEditPlayParam param);
    }
}
