/*
 * Requests the list of identity types in the background from a fixed relative path, with no
 * parameters, handing the response to the given handler.
 */
package com.zaltatro.fanxing.core.protocol.realname;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

public class IdentityTypeProtocol extends FxProtocolClient {
    public IdentityTypeProtocol(Context context) {
        super(context);
    }

    public void fetchIdentityTypes(ResponseHandler handler) {
        super.requestBackground("/mps/cdn/mobileLive/realNameAuthen/getIdentityTypeList", null, handler);
    }
}
