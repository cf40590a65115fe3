/*
 * Interceptor that sends the same request again while the server answers with a 5xx status, up to
 * maxRetry extra attempts, and returns the last response whatever its code.
 */
package com.zaltatro.framework.http.interceptor;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

// 重连机制
public class RetryConnectIntercepter implements Interceptor {
    //手动设置重试次数
    public int maxRetry;

    public RetryConnectIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    /**
     * Sends the request again while code() is at least 500, until retryNum reaches maxRetry.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        //重试次数, counted per call
        int retryNum = 0;
        // With maxRetry 1, a 503 followed by another 503 makes two calls and returns the second
        // 503; maxRetry 0 never retries. Codes below 500 are returned at once.
        while (response.code() >= 500 && retryNum < maxRetry) {
            if (KGLog.isDebug())
                KGLog.d("OkHttpClientUtil", "重试 ：" + "retryNum=" + retryNum);
            retryNum++;
            // The discarded response is closed before the next attempt so its body and connection
            // are released.
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
