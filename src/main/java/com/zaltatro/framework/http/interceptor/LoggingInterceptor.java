/*
 * OkHttp interceptor that passes each request on unchanged. When debug logging is on, it logs the
 * URL before the call, then the elapsed time and the response headers after it.
 */
package com.zaltatro.framework.http.interceptor;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 日志拦截器
 */
public class LoggingInterceptor implements Interceptor {
    public static final String TAG = "OkHttpStack";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Stays 0 unless debug logging is on, because it is only read again when logging is on.
        long t1 = 0;
        if (KGLog.isDebug()) {
            t1 = System.nanoTime();
            KGLog.d(TAG, "Sending request t1 :" + t1 + "  url :" + (request.url()));
        }
        Response response = chain.proceed(request);

        if (KGLog.isDebug()) {
            long t2 = System.nanoTime();
            // Nanoseconds divided by 1e6 give milliseconds; for example 2,500,000 ns prints as
            // 2.5ms.
            KGLog.e(TAG, String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));
        }
        return response;
    }
}
