package com.zaltatro.fanxing.core.ack;

/**
 * Follows the ack requests for the domain configuration: started with AckManager, it counts the requests that
 * failed in a row.
 */
class AckDomainManager {

    private static final AckDomainManager INSTANCE = new AckDomainManager();

    private volatile boolean started;
    private volatile int failCount;

    static AckDomainManager getInstance() {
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
