// Stand-in for the Huawei HMS push SDK: HmsInstanceId. The HMS core service is not rebuilt:
// getToken always fails with ApiException, so no push token is ever handed out.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    /** Status code of a call that finds no HMS core service. */
    public static final int ERROR_SERVICE_MISSING = 907135000;

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String tokenType) throws ApiException {
        throw new ApiException(ERROR_SERVICE_MISSING, "HMS core service not available");
    }
}
