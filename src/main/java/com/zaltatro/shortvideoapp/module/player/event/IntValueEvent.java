/*
 * Plain data holder carrying a single int value.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class IntValueEvent {
    public int value;

    public IntValueEvent(int value) {
        this.value = value;
    }
}
