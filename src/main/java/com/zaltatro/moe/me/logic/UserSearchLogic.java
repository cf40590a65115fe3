/*
 * Serves a blacklist screen on top of JsonListLoader. loadPagedUsers fetches a page of blocked
 * users, which the base loader turns into MoeUserEntity items, and loadUserList sends an unblock
 * request for idStr. Both replies pass through the base loader first. An unblock reply then also
 * yields K_UNBLOCK_SUCCESS or K_UNBLOCK_FAILED.
 */
package com.zaltatro.moe.me.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.me.request.UserApi;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责处理用户信息的请求
 */

public class UserSearchLogic extends JsonListLoader {

    public UserSearchLogic(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void loadUserList(String idStr) {
        UserApi.getInstance().unblockUser(idStr,K_UNBLOCK_REQ,tag,this);
    }

    public void loadPagedUsers(String pageCount,int page, int type) {
        // pageCount, page and type are forwarded unchanged under K_BLACK_LIST_REQ.
        UserApi.getInstance().getBlacklist(pageCount,page,type,K_BLACK_LIST_REQ,tag,this);
    }

    @Override
    protected ArrayList parseItemsFromJson(String jsonStr, UIGeter uiGeter) throws JSONException {
        // If the data string is not a JSON array, JSONException is thrown. An empty array gives an
        // empty list.
        ArrayList<MoeUserEntity> list = parseArrayList(new JSONArray(jsonStr),MoeUserEntity.class);
        KGLog.d("mliList size :" + list.size());
        if(list.size() > 0) {
            return list;
        }
        return new ArrayList<MoeUserEntity>();
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int type) {
        // super runs first for every type, so an unblock reply gets the base handling as well as
        // the extra result below.
        super.onSuccess(jsonObject, type);
        if(type == K_UNBLOCK_REQ) {
            handleResponse(jsonObject);
        }
    }

    @Override
    public void onError(VolleyError volleyError, int type) {
        super.onError(volleyError, type);
    }

    private void handleResponse(JSONObject response) {
        UIGeter geter = ResponseParser.getInstance().parse(response);
        if(geter.isSuccess()) {
            notifyResult(geter, K_UNBLOCK_SUCCESS);
        } else {
            notifyResult(geter, K_UNBLOCK_FAILED);
        }
    }

    private static final int K_UNBLOCK_REQ = 108;
    public static final int K_BLACK_LIST_REQ = 325100;
    public static final int K_UNBLOCK_SUCCESS = 100008;
    public static final int K_UNBLOCK_FAILED = 40008;
}
