package com.zaltatro.shortvideo.common.event;

/**
 * Posted when the recorder page was asked for; launched is false when it did not open.
 */
public class RecordLaunchEvent {

    public final boolean launched;

    public RecordLaunchEvent(boolean launched) {
        this.launched = launched;
    }
}
