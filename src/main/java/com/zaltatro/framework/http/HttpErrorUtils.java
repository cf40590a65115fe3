package com.zaltatro.framework.http;

import com.zaltatro.framework.component.debug.KGLog;

/**
 * Sorts out HTTP status codes that are the server's failures.
 */
public class HttpErrorUtils {

    private static final String TAG = "HttpError";

    /**
     * True for the 5xx codes.
     */
    public static boolean isServiceError(int code) {
        return code >= 500 && code < 600;
    }

    /**
     * Records a request that the server failed.
     */
    public static void requestHttpError(String url, int code) {
        KGLog.e(TAG, "HTTP " + code + " for " + url);
    }
}
