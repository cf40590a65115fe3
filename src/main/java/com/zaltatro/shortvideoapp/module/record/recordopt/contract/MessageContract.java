/*
 * Pairs a message-driven view with its presenter: the view takes raw Messages, while the presenter
 * takes an int tag with a Message and restores frame state.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import android.os.Message;

import com.zaltatro.shortvideo.common.frame.ContextFrame;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;

public interface MessageContract {
    /**
     * A view bound to a MessagePresenter, taking raw messages through handleMessage.
     */
    interface MessageView<T extends MessagePresenter> extends ContextFrame<T> {

        public void handleMessage(Message message);

    }

    interface MessagePresenter extends FrameStateRestorer {
        void handleCommand(int tag, Message m);
    }
}
