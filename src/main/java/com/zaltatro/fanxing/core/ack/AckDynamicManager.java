package com.zaltatro.fanxing.core.ack;

/**
 * Follows the ack requests for the dynamic host configuration: started with AckManager, it counts the requests that
 * failed in a row.
 */
class AckDynamicManager {

    private static final AckDynamicManager INSTANCE = new AckDynamicManager();

    private volatile boolean started;
    private volatile int failCount;

    static AckDynamicManager getInstance() {
        return INSTANCE;
    }

    void start() {
        started = true;
        failCount = 0;
    }

    void onAckFailed() {
        if (started) {
            failCount++;
        }
    }

    int getFailCount() {
        return failCount;
    }
}
