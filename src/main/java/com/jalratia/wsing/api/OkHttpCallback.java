/*
 * Turns each finished OkHttp call into one outcome. A service error status, a body that is not a
 * JSON object, or a failed body read becomes a VolleyError; any other response becomes a
 * JSONObject, which is empty when there is no body. Every outcome goes both to the caller's own
 * callback, when there is one, and to RequestSender's dispatch for this.url.
 */
package com.jalratia.wsing.api;

import com.android.volley.VolleyError;
import com.zaltatro.framework.http.HttpErrorUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result goes first to this callback, then to duplicates queued in RequestSender under the
 * same url, which RequestSender passes with the request's key_other_params appended.
 */
public class OkHttpCallback implements Callback {
    private final ResponseCallback callback;
    /**
     * This is not the request address but the dispatch key that RequestSender builds: the url text
     * followed by key_other_params, or by the text null when the request had none.
     */
    private final String url;
    private final int requestId;

    public OkHttpCallback(String url, int requestId,ResponseCallback callback) {
        this.url = url;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A null callback still dispatches to queued duplicates.
        if (callback == null) {
            RequestSender.dispatchError(this.url,new VolleyError(VolleyError.TYPE.NETWORK),requestId);
            return;
        }
        notifyError(new VolleyError(VolleyError.TYPE.NETWORK),requestId);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        int code = response.code();
        if (HttpErrorUtils.isServiceError(code)) {
            HttpErrorUtils.requestHttpError(call.request().url().toString(), code);
            VolleyError volleyError = new VolleyError(VolleyError.TYPE.SERVER);
            volleyError.setStatusCode(code);
            // The body is never read on this path, so the response is closed here to release its
            // connection.
            response.close();
            notifyError(volleyError,requestId);
            return;
        }
        try {
            ResponseBody body = response.body();
            JSONObject jsonObject;
            if(body == null) {
                jsonObject = new JSONObject();
            }else {
                // string() reads and closes the whole body. A read failure lands in the
                // IOException branch, and text that is not a JSON object lands in the
                // JSONException branch.
                jsonObject = new JSONObject(body.string());
            }
            if (callback != null) {
                callback.onSuccess(jsonObject,requestId);
            }
            // 分发事件
            RequestSender.dispatchSuccess(this.url,jsonObject,requestId);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure counts as a server error that keeps the HTTP status. For example, a
            // 200 response with an HTML body gives a SERVER error with status code 200.
            VolleyError volleyError = new VolleyError(VolleyError.TYPE.SERVER);
            volleyError.setStatusCode(code);
            notifyError(volleyError,requestId);
        } catch (IOException e) {
            e.printStackTrace();
            notifyError(new VolleyError(VolleyError.TYPE.NETWORK),requestId);
        }
    }

    /**
     * Mirrors the success path: the caller's callback first, then the queued duplicates under
     * this.url.
     */
    private void notifyError(VolleyError volleyError,int reqCode) {
        if (callback != null) {
            callback.onError(volleyError,reqCode);
        }
        RequestSender.dispatchError(this.url,volleyError,reqCode);
    }
}
