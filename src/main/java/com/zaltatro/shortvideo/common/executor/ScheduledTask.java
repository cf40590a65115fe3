package com.zaltatro.shortvideo.common.executor;

import java.util.TimerTask;

/**
 * A task handed back by {@link TaskExecutor#schedule}; {@link #cancel()} stops it before it runs.
 */
public abstract class ScheduledTask extends TimerTask {

    private volatile boolean cancelled;

    @Override
    public boolean cancel() {
        cancelled = true;
        return super.cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
