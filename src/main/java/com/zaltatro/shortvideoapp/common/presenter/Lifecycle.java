package com.zaltatro.shortvideoapp.common.presenter;

/**
 * The activity lifecycle callbacks that a {@link PresenterHost} passes on to its presenters.
 */
public interface Lifecycle {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
