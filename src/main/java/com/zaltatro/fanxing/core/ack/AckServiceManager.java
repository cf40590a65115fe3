package com.zaltatro.fanxing.core.ack;

/**
 * Follows the ack requests for the service configuration: started with AckManager, it counts the requests that
 * failed in a row.
 */
class AckServiceManager {

    private static final AckServiceManager INSTANCE = new AckServiceManager();

    private volatile boolean started;
    private volatile int failCount;

    static AckServiceManager getInstance() {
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
