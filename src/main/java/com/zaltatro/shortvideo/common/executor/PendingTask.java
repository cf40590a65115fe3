/*
 * Records one call made to BackgroundExecutor before its handler exists; each subclass keeps what
 * the replay in onLooperPrepared needs to redo that call: the runnable to post, a scheduled task
 * with its relative delay or absolute date, or the FutureTask to send as a message.
 */
package com.zaltatro.shortvideo.common.executor;

import java.util.Date;
import java.util.concurrent.FutureTask;

class PendingTask {
    static class PendingRunnable extends PendingTask {
        Runnable runnable;

        PendingRunnable(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    static class PendingDelayedTask extends PendingTask {
        ScheduledTask task;
        long delay;

        PendingDelayedTask(ScheduledTask task, long delay) {
            this.task = task;
            this.delay = delay;
        }
    }

    static class PendingDelayedDate extends PendingTask {
        ScheduledTask task;
        Date date;

        PendingDelayedDate(ScheduledTask task, Date date) {
            this.task = task;
            this.date = date;
        }
    }

    static class PendingFutureTask extends PendingTask {
        FutureTask task;

        PendingFutureTask(FutureTask task) {
            this.task = task;
        }
    }
}
