/*
 * Sends protocol requests over HTTP through HttpClient and turns each reply into callbacks on a
 * ResponseHandler. Each request path first resolves the endpoint: a URL from ProtocolManager
 * replaces the given one when getConfigKey returns a key. It then either reads the shared
 * DiskCache or sends a request: GET through doRequest or POST through doPostRequest.
 * RequestCallback unwraps the JSON envelope, stores non-empty data in the cache when a key was
 * built, and routes errors by code. Results run inline when sync is set, otherwise through
 * postToMain. The nested handler subclasses turn the data string into typed objects, JSON or
 * lists.
 */
package com.zaltatro.fanxing.core.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.ack.AckManager;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.error.ErrorUtils;
import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserNoticeEvent;
import com.zaltatro.fanxing.core.protocol.config2.StartConfigProtocol;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议请求基类
 */
public class FxProtocolClient extends ProtocolExecutor {

    /**
     * Fields are filled in before onSuccess or onFail runs, so callbacks can read isFromCache,
     * getErrorCode and getStartTime during the call. For network requests onComplete comes after
     * the result callback.
     */
    public static abstract class ResponseHandler {

        /**
         * Set by deliver and setResult before the result callback runs, so a callback can tell a
         * cached reply from a network one.
         */
        boolean fromCache;
        /**
         * Holds the server's "times" value for network replies, or the stored entry time for
         * cached replies.
         */
        long startTime;
        String data;
        /**
         * Holds an error group such as "E1" to "E5", set only through setResult.
         */
        String errorCode;
        Throwable error;

        /**
         * Volatile so that a flag set on one thread is seen by a thread that reads it later.
         */
        volatile boolean cancelled;

        public boolean isFromCache() {
            return fromCache;
        }

        public long getStartTime() {
            return startTime;
        }

        public String getData() {
            return data;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean canceled) {
            this.cancelled = canceled;
        }

        public abstract void onNetworkError();

        public abstract void onFail(Integer code, String msg);

        public abstract void onSuccess(String response);

        public void onComplete() {
        }

        /**
         * Entry point for successful data from both the network and the cache; the metadata is
         * stored first so onSuccess can read it.
         */
        void deliver(String response, long timestamp, boolean isFromCache) {
            this.startTime = timestamp;
            this.fromCache = isFromCache;

            // Goes through parseResponse rather than onSuccess directly, so list handlers can
            // unwrap a page object before their own parsing runs.
            parseResponse(response);
        }

        void parseResponse(String response) {
            onSuccess(response);
        }

        /**
         * Entry point for every failure path, network, envelope or cache miss; errorCode and
         * fromCache are stored before onFail runs.
         */
        void setResult(Integer code, String errNo, String msg, Throwable err, boolean isFromCache) {
            this.error = err;

            this.fromCache = isFromCache;

            this.errorCode = errNo;
            onFail(code, msg);
        }

        /**
         * 是否为登录异常
         */
        public static boolean isLoginError(Integer code) {
            // A null code can occur when a caller passes one, so it is treated as not a login
            // error instead of being unboxed.
            if (code == null) {
                return false;
            }

            int c = code;
            return c == 1100008;
        }
    }


    /**
     * Receives the HTTP reply, unwraps the server envelope, stores data in the cache and forwards
     * the outcome to the ResponseHandler. It holds the client only weakly, so a pending request
     * does not keep the client alive.
     */
    private static class RequestCallback extends TextHttpResponseHandler {

        /**
         * Null when caching is off; handleSuccess then stores nothing.
         */
        private String cacheKey;
        private String url;
        private boolean sync;
        private WeakReference<FxProtocolClient> protocolRef;
        private ResponseHandler handler;
        /**
         * When true, success is judged by "status" == 1 instead of "code" == 0.
         */
        private boolean useFlag = false;
        private boolean syncMode;

        public RequestCallback(String cacheKey, boolean sync, String url, ResponseHandler handler, FxProtocolClient protocol) {
            super();
            // Synchronous mode makes the HTTP library call back on the thread that ran the
            // request, which is why results are run inline or posted through postToMain.
            setUseSynchronousMode(true);
            this.cacheKey = cacheKey;
            this.sync = sync;
            this.url = url;
            this.handler = handler;
            this.protocolRef = new WeakReference<>(protocol);
        }

        public void setUseFlag(boolean useFlag) {
            this.useFlag = useFlag;
        }

        public void setSyncMode(boolean syncMode) {
            this.syncMode = syncMode;
        }

        @Override
        public void onFinish() {
            finishRequest();
        }

