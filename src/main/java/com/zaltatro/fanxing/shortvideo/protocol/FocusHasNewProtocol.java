/*
 * Sends one query with no body to the focus has-new address via requestAsync under the
 * FOCUS_HAS_NEW key; the caller's handler gets the result.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

/**
 * 关注更新
 *
 */
public class FocusHasNewProtocol extends FxProtocolClient {
    public FocusHasNewProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.FOCUS_HAS_NEW;
    }

    public void requestHasNew(ResponseHandler k) {
        // setPrependBase is not called first here, so the flag keeps whatever value the instance
        // already holds.
        super.requestAsync("http://api.example/mfx-shortvideo/video/focus/has-new", null, k);
    }
}
