package com.zaltatro.shortvideo.media.base.ffmpeg.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads for the ffmpeg jobs. Each job runs on a pooled thread named after the
 * caller's tag while it runs.
 */
public class ExecutorUtils {

    private static final ExecutorService sPool = Executors.newCachedThreadPool();

    public static Executor getBackgroundExecutor(final String tag) {
        return new Executor() {
            @Override
            public void execute(final Runnable command) {
                sPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Thread thread = Thread.currentThread();
                        String name = thread.getName();
                        thread.setName(tag);
                        try {
                            command.run();
                        } finally {
                            thread.setName(name);
                        }
                    }
                });
            }
        };
    }
}
