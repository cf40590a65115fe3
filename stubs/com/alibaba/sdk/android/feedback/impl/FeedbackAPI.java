// Stand-in for the Alibaba (Bailian) user feedback SDK: FeedbackAPI. The feedback service is not
// rebuilt: the extra info is kept, and opening the feedback screen only logs that the service is
// not available.
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

import org.json.JSONObject;

public class FeedbackAPI {

    private static JSONObject appExtInfo;

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void openFeedbackActivity() {
        Log.w("FeedbackAPI", "feedback service not available; ext info: " + appExtInfo);
    }
}
