// Stand-in for the SenseTime SenseAR SDK class SenseArAudienceClient (the SDK is not served by any
// registry): the client of a viewer of a broadcast or a short video. With no material server it
// is given no ad material.
package com.sensetime.sensear;

import com.sensetime.sensear.device.AdApiClient;
import com.sensetime.sensear.info.InfoKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class SenseArAudienceClient extends SenseArClient {

    /** What the viewer watches. */
    public enum WatchType {
        BROADCAST,
        SHORT_VIDEO
    }

    boolean watching;
    WatchType watchType;
    private SenseArNsAdMaterial nsAdMaterial;

    public SenseArAudienceClient() {
        clientRender = new AudienceRender(this);
    }

    /**
     * Puts the number of faces in the frame info data into faceCount[0]; 0 when the face check is
     * off or the render finds no frame info.
     */
    void detectFaces(SenseArMaterialRender render, boolean faceSceneCheckEnabled, byte[] data, int[] faceCount) {
        faceCount[0] = 0;
        if (!faceSceneCheckEnabled || data == null || data.length == 0) {
            return;
        }
        byte[] info = render.parseFrameInfo(data);
        if (info == null || info.length == 0) {
            return;
        }
        try {
            faceCount[0] = new JSONObject(new String(info)).optInt(InfoKeys.FACE_COUNT, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Reports to the ad server how long the ad material was shown, in milliseconds. */
    void reportAdShowTime(String materialId, long showTimeMs) {
        AdApiClient.getInstance().showAd(id, null, materialId, SenseArMaterialType.CameraNsAd.getType(), showTimeMs, null);
    }

    /** Called on each frame while the ad material is not downloaded; with no server there is none to fetch. */
    void onMaterialNotDownloaded() {
    }

    @Override
    SenseArNsAdMaterial getNsAdMaterial() {
        return nsAdMaterial;
    }
}
