/*
 * Process-wide singleton that builds OkHttp clients and caches them by timeout in milliseconds.
 * Every client comes from getHttpBuilder, which derives from the current default client and
 * installs a fresh interceptor chain: the debug logger, the registered key interceptors in order,
 * then the retry interceptor. Interceptors registered later reach only clients built afterwards,
 * so reSetOkHttpClient is needed to rebuild the cached ones. cancelTag walks every cached client
 * and cancels the calls whose request tag matches.
 */
package com.zaltatro.framework.http.utils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.interceptor.KeyInterceptor;
import com.zaltatro.framework.http.interceptor.LoggingInterceptor;
import com.zaltatro.framework.http.interceptor.RetryConnectIntercepter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * okhttp管理类
 */
public class OkHttpClientUtil {

    public static final String TAG = "OkHttpClientUtil";
    private static final int DefaultTimeOut =15*1000;
    /**
     * Base client: getHttpBuilder derives every new builder from it, and initHttpClient replaces
     * it with the rebuilt default.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Keyed by String.valueOf(timeout), so the default client sits under "15000".
     */
    private Map<String, OkHttpClient> okHttpClientMap = new HashMap<>();
    private int maxRetry = 1;
    private ArrayList<Interceptor> interceptors = new ArrayList<>();

    /**
     * The instance is created by class loading on the first getInstall() call, which also builds
     * the default client.
     */
    private static class SingletonHolder {
        public static OkHttpClientUtil instance = new OkHttpClientUtil();
    }

    private OkHttpClientUtil() {
        initHttpClient();
    }
    /**
     * okhttp管理类单例
     */
    public static OkHttpClientUtil getInstall() {
        return SingletonHolder.instance;
    }

    /**
     * 获取okhttp默认配置
     */
    public OkHttpClient getOkHttpClient() {
        //默认15s超时时间
        return getOkHttpClient(DefaultTimeOut);
    }

    public synchronized OkHttpClient getOkHttpClient(int timeOut) {
        // Any timeout not yet cached builds a new client. For example, getOkHttpClient(30000)
        // stores a client under "30000", and later calls with 30000 return that same instance.
        if (okHttpClientMap.size() == 0 || !okHttpClientMap.containsKey(String.valueOf(timeOut))) {
            OkHttpClient.Builder httpBuilder = getHttpBuilder(timeOut);

            OkHttpClient okHttpClient = httpBuilder.build();
            okHttpClientMap.put(String.valueOf(timeOut), okHttpClient);
        }
        return okHttpClientMap.get(String.valueOf(timeOut));

    }
    /**
     * 手动清理okhttp缓存
     */
    public synchronized void reSetOkHttpClient() {
        // Only the default entry is rebuilt right away; clients for other timeouts are rebuilt
        // lazily on their next request.
        okHttpClientMap.clear();
        initHttpClient();
    }

    /**
     * 初始化okhttp
     */
    private synchronized void initHttpClient() {

        // getHttpBuilder still reads the old okHttpClient here, so the new default is derived from
        // the previous one.
        okHttpClient = getHttpBuilder(DefaultTimeOut)
                .build();
        okHttpClientMap.put(String.valueOf(DefaultTimeOut), okHttpClient);
    }

    public OkHttpClient.Builder getHttpBuilder(int timeOut) {
        // Every builder gets a new ConnectionPool (up to 8 idle connections, each kept 3 minutes),
        // so clients for different timeouts do not share connections.
        OkHttpClient.Builder httpBuilder = okHttpClient.newBuilder()
                .connectionPool(new ConnectionPool(8, 3, TimeUnit.MINUTES))
                .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS);
        /**
         * 移除之前所有拦截如
         */
        httpBuilder.interceptors().clear();

        //添加日志拦截器
        if (KGLog.isDebug()) {
            httpBuilder.addInterceptor(new LoggingInterceptor());
        }
        if (interceptors != null && interceptors.size() > 0) {
            for (int i = 0; i < interceptors.size(); i++) {
                httpBuilder.addInterceptor(interceptors.get(i));
            }
        }
        //添加重连机制的拦截器
        httpBuilder.addInterceptor(new RetryConnectIntercepter(maxRetry));
        httpBuilder.retryOnConnectionFailure(true);
        return httpBuilder;
    }

    public void addInterceptors(KeyInterceptor keyInterceptor) {
        if (keyInterceptor == null) {
            return;
        }
        // contains() uses KeyInterceptor.equals, so an interceptor whose key is already registered
        // is ignored.
        if (!interceptors.contains(keyInterceptor)) {
            interceptors.add(keyInterceptor);
        }
    }

    public void cancelAll() {
    }

    public synchronized void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        // Both queued and running calls are checked on every cached client; calls without a tag
        // never match because the comparison starts from the non-null tag.
        for (String k : okHttpClientMap.keySet()) {
            OkHttpClient client = okHttpClientMap.get(k);
            for (Call call : client.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                    KGLog.d(TAG, "queued  cancel");
                }
            }
            for (Call call : client.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                    KGLog.d(TAG, "running  cancel");
                }
            }
        }
    }
}
