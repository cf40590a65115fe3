/*
 * Lazily created process-wide pool that runs Runnables without queueing them: each task goes to an
 * idle thread or to a newly started one.
 */
package com.zaltatro.common.util;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用于执行异步任务
 */
public class TaskExecutor {
    /**
     * volatile, so a thread that sees a non-null instance also sees its constructed executor.
     */
    private static volatile TaskExecutor instance;
    private ThreadPoolExecutor executor;

    private TaskExecutor() {
        int corePoolSize = Runtime.getRuntime().availableProcessors();
        // 空闲线程60毫秒后回收
        executor = new ThreadPoolExecutor(corePoolSize,
                Integer.MAX_VALUE, 60, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());
        // With a SynchronousQueue and an unbounded maximum, a burst of N concurrent tasks can grow
        // the pool to N threads, and core threads also expire once idle.
        executor.allowCoreThreadTimeOut(true);
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
    }

    public void execute(Runnable command) {
        // Null commands, and commands after shutdown, are dropped silently rather than rejected.
        if (command == null || executor.isShutdown()) {
            return;
        }

        executor.execute(command);
    }
}
