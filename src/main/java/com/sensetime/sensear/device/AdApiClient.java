package com.sensetime.sensear.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.sensetime.sensear.LogManager;
import com.sensetime.sensear.SenseArBroadcasterClient;
import com.sensetime.sensear.SenseArClient;
import com.sensetime.sensear.SenseArMaterialService;
import com.sensetime.sensear.SenseArMaterialType;
import com.sensetime.sensear.SenseArServerType;
import com.sensetime.sensear.info.InfoKeys;
import com.sensetime.sensear.net.HttpClient;
import com.sensetime.sensear.net.ParamSigner;
import com.sensetime.sensear.net.ResponseDecoder;
import com.sensetime.sensear.utils.ApiResult;
import com.zaltatro.framework.component.utils.ContextProvider;
import com.sensetime.sensear.utils.EncryptUtils;
import com.sensetime.sensear.utils.FileUtils;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.sensetime.sensear.utils.TokenManager;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton client for the ad, material and log servers. appId, appSecret and appKey are static
 * and must be set before requests; while appKey is null, signed and token requests return null
 * without sending.
 */
public class AdApiClient {

    private static String TAG = "IFDebug";

    private static AdApiClient instance = null;

    public static String appId;
    public static String appSecret;
    public static String appKey;

    private String broadcasterEnterPath = "/sensear/v2/broadcaster/enter";
    private String broadcasterQuitPath = "/sensear/v2/broadcaster/quit";
    private String supportAdPath = "/sensear/v2/broadcaster/supportad";
    private String fansEnterPath = "/sensear/v2/fans/enter";
    private String fansAdPath = "/sensear/v2/fans/ad";
    private String fansAdActionPath = "/sensear/v2/fans/ad/action";
    private String fansQuitPath = "/sensear/v2/fans/quit";
    private String fansEnterQuitPath = "/sensear/v2/fans/enterquit";
    private String userInfoPath = "/sensear/v2/userinfo";
    private String groupListPath = "/sensear/v2/group/list";
    private String materialPath = "/sensear/v2/material";
    private String materialsListPath = "/sensear/v2/materials/list";
    private String authorizePath = "/sensear/v2/sdk/authorize";
    private String materialsPrelistPath = "/sensear/v2/materials/prelist";
    private String adMatchPath = "/sensear/v2/admatch";
    private String adShowPath = "/sensear/v2/ad/show";
    private String adGrabPath = "/sensear/v2/ad/grab";
    private String adHistoryPath = "/sensear/v2/ad/history";
    private String adCompletePath = "/sensear/v2/ad/complete";
    private String adCheckPath = "/sensear/v2/ad/check";
    private String adActionPath = "/sensear/v2/ad/action";
    private String adClickPath = "/sensear/v2/ad/click";
    private String smallVideoPublishPath = "/sensear/v2/smallvideo/publish";
    private String mobilePhoneStartPath = "/sensear/v2/mobilephone/start";
    private String mobilePhoneEndPath = "/sensear/v2/mobilephone/end";

    private CookieManager cookieManager = null;
    private ExecutorService executor = null;

    /**
     * Installs this CookieManager as the process-wide default CookieHandler and also passes it to
     * HttpClient, so all HttpURLConnection traffic shares these cookies. The fixed pool of two
     * means at most two requests run at once; the rest queue in submission order.
     */
    private AdApiClient() {
        cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        executor = Executors.newFixedThreadPool(2);
    }

    /**
     * Maps a finished request to the code handed to callbacks. A null ApiResult and a body status
     * of "OK" both give 200, whatever the HTTP code was. "TOKEN_INVALID" gives -301. Anything else
     * falls back to the raw HTTP code. For example, a 401 with status TOKEN_INVALID becomes -301,
     * and a 500 with no status stays 500.
     */
    private int toResultCode(ApiResult apiResult) {
        if (apiResult == null) {
            return 200;
        } else if (apiResult.getStatus() != null) {
            if (apiResult.getStatus().equals("OK")) {
                return 200;
            } else if (apiResult.getStatus().equals("TOKEN_INVALID")) {
                return -301;
            } else {
                return apiResult.getHttpCode();
            }
        } else {
            return apiResult.getHttpCode();
        }
    }

    /**
     * instance is only assigned inside the class lock and never reset, so every caller gets the
     * same client.
     */
    public static AdApiClient getInstance() {
        synchronized (AdApiClient.class) {
            if (null == instance) {
                instance = new AdApiClient();
            }
        }
        return instance;
    }

