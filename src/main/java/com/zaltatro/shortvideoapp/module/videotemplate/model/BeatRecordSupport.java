/*
 * Caches, in static flags and shared preferences, whether beat recording is enabled for this
 * device. check answers at once when a result is known and reports onCancel while a request is
 * pending. Otherwise it loads any stored value and asks the server. A successful reply updates
 * memory and storage, while a failure only clears the pending flag.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.model;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.protocol.DeviceCheckProtocol;

import org.json.JSONObject;

/**
 * 查询并缓存设备是否支持卡点录制
 */
public class BeatRecordSupport {
    private BeatRecordSupport() {
    }

    /**
     * Becomes true once an answer comes from storage or the server. After that, check answers at
     * once and makes no request.
     */
    private static boolean sSupported = false;
    /**
     * Set while a request is outstanding, so a second check gets onCancel instead of sending
     * another request.
     */
    private static boolean sRequesting = false;
    private static boolean sEnabled = false;

    public interface SupportCallback {
        void onResult(boolean enabled);

        void onError();

        void onCancel();
    }

    public static BeatRecordSupport getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final BeatRecordSupport instance = new BeatRecordSupport();
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public void check() {
        check(null);
    }

    public void check(final SupportCallback callback) {
        if (sSupported) {
            if (callback != null) {
                callback.onResult(sEnabled);
            }
            return;
        }

        if (sRequesting) {
            if (callback != null)
                callback.onCancel();
            return;
        }

        // The value is stored as 1 or 0, with -1 meaning nothing saved yet. A saved value takes
        // effect at once, but the request below still runs and can replace it.
        Object enableFlag = SharedPreferencesUtil.get(AppContext.getContext(),
                "SupportBeatRecord", -1);
        if (enableFlag instanceof Integer) {
            Integer flag = (Integer) enableFlag;
            if (flag != -1) {
                sSupported = true;
                sEnabled = flag == 1;
            }
        }

        sRequesting = true;

        new DeviceCheckProtocol(AppContext.getContext()).requestCheck(new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // If parsing fails, sEnabled keeps its previous value, which is still marked known
                // and saved. When LogUtil.DEBUG is set, the result is forced to true.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    sEnabled = jsonObject.getBoolean("enable");
                    if (LogUtil.DEBUG) {
                        sEnabled = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sRequesting = false;
                sSupported = true;

                SharedPreferencesUtil.put(AppContext.getContext(),
                        "SupportBeatRecord", sEnabled ? 1 : 0);

                if (callback != null) {
                    callback.onResult(sEnabled);
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                // sSupported is left unchanged, so the next check requests again unless a stored
                // value was found.
                sRequesting = false;

                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onNetworkError() {
                sRequesting = false;

                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }
}
