/*
 * Plain data holder carrying share content text.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class ShareContentEvent {
    public String content = "";

    public ShareContentEvent(String content) {
        this.content = content;
    }
}
