/*
 * Declares the preview screen's presenter contract and the two view roles that receive its
 * messages as MessageHandler.Callback handlers.
 */
package com.zaltatro.svmontage.preview;

import com.zaltatro.shortvideo.common.base.MessageHandler;
import com.zaltatro.shortvideo.common.frame.ContextFrame;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.frame.LifecycleFrame;
import com.zaltatro.svmontage.SMLvSession;

public interface PreviewContract {
    interface PreviewPresenter extends FrameStateRestorer, LifecycleFrame{
        SMLvSession getSession();
        /**
         * clipIndex is a position in the session's clip list.
         */
        void replaceMaterial(int clipIndex);
        void upload();
    }

    interface PreviewView extends MessageHandler.Callback, ContextFrame<PreviewPresenter> {
        void pausePlayback();
    }

    interface TopBarView extends MessageHandler.Callback, ContextFrame<PreviewPresenter> {
    }
}
