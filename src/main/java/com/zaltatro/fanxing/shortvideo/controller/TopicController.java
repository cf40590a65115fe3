package com.zaltatro.fanxing.shortvideo.controller;

import android.view.View;

/**
 * The topic picker's controller, driven by its activity's lifecycle.
 */
public interface TopicController {
    void onCreate();

    void onStart();

    void onResume();

    /** Reloads the topic list. */
    void reload();

    /** The page is shown again after being stopped. */
    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();

    /** Leaves the picker without choosing. */
    void cancel();

    void initViews(View topicPanel);
}