        /**
         * Runs after onSuccess or onFailure, so onComplete is queued after the result callback.
         * Once done, the client is removed from PageTracker under the tag it registered with in
         * its constructor.
         */
        private void finishRequest() {
            if (handler == null) {
                return;
            }

            Runnable r = new Runnable() {

                @Override
                public void run() {
                    handler.onComplete();
                }
            };

            if (sync) {
                r.run();
            } else {
                postToMain(r);
            }

            // The weak reference may have been cleared; in that case no unregistration is
            // attempted.
            if (protocolRef != null && protocolRef.get() != null) {
                FxProtocolClient protocol = protocolRef.get();

                if (!TextUtils.isEmpty(protocol.pageTag)) {
                    PageTracker.getInstance().unregister(protocol, protocol.pageTag);
                }
            }
        }

        private void handleSuccess(final String response, final long times) {
            // Only non-empty data is cached. "{}", "[]" and an empty count/list page are skipped,
            // so an empty reply never overwrites useful cached data.
            if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(response) && !"{}".equals(response)
                    && !"[]".equals(response) && !"{\"count\":0,\"list\":[]}".equals(response)) {//缓存时要过滤空数据
                // 保存缓存
                putCache(cacheKey, response);
            }
            if (handler != null) {
                // Delivery is skipped only when the client still exists and is marked aborted; a
                // cleared reference still delivers.
                if (protocolRef == null || protocolRef.get() == null || !protocolRef.get().aborted) {
                    Runnable r = new Runnable() {

                        @Override
                        public void run() {
                            handler.deliver(response, times, false);
                        }
                    };
                    if (sync) {
                        r.run();
                    } else {
                        postToMain(r);
                    }
                }
            }
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Only OutOfMemoryError is caught here; JSON errors are handled by the inner try.
            try {
                // A 204 reply has no body to parse and goes straight to the E3 error path.
                if (statusCode != HttpStatus.SC_NO_CONTENT) {
                    try {
                        JSONObject json = new JSONObject(responseString);

                        // A missing field defaults to STATUS_SUCC (200000), which matches neither
                        // success value, so a reply without the field is treated as an error.
                        int code = json.optInt("code", STATUS_SUCC);
                        if (useFlag) {
                            // 使用 status 字段判断成功
                            code = json.optInt("status", STATUS_SUCC);
                            if (code == 1) {
                                // Example: {"status":1,"data":{"a":1},"times":5} delivers the
                                // string {"a":1} with startTime 5. optString turns a nested object
                                // into its text, and a missing "times" falls back to the current
                                // time.
                                handleSuccess(json.optString("data"), json.optLong("times", System.currentTimeMillis()));
                                return;
                            }
                        } else {
                            // Default envelope: "code" equal to 0 means success.
                            if (code == 0) {
                                handleSuccess(json.optString("data"), json.optLong("times", System.currentTimeMillis()));
                                return;
                            }
                        }
                        // 出现错误
                        String msg = json.optString("msg");
                        String errorCode;
                        // A parseable body with a non-200 status is reported under E3, with the
                        // HTTP status as the code in place of the body's code.
                        if (statusCode != HttpStatus.SC_OK) {
                            errorCode = "E3";
                            code = statusCode;
                        } else {
                            errorCode = "E5";

                            // For the codes passed to ErrorUtils or posted on EventBus, msg is set
                            // to null, so the handler gets no message to show a second time.
                            if (code == 7) {//登录异常处理
                                ErrorUtils.handleTokenExpired(msg);
                                msg = null;
                            } else if (code == 1100005) {//登录异常处理
                                ErrorUtils.handleBlocked(msg);
                                msg = null;
                            } else if (code == 1112030) {
                                EventBus.getDefault().post(new UserNoticeEvent(msg));
                                msg = null;
                            } else if (ErrorUtils.isGlobalError(code)) {
                                ErrorUtils.handleGlobalError(code, msg);
                                msg = null;
                            } else if (ErrorUtils.isSpecialError(code)) {
                                ErrorUtils.handleSpecialError(code, msg);
                            } else if (code == 100032046 || code == 2002 || code == 100032048
                                    || code == 10009901 || code == 100035036 || code == 1100104) {
                                // These codes keep group E5 unless listed here, in which case they
                                // are tagged E2.
                                errorCode = "E2";
                            }
                        }
                        dispatchError(code, errorCode, msg, null);
                    } catch (JSONException e) {
                        // An unparseable body is reported as 200001 in group E2, with the parser's
                        // message.
                        dispatchError(200001, "E2", e.getMessage(), e);
                    }
                } else {
                    dispatchError(statusCode, "E3", "", null);//处理HttpStatus.SC_NO_CONTENT
                }
            } catch (OutOfMemoryError e) {
                // The error is dispatched first, then a collection is requested.
                dispatchError(400002, "E4", e.getMessage(), e);
                System.gc();
            }
        }

