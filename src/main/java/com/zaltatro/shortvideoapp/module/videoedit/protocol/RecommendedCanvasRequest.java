/*
 * Requests the recommended canvases from one fixed full address and passes the reply to the
 * caller's handler.
 */
package com.zaltatro.shortvideoapp.module.videoedit.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

/**
 * Fetches the recommended canvas images of the edit screen.
 */
public class RecommendedCanvasRequest extends FxProtocolClient {
    public RecommendedCanvasRequest(Context context) {
        super(context);
    }

    public void request(ResponseHandler handler) {
        setPrependBase(false);
        // No parameters are sent.
        super.request("http://api.example/mfx-shortvideo/video/canvas/recommend", null, handler);
    }
}
