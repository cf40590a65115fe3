/*
 * Issues several CircleApi post and block requests and turns their responses into numbered results
 * for the LogicCallback. onSuccess dispatches only codes 261, 103, 256 and 257, each to a private
 * handler that picks a result code from the success flag, the return code and the data's shape;
 * calls made with code 325100 get only the superclass's handling. onSuccess and onError6 both call
 * the superclass first and dispatch afterwards.
 */
package com.zaltatro.moe.community.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.CmyInfoHotEntity;
import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;
import com.zaltatro.moe.community.entity.CommunityManageEntity;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListLogic2 extends JsonListLoader<Post> {

    public PostListLogic2(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void loadPostsByPage(int plateId, int type, int page, int direction) {
        // This loader and the next two share code 325100, which no case in onSuccess or onError6
        // below handles.
        CircleApi.getInstance().listBlockPosts(plateId, type, page, direction, 325100, tag, this);
    }

    public void loadPostsByTopic(int plateId, int order) {
        CircleApi.getInstance().listRecyclePosts(plateId, order, 325100, tag, this);
    }

    public void loadPostsByFilter(int plateId, int order, int start, int direction) {
        CircleApi.getInstance().listBlockTopicPosts(plateId, order, start, direction, 325100, tag, this);
    }

    public void loadPostsByPlate(int circle_id, int isReply) {
        // Code 256 routes the reply to parseListDetail and its errors to reportManageError.
        CircleApi.getInstance().getBlockDetail(circle_id, isReply, 256, tag, this);
    }

    public void loadPostDetail(int postId) {
        // Code 261 routes the reply to handleResponse.
        CircleApi.getInstance().getBlockTopFine(postId, 261, tag, this);
    }

    public void loadPostsByKeyword(String q, int page) {
        // Code 103 routes the reply to handleOperateResult and its errors to reportHotError.
        CircleApi.getInstance().attendBlock(PostListLogic2.this, q, page, 103, tag);
    }

    public void loadPostsByUser(String circleId) {
        // Code 257 routes the reply to parseManagers and its errors to handleVolleyError.
        CircleApi.getInstance().listBlockManagers(this, circleId, 257, tag);
    }

    @Override
    protected ArrayList<Post> parseItemsFromJson(String json, UIGeter entity) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        return parseArrayList(jsonArray, Post.class);
    }

    @Override
    public void onSuccess(JSONObject json, int requestCode) {
        // Running the superclass first means each of these codes also passes through its handling
        // before the private handlers notify.
        super.onSuccess(json, requestCode);
        switch (requestCode) {
            case 261:
                handleResponse(json);
                break;
            case 103:
                handleOperateResult(json);
                break;
            case 256:
                parseListDetail(json);
                break;
            case 257:
                parseManagers(json);
                break;
        }
    }

    @Override
    public void onError6(VolleyError error, int requestCode) {
        super.onError6(error, requestCode);
        switch (requestCode) {
            case 256:
                reportManageError(error);
                break;
            case 257:
                handleVolleyError(error);
                break;
            case 103:
                reportHotError(error);
                break;
        }
    }

    private void handleResponse(JSONObject json) {
        final UIGeter uiGeter = ResponseParser.getInstance().parse(json);
        try {
            if (uiGeter.isSuccess()) {
                String dataString = json.optString("data");
                // The length check treats "[]" (two characters) like empty data, so it notifies
                // 1285 with an empty list rather than 517.
                if (!TextUtils.isEmpty(dataString) && dataString.length() > 2) {
                    ArrayList<CmyInfoHotEntity> data = GsonUtils.getGson().fromJson(dataString,
                            new TypeToken<ArrayList<CmyInfoHotEntity>>() {
                            }.getType());
                    uiGeter.setReturnObject(data);
                    notifyResult(uiGeter, 517);
                    return;
                } else {
                    uiGeter.setReturnObject(new ArrayList<CmyInfoHotEntity>());
                    notifyResult(uiGeter, 1285);
                    return;
                }
            }
        } catch (Exception e) {
        }
        // Reached on every path except the 517 and 1285 returns: failed responses and parse
        // exceptions.
        notifyResult(uiGeter, 1029);
    }

    /**
     * Success notifies 515; a failure with return code 100006 notifies 771; any other failure
     * notifies 1027.
     */
    private void handleOperateResult(JSONObject json) {
        UIGeter uiGeter = ResponseParser.getInstance().parse(json);
        if (uiGeter.isSuccess()) {
            notifyResult(uiGeter, 515);
        } else if (uiGeter.getReturnCode() == 100006) {
            notifyResult(uiGeter, 771);
        } else {
            notifyResult(uiGeter, 1027);
        }
    }

    private void parseListDetail(JSONObject json) {
        // Parsed detail goes out under 512 and return code 100001 under 2048. Everything else,
        // including successful responses whose data is two characters or fewer and parse
        // exceptions, ends at 1024.
        final UIGeter uiGeter = ResponseParser.getInstance().parse(json);
        try {
            if (uiGeter.isSuccess()) {
                String dataString = json.optString("data");
                if (!TextUtils.isEmpty(dataString) && dataString.length() > 2) {
                    CmyInfoListDetailEntity listDetail = GsonUtils.getGson().fromJson(
                            dataString, CmyInfoListDetailEntity.class
                    );
                    uiGeter.setReturnObject(listDetail);
                    notifyResult(uiGeter, 512);
                    return;
                }
            } else if (uiGeter.getReturnCode() == 100001) {
                notifyResult(uiGeter, 2048);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyResult(uiGeter, 1024);
    }

    private void parseManagers(JSONObject json) {
        UIGeter uiGeter = parseResponse(json);
        if (uiGeter.isSuccess()) {
            // A missing "data" key gives an empty string here and notifies 32504 early.
            if (TextUtils.isEmpty(json.optString("data"))) {
                notifyResult(uiGeter, 32504);
                return;
            }
            JSONObject jsonData = json.optJSONObject("data");
            if (jsonData != null && jsonData.length() > 0) {
                JSONArray dataList = jsonData.optJSONArray("data_list");
                int limAttend = jsonData.optInt("small_limit_num");
                int limManag = jsonData.optInt("big_limit_num");
                // arg1 takes big_limit_num and arg2 small_limit_num, each 0 when absent; str1
                // joins the two texts with DDT, so "a" and "b" give "aDDTb".
                uiGeter.setArg1(limManag);
                uiGeter.setArg2(limAttend);
                uiGeter.setStr1(jsonData.optString("small_txt") + "DDT"
                        + jsonData.optString("big_txt"));

                ArrayList<CommunityManageEntity> entities = new ArrayList<>();
                JSONObject userJson;
                MoeUserEntity user;
                CommunityManageEntity manage;
                // A null data_list ends the loop at once; entries without a user_info object are
                // skipped, so a list made only of such entries reaches 32503.
                for (int i = 0; dataList != null && i < dataList.length(); i++) {
                    userJson = dataList.optJSONObject(i);
                    if (userJson != null) {
                        JSONObject userInfo = userJson.optJSONObject("user_info");
                        int type = userJson.optInt("type");
                        if (userInfo != null) {
                            // Each user_info object is serialised back to a string and read by
                            // Gson into a MoeUserEntity, then paired with the entry's type (0 when
                            // absent).
                            user = GsonUtils.getGson().fromJson(userInfo.toString(), MoeUserEntity.class);
                            manage = new CommunityManageEntity();
                            manage.type = type;
                            manage.user = user;
                            entities.add(manage);
                        }
                    }
                }
                if (entities.size() <= 0) {
                    notifyResult(uiGeter, 32503);
                } else {
                    uiGeter.setReturnObject(entities);
                    notifyResult(uiGeter, 513);
                }
            } else {
                notifyResult(uiGeter, 32504);
            }
        } else {
            notifyResult(uiGeter, 32504);
        }
    }

    /**
     * Every branch reports under 1283; only server errors carry a geter built from the error, the
     * others a message string.
     */
    protected void reportHotError(VolleyError error) {
        switch (error.getType()) {
            case SERVER: {
                notifyResult(buildErrorGeter(error), 1283);
                break;
            }
            case NETWORK: {
                notifyError(getString(R.string.other_net_err), 1283);
                break;
            }
            default: {
                notifyError("出现了一个错误:类型为:" + error.getType(), 1283);
                break;
            }
        }
    }

    /**
     * Unlike reportHotError, each error type gets its own code: server 1280, network 1536, others
     * 1792.
     */
    protected void reportManageError(VolleyError error) {
        switch (error.getType()) {
            case SERVER: {
                notifyResult(buildErrorGeter(error), 1280);
                break;
            }
            case NETWORK: {
                notifyError(getString(R.string.other_net_err), 1536);
                break;
            }
            default: {
                notifyError("出现了一个错误:类型为:" + error.getType(), 1792);
                break;
            }
        }
    }

}
