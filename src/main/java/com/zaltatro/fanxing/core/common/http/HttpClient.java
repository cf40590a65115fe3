/*
 * Sends the app's GET and POST requests through one static AsyncHttpClient, set up once with a
 * 15-second timeout. Each method forwards its arguments unchanged and returns the handle of the
 * request, while the answer goes to the given handler.
 */
package com.zaltatro.fanxing.core.common.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * The app's one HTTP client: GET and POST requests on a shared AsyncHttpClient.
 */
public class HttpClient {

    /**
     * 15 * 1000 ms is 15 seconds, and it holds for every request because all callers share CLIENT.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

    static {
        // Runs once when the class loads, before any method here can send a request.
        CLIENT.setTimeout(TIMEOUT_MS);
    }

    public static RequestHandle get(String url, ResponseHandlerInterface handler) {
        return CLIENT.get(url, handler);
    }

    public static RequestHandle get(Context context, String url, Header[] headers, RequestParams params,
                                    ResponseHandlerInterface handler) {
        return CLIENT.get(context, url, headers, params, handler);
    }

    /** Posts the params as a form. */
    public static RequestHandle post(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        return CLIENT.post(context, url, params, handler);
    }

    public static RequestHandle post(Context context, String url, Header[] headers, RequestParams params,
                                     ResponseHandlerInterface handler) {
        // The params form the body; no content type is given here, unlike the entity overloads
        // below.
        return CLIENT.post(context, url, headers, params, null, handler);
    }

    /** Posts the entity as the body, with the given content type. */
    public static RequestHandle post(Context context, String url, HttpEntity entity, String contentType,
                                     ResponseHandlerInterface handler) {
        // The entity is sent as it is, and contentType names its format.
        return CLIENT.post(context, url, entity, contentType, handler);
    }

    public static RequestHandle post(Context context, String url, Header[] headers, HttpEntity entity,
                                     String contentType, ResponseHandlerInterface handler) {
        return CLIENT.post(context, url, headers, entity, contentType, handler);
    }
}
