/*
 * Posted on EventBus after a share item click, carrying that item's type.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class ShareTypeEvent {
    public int type;
    public ShareTypeEvent(int type) {
        this.type = type;
    }
}
