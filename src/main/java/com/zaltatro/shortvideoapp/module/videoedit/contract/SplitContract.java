package com.zaltatro.shortvideoapp.module.videoedit.contract;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.module.videoedit.widget.VideoSplitView;

import java.util.List;

/**
 * The panel that cuts one clip into parts, and its presenter.
 */
public interface SplitContract {
    interface SplitView extends BasePresenter.EditView {
        /** Merges the last cut back. */
        void undoSplit();

        /** Player progress in ms. */
        void onProgress(long pos);

        void show(VideoEditPlayParam param);
    }

    interface SplitCallback extends FrameStateRestorer {
        void sendPreparePlayer();

        /** Replaces param with one play param per time part. */
        void applySplitSegments(List<VideoSplitView.TimePart> times, VideoEditPlayParam param);

        boolean isViewPlaying();

        void sendLoopSeek(long seekTo);

        void sendLoopPlayRange(int index, long start, long end);

        void requestPlayerUpdate();

        /** Pauses playback (id 2). */
        void pause();
    }
}
