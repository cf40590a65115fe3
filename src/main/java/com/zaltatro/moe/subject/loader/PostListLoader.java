/*
 * Loads appointment posts page by page and may also report a face header carried in the same
 * response. extractDataString checks the envelope, optionally parses the whole data text as a
 * FaceEntity and notifies it, then returns the posts array text. The base class passes that text
 * to parseItemsFromJson for conversion to Post objects.
 */
package com.zaltatro.moe.subject.loader;

import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.subject.entity.FaceEntity;
import com.zaltatro.moe.subject.request.SubjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListLoader extends JsonListLoader<Post> {

    public PostListLoader(String url, BaseLogic.LogicCallback callback) {
        super(url, callback);
    }

    @Override
    public String extractDataString(JSONObject json) {

        UIGeter uiGeter = ResponseParser.getInstance().parse(json);
        if (uiGeter.isSuccess()) {
            // The whole data value as text, whether object or array; the banner test below scans
            // all of it, posts included.
            String dataStr = json.optString("data", "");

            // A payload carrying a banner is parsed as the face header first
            if (dataStr.length() > 10 && dataStr.contains("banner")) {
                try {
                    uiGeter.setReturnObject(GsonUtils.getGson().fromJson(dataStr, FaceEntity.class));
                    // Result code 1 carries the FaceEntity; it is sent before the posts are
                    // parsed, and extraction then carries on to the posts.
                    notifyResult(uiGeter, 1);
                } catch (Exception e) {
                    // Result code 2 reports the failure; returning empty array text ends this load
                    // with no posts.
                    notifyResult(uiGeter, 2);
                    return "[]";
                }
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                // A missing data value, or one that is not an object, gives no posts.
                return "[]";
            }
            return data.optString("posts");
        } else {
            // A failed envelope is reported with code 2 and yields an empty list.
            notifyResult(uiGeter, 2);
            return "[]";
        }
    }

    public void loadPosts(int pageIndex, int pageSize) {
        SubjectRequest.getInstance().listAppointmentPost(pageIndex,pageSize,325100,tag,this);
    }

    @Override
    protected ArrayList<Post> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {

        // parseArrayList is the base class helper; posts text that is not a JSON array makes the
        // JSONArray constructor throw JSONException to the caller.
        return parseArrayList(new JSONArray(json),Post.class);
    }
}
