/*
 * Keeps one shared in-memory map from group id to that group's manager list and answers whether a
 * user is a manager of a group. Lookups never block: isManager reads the map, and on a miss it
 * starts an asynchronous load and answers false. The ManagerLoadCallback inner class later fills
 * the map from the server response. A later call can then see the list.
 */
package com.zaltatro.moe.community;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ManagerCache {

    private static ManagerCache instance = new ManagerCache();

    /**
     * Only written by ManagerLoadCallback on a successful response; an empty list returned by the
     * server is stored but still counts as a miss in isManager.
     */
    private HashMap<Integer, ArrayList<MoeUserEntity>> managersByGroup = new HashMap<Integer, ArrayList<MoeUserEntity>>();

    public static ManagerCache getInstance() {
        return instance;
    }

    private ManagerCache() {

    }

    public void loadManagers(int groupId) {
        CircleApi.getInstance().getBlockManagers(new ManagerLoadCallback(groupId),
                String.valueOf(groupId), 0, "ManagerUtil");
    }

    public boolean isManager(MoeUserEntity user, int groupId) {
        ArrayList<MoeUserEntity> managers = managersByGroup.get(groupId);
        // A missing or empty entry triggers a fresh request on every call, even when user is null,
        // and onError stores nothing, so failures are retried on the next lookup.
        if (managers == null || managers.isEmpty()) {
            loadManagers(groupId);
            return false;
        } else {
            if (user == null) {
                return false;
            } else {
                // Matching uses MoeUserEntity.equals through ArrayList.contains.
                return managers.contains(user);
            }
        }
    }

    public class ManagerLoadCallback implements ResponseCallback {

        private int groupId;

        public ManagerLoadCallback(int groupId) {
            this.groupId = groupId;
        }

        @Override
        public void onSuccess(JSONObject response, int stateCode) {
            if (ResponseParser.getInstance().parse(response).isSuccess()) {
                ArrayList<MoeUserEntity> data = JsonListLoader
                        .parseObjectList(response, MoeUserEntity.class);
                managersByGroup.put(groupId, data);
            }
        }

        @Override
        public void onError(VolleyError error, int stateCode) {

        }

    }

}
