package com.zaltatro.moe.base;

/**
 * Something that shows progress while a request runs: a dialog, or a loading view swapped with
 * the content. Observers call show() when the request starts and hide() when it ends.
 */
public interface LoadingView {

    void show();

    void hide();
}