    /**
     * Posts to the log server. data is sent unencrypted, signed with appKey. Device model and OS
     * string are added in place of the client description. No ApiResult is passed, so no HTTP code
     * is captured. Returns null when appKey is not set or anything throws.
     */
    private String postSigned(final String url, final String data, final String timestamp) {
        String result = null;
        if (appKey == null) {
            Logger.error(TAG, "appKey is null because not authorized");
            return result;
        }
        try {
            Logger.debug(TAG, "url=" + url + ";data=" + data);
            Map sigPostParams = new HashMap();
            sigPostParams.put(InfoKeys.DATA, data);
            sigPostParams.put(InfoKeys.TIMESTAMP, timestamp);
            sigPostParams.put(InfoKeys.APP_ID, appId);
            sigPostParams.put(InfoKeys.API_VERSION, "302");
            sigPostParams.put(InfoKeys.PACKAGE_NAME, DeviceInfo.getPackageName());
            sigPostParams.put(InfoKeys.UUID, getDeviceUuid());
            sigPostParams.put(InfoKeys.NETWORK_TYPE, DeviceInfo.getNetworkType());
            sigPostParams.put(InfoKeys.MODEL, Build.MODEL == null ? "null" : Build.MODEL);
            // Sends the literal "null" when the release is missing. Otherwise the value has the
            // form "Android_<manufacturer> <model>_<release>", e.g. "Android_Acme X1_9".
            sigPostParams.put(InfoKeys.OS_VERSION,
                    Build.VERSION.RELEASE == null ? "null" : "Android_" + Build.MANUFACTURER + " " + Build.MODEL + "_" + Build.VERSION.RELEASE);
            // The signature covers the same filtered map that is serialized, sorted by key through
            // the TreeMap, so the signed and sent fields match. sign is appended last and is not
            // itself signed.
            Map finalPostParams = ParamSigner.filterParams(sigPostParams);
            String sig = ParamSigner.sign(new TreeMap(finalPostParams), appKey, false);
            String postData = ParamSigner.toQueryString(finalPostParams, true) + "&sign=" + sig;
            result = HttpClient.post(url, postData, cookieManager, null);
            Logger.debug(TAG, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends an authenticated request. Non-empty data is encrypted with appSecret. Null or empty
     * data sends no data parameter at all. Returns the raw body, or null when appKey is not set or
     * the request throws. apiResult receives the HTTP code from HttpClient and the status and
     * reason from the body.
     */
    private String postWithToken(final String url, final String data, final String timestamp, final ApiResult apiResult) {
        String result = null;
        if (appKey == null) {
            Logger.error(TAG, "appKey is null because not authorized");
            return result;
        }
        try {
            Logger.debug(TAG, "url=" + url + ";data=" + data);
            Map sigPostParams = new HashMap();
            if (!TextUtils.isEmpty(data)) {
                String dataJson = EncryptUtils.encrypt(data.toString(), appSecret);
                sigPostParams.put(InfoKeys.DATA, dataJson);
            }
            sigPostParams.put(InfoKeys.TIMESTAMP, timestamp);
            sigPostParams.put(InfoKeys.APP_ID, appId);
            sigPostParams.put(InfoKeys.API_VERSION, "302");
            sigPostParams.put(InfoKeys.PACKAGE_NAME, DeviceInfo.getPackageName());
            sigPostParams.put(InfoKeys.UUID, getDeviceUuid());
            sigPostParams.put(InfoKeys.CLIENT_DESC, getClientDesc());
            Map finalPostParams = ParamSigner.filterParams(sigPostParams);
            String sig = ParamSigner.sign(new TreeMap(finalPostParams), appKey, false);
            String postData = ParamSigner.toQueryString(finalPostParams, true) + "&sign=" + sig;
            result = HttpClient.post(url, postData, cookieManager, apiResult);
            Logger.debug(TAG, result);
            // The body is read as plain JSON only to pick up status and reason. If it does not
            // parse, they stay unset and the body is still returned.
            try {
                JSONObject jsonObject = new JSONObject(result);
                apiResult.setStatus(jsonObject.optString(InfoKeys.STATUS, null));
                apiResult.setReason(jsonObject.optString(InfoKeys.REASON, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Re-authorize when the server rejects the current token
            if (result != null && apiResult.getHttpCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Logger.debug("TokenDebug", "http return code HTTP_UNAUTHORIZED and status " + apiResult.getStatus());
                // Re-authorization needs both HTTP 401 and the body status TOKEN_INVALID. The
                // refresh is only queued on the executor, so this request is not retried. Its
                // caller sees -301 through toResultCode.
                if (apiResult.getStatus() != null && apiResult.getStatus().equals("TOKEN_INVALID")) {
                    fetchAuthorize(tokenCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the calling thread. The last character is dropped and the rest is wrapped in
     * brackets, so "{..},{..}," becomes "[{..},{..}]". Files shorter than 5 characters are
     * skipped. A non-OK reply is only logged; the caller deletes the file anyway.
     */
    private void uploadLogFile(final File file) {
        String posData = LogManager.readFileToString(file);
        if (posData != null && posData.length() >= 5) {
            String data = "[" + posData.substring(0, posData.length() - 1) + "]";
            final String timestamp = String.valueOf(System.currentTimeMillis());
            try {
                final String url = getLogServerUrl() + "/sensear/logreport";
                String result = postSigned(url, data, timestamp);
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString(InfoKeys.STATUS);
                    if (!status.equals("OK")) {
                        Logger.error("stSticker", "upload log file failed");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts on the executor and calls back on a pool thread. The callback gets the parsed array
     * only when status is "OK" and data is present. It gets null for any other status, an
     * undecodable body or unparseable data. With status "OK" but no data field, the callback is
     * not called at all.
     */
    private void requestArray(final String url, final JSONObject jsonObject, final ArrayResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                System.currentTimeMillis();
                String data = jsonObject == null ? null : jsonObject.toString();
                String result;
                String timestamp = String.valueOf(System.currentTimeMillis());
                ApiResult apiResult = new ApiResult();
                result = postWithToken(url, data, timestamp, apiResult);
                int statusCode = toResultCode(apiResult);
                JSONObject resultObject = ResponseDecoder.decode(result, appKey);
                if (resultObject != null) {
                    try {
                        String status = resultObject.getString(InfoKeys.STATUS);
                        if (status.equals("OK")) {
                            String arrayString = resultObject.optString(InfoKeys.DATA, null);
                            if (arrayString != null) {
                                JSONArray jsonArray = new JSONArray(arrayString);
                                if (callback != null) {
                                    callback.onResult(jsonArray, statusCode);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(null, statusCode);
                            }
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onResult(null, statusCode);
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(null, statusCode);
                    }
                }
            }
        });
    }

    /**
     * Same contract as requestArray, except the data field must parse as a JSON object.
     */
    private void requestObject(final String url, final JSONObject jsonObject, final ObjectResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                System.currentTimeMillis();
                String data = jsonObject == null ? null : jsonObject.toString();
                String result;
                String timestamp = String.valueOf(System.currentTimeMillis());
                ApiResult apiResult = new ApiResult();
                result = postWithToken(url, data, timestamp, apiResult);
                int statusCode = toResultCode(apiResult);
                JSONObject resultObject = ResponseDecoder.decode(result, appKey);
                if (resultObject != null) {
                    try {
                        String status = resultObject.getString(InfoKeys.STATUS);
                        if (status.equals("OK")) {
                            String dataString = resultObject.optString(InfoKeys.DATA, null);
                            if (dataString != null) {
                                JSONObject dataResult = new JSONObject(dataString);
                                if (callback != null) {
                                    callback.onResult(dataResult, statusCode);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(null, statusCode);
                            }
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onResult(null, statusCode);
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(null, statusCode);
                    }
                }
            }
        });
    }

    /**
     * Chosen on every call from sServerType, so changing the server type affects later requests.
     * An unmatched or null type falls back to the domestic server.
     */
    private String getAdServerUrl() {
        if (SenseArMaterialService.sServerType == SenseArServerType.DomesticServer) {
            return "https://api.domestic.example";
        } else if (SenseArMaterialService.sServerType == SenseArServerType.InternationalServer) {
            return "https://api.international.example";
        } else if (SenseArMaterialService.sServerType == SenseArServerType.DomesticTestServer) {
            return "https://api-test.domestic.example";
        }
        return "https://api.domestic.example";
    }

    /**
     * Same selection as getAdServerUrl, for the log server.
     */
    private String getLogServerUrl() {
        if (SenseArMaterialService.sServerType == SenseArServerType.DomesticServer) {
            return "https://log.domestic.example";
        } else if (SenseArMaterialService.sServerType == SenseArServerType.InternationalServer) {
            return "https://log.international.example";
        } else if (SenseArMaterialService.sServerType == SenseArServerType.DomesticTestServer) {
            return "https://log-test.domestic.example";
        }
        return "https://log.domestic.example";
    }

    private String getClientDesc() {
        return SenseArClient.Type.getClientDesc(SenseArMaterialService.shareInstance().getClient());
    }

    /**
     * The UUID is persisted under key "UUID" in the "uuid" preferences and reused across launches;
     * commit() writes it synchronously. Without a context a new random UUID is returned on every
     * call, so such requests carry different uuids.
     */
    private String getDeviceUuid() {
        String uuid;
        Context context = ContextProvider.get().getContext();
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            uuid = sharedPreferences.getString("UUID", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("UUID", uuid);
                editor.commit();
            }
        } else {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * fetchAuthorize is submitted before the request, but the pool has two threads, so the two can
     * run at once. This request does not wait for the new token. The same holds for every method
     * that calls fetchAuthorize before submitting.
     */
    public void uploadClientInfo(final SenseArClient senseArClient, final ObjectResultCallback callback) {
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + userInfoPath;
                // The looked-up ID is written back into the passed client, so later uploads for
                // the same object skip the lookup.
                if (senseArClient.androidId == null && ContextProvider.get().getContext() != null) {
                    senseArClient.androidId = Settings.System.getString(ContextProvider.get().getContext().getContentResolver(), Settings.System.ANDROID_ID);
                }
                String networkType = "";
                try {
                    networkType = DeviceInfo.getNetworkType();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.error(TAG, "get network type error: " + ex.toString());
                }
                String osVersion = "Android_" + Build.MANUFACTURER + " " + Build.MODEL + "_" + Build.VERSION.RELEASE;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(InfoKeys.USER_ID, senseArClient.id);
                    // A null or empty uuid is replaced by the device UUID and stored on the client
                    // object.
                    if (senseArClient.uuid == null || senseArClient.uuid.length() == 0) {
                        senseArClient.uuid = getDeviceUuid();
                    }
                    jsonObject.put(InfoKeys.UUID, senseArClient.uuid);
                    jsonObject.put(InfoKeys.NAME, senseArClient.name);
                    jsonObject.put(InfoKeys.BIRTHDAY, senseArClient.birthday);
                    jsonObject.put(InfoKeys.GENDER, senseArClient.gender);
                    jsonObject.put(InfoKeys.ADDRESS, senseArClient.address);
                    jsonObject.put(InfoKeys.LATITUDE, senseArClient.latitude);
                    jsonObject.put(InfoKeys.LONGITUDE, senseArClient.longitude);
                    jsonObject.put(InfoKeys.FOLLOW_COUNT, senseArClient.followCount);
                    jsonObject.put(InfoKeys.FANS_COUNT, senseArClient.fansCount);
                    jsonObject.put(InfoKeys.TAGS, senseArClient.tags);
                    // IMEI fields are sent only when the server type is not InternationalServer.
                    if (SenseArMaterialService.sServerType != SenseArServerType.InternationalServer) {
                        jsonObject.put(InfoKeys.IMEI, DeviceInfo.getImei());
                        jsonObject.put(InfoKeys.IMEI_MD5, senseArClient.imeiMd5);
                    }
                    jsonObject.put(InfoKeys.ANDROID_ID, senseArClient.androidId);
                    jsonObject.put(InfoKeys.ANDROID_ID_MD5, senseArClient.androidIdMd5);
                    jsonObject.put(InfoKeys.OS_VERSION, osVersion);
                    jsonObject.put(InfoKeys.MODEL, Build.MODEL);
                    jsonObject.put(InfoKeys.NETWORK_TYPE, networkType);
                    jsonObject.put(InfoKeys.CHANNEL, senseArClient.channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String result;
                String timestamp = String.valueOf(System.currentTimeMillis());
                ApiResult apiResult = new ApiResult();
                result = postWithToken(url, jsonObject.toString(), timestamp, apiResult);
                // The callback gets the decoded body without any status check, and null when
                // decoding fails.
                if (callback != null) {
                    int statusCode = toResultCode(apiResult);
                    callback.onResult(ResponseDecoder.decode(result, appKey), statusCode);
                }
            }
        });
    }

    /**
     * Sends no body, so the request carries no data parameter.
     */
    public void fetchGroupList(final ArrayResultCallback callback) {
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        String url = getAdServerUrl() + groupListPath;
        requestArray(url, null, callback);
    }

    /**
     * Authorization is signed differently from every other call. The sign is the md5 of the query
     * string with appSecret appended, not ParamSigner.sign with appKey, because appKey can still
     * be null at this point. The request goes straight to HttpClient rather than through
     * postWithToken, so a 401 here cannot queue another authorize. The callback gets -5 when appId
     * is missing or anything throws, otherwise the raw HTTP code.
     */
    public void fetchAuthorize(final ObjectResultCallback callback) {
        Logger.debug("TokenDebug", "getAuthorizeInfo:" + System.currentTimeMillis());
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.length() == 0) {
                    Logger.error("TokenDebug", "mAppID is NULL, return");
                    if (callback != null) {
                        callback.onResult(null, -5);
                    }
                    return;
                }
                String url = getAdServerUrl() + authorizePath;
                Map map = new HashMap();
                map.put(InfoKeys.APP_ID, appId);
                map.put(InfoKeys.TIMESTAMP, System.currentTimeMillis());
                map.put(InfoKeys.API_VERSION, "302");
                map.put(InfoKeys.PACKAGE_NAME, DeviceInfo.getPackageName());
                map.put(InfoKeys.UUID, getDeviceUuid());
                Map params = ParamSigner.filterParams(map);
                ApiResult apiResult = new ApiResult();
                try {
                    StringBuilder postParams = new StringBuilder(ParamSigner.toQueryString(params, true));
                    // The sign parameter is appended after the md5 input is built, so it is never
                    // part of its own input: "a=1&b=2" is sent as "a=1&b=2&sign=" + md5("a=1&b=2"
                    // + appSecret).
                    String postData = postParams.toString() + "&sign=" + ParamSigner.md5(postParams.toString() + appSecret);
                    System.currentTimeMillis();
                    String result = HttpClient.post(url, postData, cookieManager, apiResult);
                    // Authorize responses are decoded with appSecret; all other responses are
                    // decoded with appKey.
                    JSONObject jobj = ResponseDecoder.decodeAuthResponse(result, appSecret);
                    // Log cleanup and LogManager.init run after every authorize response that does
                    // not throw, whether or not the token was granted.
                    if (LogManager.isUploadEnabled()) {
                        cleanupLogFiles();
                    }
                    LogManager.init();
                    if (callback != null) {
                        callback.onResult(jobj, apiResult.getHttpCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(null, -5);
                    }
                }
            }
        });
    }

    /**
     * With a null advertisementId the body is "{}" and page and rows are not sent. A JSON error
     * returns without calling the callback.
     */
    public void fetchAdHistory(String advertisementId, int page, int rows, ObjectResultCallback callback) {
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        String url = getAdServerUrl() + adHistoryPath;
        JSONObject jsonObject = new JSONObject();
        if (advertisementId != null) {
            try {
                jsonObject.put(InfoKeys.USER_ID, advertisementId);
                jsonObject.put(InfoKeys.CUR_PAGE, page);
                jsonObject.put(InfoKeys.PAGE_SIZE, rows);
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.debug("AD_HISTORY JSON EXCEPTION");
                return;
            }
        }
        requestObject(url, jsonObject, callback);
    }

    /**
     * onSuccess(true) needs data.result greater than 0; a missing result counts as 0. onFailure is
     * used when the body cannot be decoded or data is not a JSON object; an absent data field
     * gives "", which fails to parse. With a null listener the request is still sent.
     */
    public void checkAdCapability(final String broadcasterId, final SenseArBroadcasterClient.AdCapabilityListener listener) {
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + supportAdPath;
                String timestamp = String.valueOf(System.currentTimeMillis());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(InfoKeys.BROADCASTER_ID, broadcasterId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApiResult apiResult = new ApiResult();
                String result;
                result = postWithToken(url, jsonObject.toString(), timestamp, apiResult);
                if (listener != null) {
                    JSONObject resultObject = ResponseDecoder.decode(result, appKey);
                    if (resultObject != null) {
                        String dataString = resultObject.optString(InfoKeys.DATA, "");
                        try {
                            JSONObject dataResult = new JSONObject(dataString);
                            int value = dataResult.optInt(InfoKeys.RESULT, 0);
                            listener.onSuccess(value > 0);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    int statusCode = toResultCode(apiResult);
                    listener.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * When global enable is off, returns without calling the callback. A null advertisementId
     * sends "{}".
     */
    public void preloadMaterials(String advertisementId, ArrayResultCallback callback) {
        if (!SenseArMaterialService.shareInstance().globalEnabled()) {
            Logger.debug(TAG, "global enabled is false, no pre download");
            return;
        }
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        String url = getAdServerUrl() + materialsPrelistPath;
        JSONObject jsonObject = new JSONObject();
        if (advertisementId != null) {
            try {
                jsonObject.put(InfoKeys.USER_ID, advertisementId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        requestArray(url, jsonObject, callback);
    }

    /**
     * data is a preformatted string; postWithToken encrypts it as is.
     */
    public void broadcasterEnter(final String data, final ObjectResultCallback callback) {
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + broadcasterEnterPath;
                String timestamp = String.valueOf(System.currentTimeMillis());
                ApiResult apiResult = new ApiResult();
                String result;
                result = postWithToken(url, data, timestamp, apiResult);
                if (callback != null) {
                    int statusCode = toResultCode(apiResult);
                    callback.onResult(ResponseDecoder.decode(result, appKey), statusCode);
                }
            }
        });
    }

    /**
     * materialType is sent as a string and omitted when null; advertisementId goes under the
     * groupId key.
     */
    public void fetchMaterialList(String broadcasterId, String advertisementId, SenseArMaterialType materialType, ArrayResultCallback callback) {
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        String url = getAdServerUrl() + materialsListPath;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(InfoKeys.BROADCASTER_ID, broadcasterId);
            jsonObject.put(InfoKeys.GROUP_ID, advertisementId);
            if (materialType != null) {
                jsonObject.put(InfoKeys.MATERIAL_TYPE, "" + materialType.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug("COMMON_FETCH_LIST JSON EXCEPTION");
            return;
        }
        requestArray(url, jsonObject, callback);
    }

    public void fetchMaterial(String userId, String materialId, ObjectResultCallback callback) {
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        String url = getAdServerUrl() + materialPath;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(InfoKeys.USER_ID, userId);
            jsonObject.put(InfoKeys.MATERIAL_ID, materialId);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug("COMMON_FETCH_MATERIAL JSON EXCEPTION");
            return;
        }
        requestObject(url, jsonObject, callback);
    }

    /**
     * Returns without calling the callback when global enable or this adType is off. timeStamp is
     * sent as the duration field.
     */
    public void showAd(final String userId, final String broadcasterId, final String advertisementId, final int adType, final long timeStamp, final ObjectResultCallback callback) {
        if (!SenseArMaterialService.shareInstance().globalEnabled()) {
            Logger.debug(TAG, "global enabled is false, no ad show");
            return;
        }
        if (!SenseArMaterialService.shareInstance().isAdEnable(adType)) {
            Logger.debug(TAG, "ad " + adType + " enabled is false, no ad show");
            return;
        }
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + adShowPath;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(InfoKeys.BROADCASTER_ID, broadcasterId);
                    jsonObject.put(InfoKeys.USER_ID, userId);
                    jsonObject.put(InfoKeys.MATERIAL_ID, advertisementId);
                    jsonObject.put(InfoKeys.DURATION, timeStamp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = jsonObject.toString();
                String timestamp = String.valueOf(System.currentTimeMillis());
                String result;
                ApiResult apiResult = new ApiResult();
                result = postWithToken(url, data, timestamp, apiResult);
                JSONObject resultObject = ResponseDecoder.decode(result, appKey);
                if (callback != null) {
                    int statusCode = toResultCode(apiResult);
                    callback.onResult(resultObject, statusCode);
                }
            }
        });
    }

    /**
     * Posts actionType 1 to the action path; completeAd posts actionType 2 to the same path.
     */
    public void actionAd(final String broadcasterId, final String userId, final String videoId, final int progress, final ObjectResultCallback callback) {
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + adActionPath;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(InfoKeys.ACTION_TYPE, 1);
                    jsonObject.put(InfoKeys.USER_ID, broadcasterId);
                    jsonObject.put(InfoKeys.MATERIAL_ID, userId);
                    jsonObject.put(InfoKeys.VIDEO_ID, videoId);
                    jsonObject.put(InfoKeys.PROGRESS, progress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = jsonObject.toString();
                final String timestamp = String.valueOf(System.currentTimeMillis());
                String result;
                ApiResult apiResult = new ApiResult();
                result = postWithToken(url, data, timestamp, apiResult);
                int statusCode = toResultCode(apiResult);
                if (callback != null) {
                    callback.onResult(ResponseDecoder.decode(result, appKey), statusCode);
                }
            }
        });
    }

    /**
     * Fire-and-forget: no token refresh, no result and no callback.
     */
    public void clickAd(final String userId, final String broadcasterId, final String title, final String content) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + adClickPath;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(InfoKeys.USER_ID, userId);
                    jsonObject.put(InfoKeys.TITLE, broadcasterId);
                    jsonObject.put(InfoKeys.CONTENT, title);
                    jsonObject.put(InfoKeys.MATERIAL_ID, content);
                    jsonObject.put(InfoKeys.CLICK_TIME, System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = jsonObject.toString();
                final String timestamp = String.valueOf(System.currentTimeMillis());
                postWithToken(url, data, timestamp, (ApiResult) null);
            }
        });
    }

    /**
     * Same gates as showAd, and posts to the same show path.
     */
    public void showAdByTarget(final String userId, final String broadcasterId, final String title, final String content, final int adType, final long timeStamp, final ObjectResultCallback callback) {
        if (!SenseArMaterialService.shareInstance().globalEnabled()) {
            Logger.debug(TAG, "global enabled is false, no ad show");
            return;
        }
        if (!SenseArMaterialService.shareInstance().isAdEnable(adType)) {
            Logger.debug(TAG, "ad " + adType + " enabled is false, no ad show");
            return;
        }
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + adShowPath;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(InfoKeys.USER_ID, userId);
                    jsonObject.put(InfoKeys.TITLE, broadcasterId);
                    jsonObject.put(InfoKeys.CONTENT, title);
                    jsonObject.put(InfoKeys.MATERIAL_ID, content);
                    jsonObject.put(InfoKeys.DURATION, timeStamp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = jsonObject.toString();
                String timestamp = String.valueOf(System.currentTimeMillis());
                String result;
                ApiResult apiResult = new ApiResult();
                result = postWithToken(url, data, timestamp, apiResult);
                JSONObject resultObject = ResponseDecoder.decode(result, appKey);
                if (callback != null) {
                    int statusCode = toResultCode(apiResult);
                    callback.onResult(resultObject, statusCode);
                }
            }
        });
    }

    /**
     * Fire-and-forget like clickAd, to the same click path.
     */
    public void reportAdClick(final String broadcasterId, final String userId, final String materialId, final String title, final String content) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + adClickPath;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(InfoKeys.USER_ID, broadcasterId);
                    jsonObject.put(InfoKeys.BROADCASTER_ID, userId);
                    jsonObject.put(InfoKeys.MATERIAL_ID, materialId);
                    jsonObject.put(InfoKeys.TITLE, title);
                    jsonObject.put(InfoKeys.CONTENT, content);
                    jsonObject.put(InfoKeys.CLICK_TIME, System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = jsonObject.toString();
                final String timestamp = String.valueOf(System.currentTimeMillis());
                postWithToken(url, data, timestamp, (ApiResult) null);
            }
        });
    }

    /**
     * triggers is omitted when triggerList is null; usage is sent as duration.
     */
    public void completeAd(final String broadcasterId, final String userId, final JSONArray triggerList, final long usage, final long loopCount, final String videoId, final int progress, final ObjectResultCallback callback) {
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + adActionPath;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(InfoKeys.ACTION_TYPE, 2);
                    jsonObject.put(InfoKeys.USER_ID, broadcasterId);
                    jsonObject.put(InfoKeys.MATERIAL_ID, userId);
                    jsonObject.put(InfoKeys.VIDEO_ID, videoId);
                    jsonObject.put(InfoKeys.PROGRESS, progress);
                    if (triggerList != null) {
                        jsonObject.put(InfoKeys.TRIGGERS, triggerList);
                    }
                    jsonObject.put(InfoKeys.DURATION, usage);
                    jsonObject.put(InfoKeys.LOOP_COUNT, loopCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = jsonObject.toString();
                final String timestamp = String.valueOf(System.currentTimeMillis());
                String result;
                ApiResult apiResult = new ApiResult();
                result = postWithToken(url, data, timestamp, apiResult);
                int statusCode = toResultCode(apiResult);
                if (callback != null) {
                    callback.onResult(ResponseDecoder.decode(result, appKey), statusCode);
                }
            }
        });
    }

