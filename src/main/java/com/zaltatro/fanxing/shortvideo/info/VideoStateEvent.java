package com.zaltatro.fanxing.shortvideo.info;

/** Posted when the state of one video (opus) changes, for example after a like or a share. */
public class VideoStateEvent {
    public String opusId;
    public int state;

    public VideoStateEvent(String opusId, int state) {
        this.opusId = opusId;
        this.state = state;
    }
}
