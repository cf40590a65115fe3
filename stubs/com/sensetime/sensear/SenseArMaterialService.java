// Stand-in for the SenseTime SenseAR SDK class SenseArMaterialService (the SDK and its material
// server are not served by any registry). It answers as a device that has no material server and
// no effects loaded: nothing is authorized or fetched; downloads go through the material cache.
package com.sensetime.sensear;

import android.content.Context;

import com.sensetime.sensear.info.InfoKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SenseArMaterialService {

    /** Error code handed to listeners: no material server is reachable. */
    public static final int ERROR_NO_SERVER = -1;

    public interface FetchMaterialListener {
        void onSuccess(List<SenseArMaterial> list);

        void onFailure(int errorCode, String message);
    }

    public interface DownloadMaterialListener {
        void onSuccess(SenseArMaterial material);

        void onFailure(SenseArMaterial material, int errorCode, String message);

        void onProgress(SenseArMaterial material, float progress, int bytesDownloaded);
    }

    public interface CancelDownloadMaterialListener {
        void onResult(SenseArMaterial material, int resultCode, String message);
    }

    /** The servers all clients talk to. */
    public static SenseArServerType sServerType = SenseArServerType.DomesticServer;

    private static final SenseArMaterialService sInstance = new SenseArMaterialService();
    private static final List<SenseArMaterialRender.ConfigChangeListener> configListeners =
            new CopyOnWriteArrayList<>();

    private SenseArClient client;

    public static SenseArMaterialService shareInstance() {
        return sInstance;
    }

    static void addConfigChangeListener(SenseArMaterialRender.ConfigChangeListener listener) {
        configListeners.add(listener);
    }

    static void removeConfigChangeListener(SenseArMaterialRender.ConfigChangeListener listener) {
        configListeners.remove(listener);
    }

    /** Without a server there is no feature configuration, so the SDK stays switched off. */
    public boolean globalEnabled() {
        return false;
    }

    public boolean isAdEnable(int adType) {
        return false;
    }

    public SenseArClient getClient() {
        return client;
    }

    /** Nothing is authorized without the server, so rendering is refused. */
    public SenseArMaterialRender.RenderStatus checkRenderStatus() {
        if (client == null) {
            return SenseArMaterialRender.RenderStatus.RENDER_CLIENT_NOT_CONFIGURED;
        }
        return SenseArMaterialRender.RenderStatus.RENDER_NOT_AUTHORIZED;
    }

    public void fetchMaterialsFromGroupId(String broadcasterId, String groupId, FetchMaterialListener listener) {
        if (listener != null) {
            listener.onFailure(ERROR_NO_SERVER, "No material server");
        }
    }

    /** Downloads the material's file into the material cache. */
    public void downloadMaterial(Context context, SenseArMaterial material, DownloadMaterialListener listener) {
        MaterialCacheBase.getInstance(context).downloadMaterial(material, listener);
    }

    public boolean isMaterialDownloaded(Context context, SenseArMaterial material) {
        return material != null && MaterialCacheBase.getInstance(context).contains(material.materialFileId);
    }

    public boolean isMaterialDownloading(Context context, SenseArMaterial material) {
        return material != null && MaterialCacheBase.getInstance(context).isDownloading(material.materialFileId);
    }

    /** Forwards one frame's detected actions to the configured client. */
    void onActionInfo(SenseArActionInfo actionInfo, SenseArMaterial material) {
        if (client != null) {
            client.onActionDetected(actionInfo, material);
        }
    }

    /**
     * Reads the ad of a match reply: null unless its status is "OK" and it holds data. Throws
     * when the data is not a JSON object.
     */
    public SenseArNsAdMaterial parseNsAdMaterial(JSONObject reply) throws JSONException {
        if (reply == null || !"OK".equals(reply.optString(InfoKeys.STATUS))) {
            return null;
        }
        String data = reply.optString(InfoKeys.DATA, null);
        if (data == null || data.length() == 0) {
            return null;
        }
        JSONObject ad = new JSONObject(data);
        SenseArNsAdMaterial material = new SenseArNsAdMaterial();
        material.id = ad.optString(InfoKeys.ADVERTISEMENT_ID, null);
        material.name = ad.optString(InfoKeys.MATERIAL_NAME, null);
        material.type = ad.optInt(InfoKeys.TYPE, 0);
        material.thumbnail = ad.optString(InfoKeys.THUMBNAIL, null);
        material.materialFileId = ad.optString(InfoKeys.MATERIAL_FILE_ID, null);
        material.materials = ad.optString(InfoKeys.URL, null);
        material.adLink = ad.optString(InfoKeys.AD_LINK, null);
        material.exposureTime = ad.optLong(InfoKeys.EXPOSURE_TIME, 0);
        JSONArray triggers = ad.optJSONArray(InfoKeys.TRIGGERS);
        if (triggers != null) {
            material.triggerActions = new SenseArMaterial.TriggerAction[triggers.length()];
            for (int i = 0; i < triggers.length(); i++) {
                JSONObject trigger = triggers.getJSONObject(i);
                SenseArMaterial.TriggerAction action = new SenseArMaterial.TriggerAction();
                action.actionId = trigger.optInt(InfoKeys.ACTION_ID);
                action.actionTip = trigger.optString(InfoKeys.ACTION_TIP, null);
                material.triggerActions[i] = action;
            }
        }
        return material;
    }
}
