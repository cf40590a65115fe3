package com.zaltatro.svmontage.upload.event;

import com.zaltatro.svmontage.SMLvSession;

/**
 * Posted after a montage session was published, with the result and the server's code.
 */
public class LvPublishEvent {
    public final SMLvSession session;
    public final boolean success;
    public final int code;

    public LvPublishEvent(SMLvSession session, boolean success, int code) {
        this.session = session;
        this.success = success;
        this.code = code;
    }
}
