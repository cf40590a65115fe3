/*
 * Pages the users of a plate by name and parses each page with Gson into MoeUserEntity objects.
 */
package com.zaltatro.moe.community.logic;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class UserListLogic extends JsonListLoader<MoeUserEntity> {

    public UserListLogic(String tag, LogicCallback callback) {
        super(tag, callback);
    }


    public void fetchUsers(String postname,int page,int pagesize) {
        CircleApi.getInstance().listAttendBlockUsers(postname,page,pagesize,this,325100,tag);
    }

    @Override
    protected ArrayList<MoeUserEntity> parseItemsFromJson(String source, UIGeter status) throws JSONException {
        ArrayList<MoeUserEntity>users=new ArrayList<>();
        try {
             // The TypeToken keeps the element type so Gson builds MoeUserEntity objects rather
             // than maps. On a parse exception the empty list created above is returned; an empty
             // source makes Gson return null, which is returned as is.
             users = GsonUtils.getGson().fromJson(source,new TypeToken<ArrayList<MoeUserEntity>>(){}.getType());

        }catch (Exception e){
            if(KGLog.isDebug()){
                e.printStackTrace();
            }
        }

        return users;
    }
}
