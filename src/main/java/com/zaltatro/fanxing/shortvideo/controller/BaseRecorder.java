package com.zaltatro.fanxing.shortvideo.controller;

/**
 * The record page's lifecycle, forwarded by its activity to the recorder.
 */
public interface BaseRecorder {
    void onCreate();

    void onResume();

    void onPause();

    void onRestart();

    void onStart();

    void onStop();

    void onDestroy();

    void onBackPressed();
}
