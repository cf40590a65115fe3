/*
 * Groups the preview screen's view and presenter interfaces: both views extend ContextFrame over
 * FrameStateRestorer, both presenters extend MaterialEventListener, and each preview call carries
 * a picture id, a video id and a flag telling which one applies.
 */
package com.zaltatro.svmontage.material.contract;

import com.zaltatro.shortvideo.common.frame.ContextFrame;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.svmontage.material.presenter.MaterialEventListener;

/**
 * 描述: 素材列表页
 */

public interface ItemPreviewContract {
    interface PreviewView extends ContextFrame<FrameStateRestorer> {
        void showPreview(long pictureId, long videoId, boolean isPicture);
    }

    interface PreviewBaseView extends ContextFrame<FrameStateRestorer> {

    }

    interface PreviewPresenter extends MaterialEventListener {
        void previewItem(long pictureId, long videoId, boolean isPicture);
    }

    interface DetailPresenter extends MaterialEventListener {
        void applyPreview(long mediaId, long groupId, boolean isPicture);
    }

}
