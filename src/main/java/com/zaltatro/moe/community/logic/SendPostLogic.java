/*
 * Sends new posts, edited posts and block modifications through CircleApi, and chooses the blocks
 * offered on the posting screen. Post requests use this object as callback and are told apart by
 * request code: 1 create, 8 edit, 7 block modification, each mapped to its own success and failure
 * result codes. Block selection runs as a fallback chain: loadHotPlates, then the user's joined
 * blocks in cached order via loadPlates, then hot and new recommendations from
 * fetchRecommendedPlates, until enough blocks are gathered. Whichever stage first has enough
 * reports them with result 5.
 */
package com.zaltatro.moe.community.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.base.utils.ObjectStore;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.entity.SendRecordEntity;
import com.zaltatro.moe.community.entity.VidoeSendEntity;
import com.zaltatro.moe.community.ui.SendCommunityActivity;
import com.zaltatro.moe.user.MoeUserDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendPostLogic extends BaseLogic implements ResponseCallback{

    public SendPostLogic(String tag,LogicCallback callback) {

        super(tag,callback);
    }

    @Override
    public void onSuccess(JSONObject result, int requestCode) {
        // Codes 1 and 8 parse data into a Post and let a non-empty data.msg replace the message,
        // reporting 1 or 2 and 10 or 11 respectively. Code 2 puts song_id into arg1 and reports 3,
        // or 4 on failure. Code 7 reports 8 or 9, and any other code is ignored.
        UIGeter uiGeter = ResponseParser.getInstance().parse(result);
        switch (requestCode) {
            case 1://发帖
                if (uiGeter.isSuccess()) {
                    JSONObject jsonData = result.optJSONObject("data");
                    // An empty data object counts as failure even when the server reports success.
                    if (jsonData != null && jsonData.length() > 0) {
                        uiGeter.setReturnObject(GsonUtils.getGson().fromJson(jsonData.toString(), Post.class));
                        String msg = jsonData.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            uiGeter.setMessage(msg);
                        }
                        notifyResult(uiGeter, 1);
                    } else {
                        notifyResult(uiGeter, 2);
                    }

                } else {
                    uiGeter.setMessage(uiGeter.getMessage());
                    notifyResult(uiGeter, 2);
                }
                break;
            case 2:

                if (uiGeter.isSuccess()) {
                    JSONObject dataJsonObj = result.optJSONObject("data");
                    if (dataJsonObj != null) {
                        uiGeter.setArg1(dataJsonObj.optInt("song_id"));
                        notifyResult(uiGeter, 3);
                    } else {
                        notifyResult(uiGeter, 4);
                    }
                } else {
                    uiGeter.setMessage(uiGeter.getMessage());
                    notifyResult(uiGeter, 4);
                }
                break;
            case 7:
                if (uiGeter.isSuccess()) {
                    notifyResult(uiGeter, 8);
                } else {
                    notifyResult(uiGeter, 9);
                }

                break;
            case 8://发帖
                if (uiGeter.isSuccess()) {
                    JSONObject jsonData = result.optJSONObject("data");
                    if (jsonData != null && jsonData.length() > 0) {
                        uiGeter.setReturnObject(GsonUtils.getGson().fromJson(jsonData.toString(), Post.class));
                        String msg = jsonData.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            uiGeter.setMessage(msg);
                        }
                        notifyResult(uiGeter, 10);
                    } else {
                        notifyResult(uiGeter, 11);
                    }

                } else {
                    uiGeter.setMessage(uiGeter.getMessage());
                    notifyResult(uiGeter, 11);
                }
                break;
        }
    }

    @Override
    public void onError6(VolleyError error, int requestCode) {
        switch (requestCode) {
            case 1:
                notifyError(getErrorMessage(error), 2);
                break;
            case 2:
                notifyError(getErrorMessage(error), 4);

                break;
            case 7:
                notifyError(getErrorMessage(error), 9);
                break;
            case 8:
                notifyError(getErrorMessage(error), 11);
                break;
        }

    }

    /**
     * Edits go out under request code 8, so their results arrive as 10 on success or 11 on
     * failure.
     */
    public void sendVideoPost(final String post_text, String block_id, JSONArray images, ArrayList<SendRecordEntity> recording,
                              String title, String audio_id, String song_name, String user_id, boolean is_anonymous, boolean is_proxy_anonymous, final VidoeSendEntity videoEntity, String user_relation_id, int kotube_type, String kugeId, String resource_id, String share_list, final int showlat, int createAnyway) {
        CircleApi.getInstance().editPost(this, post_text, block_id, images, recording, title, audio_id, song_name, user_id, is_anonymous, is_proxy_anonymous, videoEntity,
                user_relation_id, kotube_type, kugeId, resource_id, share_list, showlat, createAnyway, 8, tag);
    }

    /**
     * Reports an analytics tag for the post's content, then sends it under code 1. With an audio
     * id the tags are: images plus recordings "6", images "4", recordings "3", video "8",
     * otherwise "0". Without one they are: images plus recordings "5", images "1", recordings "2",
     * video "7", and a text-only post reports nothing. The checks run in that order, so video
     * counts only when there are no images or recordings.
     */
    public void sendPostWithStats(final String post_text, String block_id, JSONArray images, ArrayList<SendRecordEntity> recording,
                                  String title, String audio_id, String song_name, String user_id, boolean is_anonymous, boolean is_proxy_anonymous, boolean isPostComplete, final VidoeSendEntity videoEntity, String user_relation_id, int kotube_type, String kugeId, String resource_id, String share_list, final int showlat, int createAnyway) {
        if (!TextUtils.isEmpty(audio_id)) {
            if (images != null && images.length() > 0 && (recording != null && recording.size() > 0)) {
                DetailTracker.reportDetailTabThreeClick("6");
            } else if (images != null && images.length() > 0) {
                DetailTracker.reportDetailTabThreeClick("4");
            } else if (recording != null && recording.size() > 0) {
                DetailTracker.reportDetailTabThreeClick("3");
            } else if (videoEntity != null) {
                DetailTracker.reportDetailTabThreeClick("8");
            } else {
                DetailTracker.reportDetailTabThreeClick("0");
            }
        } else {
            if ((images != null && images.length() > 0)) {
                if (recording != null && recording.size() > 0) {
                    DetailTracker.reportDetailTabThreeClick("5");
                } else {
                    DetailTracker.reportDetailTabThreeClick("1");

                }
            } else if (recording != null && recording.size() > 0) {
                DetailTracker.reportDetailTabThreeClick("2");
            } else if (videoEntity != null) {
                DetailTracker.reportDetailTabThreeClick("7");
            }
        }
        CircleApi.getInstance().sendPost(this, post_text, block_id, images, recording, title, audio_id, song_name,
                user_id, is_anonymous, is_proxy_anonymous, isPostComplete, videoEntity, user_relation_id, kotube_type, kugeId, resource_id, share_list, showlat,
                createAnyway, 1, tag);
    }

    public void sendSimplePost(String title, String content) {
        // Sent under request code 7, so the listener receives 8 on success and 9 on failure.
        CircleApi.getInstance().modifyBlock(this, title, content, 7, tag);
    }

    /**
     * Per-user file store that keeps the preferred block order; it is created on the first
     * loadPlates call, keyed by "plate" plus the user id at that moment.
     */
    private ObjectStore<ArrayList<Plate>> plateCache;

    public void loadHotPlates() {
        // Uses its own callback under request code 9, and every path sets maxPlate to 3. A
        // non-empty hot list is cut to its first three blocks, so five become three, and reported
        // with result 5. An empty list, a failed response or a network error falls back to
        // loadPlates.
        CircleApi.getInstance().listSendPostBlocks(9, tag, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result, int requestCode) {
                UIGeter uiGeter = ResponseParser.getInstance().parse(result);
                if (uiGeter.isSuccess()) {
                    ArrayList<Plate> list = JsonListLoader.parseObjectList(result, Plate.class);
                    if (list != null && list.size() > 0) {
                        SendCommunityActivity.maxPlate = 3;
                        if (list.size() > 3) {
                            // subList is a view of the original list, so it is copied into a new
                            // ArrayList before being handed out.
                            List<Plate> listNew = list.subList(0, 3);
                            ArrayList<Plate> returnList = new ArrayList<Plate>(listNew);
                            uiGeter.setReturnObject(returnList);
                        } else {
                            uiGeter.setReturnObject(list);
                        }
                        notifyResult(uiGeter, 5);
                    } else {
                        SendCommunityActivity.maxPlate = 3;
                        loadPlates();
                    }
                } else {
                    SendCommunityActivity.maxPlate = 3;
                    loadPlates();
                }
            }

            @Override
            public void onError6(VolleyError error, int requestCode) {
                SendCommunityActivity.maxPlate = 3;
                loadPlates();
            }
        });
    }


    public void loadPlates() {
        if (plateCache == null) {
            plateCache = new ObjectStore<ArrayList<Plate>>(MyApplication.getContext(), "plate" + MoeUserDao.getUserID());
        }

        // Request code 4 with its own callback; network errors are ignored here, so the chain
        // stops without a result.
        CircleApi.getInstance().listAttendBlocks(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result, int requestCode) {
                UIGeter uiGeter = ResponseParser.getInstance().parse(result);
                if (uiGeter.isSuccess()) {
                    ArrayList<Plate> list = JsonListLoader.parseObjectList(result, Plate.class);
                    ArrayList<Plate> cachePlateList = new ArrayList<Plate>();
                    // Joined blocks that also appear in the cache come first, in cached order,
                    // followed by the rest in server order. Matching uses Plate.equals. For
                    // example, server [A,B,C] with cache [C,X,A] gives [C,A,B].
                    if (list.size() > 0) {
                        ArrayList<Plate> platesList = (ArrayList<Plate>) plateCache.loadFromFile();

                        //先按本地缓存的顺序放入社团
                        if (platesList != null) {
                            for (int i = 0; i < platesList.size(); i++) {

                                if (list.contains(platesList.get(i))) {
                                    cachePlateList.add(list.get(list.indexOf(platesList.get(i))));
                                }
                            }
                        }
                        for (int i = 0; i < list.size(); i++) {
                            if (!cachePlateList.contains(list.get(i))) {
                                cachePlateList.add(list.get(i));
                            }
                        }

                        list.clear();
                    }

                    // An empty cachePlateList still reaches returnPlates, which then asks for
                    // recommendations to fill it.
                    returnPlates(uiGeter, cachePlateList);
                }
            }

            @Override
            public void onError6(VolleyError error, int requestCode) {

            }
        }, 4, tag);

    }

    /**
     * 如果加入的社团数已满足则返回
     *
     * @param uiGeter
     * @param cachePlateList
     */
    private void returnPlates(UIGeter uiGeter, ArrayList<Plate> cachePlateList) {
        // With maxPlate 3 the target is two blocks, so four joined blocks yield the first two and
        // are reported with result 5. Fewer than the target are passed on as the starting list for
        // recommendations.
        if (cachePlateList.size() > 0 && cachePlateList.size() >= SendCommunityActivity.maxPlate - 1) {
            List<Plate> listNew = cachePlateList.subList(0, SendCommunityActivity.maxPlate - 1);
            ArrayList<Plate> returnList = new ArrayList<Plate>();

            returnList.addAll(listNew);
            uiGeter.setReturnObject(returnList);
            notifyResult(uiGeter, 5);
            cachePlateList.clear();
            return;
        }
        fetchRecommendedPlates(cachePlateList);
    }

    private void fetchRecommendedPlates(final ArrayList<Plate> outList) {
        // Requests recommendations under code 5 and merges the hot list first. Only if that merge
        // did not reach the target is the new list merged, and both merges start from outList. If
        // neither reaches the target, or the response fails, no result is sent.
        CircleApi.getInstance().listBlocks(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result, int requestCode) {
                UIGeter uiGeter = ResponseParser.getInstance().parse(result);
                if (uiGeter.isSuccess()) {
                    JSONObject jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        String hot = jsonData.optString("hot");
                        Object[] objects = mergePlatesFromJson(uiGeter, outList, hot);
                        boolean returned = (Boolean) objects[0];
                        if (!returned) {
                            String news = jsonData.optString("new");
                            mergePlatesFromJson(uiGeter, outList, news);
                        }
                    }
                }

            }

            @Override
            public void onError6(VolleyError error, int requestCode) {

            }
        }, 5, tag);

    }

    /**
     * joinStr holds a JSON array as a string; Gson parses it into Plates, which are shuffled.
     * outList goes in front so joined blocks keep priority, then duplicates are removed, keeping
     * first occurrences. When at least maxPlate - 1 remain, the first ones are reported with
     * result 5 and element 0 becomes true. Otherwise element 1 holds the merged list, and element
     * 0 stays false. For example, outList [A] and hot [B,A] give [A,B], enough for a target of
     * two.
     */
    private Object[] mergePlatesFromJson(UIGeter uiGeter, ArrayList<Plate> outList, String joinStr) {
        boolean returned = false;
        Object[] objectReturn = new Object[2];
        objectReturn[0] = returned;
        if (!TextUtils.isEmpty(joinStr)) {//此为string而非jsonArray
            ArrayList<Plate> hotList = GsonUtils.getGson().fromJson(joinStr, new TypeToken<ArrayList<Plate>>() {
            }.getType());

            if (hotList == null) {
                hotList = new ArrayList<>();
            }

            Collections.shuffle(hotList);//打乱顺序

            if (outList != null) {
                hotList.addAll(0, outList);//追加现有列表
            }
            if (hotList.size() > 0) {
                deletePlate(hotList);
                if (hotList.size() >= SendCommunityActivity.maxPlate - 1) {//去重后数量已足够
                    List<Plate> listNew = hotList.subList(0, SendCommunityActivity.maxPlate - 1);
                    ArrayList<Plate> returnList = new ArrayList<Plate>();

                    returnList.addAll(listNew);
                    uiGeter.setReturnObject(returnList);
                    notifyResult(uiGeter, 5);
                    hotList.clear();
                    objectReturn[0] = true;//设置返回的标识位
                } else {
                    objectReturn[1] = hotList;
                }
            }
        }
        return objectReturn;
    }

    /**
     * 去除社团列表中重复的社团
     *
     * @param listNew
     */
    private void deletePlate(ArrayList<Plate> listNew) {
        // LinkedHashSet keeps the order in which blocks are first seen while dropping later copies
        // that are equal by equals and hashCode.
        LinkedHashSet linkedHashSet = new LinkedHashSet(listNew.size());
        linkedHashSet.addAll(listNew);
        listNew.clear();
        listNew.addAll(linkedHashSet);
    }
}
