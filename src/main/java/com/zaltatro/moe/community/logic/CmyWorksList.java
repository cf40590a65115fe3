/*
 * Turns a paged list of audio posts fetched for a community into flat list rows, one row per
 * record inside each post. loadWorks sends the request with this loader as the callback. The base
 * loader then hands the response JSON to parseItemsFromJson, which pairs every Post with each of
 * its records in turn.
 */
package com.zaltatro.moe.community.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.CmyWorksEntity;
import com.zaltatro.moe.community.entity.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CmyWorksList extends JsonListLoader<CmyWorksEntity> {
    public CmyWorksList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadWorks(int communicationId, int pageSize, int page,int userId) {
        CircleApi.getInstance().listBlockAudioPosts(communicationId, pageSize, page, userId,325100,tag,this);
    }

    @Override
    protected ArrayList<CmyWorksEntity> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        ArrayList<CmyWorksEntity> cmyWorksEntities = new ArrayList<CmyWorksEntity>();
        JSONArray jsonArray = new JSONArray(json);

        ArrayList<Post> postList = parseArrayList(jsonArray,Post.class);
        // A post with a null or empty records list adds no rows, while a post with three records
        // adds three entries that all share the same Post object.
        if(postList!=null&& postList.size()>0)
        for (int i = 0; i < postList.size(); i++) {
            if(postList.get(i).getRecords()!=null && postList.get(i).getRecords().size()>0){
                for(int j=0;j<postList.get(i).getRecords().size();j++){
                    CmyWorksEntity cmyWorksEntity = new CmyWorksEntity();
                    cmyWorksEntity.setPost(postList.get(i));

                    // The record is given its owning post's id first, and whatever setPostId
                    // returns is what gets stored as the entry's record bean.
                    cmyWorksEntity.setRecordBean(postList.get(i).getRecords().get(j).setPostId(cmyWorksEntity.getPost().getPost_id()));
                    cmyWorksEntities.add(cmyWorksEntity);
                }

            }
        }

        return cmyWorksEntities;
    }

}
