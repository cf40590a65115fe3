package com.zaltatro.shortvideo.common.base;

import android.os.Bundle;
import android.view.View;

/**
 * A page that hosts delegates: it binds them to its view and hands on the events of the screen
 * it is part of.
 */
public interface DelegateHost {

    void attachView(View container);

    void detachView();

    void onBackPressed();

    /** Returns true when the back press was handled. */
    boolean onActivityBackPressed();

    void onSaveState(Bundle outState);

    void onForeground();

    void onBackground();

    void onShow();

    void onHide();

    void onTrimMemory(int level);

    boolean isLocked();

    boolean isBusy();
}
