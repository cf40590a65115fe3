package com.zaltatro.fanxing.core.protocol;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads of the protocols: a pool for the request work and the main thread's handler for
 * the results.
 */
public class ProtocolExecutor {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected static final ExecutorService executor = Executors.newFixedThreadPool(4);
}
