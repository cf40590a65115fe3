/*
 * Fetches indicator data for a user under request code 7 and parses it into NewsInfoEntity. It
 * sets the shared MeNewsState red-dot flag, then reports 8 on success or 9 on any failure. It
 * extends BaseLogic directly and parses each response itself with ResponseParser. Codes 1 and 4
 * map to 2/3 and 5/6, though requestNewsInfo only issues 7.
 */
package com.zaltatro.moe.news.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.me.ui.MeNewsState;
import com.zaltatro.moe.news.api2.MessageApi;
import com.zaltatro.moe.news.entity.NewsInfoEntity;

import org.json.JSONObject;

public class NewsInfoLogic extends BaseLogic implements ResponseCallback {

    public NewsInfoLogic(String wsing, LogicCallback callback) {
        super(wsing, callback);
    }

    public void requestNewsInfo(String userId) {
        MessageApi.getInstance().fetchIndicator(userId, 7, tag, this);
    }

    @Override
    public void onSuccess(JSONObject json, int requestCode) {
        switch (requestCode) {
            case 1:
                UIGeter geter = ResponseParser.getInstance().parse(json);
                if (geter.isSuccess())
                    notifyResult(geter, 2);
                else
                    notifyResult(geter, 3);
                break;
            case 4:
                UIGeter uiGeter = ResponseParser.getInstance().parse(json);
                if (uiGeter.isSuccess())
                    notifyResult(uiGeter, 5);
                else
                    notifyResult(uiGeter, 6);
                break;
            case 7:
                // Reuses the uiGeter declared under case 4, since all cases of a switch share one
                // scope. It is assigned here before any use.
                uiGeter = ResponseParser.getInstance().parse(json);
                String data = json.optString("data", "");
                // The length check rejects "", "{}" and "[]", so a data value of {} reports 9
                // without being parsed.
                if (uiGeter.isSuccess() && !TextUtils.isEmpty(data) && data.length() > 2) {
                    try {
                        // If Gson returns null, the next line throws, and the catch reports 9 with
                        // an empty message, as for any parse error.
                        NewsInfoEntity info = GsonUtils.getGson().fromJson(data, NewsInfoEntity.class);
                        MeNewsState.INSTANCE.setHasNews(info.getDay_task_reddot() > 0);
                        uiGeter.setReturnObject(info);
                        notifyResult(uiGeter, 8);
                    } catch (Exception e) {
                        uiGeter.setMessage("");
                        notifyResult(uiGeter, 9);
                    }
                } else {
                    notifyResult(uiGeter, 9);
                }
                break;
        }
    }

    @Override
    public void onError6(VolleyError error, int requestCode) {
        switch (requestCode) {
            case 7:
                // Only code 7 has a network error path, reported as 9 with the local network
                // failure text.
                notifyError(getString(R.string.http_fail_net), 9);
                break;
        }
    }
}
