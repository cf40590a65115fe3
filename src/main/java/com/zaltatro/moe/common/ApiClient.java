/*
 * Sends signed requests to the app's API and wraps the replies for callers. The follow, unfollow,
 * session and index calls go through RequestSender, and their JSON is handed back through a
 * ResponseCallback. The image, audio and chunk uploads instead build their own OkHttp request on a
 * caller-supplied OkHttpClient and run it with execute(), so they must not run on the main thread.
 * Each upload signs its fields with ApiSigner.addSignature and copies every entry of
 * RequestHeaders.getHeaders() onto the request. Each then turns the reply into a UIGeter through
 * ResponseParser, or into a failed UIGeter when the body is empty. uploadImage hands the multipart
 * building to postMultipart, which renames the file through buildFileName.
 */
package com.zaltatro.moe.common;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ApiSigner;
import com.jalratia.wsing.api.RequestHeaders;
import com.jalratia.wsing.api.RequestSender;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.upload.FileAccessI;
import com.zaltatro.framework.upload.UploadFileRequestBody;
import com.zaltatro.moe.R;
import com.zaltatro.moe.utils.AppConstants;
import com.studio.autoupdate.FileHashUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class ApiClient {

    private ApiClient() {

    }

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and the JVM's
     * class-initialization lock ensures only one instance is created even if the first calls come
     * in at the same time.
     */
    private static class SingletonHolder {
        static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The only parameters sent are the ones ApiSigner.signUrl derives from the URL; requestId and
     * tag are passed through so the callback and any cancellation can tell requests apart.
     */
    public void getWebSession(ResponseCallback callback, final int requestId, String tag) {
        final String URL = AppConstants.API_BASE_URL + "user/get_web_session/";
        LinkedHashMap params = ApiSigner.signUrl(URL);
        RequestSender.requestJson(callback, URL, params, requestId, tag);
    }

    public void getIndex(ResponseCallback callback, final int requestId, String tag) {
        final String URL = AppConstants.API_BASE_URL + "index/index/";
        LinkedHashMap params = new LinkedHashMap();
        params.put("page_size", "1");
        LinkedHashMap params1 = ApiSigner.signUrl(URL);
        // The map sent is the one ApiSigner.signUrl builds from the URL.
        RequestSender.requestJson(callback, URL, params1, requestId, tag);
    }

    /**
     * Sends both user ids to the cancel-focus endpoint and forwards success and error to callback
     * unchanged, so callback must not be null.
     */
    public void cancelFocus(String focusUserId, String fansUserId, int requestId, String tag, final ResponseCallback callback) {
        final String URL = AppConstants.API_BASE_URL + "user/cancel_focus/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("fans_user_id", fansUserId);
        params.put("focus_user_id", focusUserId);
        RequestSender.requestJson(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int requestId) {
                callback.onSuccess(response, requestId);
                boolean success = response.optBoolean("success");
            }

            @Override
            public void onError(VolleyError error, int requestId) {
                callback.onError(error, requestId);
            }
        }, URL, params, requestId, tag);
    }

    /**
     * Same parameters and the same pass-through wrapper as cancelFocus, sent to the focus endpoint
     * instead.
     */
    public void focus(String focusUserId, String fansUserId, int requestId, String tag, final ResponseCallback callback) {
        final String URL = AppConstants.API_BASE_URL + "user/focus/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("fans_user_id", fansUserId);
        params.put("focus_user_id", focusUserId);
        RequestSender.requestJson(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int requestId) {
                callback.onSuccess(response, requestId);
            }

            @Override
            public void onError(VolleyError error, int requestId) {
                callback.onError(error, requestId);
            }
        }, URL, params, requestId, tag);
    }

    public UIGeter uploadChunk(OkHttpClient client, FileAccessI fileAccess, String url, int chunkIndex, int partSize, long totalSize,
                               String fileName, String tag, LinkedHashMap<String, String> params, KGHttpClient.IUploadListener uploadListener)
            throws IOException, JSONException {
        // Byte offset of this chunk; the last chunk is cut to what remains, e.g. totalSize 2500,
        // partSize 1000, chunkIndex 2 gives offset 2000, and 2000 + 1000 > 2500, so partSize
        // becomes 500.
        int offset = chunkIndex * partSize;
        if (offset + partSize > totalSize) {//最后一块有可能小于partSize
            partSize = (int) (totalSize - offset);
        }

        // Reads exactly partSize bytes starting at offset, so partSize must already be trimmed
        // before this call.
        FileAccessI.Detail content = fileAccess.getContent(offset, partSize);

        //partSize  肯定是接下来要上传的文件内容的大小
        MultipartBody.Builder bodyBodyBuilder =
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

        // The signed fields are added as form parts before the file part, so they come first in
        // the multipart body.
        LinkedHashMap<String, String> paramsMap = ApiSigner.addSignature(params);
        KGLog.d("getUploadInfo params :" + paramsMap);
        for (String key : paramsMap.keySet()) {
            bodyBodyBuilder.addFormDataPart(key, paramsMap.get(key));
        }

        // The declared length is the trimmed partSize; progress percentages are forwarded only
        // when the caller supplied a listener.
        UploadFileRequestBody data = new UploadFileRequestBody(content, (int) partSize,
                new KGHttpClient.IUploadListener() {
                    @Override
                    public void onProgressChanged(int percent) {
                        if (uploadListener != null) {
                            uploadListener.onProgressChanged(percent);
                        }

                    }
                });
        bodyBodyBuilder.addFormDataPart("file", fileName, data);
        MultipartBody body = bodyBodyBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        //添加公共Header
        Map<String, String> headers = RequestHeaders.getHeaders();
        for (String key : headers.keySet()) {
            requestBuilder.addHeader(key, headers.get(key));
        }
        // A fresh random UUID is sent as the client id on every call, added after the common
        // headers.
        requestBuilder.addHeader("Authorization", "Client-ID " + UUID.randomUUID());
        // Blocking call; network failures surface as IOException to the caller.
        Response execute =
                client.newCall(
                        requestBuilder.url(url)
                                .tag((Object) tag)
                                .post(body)
                                .build())
                        .execute();

        String response = execute.body().string();
        UIGeter uiGeter;
        // An empty body becomes a failed UIGeter with a fixed server-error text; otherwise the
        // reply must be JSON (else JSONException), and its "data" object, or null when absent, is
        // attached as the return object.
        if (TextUtils.isEmpty(response)) {
            uiGeter = new UIGeter();
            uiGeter.setSuccess(false);
            uiGeter.setMessage("服务器异常");
        } else {
            JSONObject jsonObject = new JSONObject(response);
            uiGeter = ResponseParser.getInstance().parse(jsonObject);
            uiGeter.setReturnObject(jsonObject.optJSONObject("data"));
        }

        return uiGeter;
    }

    /**
     * Sends only file metadata (name, hash, size) as a signed urlencoded form and returns the
     * parsed reply with its "data" object. Unlike the other uploads, it adds no Authorization
     * header.
     */
    public UIGeter uploadAudio(OkHttpClient client, String fileName, long fileSize, String hash, String tag)
            throws IOException, JSONException {
        String url = AppConstants.API_BASE_URL + "upload/upload_audio_get_server/";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("filename", fileName);
        params.put("hash", hash);
        params.put("file_size", String.valueOf(fileSize));

        LinkedHashMap<String, String> paramsMap = ApiSigner.addSignature(params);
        KGLog.d("getUploadInfo params :" + paramsMap);
        FormBody.Builder requestBody =
                new FormBody.Builder();
        // Guards the loop in case signing yields no map or an empty one; the request is then sent
        // with an empty form.
        if (null != paramsMap && !paramsMap.isEmpty()) {
            for (String key : paramsMap.keySet()) {
                requestBody.add(key, paramsMap.get(key));
            }
        }

        FormBody body = requestBody.build();
        Request.Builder requestBuilder = new Request.Builder();
        //添加公共Header
        Map<String, String> headers = RequestHeaders.getHeaders();
        for (String key : headers.keySet()) {
            requestBuilder.addHeader(key, headers.get(key));
        }
        Response execute =
                client.newCall(
                        requestBuilder.url(url)
                                .tag((Object) tag)
                                .post(body)
                                .build())
                        .execute();
        String response = execute.body().string();

        UIGeter uiGeter;
        if (TextUtils.isEmpty(response)) {
            uiGeter = new UIGeter();
            uiGeter.setSuccess(false);
            uiGeter.setMessage("服务器异常");
        } else {
            JSONObject jsonObject = new JSONObject(response);
            uiGeter = ResponseParser.getInstance().parse(jsonObject);
            uiGeter.setReturnObject(jsonObject.optJSONObject("data"));
        }

        return uiGeter;
    }

    /**
     * Uploads the file without a watermark. On success the return object is the "url" string
     * rather than a JSONObject, and a missing "data" or an empty url turns the result into a
     * failure.
     */
    public UIGeter uploadImage(OkHttpClient okHttpClient, File file, String tag) throws IOException, JSONException {
        String url = AppConstants.API_BASE_URL + "upload/upload_img/";
        String response = postMultipart(okHttpClient, url, file, false, tag);
        UIGeter uiGeter;
        if (TextUtils.isEmpty(response)) {
            uiGeter = new UIGeter();
            uiGeter.setSuccess(false);
            uiGeter.setMessage(SkinManager.getInstance().getString(R.string.server_err));
        } else {
            JSONObject jsonObject = new JSONObject(response);
            uiGeter = ResponseParser.getInstance().parse(jsonObject);
            if (uiGeter.isSuccess()) {
                JSONObject obj = jsonObject.optJSONObject("data");
                // E.g. data {"url":""} or no data at all gives "", so success is set to false even
                // though the server reported success.
                String returnObject = obj != null ? obj.optString("url") : "";
                if (TextUtils.isEmpty(returnObject)) {
                    uiGeter.setSuccess(false);
                } else {
                    uiGeter.setReturnObject(returnObject);
                }
            }
        }

        return uiGeter;
    }

    private String postMultipart(OkHttpClient okHttpClient, String path, File file, boolean isMark, String tag) throws IOException {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        // Computed once so the "filename" field and the file part carry the same renamed name.
        String fileName = buildFileName(file.getName());
        Request.Builder requestBuilder = new Request.Builder();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("file_size", String.valueOf(file.length()));
        // Hashes the whole file before anything is sent; a large file means a long wait here.
        params.put("hash", FileHashUtils.getFileHash(file));
        params.put("filename", fileName);
        params.put("wartermark", isMark ? "1" : "0");
        LinkedHashMap<String, String> parameters = ApiSigner.addSignature(params);
        if (null != parameters && !parameters.isEmpty()) {
            for (String key : parameters.keySet()) {
                // Each field is written with a hand-built Content-Disposition header;
                // requireNonNull throws if signing produced a null value.
                multipartBuilder
                        .addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                                RequestBody.create(null, Objects.requireNonNull(parameters.get(key))));
            }
        }

        multipartBuilder.addFormDataPart("file", fileName, requestBody);


        Map<String, String> headers = RequestHeaders.getHeaders();
        for (String key : headers.keySet()) {
            requestBuilder.addHeader(key, Objects.requireNonNull(headers.get(key)));
        }
        requestBuilder.addHeader("Authorization", "Client-ID " + UUID.randomUUID());

        Response response = okHttpClient.newCall(
                requestBuilder
                        .url(path)
                        .tag((Object) tag)
                        .post(multipartBuilder.build())

                        .build())
                .execute();

        // An empty string here sends uploadImage into its server-error branch.
        if (null != response.body()) {
            return response.body().string();
        }
        return "";
    }

    /**
     * Keeps the extension from the last dot and puts the current time in milliseconds before it:
     * "photo.jpg" becomes "<millis>.jpg", and "a.tar.gz" becomes "<millis>.gz". A name without a
     * dot is returned unchanged, and a null or empty name gives "".
     */
    private String buildFileName(String defaultName) {
        String newName = "";
        if (TextUtils.isEmpty(defaultName)) {
            return newName;
        }
        if (defaultName.contains(".")) {
            try {
                newName = defaultName.substring(defaultName.lastIndexOf("."));
                newName = String.format("%s%s", System.currentTimeMillis(), newName);
            } catch (Exception e) {
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
                // Falls back to the original name so the upload can still go ahead.
                return defaultName;
            }
        } else {
            return defaultName;
        }
        return newName;

    }
}
