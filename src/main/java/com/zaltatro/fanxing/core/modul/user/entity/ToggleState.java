/*
 * Maps a boolean to two codes: true gives onValue 1 and offValue 1, false gives 0 and 2.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

public class ToggleState {

    public int onValue =0;

    public int offValue = 0;

    public ToggleState(boolean listenerOn) {
        this.onValue = listenerOn?1:0;
        this.offValue = listenerOn?1:2;
    }
}
