/*
 * Captures the default uncaught-exception handler that is current at construction. It writes each
 * crash to a text file named by its time, holding the time, the channel, the thread name and the
 * stack trace, and then passes the exception on to the captured handler.
 */
package com.zaltatro.fx.ums.common;

import android.content.Context;
import android.util.Log;

import com.zaltatro.fx.ums.UmsConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception to files/ums_crash/ and then hands it to the handler that was
 * set before, so the app still ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context;
        // Read only once here; a default handler set after construction is not chained.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            File dir = new File(context.getFilesDir(), "ums_crash");
            // The file is written only when the directory exists or can be made; otherwise the
            // crash goes straight to the previous handler.
            if (dir.isDirectory() || dir.mkdirs()) {
                long time = System.currentTimeMillis();
                PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".txt")));
                writer.println("time=" + time);
                writer.println("channel=" + UmsConfig.channel);
                writer.println("thread=" + thread.getName());
                throwable.printStackTrace(writer);
                writer.close();
            }
        } catch (Throwable e) {
            // Any failure while writing is logged and swallowed, so the exception still reaches
            // the previous handler.
            Log.e(UmsCommon.TAG, "crash log not written", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
