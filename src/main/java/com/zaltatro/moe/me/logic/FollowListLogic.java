/*
 * Loads lists of users for a follow screen on top of JsonListLoader, which handles the replies and
 * calls parseItemsFromJson to build each page. A search goes through FansListApi with paging and a
 * search term. The plain list goes through ApiClient.focus with the viewed user's id and the
 * logged-in user's id. onSuccess and onError add nothing to the base loader's handling.
 */
package com.zaltatro.moe.me.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.common.ApiClient;
import com.zaltatro.moe.me.request.FansListApi;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowListLogic extends JsonListLoader {
    public FollowListLogic(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void loadSearchResults(String userId, int page, int pageSize, String search) {
        FansListApi.getInstance().requestFansList(userId, page, pageSize, search, FOLLOW_SEARCH, tag, this);
    }

    public void loadFollowList(String userId) {
        ApiClient.getInstance().focus(
                String.valueOf(userId), MoeUserDao.getUserID(), FOLLOW_LOAD_TYPE,tag, this);
    }

    @Override
    protected ArrayList parseItemsFromJson(String jsonStr, UIGeter uiGeter) throws JSONException {
        // If the data string is not a JSON array, JSONException is thrown to the base loader. An
        // empty array yields an empty list, not null.
        ArrayList<MoeUserEntity> list = parseArrayList(new JSONArray(jsonStr),MoeUserEntity.class);
        if(list.size() > 0) {
            return list;
        }
        return new ArrayList<MoeUserEntity>();
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int type) {
        super.onSuccess(jsonObject, type);
    }

    @Override
    public void onError(VolleyError volleyError, int type) {
        super.onError(volleyError, type);
    }

    private static final int FOLLOW_SEARCH = 325100;
    private static final int FOLLOW_LOAD_TYPE = 1;
}
