/*
 * Posts the device's OS version, memory and model to a device check address. buildDeviceParams is
 * static, so the same parameters can be built without creating the protocol.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;

import org.json.JSONObject;

/**
 * 检查当前机型
 */
public class DeviceCheckProtocol extends FxProtocolClient {
    public DeviceCheckProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.KADIAN_DEVICE_CHECK;
    }

    public void requestCheck(ResponseHandler handler) {
        JSONObject deviceParams = buildDeviceParams();
        setPrependBase(false);
        super.requestBackground("http://api.service.example/mfx-shortvideo/kadian/device/check", deviceParams, handler);
    }

    /**
     * If any helper throws, filling stops there, and the returned object holds only the keys
     * written before the exception.
     */
    public static JSONObject buildDeviceParams() {
        JSONObject deviceParams = new JSONObject();
        try {
            deviceParams.putOpt("os_version", DisplayUtils.getOsVersion());
            // The two long divisions by 1024 truncate: 3000000000 becomes 2929687, then 2861.
            deviceParams.putOpt("memory", DisplayUtils.getTotalMemory(AppContext.getContext()) / 1024L / 1024L);
            deviceParams.putOpt("model", DisplayUtils.getDeviceModel());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceParams;
    }
}
