package com.zaltatro.shortvideoapp.module.player.controller;

import android.os.Bundle;

/**
 * A panel of the player page that the action presenter opens, fills, shows and closes: the
 * activity panel and the activity dialogs.
 */
public interface PlayerController {
    /**
     * Starts the panel's own flow, loading what it shows first.
     */
    void open();

    void dismiss();

    void setData(Bundle data);

    void show();

    /**
     * Whether the network is connected, as the page's network watcher reports it.
     */
    void setLiving(boolean living);

    void onDestroy();
}
