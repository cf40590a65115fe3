/*
 * Loads pages of posts and a community-manager listing. Every response first passes through the
 * base list loader, which turns a JSON array into Post items through parseItemsFromJson. This
 * class then handles request type 257 itself, building CommunityManageEntity rows from data_list.
 * It also maps errors for types 256, 257 and 103 to result codes.
 */
package com.zaltatro.moe.community.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.entity.CommunityManageEntity;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListLogic3 extends JsonListLoader<Post> {

    public PostListLogic3(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    protected ArrayList<Post> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        JSONArray array = new JSONArray(json);
        return parseArrayList(array, Post.class);
    }

    @Override
    public void onSuccess(JSONObject json, int type) {
        // The base handler runs for every type, including 257, before the extra branch below.
        super.onSuccess(json, type);
        switch (type){
            case 257:
                doOnSuccessCode257(json);
                break;
        }
    }

    /**
     * Reports 0x201 with the manager list, putting big_limit_num in arg1 and small_limit_num in
     * arg2. str1 joins small_txt and big_txt with the literal DDT, so "a" and "b" give "aDDTb". A
     * failed response or a missing or empty data object gives 32504. A data object with no usable
     * entries gives 32503.
     */
    private void doOnSuccessCode257(JSONObject json) {
        UIGeter uiGeter = parseResponse(json);
      if(uiGeter.isSuccess()){
          String data = json.optString("data");
          // A data value that is non-empty but not an object, such as a plain string, passes this
          // check but yields a null dataJson and so the 32504 branch.
          if(!TextUtils.isEmpty(data)){
                JSONObject dataJson = json.optJSONObject("data");
             if(dataJson!=null&&dataJson.length()>0){
              JSONArray dataListArray = dataJson.optJSONArray("data_list");

              int small_limit_num = dataJson.optInt("small_limit_num");
              int big_limit_num = dataJson.optInt("big_limit_num");
              uiGeter.setArg1(big_limit_num);
              uiGeter.setArg2(small_limit_num);
              String small_txt = dataJson.optString("small_txt");
              String big_txt = dataJson.optString("big_txt");
              uiGeter.setStr1(small_txt+"DDT"+big_txt);//以 DDT 作为分隔符
                 ArrayList<CommunityManageEntity>  list = new ArrayList<CommunityManageEntity>();
              // The null check sits in the loop condition, so a missing data_list leaves the list
              // empty; items that are not objects or lack user_info are skipped, and type defaults
              // to 0 when absent.
              for(int i=0;dataListArray!=null&&i<dataListArray.length();i++){
                  JSONObject itemJson = dataListArray.optJSONObject(i);

                  if(itemJson!=null){
                      JSONObject userJson = itemJson.optJSONObject("user_info");
                      int type = itemJson.optInt("type");
                      if(userJson!=null){
                          MoeUserEntity user = GsonUtils.getGson().fromJson(userJson.toString(), MoeUserEntity.class);
                          CommunityManageEntity communityManageEntity = new CommunityManageEntity();
                          communityManageEntity.type = type;
                          communityManageEntity.user = user;
                          list.add(communityManageEntity);

                      }
                  }
              }
                  if (list.size()<=0){
                      notifyResult(uiGeter, 32503);
                  }else
              {
                  uiGeter.setReturnObject(list);
                  notifyResult(uiGeter, 0x201);
              }
             }else {
                   notifyResult(uiGeter, 32504);
             }
          }else {
                notifyResult(uiGeter, 32504);
          }
      }else{
              notifyResult(uiGeter, 32504);
      }


    }

    @Override
    public void onError6(VolleyError volleyError, int type) {
        // The base handler runs first for every type, and the switch then adds the reporting
        // specific to each request.
        super.onError6(volleyError, type);
        switch (type) {
            case 256:
                onErrorCode256(volleyError);
                break;
            case 257:
                handleVolleyError(volleyError);
                break;
            case 103:
                onErrorCode103(volleyError);
                break;
        }
    }


    /**
     * Maps the error kind to a message, all under code 0x0503. Network errors use a string
     * resource, server errors use the server's message, and any other kind gets a generic text
     * naming its type.
     */
    protected void onErrorCode103(VolleyError error) {
        switch (error.getType()) {
            case NETWORK:
                notifyError(getString(R.string.other_net_err), 0x0503);
                break;
            case SERVER:
                notifyError(getErrorMessage(error), 0x0503);
                break;
            default:
                notifyError("出现了一个错误:类型为:" + error.getType(), 0x0503);
                break;
        }
    }


    /**
     * Uses the same message mapping as onErrorCode103, but gives each kind its own code: 0x0600
     * for network, 0x0500 for server and 0x0700 for any other kind.
     */
    protected void onErrorCode256(VolleyError error) {
        switch (error.getType()) {
            case NETWORK:
                notifyError(getString(R.string.other_net_err), 0x0600);
                break;
            case SERVER:
                notifyError(getErrorMessage(error), 0x0500);
                break;
            default:
                notifyError("出现了一个错误:类型为:" + error.getType(), 0x0700);
                break;
        }
    }
}
