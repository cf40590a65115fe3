/*
 * Loads hot subjects and delivers them through its own result codes instead of the base list
 * parsing. loadSubjects sends the request; onSuccess runs the base handling and then, for request
 * type 1, handleResponse. That method saves any recommended subject and reports the hot list with
 * code 2, a parse failure with code 3 and no data with code 4; network errors also arrive as code
 * 3.
 */
package com.zaltatro.moe.search.loader;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.subject.request.SubjectRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectSearchLoader extends JsonListLoader<SubjectEntity> {
    public SubjectSearchLoader(String requestType, final BaseLogic.LogicCallback callback) {
        super(requestType, callback);
    }

    @Override
    protected ArrayList<SubjectEntity> parseItemsFromJson(String dataJson, UIGeter uiGeter) throws JSONException {
        // Always empty, so the base list path yields no items and the subjects reach the callback
        // only through handleResponse.
        return new ArrayList<>();
    }

    public void loadSubjects() {
        SubjectRequest.getInstance().listHotTopic(6, 1, tag, this);
    }

    @Override
    public void onSuccess(JSONObject jsonObj, int requestType) {
        super.onSuccess(jsonObj, requestType);
        if (requestType == 1) {
            handleResponse(jsonObj);
        }
    }

    private void handleResponse(JSONObject jsonObj) {
        // A response that parseResponse does not mark as successful notifies nothing from this
        // method.
        if (parseResponse(jsonObj).isSuccess()) {
            JSONObject dataJson = jsonObj.optJSONObject("data");
            if (dataJson != null) {
                String recJson = dataJson.optString("rec", "");
                // Strings of three characters or fewer count as absent, e.g. an empty array "[]"
                // is skipped.
                if (!TextUtils.isEmpty(recJson) && recJson.length() > 3) {
                    // A recommended subject that fails to parse is ignored without notifying the
                    // callback.
                    try {
                        SubjectEntity recSubjectEntity =
                                GsonUtils.getGson().fromJson(recJson, SubjectEntity.class);
                        SubjectEntity.saveRecSubjectEntity(recSubjectEntity);
                    } catch (Exception e) {
                    }
                }
                // The hot list is handled independently of the rec result; a missing or too-short
                // value reports code 4, the same as a missing data object.
                String hotJson = dataJson.optString("hot", "");
                if (!TextUtils.isEmpty(hotJson) && hotJson.length() > 3) {
                    try {
                        ArrayList<SubjectEntity> subjectList = GsonUtils.getGson().fromJson(hotJson, new TypeToken<ArrayList<SubjectEntity>>() {
                        }.getType());
                        UIGeter uiGeter = new UIGeter();
                        uiGeter.setReturnObject(subjectList);
                        notifyResult(uiGeter, 2);
                    } catch (Exception e) {
                        notifyError("数据解析异常", 3);
                    }
                } else {
                    notifyError("暂无数据", 4);
                }
            } else {
                notifyError("暂无数据", 4);
            }
        }
    }

    @Override
    public void onError(VolleyError error, int requestType) {
        // The base handler is not called; the error's message goes out with code 3, the same code
        // as a hot-list parse failure.
        String errorMsg = getErrorMessage(error);
        notifyError(errorMsg, 3);
    }
}
