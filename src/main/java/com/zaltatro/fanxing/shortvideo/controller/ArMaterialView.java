package com.zaltatro.fanxing.shortvideo.controller;

/**
 * The AR sticker panel.
 */
public interface ArMaterialView {
    void show();

    void dismiss();

    /** 0 none, 1 loading, 2 load failed, 3 loaded. */
    void onStatusChanged(int status);
}
