/*
 * Downloads the filter configuration and, when the response body is non-empty, stores it in shared
 * preferences under KEY_SV_RECORD_FILTERS. Callers get no callback; they read the stored value
 * later.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;

/**
 * 获取滤镜ui配置
 *
 */
public class FilterListProtocol extends FxProtocolClient {

    public FilterListProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.VIDEO_FILTERS;
    }

    public void fetchFilterList() {
        //拉取滤镜列表，非空时存盘
        setPrependBase(false);
        // No body is sent, and the handler is built here rather than supplied by the caller.
        super.requestBackground("http://api.example/mfx-shortvideo/conf/video/filters", null, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // An empty or null response leaves any previously stored configuration in place.
                if (!TextUtils.isEmpty(response)) {
                    SharedPreferencesUtil.put(AppContext.getContext(), "KEY_SV_RECORD_FILTERS", response);
                }
            }

            // Network errors and failures are ignored, so the stored value also stays unchanged on
            // those paths.
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer cod, String msg) {

            }


        });
    }

}
