/*
 * Collects usage data while a short video is recorded: one JSON record per material shown, holding
 * the material id, its start and end times and the spans in which its trigger actions were
 * performed. recordStart resets the collected data and asks the server for a CameraNsAd material
 * in the background. onActionDetected and onMaterialChanged are called on the base client and
 * update records only between recordStart and recordStop. getReportData returns the collected
 * array encrypted with the app secret, and report later decrypts such a string and publishes it
 * with the video's details. Record state is guarded by synchronized(this), and the fetched ad
 * material by the static lock.
 */
package com.sensetime.sensear;

import android.content.Context;

import com.sensetime.sensear.device.AdApiClient;
import com.sensetime.sensear.info.InfoKeys;
import com.sensetime.sensear.utils.ActionConvertUtils;
import com.sensetime.sensear.utils.EncryptUtils;
import com.zaltatro.fanxing.core.common.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SenseArShortVideoClient extends SenseArClient {

    /**
     * Static, so it is one lock for all instances; it guards nsAdMaterial, which is written on the
     * matchAd callback and read through getNsAdMaterial.
     */
    private static Object lock = new Object();

    /**
     * On/off state of one trigger action of the current material; when it turns off, the span from
     * timestamp to now is appended to actionRecords.
     */
    private class TriggerState {
        public int triggerAction;
        public long timestamp;
        public boolean active;

        public TriggerState() {
            // -1 means not set yet; startMaterialRecord overwrites triggerAction with the action
            // bit mask.
            triggerAction = -1;
            timestamp = -1;
            active = false;
        }
    }

    /**
     * onSuccess receives the server status "OK"; onFailure receives either a local reason text or
     * the server's status.
     */
    public interface ReportShortVideoListener {
        public void onSuccess(String status);
        public void onFailure(String error);
    }

    /**
     * onActionDetected and onMaterialChanged return at once unless this is true; recordStart sets
     * it and recordStop clears it.
     */
    boolean recording = false;
    /**
     * While true, the first detection that comes with a non-null material opens that material's
     * record.
     */
    boolean materialPending = true;

    private Context context;

    private AdApiClient requestClient = null;

    private long materialStartTime = 0;
    private long materialEndTime = 0;

    private SenseArMaterial currentMaterial = null;
    private SenseArNsAdMaterial nsAdMaterial;
    /**
     * Finished per-material records, the array that getReportData encrypts.
     */
    private JSONArray reportRecords = new JSONArray();
    private JSONObject currentRecord = null;
    /**
     * Trigger spans for the current material, attached to currentRecord when saveCurrentRecord
     * closes it.
     */
    private JSONArray actionRecords  = new JSONArray();
    /**
     * Sum of the JSON text lengths of the records in reportRecords, kept at or below 1024 * 1000
     * characters.
     */
    private long reportSize = 0;

    private TriggerState[] triggerStates = null;
    private boolean cancelled = false;  // 一条短视频录制过程中收到了取消信号

    public SenseArShortVideoClient(Context cxt) {
        super();
        clientRender = new ShortVideoRenderer(this);
        if (requestClient == null) {
            requestClient = AdApiClient.getInstance();
        }

        // Only the application context of cxt is kept; it is used for the material download
        // checks.
        context = cxt.getApplicationContext();
    }

    /**
     * Converts the mask back to the server's action id; on a JSON error the partly filled object
     * is still appended.
     */
    private void recordTriggerAction(TriggerState triggerInfo) {
        JSONObject json = new JSONObject();
        int actionId = ActionConvertUtils.getTriggerActionInServerFormat(triggerInfo.triggerAction);
        try {
            json.put(InfoKeys.ACTION_ID, actionId);
            json.put(InfoKeys.START_TIME, triggerInfo.timestamp);
            json.put(InfoKeys.END_TIME, System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        actionRecords.put(json);
    }

    /**
     * Called by recordStart, so any records not yet fetched with getReportData are dropped; with
     * triggerStates null, onActionDetected skips trigger tracking until a record is opened.
     */
    private void resetState() {
        materialStartTime = 0;
        materialEndTime = 0;
        currentMaterial = null;
        currentRecord = null;
        reportRecords = new JSONArray();
        reportSize = 0;
        actionRecords = new JSONArray();
        triggerStates = null;
        materialPending = true;
    }

    /**
     * The callback runs asynchronously; a parse error leaves nsAdMaterial as it was, because
     * resetState does not clear it.
     */
    private void requestNsAdMaterial() {
        if (requestClient == null) {
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put(InfoKeys.USER_ID, id);
            params.put(InfoKeys.AD_MODE, SenseArMaterialType.CameraNsAd.getType() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestClient.matchAd(params, SenseArMaterialType.CameraNsAd, new AdApiClient.ObjectResultCallback() {
            @Override
            public void onResult(JSONObject data, int errcode) {
                try {
                    synchronized (lock) {
                        nsAdMaterial = SenseArMaterialService.shareInstance().parseNsAdMaterial(data);
                    }
                } catch (JSONException e) {

                }

                // getNsAdMaterial returns null after a cancel, so a cancelled recording starts no
                // download.
                if (getNsAdMaterial() != null && !SenseArMaterialService.shareInstance().isMaterialDownloaded(context, getNsAdMaterial()) &&
                        !SenseArMaterialService.shareInstance().isMaterialDownloading(context, getNsAdMaterial())) {
                    // start downloading the material if it is neither downloaded nor downloading
                    MaterialCacheBase.getInstance(context).downloadMaterial(getNsAdMaterial(),
                            (SenseArMaterialService.DownloadMaterialListener) null);
                }
            }
        });
    }

    /**
     * Closes the open record with end time now; trigger spans still active at this point are not
     * included. Callers take the lock where they need it.
     */
    void saveCurrentRecord() {
        if (currentMaterial == null) {
            return;
        }
        materialEndTime = System.currentTimeMillis();
        try {
            currentRecord.put(InfoKeys.ADVERTISEMENT_ID, currentMaterial.id);
            currentRecord.put(InfoKeys.START_TIME, materialStartTime);
            currentRecord.put(InfoKeys.END_TIME, materialEndTime);
            currentRecord.put(InfoKeys.TRIGGERS, actionRecords);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Size is counted in characters of JSON text; e.g. with reportSize 1,020,000 a
        // 5,000-character record gives 1,025,000, which exceeds 1,024,000, so it is dropped and
        // reportSize stays the same.
        long recSize = currentRecord.toString().length();
        if (reportSize + recSize <= 1024 * 1000) {
            reportRecords.put(currentRecord);
            reportSize += recSize;
        }
    }

    @Override
    synchronized void onActionDetected(SenseArActionInfo actionInfo, SenseArMaterial material) {
        super.onActionDetected(actionInfo, material);
        if (!recording) {
            return;
        }
        if (materialPending) {
            if (material != null) {
                startMaterialRecord(material);
            }
        }

        // combine action
        int actionVal = 0;
        if (actionInfo.handAction != null && actionInfo.handAction.length > 0) {
            actionVal = actionInfo.handAction[0];
        }
        if (actionInfo.faceAction != null && actionInfo.faceAction.length > 0) {
            actionVal |= actionInfo.faceAction[0];
        }

        if (triggerStates == null) {
            return;
        }
        // A trigger becomes active on the first frame whose mask shares a bit with it, and it is
        // recorded on the first later frame sharing none. E.g. triggerAction 0x4 and masks 0x4,
        // 0x4, 0x0: active from the first frame, with its span recorded on the third.
        for (int i = 0; i < triggerStates.length; ++i) {
            if (!triggerStates[i].active) {
                if ((triggerStates[i].triggerAction & actionVal) > 0) {
                    triggerStates[i].active = true;
                    triggerStates[i].timestamp = System.currentTimeMillis();
                }
            } else {
                if (triggerStates[i].active && ((triggerStates[i].triggerAction & actionVal) == 0)) {
                    triggerStates[i].active = false;
                    recordTriggerAction(triggerStates[i]);
                }
            }

        }
    }

    /**
     * Opens a new record for material, starting with an empty actionRecords and one inactive
     * TriggerState per trigger action.
     */
    synchronized void startMaterialRecord(SenseArMaterial material) {
        if (material == null) {
            return;
        }
        actionRecords = new JSONArray();
        currentMaterial = material;
        materialStartTime = System.currentTimeMillis();
        materialEndTime = 0;

        currentRecord = new JSONObject();
        this.triggerStates = null;
        if (currentMaterial.triggerActions != null && currentMaterial.triggerActions.length > 0) {
            this.triggerStates = new TriggerState[currentMaterial.triggerActions.length];
            for(int i = 0; i < currentMaterial.triggerActions.length; ++i) {
                triggerStates[i] = new TriggerState();
                // Server action ids are converted to the bit format that the detected masks use,
                // so the bitwise tests in onActionDetected match.
                triggerStates[i].triggerAction = ActionConvertUtils.
                        getTriggerActionInStMobileFormat(currentMaterial.triggerActions[i].actionId);
            }
        }
        // Cleared so that later detections do not restart this record.
        materialPending = false;
    }

    @Override
    void onMaterialChanged(SenseArMaterial oldMaterial, SenseArMaterial newMaterial) {
        super.onMaterialChanged(oldMaterial, newMaterial);
        if (!recording) {
            return;
        }
        saveCurrentRecord();
        if (newMaterial != null) {
            startMaterialRecord(newMaterial);
        } else {
            // materialPending stays false here, so later detections do not open a record; only
            // another material change does.
            currentMaterial = null;
        }
    }

    @Override
    void onCancel() {
        cancelled = true;
    }

    @Override
    SenseArMaterial getNsAdMaterial() {
        synchronized (lock) {
            if (cancelled) {
                return null;
            }
        // While cancelled, the base client sees no ad material.
        return nsAdMaterial;}
    }

    @Override
    public boolean canRender() {
        return true;
    }

    /**
     * Returns null if encryption throws; it can be called after recordStop and before the next
     * recordStart clears the records.
     */
    public String getReportData() {
        String resultStr = null;
        try {
            resultStr = EncryptUtils.encrypt(reportRecords.
                    toString(), AdApiClient.appSecret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultStr;
    }

    public void recordStart() {
        recording = true;
        cancelled = false;
        if (recordListener != null) {
            recordListener.onRecordStart();
        }
        // Reset comes after the listener call and before the ad request, so the new recording
        // starts with empty records.
        resetState();
        requestNsAdMaterial();
    }

    public void recordStop() {
        // Cleared under the lock so that no detection or record update overlaps the stop.
        synchronized (this) {
            recording = false;
        }
        if(recordListener != null) {
            recordListener.onRecordStop();
        }

        // Closes the last material's record so that it is included in getReportData.
        synchronized (this) {
            saveCurrentRecord();
        }
    }


    /**
     * Rejects data that is null, or whose encrypted or decrypted form has 1024 * 1000 characters
     * or more; a decryption error is also reported as "report data is null".
     */
    public void report(String userId, String videoId, String videoLink, String reportData, final ReportShortVideoListener listener) {
        if(reportData == null) {
            if (listener != null) {
                listener.onFailure("report data is null");
            }
            return;
        }

        if (reportData.length() >= 1024 * 1000) {
            if (listener != null) {
                listener.onFailure("report data too large");
            }
            return;
        }

        String decodeRepData = "";
        try {
            decodeRepData = EncryptUtils.decrypt(reportData, AdApiClient.appSecret);
            if (decodeRepData.length() >= 1024 * 1000) {
                if (listener != null) {
                    listener.onFailure("report data too large");
                }
                return;
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure("report data is null");
            }
            e.printStackTrace();
            return;
        }
        JSONObject params = new JSONObject();
        try {
            JSONArray repData = new JSONArray(decodeRepData);
            params.put(InfoKeys.USER_ID, userId);
            params.put(InfoKeys.VIDEO_ID, videoId);
            params.put(InfoKeys.VIDEO_LINK, videoLink);
            params.put(InfoKeys.ADVERTISEMENT_INFOS, repData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (requestClient == null) {
            return;
        }

        // A non-null response with status "OK" calls onSuccess; any other status or a missing
        // status field calls onFailure, and a null response gives "network error".
        requestClient.publishSmallVideo(params, new AdApiClient.ObjectResultCallback() {
            @Override
            public void onResult(JSONObject data, int errcode) {
                if (data != null) {
                    try {
                        String status = data.getString(InfoKeys.STATUS);
                        if (status.equals("OK")) {
                            if (listener != null) {
                                listener.onSuccess(status);
                            }
                            Logger.debug("SenseArShortVideoClient", "report success");
                        } else {
                            if (listener != null) {
                                listener.onFailure(status);
                            }
                            Logger.debug("SenseArShortVideoClient", "report failure");
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onFailure(e.toString());
                        }
                        e.printStackTrace();
                        Logger.debug("SenseArShortVideoClient", "report failure");
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure("network error");
                    }
                }

            }
        });
    }
}
