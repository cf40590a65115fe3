/*
 * Runs analytics start-up and crash-handler setup on one background thread. The single instance is
 * built when the class loads and starts a HandlerThread named "UmsAgent". start and
 * enableCrashHandler post their work to its looper, so the work runs in posting order off the
 * caller's thread.
 */
package com.zaltatro.fx.ums;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.zaltatro.fx.ums.common.CrashHandler;
import com.zaltatro.fx.ums.report.StartupReporter;

public class UmsDispatcher
{
    private static UmsDispatcher instance = new UmsDispatcher();
    private Handler handler = null;
    /**
     * True until the first start call; later calls see false and post nothing.
     */
    private boolean started = true;

    private UmsDispatcher()
    {
        HandlerThread localHandlerThread = new HandlerThread("UmsAgent");
        localHandlerThread.start();
        this.handler = new Handler(localHandlerThread.getLooper());
    }

    public static UmsDispatcher getInstance()
    {
        return instance;
    }

    // 只在第一次调用时投递
    public void start(Context paramContext)
    {
        // The application context is captured so the posted task does not hold the caller's
        // Context, such as an Activity.
        final Context appContext = paramContext.getApplicationContext();
        if (this.started) {
            this.started = false;
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    StartupReporter.onStart(appContext);
                }
            });
        }
    }

    public void enableCrashHandler(Context paramContext)
    {
        final Context appContext = paramContext.getApplicationContext();
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                // Each call replaces the process-wide default handler, so the last posted call
                // wins.
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext));
            }
        });
    }
}
