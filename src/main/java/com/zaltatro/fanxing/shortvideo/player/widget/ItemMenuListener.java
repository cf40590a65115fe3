package com.zaltatro.fanxing.shortvideo.player.widget;

import android.view.MenuItem;
import android.view.View;

/**
 * Receives the item picked in an {@link ItemPopupMenu}, with the list position and the anchor view
 * that the menu was opened for.
 */
public interface ItemMenuListener {
    void onMenuItemClick(MenuItem item, int position, View anchorView);
}