        /**
         * Wraps setResult the same way handleSuccess wraps deliver: inline when sync, otherwise
         * posted, and skipped for an aborted client.
         */
        private void dispatchError(final Integer code, final String errorCode, final String msg, final Throwable error) {
            if (handler != null) {
                if (protocolRef == null || protocolRef.get() == null || !protocolRef.get().aborted) {
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            handler.setResult(code, errorCode, msg, error, false);
                        }
                    };
                    if (sync) {
                        runnable.run();
                    } else {
                        postToMain(runnable);
                    }
                }
            }
        }

        /**
         * Maps transport failures to local codes. Timeouts give 100001, HttpResponseException
         * gives the HTTP status in group E3, and HttpHostConnectException gives 100003. An unknown
         * host, matched by type or by the message text, gives 100002, and anything else gives
         * 100000 with an empty msg.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Integer code;
            String msg = "";
            String errorCode = "E1";
            if (throwable != null) {
                String errMsg = throwable.getMessage();
                // The branches are tested in order, so an exception that matches an earlier type
                // never reaches a later branch.
                if (throwable instanceof ConnectTimeoutException || throwable instanceof SocketTimeoutException) {
                    msg = "请求超时";
                    code = ERROR_TIMEOUT;
                } else if (throwable instanceof HttpResponseException) {
                    msg = "连接服务器失败,请稍候再试";
                    code = statusCode;
                    errorCode = "E3";
                } else if (throwable instanceof HttpHostConnectException) {
                    msg = "连接服务器失败,请稍候再试";
                    code = ERROR_CONNECT;
                } else if (throwable instanceof UnknownHostException || (errMsg != null && errMsg.contains("UnknownHostException"))) {
                    msg = "连接服务器失败,请稍候再试";
                    code = ERROR_UNKNOWN_HOST;
                } else {
                    code = ERROR_OTHER;// 其它错误
                }
            } else {
                code = ERROR_OTHER;// 其它错误
            }
            dispatchError(code, errorCode, msg, throwable);
        }
    }

    /**
     * 业务数据status成功的code
     */
    private static final int STATUS_SUCC = 200000;

    /**
     * 网络连接超时
     */
    private static final int ERROR_TIMEOUT = 100001;

    /**
     * UnknownHostException
     */
    private static final int ERROR_UNKNOWN_HOST = 100002;

    /**
     * 连接服务器失败
     */
    private static final int ERROR_CONNECT = 100003;

    /**
     * 其它网络错误
     */
    private static final int ERROR_OTHER = 100000;

    /**
     * One cache shared by every instance, opened by the first constructor that gets a usable
     * directory. While it is null, getCache returns null and putCache does nothing.
     */
    private static DiskCache cache;

    /**
     * Overwritten by resolveBaseUrl before each GET or POST, so a value given to setBaseUrl does
     * not last until a request is sent.
     */
    private String baseUrl;

    /**
     * When true, handler callbacks run on the thread that produced the result instead of through
     * postToMain.
     */
    private boolean sync = false;
    /**
     * When true, a cache key is built for network requests and non-empty success data is stored
     * under it.
     */
    private boolean cacheEnabled = false;

    /**
     * Read by RequestCallback; when true, result callbacks are skipped, although onComplete still
     * runs.
     */
    private boolean aborted;

    /**
     * Copied into each RequestCallback as its useFlag, which decides whether "status" or "code" is
     * checked.
     */
    private boolean useStatusField = false;

    private boolean customBaseUrl;
    /**
     * When false, buildUrl returns a non-configured URL without the base URL in front.
     */
    private boolean prependBase = true;

    /**
     * Set only when the constructor's context provides a page tag; it is used to unregister from
     * PageTracker when a request finishes.
     */
    private String pageTag;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    /**
     * Matched by the substring "/cdn/". requestWithFlag sends such URLs as background GET requests
     * instead of POST.
     */
    protected static boolean isCdnUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("/cdn/");
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public FxProtocolClient(Context context) {
        this(context, false, false);
    }

    /**
     * @param cacheEnabled 是否开启缓存
     * @param sync         同步请求
     */
    public FxProtocolClient(Context context, boolean cacheEnabled, boolean sync) {
        // Checked before the context is swapped for the application context, which would no longer
        // provide the page tag.
        if (context instanceof PageTagProvider) {
            pageTag = ((PageTagProvider) context).getPageTag();
            PageTracker.getInstance().register(this, pageTag);
        }

        if (context != null) {
            context = context.getApplicationContext();
        }
        this.cacheEnabled = cacheEnabled;
        this.sync = sync;
        // Class-level lock so concurrent constructors open the shared cache at most once.
        synchronized (FxProtocolClient.class) {
            if (context != null && cache == null) {
                File dir = CacheDirUtils.getCacheDir(context, "protocol");
                // Without a directory the cache stays null, and a later constructor will try
                // again.
                if (dir == null) {
                    return;
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                } else {
                    // A plain file at the cache path is deleted so the directory can be created
                    // there.
                    if (dir.isFile()) {
                        dir.delete();
                    }
                    dir.mkdirs();
                }
                try {
                    // Maximum size 15 * 1024 * 1024 = 15,728,640 bytes. If opening fails, the
                    // exception is printed and cache stays null.
                    cache = DiskCache.open(dir, 1, 15 * 1024 * 1024);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void request(String url, JSONObject json, final ResponseHandler handler) {
        requestWithFlag(false, url, json, handler);
    }

    /**
     * Here useFlag means "read the cache instead of the network" in the paths it is passed to, not
     * the status check that useStatusField controls.
     */
    protected void requestWithFlag(boolean useFlag, String url, JSONObject json, final ResponseHandler handler) {
        if (isCdnUrl(url)) {
            requestInBackground(useFlag, url, json, handler);
        } else {
            dispatchAsync(useFlag, url, json, handler);
        }
    }

    /**
     * 异步请求，会走配置的协议地址
     */
    protected void requestAsync(String url, JSONObject json, final ResponseHandler handler) {
        // Always takes the POST path on the executor, whatever the URL looks like.
        dispatchAsync(false, url, json, handler);
    }

    protected void dispatchAsync(final boolean useFlag, final String url, final JSONObject json, final ResponseHandler handler) {
        // The flags are read before the task is queued, so setter calls made after this one do not
        // affect the queued request.
        final boolean cacheEnabledInner = this.cacheEnabled;
        final boolean syncInner = this.sync;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // Refreshes and reads the configuration on the executor thread, keeping that
                // lookup off the caller's thread.
                refreshConfig();
                String configUrl = url;
                // The configured URL replaces the given one, but an empty configured value falls
                // back to the given URL.
                if (getConfigKey() != null) {
                    configUrl = getConfig(getConfigKey());
                    if (TextUtils.isEmpty(configUrl)) {
                        configUrl = url;
                    }
                }
                if (!useFlag) {

                    doPostRequest(cacheEnabledInner, syncInner, configUrl, json, handler);
                } else {
                    // Builds the same key that doPostRequest stores under for this configUrl and
                    // json, so a cache read finds what an earlier network success saved.
                    final String key = buildSignature(configUrl, json);
                    loadCache(key, handler);
                }
            }
        });
    }

    //同步请求，走配置的协议地址
    protected void requestCached(final boolean useFlag, String url, JSONObject json, final ResponseHandler handler) {
        // Switches this instance to sync for good, so this and every later request on it delivers
        // callbacks inline on the thread that produces them.
        this.setSync(true);
        final boolean cacheEnabledInner = this.cacheEnabled;
        final boolean syncInner = this.sync;
        refreshConfig();

        // Runs on the caller's thread with no executor; without useFlag it sends a POST.
        if (!useFlag) {
            String configUrl = url;
            if (getConfigKey() != null) {
                configUrl = getConfig(getConfigKey());
                if (TextUtils.isEmpty(configUrl)) {
                    configUrl = url;
                }
            }
            doPostRequest(cacheEnabledInner, syncInner, configUrl, json, handler);
        } else {
            String configUrl = url;
            if (getConfigKey() != null) {
                configUrl = getConfig(getConfigKey());
            }
            final String key = buildSignature(configUrl, json);
            loadCache(key, handler);
        }
    }

    /**
     * 同步请求，走配置的协议地址
     */
    protected void requestCacheFirst(final boolean useFlag, String url, JSONObject json, final ResponseHandler handler) {
        // Also switches the instance to sync for good, but without useFlag it sends a GET through
        // doRequest.
        this.setSync(true);
        final boolean cacheEnabledInner = this.cacheEnabled;
        final boolean syncInner = this.sync;
        refreshConfig();
        if (!useFlag) {
            String configUrl = getConfig(getConfigKey());
            if (TextUtils.isEmpty(configUrl)) {
                configUrl = url;
            }
            doRequest(cacheEnabledInner, syncInner, configUrl, json, handler);
        } else {
            String configUrl = url;
            if (getConfigKey() != null) {
                configUrl = getConfig(getConfigKey());
            }
            final String key = buildSignature(configUrl, json);
            loadCache(key, handler);
        }
    }

    /**
     * Background GET without the cache-read option.
     */
    protected void requestBackground(final String url, final JSONObject json, final ResponseHandler handler) {
        requestInBackground(false, url, json, handler);
    }

    /**
     * 后台异步请求， 会走配置和缓存
     */
    protected void requestInBackground(final boolean useFlag, final String url, final JSONObject json, final ResponseHandler handler) {

        // The flags are read when the call is made, as in dispatchAsync.
        final boolean cacheEnabledInner = this.cacheEnabled;
        final boolean syncInner = this.sync;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                refreshConfig();

                if (!useFlag) {
                    String configUrl = getConfig(getConfigKey());
                    if (TextUtils.isEmpty(configUrl)) {
                        configUrl = url;
                    }
                    doRequest(cacheEnabledInner, syncInner, configUrl, json, handler);
                } else {
                    String configUrl = url;
                    if (getConfigKey() != null) {
                        configUrl = getConfig(getConfigKey());
                    }
                    final String key = buildSignature(configUrl, json);
                    loadCache(key, handler);
                }
            }
        });
    }

    /**
     * Sends a GET with the json fields in the query string. When caching is on, the key is built
     * from the unresolved url and json, matching the key the cache-read paths build.
     */
    private void doRequest(boolean cache, final boolean sync, final String url, JSONObject json, final ResponseHandler handler) {
        if (!checkNetwork(handler, sync)) {
            return;
        }
        String key = null;

        if (cache) {
            key = buildSignature(url, json);

        }

        String paramsUrl = buildQuery(json);

        // Must run before buildUrl, which reads baseUrl.
        resolveBaseUrl();
        String realUrl = buildUrl(url);

        // An empty URL returns with no callback at all, so the handler gets neither a result nor
        // onComplete.
        if (TextUtils.isEmpty(realUrl)) {
            return;
        }
        // Example: "…/a?x=1" becomes "…/a?x=1&p", "…/a?x=1&" becomes "…/a?x=1&p", and "…/a"
        // becomes "…/a?p", where p is the query string built from json.
        if (realUrl.contains("?")) {
            if (realUrl.endsWith("&")) {
                realUrl += paramsUrl;
            } else {
                realUrl += "&" + paramsUrl;
            }
        } else {
            realUrl += "?" + paramsUrl;
        }

        AckManager.getInstance().updateActiveTime(System.currentTimeMillis());

        // The callback gets the key, or null when caching is off, which tells handleSuccess
        // whether to store the data.
        RequestCallback requestCallback = new RequestCallback(key, sync, realUrl, handler, this);

        // Here useStatusField chooses whether the callback checks "status" or "code".
        requestCallback.setUseFlag(this.useStatusField);

        HttpClient.get(realUrl, requestCallback);
    }

    /**
     * Sends a POST with the json fields as form parameters and a fresh reqNo header. Key building
     * and URL resolution follow the same order as doRequest.
     */
    private void doPostRequest(boolean cache, final boolean sync, final String url, JSONObject json,
                                  final ResponseHandler handler) {
        if (!checkNetwork(handler, sync)) {
            return;
        }

        String key = null;
        if (cache) {
            key = buildSignature(url, json);
        }

        resolveBaseUrl();
        String tempUrl = buildUrl(url);

        AckManager.getInstance().updateActiveTime(System.currentTimeMillis());
        RequestParams params = buildParams(json);
        // The same header array is given to the callback and to the request.
        Header[] headers = new Header[1];
        headers[0] = new BasicHeader("reqNo", DisplayUtils.generateReqNo());

        RequestCallback requestCallback = new RequestCallback(key, sync, tempUrl, handler, this);
        requestCallback.setRequestHeaders(headers);
        requestCallback.setUseFlag(this.useStatusField);
        requestCallback.setSyncMode(this instanceof SyncProtocol);
        HttpClient.post(null, tempUrl, headers, params, requestCallback);
    }

    /**
     * 读取缓存
     */
    private void loadCache(final String key, final ResponseHandler handler) {
        // Reads synchronously on the current thread; only the callbacks are posted when sync is
        // off.
        final DiskCache.CacheEntry entry = getCache(key);
        // A missing entry and an entry with empty data are both treated as a miss, reported as
        // 400099 "no cache!" in group E4 with fromCache true.
        final boolean empty = entry == null || TextUtils.isEmpty(entry.data);
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if (empty) {
                    handler.setResult(400099, "E4", "no cache!", null, true);
                } else {
                    handler.deliver(entry.data, entry.time, true);
                }
                handler.onComplete();
            }
        };

        // Reads the live sync field rather than a copy made at call time.
        if (sync) {
            r.run();
        } else {
            postToMain(r);
        }

    }

    private void resolveBaseUrl() {
        if (customBaseUrl) {
            baseUrl = UrlConfig.getCustomBaseUrl();
        } else {
            if (this instanceof StartConfigProtocol) {
                baseUrl = UrlConfig.getStartProtocolUrl();
            } else {
                baseUrl = AppConfig.getApiBaseUrl();
            }
            if (!baseUrl.endsWith("mfx")) {
                if (baseUrl.endsWith("/")) {
                    baseUrl = baseUrl + "mfx";
                } else {
                    baseUrl += "/mfx";
                }
            }
        }
    }

    /**
     * Returns the URL to request: "" for an empty url, and a configured URL unchanged except for a
     * host replacement in debug builds. Otherwise the result is baseUrl + url when prependBase is
     * set.
     */
    private String buildUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // A URL equal to the configured one is already absolute, so no base is put in front of it.
        if (getConfigKey() != null && !TextUtils.isEmpty(url) && getConfig(getConfigKey()).equals(url)) {// 如果是配置出来的地址
            if (LogUtil.DEBUG) {
                return url.replace("api.host.example", "pre.api.host.example");
            } else {
                return url;
            }
        }

        // In debug builds a non-configured url is returned with only the host replaced, without
        // the base prefix.
        if (LogUtil.DEBUG) {
            return url.replace("api.host.example", "pre.api.host.example");
        }
        return prependBase ? baseUrl + url : url;
    }

    public void setPrependBase(boolean prependBase) {
        this.prependBase = prependBase;
    }

    protected boolean checkNetwork(final ResponseHandler handler, boolean sync) {
        // When offline the handler gets onNetworkError and then onComplete, because no request
        // callback will exist to call onComplete later. Returning false tells callers to stop.
        if (!AppContext.isNetworkAvailable()) {
            if (handler != null) {
                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        handler.onNetworkError();
                        handler.onComplete();
                    }
                };

                if (sync) {
                    r.run();
                } else {
                    postToMain(r);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Static so that code outside a request can read cached data by a key built with
     * buildSignature.
     */
    public static DiskCache.CacheEntry getCache(String key) {
        if (cache == null) {
            return null;
        }
        return cache.get(key);
    }

    public static void putCache(String key, String json) {
        if (cache != null && !TextUtils.isEmpty(json)) {
            cache.put(key, json);
        }
    }

    /**
     * The key is the MD5 of url + "@" + the JSON text. Example: url "a" with a null json hashes
     * "a@". The JSON text follows the order of its fields, so the same fields in another order
     * give another key.
     */
    protected static String buildSignature(String url, JSONObject json) {
        return CacheKeyUtils.md5(url + "@" + (json != null ? json.toString() : ""));
    }

    /**
     * Delegates to ProtocolHelper so subclasses can override the timeout.
     */
    protected int getDefaultTimeout() {
        return ProtocolHelper.getTimeout();
    }

    protected String getHost() {
        return ProtocolHelper.getHost();
    }

    private RequestParams buildParams(JSONObject json) {
        return ProtocolHelper.toRequestParams(json);
    }

    private String buildQuery(JSONObject json) {
        return ProtocolHelper.toQueryString(json);
    }

    /**
     * Stores the outcome in fields for reading after a sync request instead of acting on it. code
     * starts at 200 and is replaced on failure.
     */
    public static class ResultHandler extends ResponseHandler {

        private boolean success;
        private String message;
        private String data;

        /**
         * Starts at 200 and is replaced only by onFail.
         */
        public int code = 200;

        @Override
        public void onSuccess(String response) {
            data = response;
            success = true;
        }

        /**
         * A missing network is reported as failure code 100000 with an empty message.
         */
        @Override
        public void onNetworkError() {
            onFail(100000, "");
        }

        @Override
        public void onFail(Integer code, String msg) {
            success = false;
            this.code = code;
            this.message = msg;
        }

        public boolean isRequestSuccess() {
            return success;
        }

        /**
         * Returns this class's own data field, which onSuccess fills, not the field of the same
         * name in the base class.
         */
        @Override
        public String getData() {
            return data;
        }
    }

    /**
     * Turns the data string into one object of the type argument with Gson. The int onFail
     * overload is the one subclasses implement.
     */
    public static abstract class GenericObjectHandler<T> extends ResponseHandler {

        public abstract void onFail(int code, String msg);

        public abstract void onSuccess(T o);

        /**
         * The target type comes from the generic superclass, so the handler must directly extend
         * this class with a type argument, for example an anonymous GenericObjectHandler<Foo>.
         * Otherwise the lookup throws and onFail gets 200001.
         */
        @SuppressWarnings("unchecked")
        @Override
        public final void onSuccess(final String response) {
            if (TextUtils.isEmpty(response)) {
                onFail(200001, "数据异常");
                return;
            }

            // A new Gson is made for each reply.
            Gson gson = new Gson();
            T t;
            try {
                Type superClass = getClass().getGenericSuperclass();

                if (superClass instanceof Class<?>) { // sanity check, should never happen
                    throw new RuntimeException("Missing type parameter.");
                }
                ParameterizedType parameterizedType = (ParameterizedType) superClass;

                Type type = parameterizedType.getActualTypeArguments()[0];
                t = gson.fromJson(response, type);
            } catch (Throwable e) {
                LogUtil.error("FxHttp", "协议解析错误", e);
                onFail(200001, "数据异常");
                return;
            }

            // Called outside the try, so an exception thrown by the subclass callback is not
            // turned into a 200001 failure.
            onSuccess(t);
        }

        /**
         * All failures go to onFail; a null code becomes -1.
         */
        @Override
        public final void onFail(Integer code, String msg) {
            // Routes the boxed failure from setResult to the int overload.
            onFail(code == null ? -1 : code, msg);
        }
    }

    /**
     * Parses into a single object. A subclass can name the class through getDataClass, which lets
     * a handler that is not a direct parameterized subclass still parse.
     */
    public static abstract class TypedObjectHandler<T extends ImageMarker> extends ResponseHandler {

        public abstract void onSuccess(T t);

        @SuppressWarnings("unchecked")
        @Override
        public final void onSuccess(final String response) {
            if (TextUtils.isEmpty(response)) {
                onFail(200001, "数据异常");
                return;
            }

            Gson gson = new Gson();
            T t;
            try {
                // A non-null class from getDataClass skips the generic superclass lookup.
                Class<T> clazz = getDataClass();
                if (clazz == null) {
                    Type superClass = getClass().getGenericSuperclass();

                    if (superClass instanceof Class<?>) { // sanity check, should never happen
                        throw new RuntimeException("Missing type parameter.");
                    }
                    ParameterizedType parameterizedType = (ParameterizedType) superClass;

                    Type type = parameterizedType.getActualTypeArguments()[0];
                    t = gson.fromJson(response, type);
                } else {
                    t = gson.fromJson(response, clazz);
                }
            } catch (Exception e) {
                LogUtil.error("FxHttp", "协议解析错误", e);
                onFail(200001, "数据异常");
                return;
            }

            onSuccess(t);
        }

        /**
         * Returns null by default, which selects the type argument of the direct superclass.
         */
        public Class<T> getDataClass() {
            return null;
        }
    }

    /**
     * A parse failure passes the parser's message to onFail instead of the fixed text.
     */
    public static abstract class JsonObjectHandler extends ResponseHandler {

        public abstract void onSuccess(JSONObject jsonObject);

        @Override
        public final void onSuccess(final String response) {
            if (TextUtils.isEmpty(response)) {
                onFail(200001, "数据异常");
                return;
            }

            try {
                JSONObject json = new JSONObject(response);
                onSuccess(json);
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(200001, e.getMessage());
            }
        }
    }

    /**
     * Parses the data string as a JSON array. A parse failure passes the parser's message to
     * onFail.
     */
    public static abstract class JsonArrayHandler extends ResponseHandler {

        public abstract void onSuccess(JSONArray jsonArray);

        @Override
        public final void onSuccess(final String response) {
            if (TextUtils.isEmpty(response)) {
                onFail(200001, "数据异常");
                return;
            }

            try {
                // Called inside the try, so a JSONException thrown by the subclass callback is
                // also reported as 200001.
                JSONArray array = new JSONArray(response);
                onSuccess(array);
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(200001, e.getMessage());
            }
        }

    }

    /**
     * Unwraps a page object: count is stored before ListHandler parses the list, so onSuccess sees
     * it. "{}" counts as an empty page with count 0. A missing list field yields "" and ends in
     * 200001.
     */
    public static abstract class CountListHandler<T extends ImageMarker> extends ListHandler<T> {

        private int count = 0;
        private String countKey = "count";
        private String listKey = "list";

        /**
         * deliver calls this method directly, and onSuccess(String) routes here too, so both paths
         * unwrap the page first.
         */
        @Override
        void parseResponse(String response) {
            if (TextUtils.isEmpty(response)) {
                onFail(200001, "数据异常");
                return;
            }
            // org.json accepts the unquoted keys in the replacement text.
            if ("{}".equals(response)) {
                response = "{count:0,list:[]}";
            }
            try {
                JSONObject json = new JSONObject(response);
                count = json.optInt(countKey);
                // Calls ListHandler's onSuccess(String) directly, not the override in this class
                // that would route back to parseResponse. ListHandler then calls onSuccess(List),
                // which this class forwards together with count.
                super.onSuccess(json.optString(listKey));
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
            }
        }

        /**
         * Kept so that a direct call with page text is unwrapped the same way as a delivered
         * reply.
         */
        @Override
        public void onSuccess(final String response) {
            parseResponse(response);
        }

        @Override
        public final void onSuccess(List<T> list) {
            onSuccess(count, list);
        }

        public abstract void onSuccess(int count, List<T> list);
    }

    /**
     * Like CountListHandler, but carries a hasNext flag whose JSON key, like the list key, can be
     * chosen in the constructor.
     */
    public static abstract class HasNextListHandler<T extends ImageMarker> extends ListHandler<T> {

        private boolean hasNext = false;
        private String hasNextKey = "hasNext";
        private String listKey = "list";

        /**
         * Both keys are replaced; a null key is passed to the optBoolean and optString lookups as
         * it stands.
         */
        public HasNextListHandler(String hasNextKey, String listKey) {
            this.hasNextKey = hasNextKey;
            this.listKey = listKey;
        }

        public HasNextListHandler() {

        }

        @Override
        void parseResponse(String response) {
            if (TextUtils.isEmpty(response)) {
                onFail(200001, "数据异常");
                return;
            }
            if ("{}".equals(response)) {
                response = "{hasNext:false,list:[]}";
            }
            try {
                JSONObject json = new JSONObject(response);
                // A missing or non-boolean hasNext field gives false.
                hasNext = json.optBoolean(hasNextKey, false);
                super.onSuccess(json.optString(listKey));
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
            }
        }

        @Override
        public void onSuccess(final String response) {
            parseResponse(response);
        }

        @Override
        public final void onSuccess(List<T> list) {
            onSuccess(hasNext, list);
        }

        public abstract void onSuccess(boolean hasNext, List<T> list);
    }

    /**
     * Unwraps a page that has both count and hasNext before ListHandler parses the list, then
     * reports all three together.
     */
    public static abstract class CountPageHandler<T extends ImageMarker> extends ListHandler<T> {

        private int count = 0;
        private boolean hasNext = false;
        private String countKey = "count";
        private String hasNextKey = "hasNext";
        private String listKey = "list";

        @Override
        void parseResponse(String response) {
            if (TextUtils.isEmpty(response)) {
                onFail(200001, "数据异常");
                return;
            }
            if ("{}".equals(response)) {
                response = "{count:0,hasNext:false,list:[]}";
            }
            try {
                JSONObject json = new JSONObject(response);
                // Uses getInt, so a reply whose count field is missing or not a number fails the
                // whole parse with 200001, while hasNext defaults to false.
                count = json.getInt(countKey);
                hasNext = json.optBoolean(hasNextKey, false);
                super.onSuccess(json.optString(listKey));
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
            }
        }

        @Override
        public void onSuccess(final String response) {
            parseResponse(response);
        }

        @Override
        public final void onSuccess(List<T> list) {
            onSuccess(count, hasNext, list);
        }

        public abstract void onSuccess(int count, boolean hasNext, List<T> list);
    }

    /**
     * Parses a JSON array element by element into objects of the type argument of the direct
     * generic superclass. The page handlers rely on their own single type argument being index 0.
     */
    public static abstract class ListHandler<T extends ImageMarker> extends ResponseHandler {

        public abstract void onSuccess(List<T> list);

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(final String response) {
            if (TextUtils.isEmpty(response)) {
                onFail(200001, "数据异常");
                return;
            }
            List<T> list;
            Gson gson = new Gson();
            try {
                Type superClass = getClass().getGenericSuperclass();

                if (superClass instanceof Class<?>) { // sanity check, should never happen
                    throw new RuntimeException("Missing type parameter.");
                }
                ParameterizedType parameterizedType = (ParameterizedType) superClass;
                Type type = parameterizedType.getActualTypeArguments()[0];

                // Parse errors, non-object elements and Gson failures all end in a single 200001
                // failure; no partial list is delivered.
                JSONArray jsonArray = new JSONArray(response);
                list = new ArrayList<T>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); ++i) {
                    // Each element is converted back to text and parsed on its own, because Gson
                    // needs one element's JSON per call.
                    list.add((T) gson.fromJson(jsonArray.getJSONObject(i).toString(), type));
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
                return;
            }
            onSuccess(list);
        }
    }

    /**
     * Uses the inherited mainHandler for every non-sync callback.
     */
    private static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * 当子类需要从配置里取协议配置信息时，需要重载此方法返回相应的key
     */
    protected FxConfigKey getConfigKey() {
        return null;
    }

    /**
     * Looks up the configured URL from ProtocolManager; callers treat an empty result as "use the
     * given URL".
     */
    private String getConfig(FxConfigKey key) {
        return ProtocolManager.getInstance().getUrl(key);
    }

    /**
     * Does nothing unless a subclass supplies a config key, so clients without a key never touch
     * ProtocolManager.
     */
    private void refreshConfig() {
        if (getConfigKey() != null) {
            ProtocolManager.getInstance().refresh();
        }
    }

    /**
     * Matches any of three fixed codes, unlike ResponseHandler.isLoginError, which takes an
     * Integer, returns false for null and matches one code.
     */
    public static boolean isLoginError(int code) {
        return code == -111114 || code == 1100008 || code == 200000;
    }
}
