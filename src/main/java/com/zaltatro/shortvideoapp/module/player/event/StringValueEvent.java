/*
 * Plain data holder carrying a single text string.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class StringValueEvent {
    public String text;

    public StringValueEvent(String text) {
        this.text = text;
    }
}
