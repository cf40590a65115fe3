package com.zaltatro.shortvideoapp.module.player.event;

import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

/**
 * Posted when a comment of an opus changes: state 1 a comment was added, 2 a reply was added,
 * 3 a comment was deleted. data is the comment concerned, when known.
 */
public class PlayerStateEvent {
    public String opusId;
    public int state;
    public SVComment data;

    public PlayerStateEvent(String opusId, int state) {
        this.opusId = opusId;
        this.state = state;
    }
}
