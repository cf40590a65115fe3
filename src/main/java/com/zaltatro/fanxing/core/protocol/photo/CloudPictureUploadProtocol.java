/*
 * Uploads a byte array to the cloud store as a multipart POST through HttpClient and reports the
 * outcome through UploadCallback. Empty input fails at once without any request. Otherwise the
 * reply body is parsed, and only code 0 together with a data object counts as success. A transport
 * failure with status 0 is reported as a network error, and any other status as a failure carrying
 * the HTTP status and body.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a picture to the cloud store under a bucket. The server answers
 * {"code":0,"data":{"filename":"..."}}, and the file is then found at "/v2/bucket/filename".
 */
public class CloudPictureUploadProtocol {

    public interface UploadCallback {
        /** Gets the reply's data object, which holds "filename". */
        void onSuccess(JSONObject object);

        void onFail(int errorCode, String errorMessage);

        void onNetworkError();
    }

    private final Context context;

    public CloudPictureUploadProtocol(Context context) {
        // Only the application context is kept, so a request still running does not hold on to the
        // caller's activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Posts the bytes as a multipart form; format is the file extension ("jpeg", "png", ...).
     */
    public void upload(String bucket, String format, byte[] data, final UploadCallback callback) {
        if (data == null || data.length == 0) {
            if (callback != null) {
                // Code -1 marks failures detected on the client: empty data here, and an
                // unparsable reply below.
                callback.onFail(-1, "empty picture");
            }
            return;
        }
        RequestParams params = new RequestParams();
        params.put("bucket", bucket);
        params.put("extendname", format);
        // Both the file name and the MIME type come from format: "png" gives picture.png sent as
        // image/png.
        params.put("file", new ByteArrayInputStream(data), "picture." + format, "image/" + format);
        // With bucket "avatar" the post goes to the API base followed by /v2/avatar/upload; the
        // bucket goes into the path as given.
        String url = AppConfig.getApiBaseUrl() + "/v2/" + bucket + "/upload";
        HttpClient.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A null callback still sends the upload, and the reply is simply dropped.
                if (callback == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseString);
                    // A missing code reads as -1 and so fails, as does code 0 without a data
                    // object; the failure then carries the reply's msg, or "" if it has none.
                    int code = json.optInt("code", -1);
                    JSONObject result = json.optJSONObject("data");
                    if (code == 0 && result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFail(code, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    callback.onFail(-1, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback == null) {
                    return;
                }
                // Status 0 means no HTTP status was received and is reported as a network error;
                // any other status goes to onFail with the raw body.
                if (statusCode == 0) {
                    callback.onNetworkError();
                } else {
                    callback.onFail(statusCode, responseString);
                }
            }
        });
    }
}
