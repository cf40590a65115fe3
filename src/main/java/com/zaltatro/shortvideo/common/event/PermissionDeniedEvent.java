package com.zaltatro.shortvideo.common.event;

/**
 * Posted when the record entrance finished its permission and support check; success tells
 * whether recording may go on.
 */
public class PermissionDeniedEvent {

    private final boolean success;

    public PermissionDeniedEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
