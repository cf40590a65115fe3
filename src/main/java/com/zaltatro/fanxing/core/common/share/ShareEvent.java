package com.zaltatro.fanxing.core.common.share;

/**
 * Posted on the default EventBus when a share ends: status 0 success, 1 failure, 2 cancelled,
 * 3 not possible (message tells why). type is the share target (3 WeChat friends, 4 moments,
 * 5 Weibo) when it is known, else 0.
 */
public class ShareEvent {

    public final int status;
    public final int type;
    public final String message;

    public ShareEvent(int status) {
        this(status, 0, null);
    }

    public ShareEvent(int status, String message) {
        this(status, 0, message);
    }

    public ShareEvent(int status, int type, String message) {
        this.status = status;
        this.type = type;
        this.message = message;
    }
}
