package com.zaltatro.shortvideoapp.module.preupload.contract;

import com.zaltatro.fanxing.shortvideo.controller.EditController;

/**
 * The edit page's effect panel as the edit controller drives it: it follows the page's
 * lifecycle and the player's state, duration and progress.
 */
public interface PreuploadPresenter {

    void setController(EditController controller);

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void onDestroy();

    void onBackKey();

    void refreshState(boolean changed);

    void setPlaying(boolean playing);

    void refreshEffects();

    /** Playback position in ms. */
    void setProgress(int progressMs);

    /** Length of the edited video in ms. */
    void setDuration(long durationMs);
}
