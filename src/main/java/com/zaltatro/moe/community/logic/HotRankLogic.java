/*
 * Loads a ranking list through CircleApi and maps each response, by request code, to a numbered
 * result for the LogicCallback. load sends code 325100, whose successful response also yields the
 * current user's standing, and parseItemsFromJson reads the items from a "data_list" array.
 * Manager requests go through operateManager; removal wraps its own callback to attach the manager
 * type and user before notifying.
 */
package com.zaltatro.moe.community.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.CommunityHotRankEntity;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotRankLogic extends JsonListLoader<CommunityHotRankEntity> {
    public HotRankLogic(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void load(Object... params) {
        // params needs a String and then an int; other types, a null second value or fewer than
        // two entries throw before any request is sent.
        CircleApi.getInstance().getRankingList(this, (String) params[0], (int) params[1], 325100, tag);
    }

    @Override
    protected ArrayList<CommunityHotRankEntity> parseItemsFromJson(String json, UIGeter entity) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // A missing or non-array "data_list" gives null, which is passed on to parseArrayList as
        // is.
        JSONArray jsonArray = jsonObject.optJSONArray("data_list");
        return parseArrayList(jsonArray,CommunityHotRankEntity.class);
    }

    @Override
    public void onSuccess(JSONObject json, int requestCode) {
        // Parsed once for every request code; case 3 returns early only on its success path, so
        // every other path, including unknown codes, also reaches super.onSuccess at the end.
        final UIGeter geter = parseResponse(json);
        switch (requestCode) {
            case 1:
                if (geter.isSuccess()) {
                    notifyResult(geter, 1);
                } else {
                    notifyResult(geter, 32502);
                }
                break;
            case 325100:
                if (geter.isSuccess()) {
                    // Only a non-empty "curr_user_info" object notifies code 3, with arg1 set to
                    // repute_value and arg2 to curr_pos, each 0 when absent because of optInt. A
                    // failed or user-less response notifies nothing in this switch.
                    JSONObject data = json.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        JSONObject currUser = data.optJSONObject("curr_user_info");
                        if (currUser != null && currUser.length() > 0) {
                            int repute = currUser.optInt("repute_value");
                            int rank = currUser.optInt("curr_pos");
                            geter.setArg1(repute);
                            geter.setArg2(rank);
                            notifyResult(geter, 3);
                        }
                    }
                }

                break;
            case 3:
                if (geter.isSuccess()) {
                    JSONArray jsonArray = json.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Each element becomes its string form, so a data array ["a", 7] yields
                        // tags {"a", "7"}. An empty or missing array, or a failed response, falls
                        // through to code 5.
                        String[] tags = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            tags[i] = jsonArray.optString(i);
                        }
                        geter.setReturnObject(tags);
                        notifyResult(geter, 4);
                        return;
                    }
                }
                notifyResult(geter, 5);
                break;
        }
        super.onSuccess(json, requestCode);
    }

    @Override
    public void onError6(VolleyError error, int requestCode) {
        // Codes 1 and 2 share handleVolleyError; code 3 reports under code 5, the same code a
        // failed tag response gets in onSuccess; every other code goes to the superclass.
        switch (requestCode) {
            case 3:
                notifyResult(buildErrorGeter(error), 5);
                break;
            case 1:
                handleVolleyError(error);
                break;
            case 2:
                handleVolleyError(error);
                break;
            default:
                super.onError6(error, requestCode);
                break;
        }
    }


    public void applyForManager(String circleId, int managerType, String reason) {
        CircleApi.getInstance().operateManager(this, circleId, managerType, 1, reason, -1, 1, this.tag);
    }

    public void removeManager(String circleId, final int managerType, final MoeUserEntity masterUser) {
        // Its own callback lets success carry managerType in arg1 and masterUser as the return
        // object under code 2, and forwards errors to this class's onError6. masterUser must be
        // non-null because its id is read here.
        CircleApi.getInstance().operateManager(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json, int requestCode) {
                final UIGeter uiGeter = parseResponse(json);
                if (uiGeter.isSuccess()) {
                    uiGeter.setArg1(managerType);
                    uiGeter.setReturnObject(masterUser);
                    notifyResult(uiGeter, 2);
                } else {
                    notifyResult(uiGeter, 32502);
                }
            }

            @Override
            public void onError6(VolleyError error, int requestCode) {
                HotRankLogic.this.onError6(error, requestCode);
            }
        }, circleId, managerType, 0, "", masterUser.getUserId_int(), 2, tag);
    }
}
