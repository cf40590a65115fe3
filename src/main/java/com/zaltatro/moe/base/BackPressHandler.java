package com.zaltatro.moe.base;

/**
 * Fragment back press handler interface
 */
public interface BackPressHandler {
    /**
     * Return true to consume the back press; false lets the activity handle it.
     */
    boolean handleBackPressed();
}
