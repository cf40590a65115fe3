/*
 * Loads the data for the followed-content feed and turns JSON responses into result codes sent to
 * the logic callback. onSuccess first runs the base handling, then switches on the tag it
 * receives. Tag 2 parses the follow-suggestion payload into a SelfNoCareEntity and reports 5 or 6.
 * Tag 1 reports a recycle entity as 7, then a non-empty part list as 1, or 2 when nothing usable
 * came back. Errors on tag 1 report 3 for server errors and 4 otherwise; other tags get only the
 * base handling.
 */
package com.zaltatro.moe.self.feed;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.entity.RecycleCircleEntity;
import com.zaltatro.moe.self.api.SelfApi;
import com.zaltatro.moe.self.entity.CnEntity;
import com.zaltatro.moe.self.entity.SelfNoCareEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfPostListLoader extends JsonListLoader<Post> {
    public SelfPostListLoader(String URL, BaseLogic.LogicCallback callback) {
        super(URL, callback);
    }

    public void loadPosts(Object... vars) {
        // vars must hold at least two Integers; a missing or non-Integer argument throws here
        // before any request is sent.
        SelfApi.getInstance().loadAttendUserPosts(this, (Integer) vars[0], ((Integer) vars[1]).intValue(), 325100, tag);
    }

    public void loadByType(String direction) {
        SelfApi.getInstance().loadHotCoserAndBlock(direction, 2, tag, this);
    }

    public void loadPlates() {
        CircleApi.getInstance().listBlockGroupsV2(this, 1, tag);
    }

    @Override
    protected ArrayList<Post> parseItemsFromJson(String json, UIGeter result) throws JSONException {
        return parseArrayList(new JSONArray(json), Post.class);
    }

    @Override
    public void onSuccess(JSONObject json, int tag) {
        super.onSuccess(json, tag);
        // The envelope is parsed again from the same JSON so each branch can check success and
        // reuse the result object.
        UIGeter result = ResponseParser.getInstance().parse(json);
        switch (tag) {
            case 2:
                handleNoCare(json);
                break;
            case 1:
                if (result.isSuccess()) {
                    // Code 7 is sent before code 1 or 2, so one successful response can produce
                    // two notifications.
                    RecycleCircleEntity recycle = handleResponse(json);
                    if (recycle != null) {
                        UIGeter recycleResult = new UIGeter();
                        recycleResult.setReturnObject(recycle);
                        this.notifyResult(recycleResult, 7);
                    }
                    ArrayList<Part> parts = parseList(json, Part.class);
                    if (parts.size() > 0) {
                        result.setReturnObject(parts);
                        this.notifyResult(result, 1);
                        return;
                    }
                }
                // Reached when the response failed or its part list is empty; the parsed result
                // itself is passed with code 2.
                this.notifyResult(result, 2);
                return;
            default:
                return;
        }
    }

    public static RecycleCircleEntity handleResponse(JSONObject response) {
        // Returns null when there is no data object or when Gson throws; an absent recycle key
        // hands an empty string to Gson.
        JSONObject dataJson = response.optJSONObject("data");
        if (dataJson != null) {
            String circleRecycle = dataJson.optString("recycle");
            try {
                return GsonUtils.getGson().fromJson(circleRecycle, RecycleCircleEntity.class);
            } catch (Exception e) {
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
                return null;
            }
        }
        return null;
    }

    public static <T> ArrayList<T> parseList(JSONObject response, Class<T> tClass) {
        JSONObject jsonData = response.optJSONObject("data");
        // A missing data object gives an empty list rather than null; a missing list key passes
        // null on to parseArrayList.
        if (jsonData != null) {
            return parseArrayList(jsonData.optJSONArray("list"), tClass);
        }
        return new ArrayList<>();
    }

    private void handleNoCare(JSONObject response) {
        UIGeter result = ResponseParser.getInstance().parse(response);
        if (result.isSuccess()) {
            String data = response.optString("data", "");
            // Absent or empty data reports code 6 without parsing.
            if (TextUtils.isEmpty(data)) {
                this.notifyResult(result, 6);
                return;
            }
            SelfNoCareEntity entity = GsonUtils.getGson().fromJson(data, SelfNoCareEntity.class);
            // Followed items get a higher sort number. A null list is left for the views, which
            // hide its section.
            if (entity.getCn_list() != null) {
                for (CnEntity cnEntity : entity.getCn_list()) {
                    // For example, a followed user with sort number 20 becomes 10020; users not
                    // followed keep their number.
                    if (cnEntity.getFocused() == 1) {
                        cnEntity.setTmpSortNum(cnEntity.getTmpSortNum() + 10000);
                    }
                }
            }
            if (entity.getBlock_list() != null) {
                for (Plate plate : entity.getBlock_list()) {
                    if (plate.getIs_attend() == 1) {
                        plate.setTmpSortNum(plate.getTmpSortNum() + 10000);
                    }
                }
            }
            // The whole entity, both lists included, goes back with code 5.
            result.setReturnObject(entity);
            this.notifyResult(result, 5);
            return;
        }
        this.notifyResult(result, 6);
    }

    @Override
    public void onError(VolleyError error, int tag) {
        super.onError(error, tag);
        switch (tag) {
            case 1:
                // Server errors are told apart from every other error type by code 3 versus 4.
                switch (error.getType()) {
                    case SERVER:
                        this.notifyResult(buildErrorGeter(error), 3);
                        return;
                    default:
                        this.notifyResult(buildErrorGeter(error), 4);
                        return;
                }
            default:
                return;
        }
    }
}
