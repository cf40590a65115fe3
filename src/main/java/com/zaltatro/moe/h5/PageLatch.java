/*
 * A process-wide one-shot gate built lazily through a holder class. reset arms a latch, await
 * blocks until open releases it, and clear drops it so that await returns at once.
 */
package com.zaltatro.moe.h5;

import java.util.concurrent.CountDownLatch;

public class PageLatch {

    public volatile boolean ready = false;
    private volatile CountDownLatch latch = null;

    private PageLatch() {

    }

    private static class InstanceHolder {
        static PageLatch instance = new PageLatch();
    }

    public static PageLatch getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void reset() {
        // An existing latch is kept, so once opened it stays released until clear runs and reset
        // arms a fresh one.
        if (latch == null) {
            latch = new CountDownLatch(1);
        }
        ready = false;
    }

    public void clear() {
        latch = null;
    }

    public void open() {
        CountDownLatch current = latch;
        if (current != null) {
            current.countDown();
        }
    }

    public void await() throws InterruptedException {
        CountDownLatch current = latch;
        if (current != null) {
            current.await();
        }
    }
}
