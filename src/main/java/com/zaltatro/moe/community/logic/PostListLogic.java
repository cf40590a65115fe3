/*
 * Loads the plates a user follows, falls back to recommended plates when there are none, and then
 * loads the posts of those plates. The followed-plate response is reordered to match the order
 * last saved in a per-user file cache, reported, and written back to that cache. Results and
 * failures reach the callback through notifyResult and notifyError codes, while post pages are
 * parsed by parseItemsFromJson.
 */
package com.zaltatro.moe.community.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.ObjectStore;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.user.MoeUserDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListLogic extends JsonListLoader<Post> {

    /**
     * File store keyed by the current user ID, so each user keeps their own plate order;
     * reloadCache rebuilds it with whatever user ID is current at that moment.
     */
    private ObjectStore<ArrayList<Plate>> plateCache;

    public PostListLogic(String tag, LogicCallback callback) {
        super(tag, callback);
        plateCache = new ObjectStore<>(MyApplication.getContext(), "plate" + MoeUserDao.getUserID());
    }

    public void loadPlates() {
        CircleApi.getInstance().listAttendBlocks(this, 1, tag);
    }

    public void loadOtherPlates() {
        CircleApi.getInstance().listRecBlocks(this, 2, tag);
    }

    public void fetchPostsByPlate(Object... args) {
        CircleApi.getInstance().listAttendPosts(this, (int) args[0], 325100, tag);
    }

    public void reloadCache() {
        plateCache = new ObjectStore<ArrayList<Plate>>(MyApplication.getContext(), "plate" + MoeUserDao.getUserID());
    }

    @Override
    public void onSuccess(JSONObject result, int key) {
        super.onSuccess(result, key);
        UIGeter status = ResponseParser.getInstance().parse(result);
        switch (key) {
            case 1:
                if (status.isSuccess()) {
                    ArrayList<Plate> plates = parseObjectList(result, Plate.class);
                    if (plates.size() > 0) {
                        ArrayList<Plate> items = new ArrayList<>();
                        ArrayList<Plate> cache = plateCache.loadFromFile();
                        if(cache!=null) {
                            // Cached plates that are still followed come first, in cached order,
                            // matched with Plate.equals; the server's object is kept, not the
                            // cached one. Remaining server plates follow in server order. Example:
                            // cache [B, A] and server [A, B, C] give [B, A, C]; a cached plate no
                            // longer on the server is dropped.
                            for (int i = 0; i < cache.size(); i++) {
                                if (plates.contains(cache.get(i))) {
                                    items.add(plates.get(plates.indexOf(cache.get(i))));
                                }
                            }
                        }
                        for (int i = 0; i < plates.size(); i++) {
                            if (!items.contains(plates.get(i))) {
                                items.add(plates.get(i));
                            }
                        }
                        status.setReturnObject(items);
                        notifyResult(status, 1);
                        // Loads posts with 1 as the only argument, right after the plates are
                        // reported.
                        fetchPostsByPlate(1);
                        // Replaces the parsed list with the reordered one so the saved cache
                        // matches what was just reported.
                        plates.clear();
                        plates.addAll(items);
                        plateCache.saveToFile(plates);
                    } else {
                        // No followed plates: requests recommended plates, whose response arrives
                        // under key 2.
                        loadOtherPlates();
                    }
                } else {
                    notifyError(status.getMessage(), 32504);
                }

                break;
            case 2:
                if (status.isSuccess()) {
                    ArrayList<Plate> plates = parseObjectList(result, Plate.class);
                    if (plates.size() > 0) {
                        status.setReturnObject(plates);
                        notifyResult(status, 2);
                    } else {
                        // An empty recommendation list is reported as a result with code 32503,
                        // not as an error.
                        notifyResult(status, 32503);
                    }
                } else {
                    notifyError(status.getMessage(), 32504);
                }
                break;
        }
    }

    @Override
    public void onError6(VolleyError error, int key) {
        super.onError6(error, key);
        if (key == 1 || key == 2) {
            handleVolleyError(error);
        }
    }

    @Override
    protected ArrayList<Post> parseItemsFromJson(String source, UIGeter status) throws JSONException {
        return parseArrayList(new JSONArray(source), Post.class);

    }
}
