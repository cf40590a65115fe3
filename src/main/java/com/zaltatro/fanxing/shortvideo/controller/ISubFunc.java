package com.zaltatro.fanxing.shortvideo.controller;

import android.os.Message;
import android.view.View;

/**
 * One panel of the recorder (normal mode 0, beauty 1 and 3, AR materials 4, lyrics 7 ...). The
 * recorder keeps them by {@link #getFuncType()}, hands each the screen's lifecycle and state
 * changes, and shows one at a time.
 */
public interface ISubFunc {

    int getFuncType();

    void initViews(View view);

    void onCreate();

    void onRestart();

    void onInit();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onReset();

    void onShow();

    void onHide();

    void onStateChanged(int type);

    void onFilterChanged(int index);

    void showControls();

    void hideControls();

    void onViewDestroyed();

    void onBackPressed();

    void setCurrentPage(int page);

    void onRecordStart();

    void onCountDownTick(int count);

    void onRelease();

    void reload();

    void cancel();

    void onPlaybackProgress(long value);

    void updateLayoutForPanel();

    void handleMessage(Message msg);
}
