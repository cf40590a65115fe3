/*
 * Loads the coser list for a given mode and, in mode 1, also splits side lists out of the same
 * response. Either request method stores the mode and then calls the API with this loader as the
 * handler. When the reply is parsed, extractDataString reads the mode. In mode 1 it first sends
 * the level list, the city list and the official coser entities to the callback under their own
 * result codes, then returns data.common, which parseItemsFromJson turns into the main
 * CoserListEntity page.
 */
package com.zaltatro.moe.promise_shoot.request;

import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.promise_shoot.api.PromiseShootApi;
import com.zaltatro.moe.promise_shoot.entity.CoserListEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoserListDetailRequest extends JsonListLoader<CoserListEntity> {

    /**
     * Set by each request method before the call and read later in extractDataString, so it holds
     * the mode of the most recently started request.
     */
    private int mode;

    public CoserListDetailRequest(String tag, BaseLogic.LogicCallback c) {
        super(tag, c);
    }

    @Override
    public String extractDataString(JSONObject json) {
        String dataStr = "";
        // Both branches return data.common; a missing data object or common key leaves the empty
        // string.
        JSONObject data = json.optJSONObject("data");
        // mode 1 also delivers the level, city and official lists
        if (mode == 1) {
            if (data != null) {
                String level = data.optString("level", "");
                // These three notifications fire from inside extractDataString, before the common
                // string is handed back for list parsing. Each parser catches its own exceptions,
                // so a bad level list does not stop the city or official lists.
                parseLevelList(level);
                String city = data.optString("city", "");
                parseCityList(city);
                String official = data.optString("official", "");
                parseCoserEntities(official);
                dataStr = data.optString("common", "");
            }
        } else if (data != null) {
            dataStr = data.optString("common", "");
        }
        return dataStr;
    }

    @Override
    protected ArrayList<CoserListEntity> parseItemsFromJson(String data, UIGeter uiGeter) throws JSONException {
        JSONArray array = new JSONArray(data);
        return parseArrayList(array, CoserListEntity.class);
    }

    public void requestCoserList(int mode, int uid, int page, int pageSize, String maxtime) {
        // Stored first because extractDataString receives only the JSON, so this field is how it
        // learns which mode was requested.
        this.mode = mode;
        PromiseShootApi.getInstance().listCoser(this, page, pageSize, maxtime, this.mode, uid, 325100, tag);
    }

    public void requestCoserListByKeyword(int mode, int page, int pageSize, String maxtime, String keyword) {
        this.mode = mode;
        // Uses the listCamerist endpoint with a keyword, but shares the same mode field and
        // response handling.
        PromiseShootApi.getInstance().listCamerist(this, page, pageSize, maxtime, keyword, this.mode, 325100, tag);
    }

    /**
     * Parses the official list with Gson and sends it to the callback under code 101.
     */
    private void parseCoserEntities(String htmlStr) {
        try {
            if (!TextUtils.isEmpty(htmlStr)) {
                ArrayList<CoserListEntity> coserEntities = GsonUtils.getGson().fromJson(htmlStr, new TypeToken<ArrayList<CoserListEntity>>() {
                }.getType());
                UIGeter uiGeter = new UIGeter();
                uiGeter.setReturnObject(coserEntities);
                notifyResult(uiGeter, 101);
                // Returning here skips the fallback below, so code 101 goes out once per call.
                return;
            }
        } catch (Exception e) {
            if (KGLog.isDebug()) e.printStackTrace();
        }
        // Reached when the string is empty or Gson throws: code 101 is still sent, with an empty
        // UIGeter, so the callback always hears about the official list.
        notifyResult(new UIGeter(), 101);
    }

    /**
     * Unlike parseCoserEntities, the level parser (code 102) and the city parser (code 100) send
     * nothing when the string is empty or cannot be parsed.
     */
    private void parseLevelList(String htmlStr) {
        try {
            if (!TextUtils.isEmpty(htmlStr)) {
                ArrayList<String> levels = GsonUtils.getGson().fromJson(htmlStr, new TypeToken<ArrayList<String>>() {
                }.getType());
                UIGeter uiGeter = new UIGeter();
                uiGeter.setReturnObject(levels);
                notifyResult(uiGeter, 102);
            }
        } catch (Exception e) {
            if (KGLog.isDebug()) e.printStackTrace();
        }
    }

    private void parseCityList(String htmlStr) {
        try {
            if (!TextUtils.isEmpty(htmlStr)) {
                ArrayList<String> citlis = GsonUtils.getGson().fromJson(htmlStr, new TypeToken<ArrayList<String>>() {
                }.getType());
                UIGeter uiGeter = new UIGeter();
                uiGeter.setReturnObject(citlis);
                notifyResult(uiGeter, 100);
            }
        } catch (Exception e) {
            if (KGLog.isDebug()) e.printStackTrace();
        }
    }

}
