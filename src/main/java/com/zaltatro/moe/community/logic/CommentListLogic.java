/*
 * Loads comment lists and reply details for the community, switching between two response layouts
 * with replyMode. List pages are read through the JsonListLoader overrides extractDataString and
 * parseItemsFromJson. A reply-detail response is handled separately in handleResponse and reported
 * through notifyResult status codes. setReplyMode should be called before fetching, since the flag
 * is read both when a request is built and when its response is parsed.
 */
package com.zaltatro.moe.community.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.common.entity.CommReplyEntity;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.community.entity.CmyReplyEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListLogic extends JsonListLoader<CmyCommentEntity> {

    private boolean replyMode = false;


    public CommentListLogic(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void setReplyMode(boolean replyMode) {
        this.replyMode = replyMode;
    }

    @Override
    public String extractDataString(JSONObject source) {
        // In reply mode the list lives at data.list; a missing data object yields an empty string
        // rather than null.
        if (replyMode) {
            JSONObject data = source.optJSONObject("data");
            if (data != null) {
                return data.optString("list");
            }
            return "";
        } else {
            return super.extractDataString(source);
        }
    }

    public void fetchComments(int reply_id, int page, int pagesize) {
        CircleApi.getInstance().listComment(replyMode, reply_id, page, pagesize, 325100, tag, this);
    }

    public void fetchReplies(int comment_id) {
        CircleApi.getInstance().getReplyDetail(replyMode, comment_id, 100, tag, this);
    }

    @Override
    protected ArrayList<CmyCommentEntity> parseItemsFromJson(String source, UIGeter status) throws JSONException {
        return parseArrayList(new JSONArray(source), CmyCommentEntity.class);
    }

    @Override
    public void onSuccess(JSONObject result, int key) {
        super.onSuccess(result, key);
        // Extra handling only runs for key 100, the value fetchReplies passes; other keys get only
        // the superclass handling.
        if (key == 100) {
            handleResponse(result);
        }
    }

    private void handleResponse(JSONObject result) {
        UIGeter status = ResponseParser.getInstance().parse(result);
        if (status.isSuccess()) {
            String dataStr = result.optString("data", "");
            // Bodies of two characters or fewer, such as "{}" or "[]", are skipped, and then
            // nothing is notified at all.
            if (dataStr.length() > 2) {
                CmyReplyEntity comments = GsonUtils.getGson().fromJson(dataStr, (Type) (replyMode ? CommReplyEntity.class : CmyReplyEntity.class));
                status.setReturnObject(comments);
                notifyResult(status, 200);
            }
        } else {
            // Failure codes map as 100001 to 600, 100002 to 500, and any other code to 400.
            if (status.getReturnCode() == 100001) {
                notifyResult(status, 600);
            } else if(status.getReturnCode() == 100002){
                notifyResult(status, 500);
            }else {notifyResult(status, 400);}
        }
    }

    @Override
    public void onError6(VolleyError error, int key) {
        super.onError6(error, key);
        if (key == 100) {
            handleVolleyError(error);
        }
    }
}
