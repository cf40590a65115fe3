/*
 * Loads recommended posts and index data, dispatching responses by request code. load asks
 * listRecPosts with code 325100, and parseItemsFromJson reads a bare post array; loadBanners asks
 * getIndex with code 2, whose response handleResponse turns into an IndexEntity with its plans
 * shuffled and capped at six. Request code 1 parses a banner list. super.onSuccess runs first for
 * every code.
 */
package com.zaltatro.moe.community.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.common.ApiClient;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.plan.entity.PlanEntity;
import com.zaltatro.moe.self.entity.IndexEntity;
import com.zaltatro.moe.widget.banner.Banner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostIndexLogic extends JsonListLoader<Post> {

    public PostIndexLogic(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void load(Object... params) {
        // params[0] and params[1] must both be Integers; other types or fewer entries throw before
        // the request is sent.
        CircleApi.getInstance().listRecPosts(this, (int) params[0], (int) params[1], 325100, tag);
    }

    public void loadBanners() {
        ApiClient.getInstance().getIndex(this, 2, tag);
    }

    @Override
    protected ArrayList<Post> parseItemsFromJson(String json, UIGeter entity) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        return parseArrayList(jsonArray, Post.class);
    }

    @Override
    public void onSuccess(JSONObject json, int requestCode) {
        super.onSuccess(json, requestCode);
        switch (requestCode) {
            case 1://getBanners
                final UIGeter geter1 = ResponseParser.getInstance().parse(json);
                if (geter1.isSuccess()) {
                    // Only a non-empty banner list notifies code 1; failures and empty lists
                    // notify nothing.
                    ArrayList<Banner> banners = parseObjectList(json, Banner.class);
                    if (banners.size() > 0) {
                        geter1.setReturnObject(banners);
                        notifyResult(geter1, 1);
                    }
                }
                break;
            case 2:
                handleResponse(json);
                break;
        }
    }

    private void handleResponse(JSONObject json) {
        final UIGeter uiGeter = ResponseParser.getInstance().parse(json);
        if (uiGeter.isSuccess()) {
            String dataString = json.optString("data", "");
            // Data of six characters or fewer is skipped with no notification, as are failed
            // responses. A null entity is still sent under code 2.
            if (!TextUtils.isEmpty(dataString) && dataString.length() > 6) {
                try {
                    IndexEntity entity = GsonUtils.getGson().fromJson(dataString, IndexEntity.class);
                    if (entity != null)
                        entity.setPlans(shuffleAndTrimPlans(entity.getPlans()));
                    uiGeter.setReturnObject(entity);
                    notifyResult(uiGeter, 2);
                } catch (Exception e) {
                    if (KGLog.isDebug())
                        e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shuffles the given list in place, then for more than six plans returns a view of the first
     * six: 9 plans give 6 random ones, and 4 give all 4 reordered. Null or empty input is returned
     * unchanged.
     */
    private static List<PlanEntity> shuffleAndTrimPlans(List<PlanEntity> plans) {
        if (plans != null && !plans.isEmpty()) {
            Collections.shuffle(plans);//随机洗牌下
            if (plans.size() > 6) {
                plans = plans.subList(0, 6);
            }
        }
        return plans;
    }

    @Override
    public void onError6(VolleyError error, int requestCode) {
        super.onError6(error, requestCode);
    }

}
