/*
 * Extends FrameStateRestorer with an event callback, which PresenterRegistry.broadcast invokes
 * with a code and extras.
 */
package com.zaltatro.svmontage.material.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;

public interface MaterialEventListener extends FrameStateRestorer {
    void onEvent(int what, Bundle extras);
}
