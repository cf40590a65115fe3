/*
 * Checks for an app upgrade by sending the channel, the platform SDK level and a device identifier
 * as JSON to the upgrade URL in the background, and names its config key for the base client.
 */
package com.zaltatro.fanxing.core.protocol.upgrade;

import android.content.Context;
import android.os.Build;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级检测接口
 */
public class UpgradeProtocol extends FxProtocolClient {

    public UpgradeProtocol(Context context) {
        super(context);
    }

    public void fetchUpgrade(int channel, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("channel", channel);
            // osVersion is the numeric API level, e.g. 28, not a release name.
            params.put("osVersion", Build.VERSION.SDK_INT);
            params.put("uuid", DeviceUtil.getDeviceIdentifierFor(AppContext.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getUpgradeUrl returns an absolute URL, so prepending is off; an override must also
        // return a full URL.
        setPrependBase(false);
        requestBackground(getUpgradeUrl(), params, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.UPGRADE;
    }

    /**
     * Default endpoint; fetchUpgrade reads it on each call, so an override takes effect for every
     * request.
     */
    protected String getUpgradeUrl() {
        return "https://show.api.example/mfx-shortvideo/conf/version/upgrade";

    }
}
