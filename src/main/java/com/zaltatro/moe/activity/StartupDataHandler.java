/*
 * Sends four startup requests, each tagged with a numeric id, and receives every reply in
 * onSuccess, which routes by that id to one handler. Each handler checks the response status,
 * parses the data field and stores the result for later code: app config in MyApplication and an
 * ObjectStore, decode mode in a static flag, preferences and DecodeModeConfig, covers in
 * preferences with the current image pre-cached, and the recommended subject through
 * SubjectEntity. The requests do not depend on one another.
 */
package com.zaltatro.moe.activity;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.shortvideo.utils.DecodeModeConfig;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.GlideImageLoader;
import com.zaltatro.moe.base.utils.ObjectStore;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.splash.SplashApi;
import com.zaltatro.moe.splash.entity.AppConfigEntity;
import com.zaltatro.moe.splash.entity.CoverEntity;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.subject.request.SubjectRequest;
import com.zaltatro.moe.utils.AppConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class StartupDataHandler extends BaseLogic implements ResponseCallback {
    private String extraInfo = "";

    public StartupDataHandler(String TAG, LogicCallback callback) {
        super(TAG, callback);
    }

    /**
     * The id passed here (3) comes back as the id in onSuccess; the ids in these four methods must
     * match the cases of the switch there.
     */
    public void requestCover() {
        SplashApi.getInstance().requestCoverList(3, tag, this);
    }

    public void requestHardwareDecode() {
        SplashApi.getInstance().requestDecodeMode(6, tag, this);
    }

    public void requestAppConfig() {
        SplashApi.getInstance().requestAppConfig(5, tag, this);
    }

    public void requestSubject() {
        SubjectRequest.getInstance().listRecTopic(2, tag, this);
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int id) {
        switch (id) {
            case 2:
                handleSubject(jsonObject);
                break;
            case 3:
                handleCover(jsonObject);
                break;
            case 5:
                handleAppConfig(jsonObject);
                break;
            case 6:
                handleHardwareDecode(jsonObject);
                break;
            default:
                break;
        }
    }

    /**
     * No handler runs on failure, so no stored value is changed.
     */
    @Override
    public void onError(VolleyError error, int id) {

    }

    /**
     * The entity is set on MyApplication for the current run and saved under the key
     * AppConfigEntity. If parsing throws, the exception is swallowed and neither is updated.
     */
    private void handleAppConfig(JSONObject jsonObject) {
        if (ResponseParser.getInstance().parse(jsonObject).isSuccess()) {
            String data = jsonObject.optString("data", "");
            if (!TextUtils.isEmpty(data)) {
                try {
                    AppConfigEntity configEntity = GsonUtils.getGson().fromJson(data, AppConfigEntity.class);
                    MyApplication.getInstance().setAppConfigEntity(configEntity);
                    ObjectStore<AppConfigEntity> store = new ObjectStore<>(MyApplication.getContext(), "AppConfigEntity");
                    store.save(configEntity);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A missing code reads as -1 and skips the update. A missing decodeMode defaults to 2, which
     * turns hardware decoding on; any other value turns it off. The static flag, the
     * KEY_VIDEO_HARDWARE_DECODER preference and DecodeModeConfig always get the same value.
     */
    private void handleHardwareDecode(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.optInt("code", -1) == 0) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                if (data.optInt("decodeMode", 2) == 2) {
                    MyApplication.isVideoHardwareDeCode = true;
                    SharedPrefsUtil.putSharedBoolean(MyApplication.getContext(), "KEY_VIDEO_HARDWARE_DECODER", true);
                    DecodeModeConfig.setDecodeModeEnabled(true);
                } else {
                    MyApplication.isVideoHardwareDeCode = false;
                    SharedPrefsUtil.putSharedBoolean(MyApplication.getContext(), "KEY_VIDEO_HARDWARE_DECODER", false);
                    DecodeModeConfig.setDecodeModeEnabled(false);
                }
            }
        }
    }

    /**
     * Data longer than five characters is kept under COVER_KEY, after the active image is cached.
     * Shorter or empty data clears COVER_KEY, while a failed status leaves it as it was.
     */
    private void handleCover(JSONObject jsonObject) {
        if (ResponseParser.getInstance().parse(jsonObject).isSuccess()) {
            String data = jsonObject.optString("data");
            if (!TextUtils.isEmpty(data) && data.length() > 5) {
                showActiveCover(data);
                SharedPrefsUtil.putSharedString(MyApplication.getContext(), AppConstants.COVER_KEY, data);
            } else {
                SharedPrefsUtil.putSharedString(MyApplication.getContext(), AppConstants.COVER_KEY, "");
            }
        }
    }

    /**
     * Server times are seconds and are scaled to milliseconds, so a from_time of 1600 becomes
     * 1,600,000. Only the first entry whose window strictly contains now is cached; a time equal
     * to either bound does not match.
     */
    private void showActiveCover(String coverInfo) {
        ArrayList<CoverEntity> entities = parseCovers(coverInfo);
        for (CoverEntity covers : entities) {
            long fromTime = covers.getFrom_time() * 1000L;
            long toTime = covers.getTo_time() * 1000L;
            long currentTime = System.currentTimeMillis();
            if (currentTime > fromTime && currentTime < toTime) {
                GlideImageLoader.cacheImage(covers.getImg_url());
                break;
            }
        }
    }

    /**
     * The length guard keeps short text such as "[]" away from Gson. A parse exception keeps the
     * empty list, so callers can iterate without a null check.
     */
    private ArrayList<CoverEntity> parseCovers(String data) {
        ArrayList<CoverEntity> covers = new ArrayList<>();
        if (TextUtils.isEmpty(data) || data.length() <= 5) {
            return covers;
        }
        try {
            Type type = new TypeToken<ArrayList<CoverEntity>>() {
            }.getType();
            covers = GsonUtils.getGson().fromJson(data, type);
        } catch (Exception e) {
        }
        return covers;
    }


    /**
     * Data of three characters or fewer, or data that fails to parse, saves null as the
     * recommended subject; a failed status saves nothing.
     */
    private void handleSubject(JSONObject jsonObject) {
        if (parseResponse(jsonObject).isSuccess()) {
            String callBack = jsonObject.optString("data", "");
            if (!TextUtils.isEmpty(callBack) && callBack.length() > 3) {
                try {
                    SubjectEntity subjectEntity = GsonUtils.getGson().fromJson(callBack, SubjectEntity.class);
                    SubjectEntity.saveRecSubjectEntity(subjectEntity);
                } catch (Exception e) {
                    SubjectEntity.saveRecSubjectEntity(null);
                }
            } else {
                SubjectEntity.saveRecSubjectEntity(null);
            }
        }
    }
}
