package com.zaltatro.shortvideoapp.module.distinguishsong;

import android.util.Base64;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an audio fingerprint file to the song recognition service and waits for its answer.
 */
public class FingerReportProtocol extends FxProtocolClient {

    private final int fileId;
    private final String filePath;

    public FingerReportProtocol(int fileId, String filePath) {
        super(null, false, true);
        this.fileId = fileId;
        this.filePath = filePath;
    }

    /**
     * Runs on the calling thread. The handler holds the service's JSON answer, or the failure; a
     * fingerprint file that cannot be read fails without a request.
     */
    public ResultHandler send() {
        ResultHandler handler = new ResultHandler();
        byte[] finger = FileUtils.readBytes(filePath);
        if (finger == null) {
            handler.onFail(200001, "fingerprint file unreadable");
            return handler;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("fileId", fileId);
            json.put("finger", Base64.encodeToString(finger, Base64.NO_WRAP));
        } catch (JSONException e) {
            handler.onFail(200001, e.getMessage());
            return handler;
        }
        setPrependBase(false);
        super.requestCached(false, "http://api.example/mfx-shortvideo/audio/finger/match", json, handler);
        return handler;
    }
}
