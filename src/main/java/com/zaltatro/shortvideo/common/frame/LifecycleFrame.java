package com.zaltatro.shortvideo.common.frame;

/**
 * A presenter that follows its host's lifecycle.
 */
public interface LifecycleFrame {

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
