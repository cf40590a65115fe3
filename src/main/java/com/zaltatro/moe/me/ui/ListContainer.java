package com.zaltatro.moe.me.ui;

/**
 * A page of the visitor's tabs that holds a list; the host reloads the current tab's list through
 * it.
 */
public interface ListContainer {

    /**
     * Loads the list again from its first page.
     */
    void reloadData();
}
