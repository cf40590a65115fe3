/*
 * Callback with one method that receives a new visibility state as a boolean.
 */
package com.zaltatro.fanxing.modul.mainframe.callback;

public interface VisibilityListener {

    public void onVisibilityChanged(boolean visible);
}
