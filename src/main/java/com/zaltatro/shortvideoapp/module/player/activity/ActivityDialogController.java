package com.zaltatro.shortvideoapp.module.player.activity;

import android.view.View;

import com.zaltatro.shortvideoapp.module.player.controller.PlayerController;

/**
 * The dialog that hosts the activity faces; a face calls dismissDialog when the user is done.
 */
public interface ActivityDialogController extends PlayerController {
    void attachView(View view);

    void release();

    void dismissDialog();
}
