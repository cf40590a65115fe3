/*
 * Creates the app's three shared executors once, when the class loads, as constants every caller
 * shares. The two nested executors defined here each implement only execute: one posts to a
 * main-looper Handler, the other feeds a fixed-size pool.
 */
package com.zaltatro.shortvideo.common.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The executors of the app: {@link #MAIN} runs on the main thread, {@link #ASYNC} on one
 * background looper thread (tasks run one after another), {@link #IO} on a pool for blocking work.
 */
public final class ThreadExecutor {

    public static final TaskExecutor MAIN = new MainExecutor();

    public static final TaskExecutor ASYNC = new BackgroundExecutor();

    public static final TaskExecutor IO = new PoolExecutor();

    private ThreadExecutor() {
    }

    private static final class MainExecutor extends AbstractTaskExecutor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            // Handler.post adds the runnable to the end of the main looper's queue, so it runs
            // later and in posting order, even when called from the main thread.
            handler.post(runnable);
        }
    }

    private static final class PoolExecutor extends AbstractTaskExecutor {
        private final ExecutorService pool;

        PoolExecutor() {
            // At least two threads even on a single-core device; for example, 1 core gives 2 and 8
            // cores give 8.
            int cores = Math.max(2, Runtime.getRuntime().availableProcessors());
            // Core and maximum sizes match and the queue is unbounded, so extra tasks wait in the
            // queue instead of starting more threads.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(cores, cores, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "IOThreadExecutor-" + count.incrementAndGet());
                    thread.setPriority(Thread.NORM_PRIORITY - 1);
                    return thread;
                }
            });
            // Even core threads end after 30 idle seconds, so an unused pool holds no threads and
            // the next task starts one.
            executor.allowCoreThreadTimeOut(true);
            pool = executor;
        }

        @Override
        public void execute(Runnable runnable) {
            pool.execute(runnable);
        }
    }
}
