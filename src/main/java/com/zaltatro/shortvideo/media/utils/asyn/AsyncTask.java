/*
 * Each call submits one runnable to a shared pool; it runs the task, records whether it threw,
 * then posts the outcome to the main looper, where host and result are checked before delivery.
 */
package com.zaltatro.shortvideo.media.utils.asyn;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs an {@link ITask} on a background thread and hands its return value to an {@link IResult}
 * on the main thread. A task that throws reports onFail.
 */
public class AsyncTask {

    /**
     * A cached pool starts a thread whenever none is idle, so a task does not wait for another to
     * finish.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void loadAsync(ITask task, IResult<T> result) {
        loadAsync(null, task, result);
    }

    @SuppressWarnings("unchecked")
    public static <T> void loadAsync(final ITaskHost host, final ITask task, final IResult<T> result) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object value = null;
                boolean ok = true;
                try {
                    value = task.run();
                } catch (Exception e) {
                    ok = false;
                }
                final Object out = value;
                final boolean success = ok;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery on the main thread, so a host that died while the
                        // task ran gets no callback; a null result makes the call fire-and-forget.
                        if (result == null || (host != null && !host.isAlive())) {
                            return;
                        }
                        if (success) {
                            result.onSuccess((T) out);
                        } else {
                            result.onFail();
                        }
                    }
                });
            }
        });
    }
}
