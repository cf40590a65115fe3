/*
 * Asks the server for an lv id and returns the handler that holds the outcome; UploadManager
 * checks that handler for success right after this returns.
 */
package com.zaltatro.svmontage.upload;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

public class LvIdRequest extends FxProtocolClient {
    public LvIdRequest(Context context) {
        super(context);
    }

    public ResultHandler requestLvId() {
        ResultHandler handler = new ResultHandler();
        // The boolean argument is false and there are no parameters, so the request carries only
        // the URL.
        super.requestCacheFirst(false, "http://api.example/mfx-shortvideo/lv/id", null, handler);
        return handler;
    }

}