    /**
     * Runs on LogManager.writeExecutor rather than the request pool. The single object is wrapped
     * as a one-element array, the same shape uploadLogFile sends. It goes through postSigned, so
     * it is not encrypted.
     */
    public void reportAdRenderFailed(final JSONObject data) {
        LogManager.writeExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String timestamp = String.valueOf(System.currentTimeMillis());
                if (data != null && data.toString() != null) {
                    String posData = "[" + data.toString() + "]";
                    final String url = getLogServerUrl() + "/sensear/logreport";
                    String result = postSigned(url, posData, timestamp);
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString(InfoKeys.STATUS);
                            if (!status.equals("OK")) {
                                Logger.error("stSticker", "reportAdRenderFailed failed");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Logger.error("stSticker", "report ad render failed but data is invalid");
                }
            }
        });
    }

    /**
     * materialType must be non-null, since its type is read for the enable check. Returns without
     * calling the callback when either gate is off.
     */
    public void matchAd(JSONObject jsonObject, SenseArMaterialType materialType, ObjectResultCallback callback) {
        if (!SenseArMaterialService.shareInstance().globalEnabled()) {
            Logger.debug(TAG, "global enabled is false, no fetch");
            return;
        }
        if (!SenseArMaterialService.shareInstance().isAdEnable(materialType.getType())) {
            Logger.debug(TAG, "ad enabled is false, no fetch");
            return;
        }

        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        String url = getAdServerUrl() + adMatchPath;
        requestObject(url, jsonObject, callback);
    }

    /**
     * jsonObject must be non-null. No gate and no token refresh before posting.
     */
    public void publishSmallVideo(final JSONObject jsonObject, final ObjectResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + smallVideoPublishPath;
                final String data = jsonObject.toString();
                final String timestamp = String.valueOf(System.currentTimeMillis());
                ApiResult apiResult = new ApiResult();
                String result = postWithToken(url, data, timestamp, apiResult);
                if (callback != null) {
                    int statusCode = toResultCode(apiResult);
                    callback.onResult(ResponseDecoder.decode(result, appKey), statusCode);
                }
            }
        });
    }

    /**
     * Runs on LogManager.writeExecutor. Null entries are skipped and the reply is ignored. The
     * list goes through postSigned, so it is signed but not encrypted.
     */
    public void uploadAppList() {
        LogManager.writeExecutor.submit(new Runnable() {
            @Override
            public void run() {
                List<DeviceInfo.AppInfo> appInfoList = DeviceInfo.getInstalledApps();
                Iterator<DeviceInfo.AppInfo> iterator = appInfoList.iterator();
                JSONArray jsonArray = new JSONArray();
                DeviceInfo.AppInfo appInfo;
                while (iterator.hasNext()) {
                    JSONObject appJsonObject = new JSONObject();
                    try {
                        appInfo = iterator.next();
                        if (appInfo != null) {
                            appJsonObject.put("pname", appInfo.packageName);
                            appJsonObject.put("aname", appInfo.appName);
                            appJsonObject.put("ver", appInfo.version);
                            appJsonObject.put("ftime", appInfo.firstInstallTime);
                            appJsonObject.put("ltime", appInfo.lastUpdateTime);
                            jsonArray.put(appJsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(InfoKeys.APP_LIST, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String timestamp = String.valueOf(System.currentTimeMillis());
                final String url = getLogServerUrl() + "/sensear/datacollect";
                Logger.debug(TAG, "App list size " + appInfoList.size() + ",total length " + jsonObject.toString().length());
                postSigned(url, jsonObject.toString(), timestamp);
            }
        });
    }

    /**
     * Same flow as broadcasterEnter, on the quit path.
     */
    public void broadcasterQuit(final String data, final ObjectResultCallback callback) {
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + broadcasterQuitPath;
                String timestamp = String.valueOf(System.currentTimeMillis());
                ApiResult apiResult = new ApiResult();
                String result;
                result = postWithToken(url, data, timestamp, apiResult);
                if (callback != null) {
                    int statusCode = toResultCode(apiResult);
                    callback.onResult(ResponseDecoder.decode(result, appKey), statusCode);
                }
            }
        });
    }

    public void grabAd(String userId, String materialId, ObjectResultCallback callback) {
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        String url = getAdServerUrl() + adGrabPath;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(InfoKeys.USER_ID, userId);
            jsonObject.put(InfoKeys.MATERIAL_ID, materialId);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug("AD_GRAB JSON EXCEPTION");
            return;
        }
        requestObject(url, jsonObject, callback);
    }

    /**
     * Runs on LogManager.writeExecutor. Creates LOG_DIR when no log directory is set yet, and
     * stops if that fails or there are no .txt files.
     */
    public void cleanupLogFiles() {
        LogManager.writeExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (LogManager.currentLogDir == null && FileUtils.createDirectory(LogManager.LOG_DIR)) {
                    LogManager.currentLogDir = LogManager.LOG_DIR;
                }
                if (LogManager.currentLogDir == null) {
                    return;
                }
                ArrayList<File> files = LogManager.listTxtFiles(LogManager.currentLogDir);
                if (files == null || files.size() <= 0) {
                    return;
                }
                long now = System.currentTimeMillis();
                // Upload and remove log files older than one day
                for (int i = 0; i < files.size(); i++) {
                    new Date(System.currentTimeMillis());
                    if (files.get(i) == null) {
                        continue;
                    }
                    if (!files.get(i).exists()) {
                        continue;
                    }
                    File f = files.get(i);
                    long lastModifiedTime = f.lastModified();
                    // 86400000 ms is 24 h. abs() also treats a modification time more than a day
                    // in the future as old. Files under 512000 bytes (500 KiB) are uploaded first;
                    // every old file is deleted whether or not it was uploaded or the upload
                    // succeeded.
                    if (Math.abs(now - lastModifiedTime) >= 86400000) {
                        if (f.length() < 512000) {
                            uploadLogFile(f);
                        }
                        f.delete();
                    }
                }
                // Flush everything when there are several files or the first one grew large
                if (files.size() > 1 || files.get(0).length() > 51200) {
                    for (int i = 0; i < files.size(); i++) {
                        File logFile = files.get(i);
                        if (logFile != null && logFile.exists()) {
                            if (logFile.length() < 512000) {
                                uploadLogFile(logFile);
                            }
                            logFile.delete();
                        }
                    }
                }
            }
        });
    }

    /**
     * Gated only by global enable; returns without calling the callback when it is off.
     */
    public void fansEnter(final String data, final ObjectResultCallback callback) {
        if (!SenseArMaterialService.shareInstance().globalEnabled()) {
            Logger.debug(TAG, "global enabled is false, no enter");
            return;
        }
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + fansEnterPath;
                String timestamp = String.valueOf(System.currentTimeMillis());
                ApiResult apiResult = new ApiResult();
                String result;
                result = postWithToken(url, data, timestamp, apiResult);
                if (callback != null) {
                    int statusCode = toResultCode(apiResult);
                    callback.onResult(ResponseDecoder.decode(result, appKey), statusCode);
                }
            }
        });
    }

    public void reportAdComplete(String advertisementId, String broadcasterId, ObjectResultCallback callback) {
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        String url = getAdServerUrl() + adCompletePath;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(InfoKeys.USER_ID, advertisementId);
            jsonObject.put(InfoKeys.MATERIAL_ID, broadcasterId);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug("AD_FINISH_REPORT JSON EXCEPTION");
            return;
        }
        requestObject(url, jsonObject, callback);
    }

    /**
     * Built from the current server type on every call, like the other URL getters.
     */
    public String getGroupListUrl() {
        return getAdServerUrl() + groupListPath;
    }

    /**
     * Same gating as fansEnter: nothing is sent and the callback is not called when global enable
     * is off.
     */
    public void fansQuit(final String data, final ObjectResultCallback callback) {
        if (!SenseArMaterialService.shareInstance().globalEnabled()) {
            Logger.debug(TAG, "global enabled is false, no quit");
            return;
        }
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + fansQuitPath;
                String timestamp = String.valueOf(System.currentTimeMillis());
                ApiResult apiResult = new ApiResult();
                String result;
                result = postWithToken(url, data, timestamp, apiResult);
                if (callback != null) {
                    int statusCode = toResultCode(apiResult);
                    callback.onResult(ResponseDecoder.decode(result, appKey), statusCode);
                }
            }
        });
    }

    public void checkAd(String advertisementId, String broadcasterId, ObjectResultCallback callback) {
        if (TokenManager.getInstance().needsRefresh()) {
            fetchAuthorize(tokenCallback);
        }
        String url = getAdServerUrl() + adCheckPath;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(InfoKeys.USER_ID, advertisementId);
            jsonObject.put(InfoKeys.MATERIAL_ID, broadcasterId);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug("AD_CHECK JSON EXCEPTION");
            return;
        }
        requestObject(url, jsonObject, callback);
    }

    public String getMaterialsListUrl() {
        return getAdServerUrl() + materialsListPath;
    }

    /**
     * No token refresh before posting; deviceId is sent under the userId key.
     */
    public void mobilePhoneStart(final String deviceId, final ObjectResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + mobilePhoneStartPath;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(InfoKeys.USER_ID, deviceId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = jsonObject.toString();
                final String timestamp = String.valueOf(System.currentTimeMillis());
                String result;
                ApiResult apiResult = new ApiResult();
                result = AdApiClient.this.postWithToken(url, data, timestamp, apiResult);
                if (callback != null) {
                    int statusCode = toResultCode(apiResult);
                    callback.onResult(ResponseDecoder.decode(result, appKey), statusCode);
                }
            }
        });
    }

    public String getAuthorizeUrl() {
        return getAdServerUrl() + authorizePath;
    }

    public void mobilePhoneEnd(final String deviceId, final ObjectResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String url = getAdServerUrl() + mobilePhoneEndPath;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(InfoKeys.USER_ID, deviceId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = jsonObject.toString();
                final String timestamp = String.valueOf(System.currentTimeMillis());
                String result;
                ApiResult apiResult = new ApiResult();
                result = AdApiClient.this.postWithToken(url, data, timestamp, apiResult);
                if (callback != null) {
                    int statusCode = toResultCode(apiResult);
                    callback.onResult(ResponseDecoder.decode(result, appKey), statusCode);
                }
            }
        });
    }

    // Stores the token returned by the authorize request
    private ObjectResultCallback tokenCallback = new ObjectResultCallback() {
        @Override
    public void onResult(JSONObject jsonObject, int status) {
            Logger.debug("TokenDebug", "authCallback:" + status);
            // Without a context the token is not saved, so a successful authorize is lost.
            if (ContextProvider.get().getContext() == null) {
                return;
            }
            if (jsonObject != null) {
                try {
                    String resultStatus = jsonObject.getString(InfoKeys.STATUS);

                    // Only an "OK" reply saves a token. The top-level authorization value is
                    // copied into the data object before saving, so the stored object holds both.
                    // A missing data field gives an empty string, which fails to parse, so nothing
                    // is saved.
                    if (resultStatus.equals("OK")) {
                        String dataString = jsonObject.optString(InfoKeys.DATA);
                        if (dataString != null) {
                            JSONObject dataObject = new JSONObject(dataString);
                            dataObject.put(InfoKeys.AUTHORIZATION, jsonObject.optString(InfoKeys.AUTHORIZATION, null));
                            TokenManager.getInstance().saveToken(ContextProvider.get().getContext(), dataObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Called on an executor thread, never on the caller's thread. statusCode is 200, -301, -5
     * (authorize only) or an HTTP code; result may be null.
     */
    public interface ObjectResultCallback {
        void onResult(JSONObject result, int statusCode);
    }

    public interface ArrayResultCallback {
        void onResult(JSONArray result, int statusCode);
    }
}
