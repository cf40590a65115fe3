// Stand-in for the Alipay SDK: PayTask. Alipay payment is not rebuilt: every payment answers
// unpaid, with the status the SDK uses for a payment the user did not complete (6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Status of a payment that was not made. */
    public static final String STATUS_NOT_PAID = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", STATUS_NOT_PAID);
        result.put("result", "");
        result.put("memo", "Alipay not available");
        return result;
    }
}
