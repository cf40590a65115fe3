/*
 * Fetches six hot subjects in one request and splits the response in two. A recommended subject
 * under rec is stored through SubjectEntity.saveRecSubjectEntity without any notification, while
 * the list under hot goes to the callback. onSuccess routes request code 1 to handleResponse,
 * which reports through BaseLogic with distinct codes: 3 for the hot list, 4 for parse or network
 * failure, 5 for no data.
 */
package com.zaltatro.moe.subject.loader;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.subject.request.SubjectRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubjectRecLoader extends BaseLogic implements ResponseCallback {

    public SubjectRecLoader(String url, LogicCallback callback) {
        super(url, callback);
    }

    public void loadRecAndHot() {
        // Request code 1 is the value onSuccess checks for; with a different code every response
        // would be ignored.
        SubjectRequest.getInstance().listHotTopic(6,1,tag,this);
    }

    @Override
    public void onSuccess(JSONObject timestamp, int requestId) {
        switch (requestId) {
            case 1:
                handleResponse(timestamp);
                break;
        }
    }

    private void handleResponse(JSONObject timestamp) {
        UIGeter uiGeter = this.parseResponse(timestamp);
        // A response that fails parseResponse produces no notification at all.
        if (uiGeter.isSuccess()) {
            JSONObject data = timestamp.optJSONObject("data");
            if (data != null) {
                String reJson = data.optString("rec", "");
                // Values of three characters or fewer, such as an empty object or array, are
                // skipped.
                if (!TextUtils.isEmpty(reJson) && reJson.length() > 3) {
                    try {
                        SubjectEntity entity = GsonUtils.getGson().fromJson(reJson, SubjectEntity.class);
                        SubjectEntity.saveRecSubjectEntity(entity);
                    } catch (Exception e) {
                    }
                }

                // Handled whether or not the rec value parsed, since a bad rec value is dropped
                // silently.
                String hotJson = data.optString("hot", "");
                if (!TextUtils.isEmpty(hotJson) && hotJson.length() > 3) {
                    try {
                        ArrayList<SubjectEntity> entities = GsonUtils.getGson().fromJson(hotJson, new TypeToken<ArrayList<SubjectEntity>>() {
                        }.getType());
                        // A fresh UIGeter carries only the parsed list, not the envelope state.
                        UIGeter her = new UIGeter();
                        her.setReturnObject(entities);
                        notifyResult(her, 3);
                    } catch (Exception e) {
                        notifyError("数据解析异常", 4);
                    }
                } else {
                    notifyError("暂无数据", 5);
                }
            } else {
                notifyError("暂无数据", 5);
            }
        }
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        notifyError(getErrorMessage(error), 4);
    }
}
