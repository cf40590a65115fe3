/*
 * Drives community membership and block-application requests through CircleApi, with this object
 * as the callback for each one. Each public method tags its request with a type number. onSuccess
 * and onError6 switch on that number, parse the response into a UIGeter and forward it with
 * notifyResult or notifyError under a separate result code for the listener. Paging of applicant
 * users is split across two calls: the first page comes from the block-apply details call and
 * later pages come from a founders listing.
 */
package com.zaltatro.moe.community.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.BlockApply;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMemberLogic extends JsonListLoader<MoeUserEntity>{

    public CommunityMemberLogic(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    protected ArrayList<MoeUserEntity> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        return null;
    }

    /**
     * Sends request type 3; a successful response is parsed from data into a BlockApply and
     * reported with result code 4, and a failed response produces no callback.
     */
    public void fetchBlockApply(int blockId){
        CircleApi.getInstance().getBlockApply(this,blockId, 3,tag);
    }

    /**
     * args must hold the block id and then a zero-based current page, both boxed as Integer, or
     * the casts throw. The page is incremented before use, so passing 0 loads page 1 through
     * getBlockApply (type 4) and passing 1 loads page 2 through listBlockApplyFounder (type 5).
     */
    public void loadPagedUsers(Object... args) {
        int blockId = (int) args[0];
        int requestPage = (int)args[1] ;
        requestPage++;
        if (requestPage == 1) {
            CircleApi.getInstance().getBlockApply(this, blockId, 4, tag);
        } else {
            CircleApi.getInstance().listBlockApplyFounder(this,blockId, requestPage,5,tag);
        }
    }
    /**
     * Type 1 reports only a successful, non-empty Part list, with result 1; an empty list or
     * failed response sends nothing, and onError6 has no branch for this type.
     */
    public void loadParts(){
        CircleApi.getInstance().listBlockGroups(this,1,tag);
    }
    /**
     * Type 6 reports result 8 when the server accepts and 9 on a failed response or network error.
     */
    public void unblockUser(int blockId){
        CircleApi.getInstance().cancelBlockApply(this, blockId, 6, tag);
    }
    /**
     * Both submit methods use type 2, so their responses share one branch: result 2 on success,
     * carrying data.apply_id when it is non-empty, and result 3 on a failed response or network
     * error.
     */
    public void submitBlockApply(String blockName,String blockDes,String blockYet,String IntentFlage,String flage){
        CircleApi.getInstance().createBlock(this, blockName, blockDes, blockYet, IntentFlage,flage,2, tag);
    }
    public void submitBlockApplyWithReason(String blockName,String blockDes,String blockYet,String IntentFlage,String flage,String countent){
        CircleApi.getInstance().auditBlockApply(this, blockName, blockDes, blockYet, IntentFlage,flage,countent,2, tag);
    }
    @Override
    public void onSuccess(JSONObject json, int type) {
        // Parsed once for every type; branch 4 copies its message and success flag into a separate
        // UIGeter so the user result and the founders result can carry different return objects.
        UIGeter uiGeter = ResponseParser.getInstance().parse(json);
        switch (type){
            case 1:
                if (uiGeter.isSuccess()){
                    ArrayList<Part> parts  = JsonListLoader.parseObjectList(json,Part.class);
                    if (parts.size()>0){
                        uiGeter.setReturnObject(parts);
                        notifyResult(uiGeter,1);
                    }
                }
                break;
            case 2:
                if (uiGeter.isSuccess()) {
                    JSONObject datsJson = json.optJSONObject("data");
                    if (datsJson != null) {
                        String applyId = datsJson.optString("apply_id");
                        if (!TextUtils.isEmpty(applyId)) {
                            uiGeter.setReturnObject(applyId);
                        }
                    }
                    notifyResult(uiGeter, 2);
                }else {
                    notifyResult(uiGeter,3);
                }
                break;
            case 3:
                if (uiGeter.isSuccess()) {
                    BlockApply blockApply = GsonUtils.getGson().fromJson(json.optString("data"),BlockApply.class);
                    uiGeter.setReturnObject(blockApply);
                    notifyResult(uiGeter, 4);
                }
                break;
            // The first page carries the applicant user and the founders together. The user is
            // reported first with code 6 and founder_cnt in arg1, then the founders list follows
            // with 32500. A missing user or user id stops with error 32503 before founders are
            // read, and an empty founders list gives result 32503.
            case 4:
                JSONObject dataJson = json.optJSONObject("data");
                if(dataJson!=null&& dataJson.length()!=0){
                    MoeUserEntity moeEntity =  GsonUtils.getGson().fromJson(dataJson.optString("user"),MoeUserEntity.class);

                    if(moeEntity!=null&&!TextUtils.isEmpty(moeEntity.getUserId())){

                        UIGeter uiGeterTem = new UIGeter();
                        uiGeterTem.setMessage(uiGeter.getMessage());
                        uiGeterTem.setReturnObject(moeEntity);
                        uiGeterTem.setSuccess(uiGeter.isSuccess());
                        uiGeterTem.setArg1(dataJson.optInt("founder_cnt"));
                        notifyResult(uiGeterTem, 6);
                    }else{
                        notifyError(uiGeter.getMessage(),32503);
                        return;
                    }
                    JSONArray array = dataJson.optJSONArray("founders");

                        ArrayList<MoeUserEntity> list = JsonListLoader.parseArrayList(array, MoeUserEntity.class);
                        if(list.size()>0){

                            uiGeter.setReturnObject(list);
                            notifyResult(uiGeter, 32500);
                        }else {

                            notifyResult(uiGeter, 32503);
                            return;
                        }

                }else {
                    notifyError(uiGeter.getMessage(),32503);
                    return;
                }
                break;
            case 5:
                // Later pages arrive as a bare data array; a missing or empty array and an empty
                // parsed list both report result 32503 instead of an error.
                JSONArray dataJsonArray = json.optJSONArray("data");

                if(dataJsonArray!=null&& dataJsonArray.length()!=0){

                    ArrayList<MoeUserEntity> list = JsonListLoader.parseArrayList(dataJsonArray, MoeUserEntity.class);
                    if(list.size()>0){

                        uiGeter.setReturnObject(list);
                        notifyResult(uiGeter, 32500);
                    }else {

                        notifyResult(uiGeter, 32503);
                        return;
                    }
                }else {
                    notifyResult(uiGeter, 32503);
                    return;
                }
                break;
            case 6:
                if(uiGeter.isSuccess()){
                    notifyResult(uiGeter,8);
                }else {
                    notifyResult(uiGeter,9);
                }
                break;
        }
    }

    @Override
    public void onError6(VolleyError volleyError, int type) {
        switch (type){
            case 2:
                notifyError(getErrorMessage(volleyError), 3);
                break;
            case 3:
                handleVolleyError(volleyError);
                break;
            case 4:
                handleVolleyError(volleyError);
                break;
            case 5:
                handleVolleyError(volleyError);
                break;
            case 6:
                notifyError(getErrorMessage(volleyError), 9);
                break;

        }
    }
}
