package com.zaltatro.shortvideoapp.module.videoedit.contract;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.BasePresenter;

/**
 * The edit screen's toolbar and the presenter that publishes the edited video.
 */
public interface PublishContract {
    interface PublishView extends BasePresenter.EditView {
        /** Shows or hides the merge, back and save buttons, keeping their space. */
        void setButtonsVisible(boolean visible);

        void setBackVisible(boolean show);
    }

    interface PublishCallback extends FrameStateRestorer {
        /** Checks the duration limits, then fills the session and opens the upload screen. */
        void publishVideo();
    }
}
