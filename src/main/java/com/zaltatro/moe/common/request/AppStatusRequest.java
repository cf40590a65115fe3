/*
 * Reports app activity and app-awake events to the server and turns the answers into app-wide side
 * effects. checkLevelUp sends an active report and, from the returned data, broadcasts either a
 * level-up intent or a lolly-count intent. saveAwakeTime stores the current time, formatted with
 * the caller's pattern, in shared preferences once the awake call succeeds. Instances come only
 * from create(). The three-minute check measures from a static timestamp shared by all instances.
 */
package com.zaltatro.moe.common.request;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;
import com.zaltatro.moe.self.api.SelfApi;
import com.zaltatro.moe.utils.AppConstants;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class AppStatusRequest extends BaseLogic {
    /**
     * Set once when the class is initialized, not per instance, so every AppStatusRequest measures
     * elapsed time from the same moment.
     */
    private static final long startTime = System.currentTimeMillis();
    private AppStatusRequest() {
    }

    public static AppStatusRequest create() {
        return new AppStatusRequest();
    }

    /**
     * Returns nothing to the caller; the outcome shows only through the broadcasts below, and
     * network errors are ignored.
     */
    public void checkLevelUp() {
        SelfApi.getInstance().reportActive(1, tag, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                // Only status_code 0 is handled; a missing status_code defaults to -1, so the
                // response is dropped silently.
                if (response.optInt("status_code", -1) == 0) {
                    JSONObject dataObject = response.optJSONObject("data");
                    if (dataObject != null) {
                        int newBigLevel = dataObject.optInt("new_big_level", 0);
                        String newSubLevel = dataObject.optString("new_sub_level", "");
                        // The int is widened to long, and that is the type of the extra put into
                        // the intent, so receivers must read it as a long.
                        long lollyNum = dataObject.optInt("lolly_num", 0);
                        // Level-up takes priority: when new_big_level is positive the lolly
                        // broadcast is not considered, even if its conditions hold.
                        if (newBigLevel > 0) {
                            Intent intent = new Intent("level_up");
                            intent.putExtra(AppConstants.LEVEL_KEY, newBigLevel);
                            intent.putExtra(AppConstants.SUB_LEVEL_KEY, newSubLevel);
                            MyApplication.getContext().sendBroadcast(intent);
                        } else if (lollyNum >= FirstTaskGuideManager.getDefaultPriority()
                                && FirstTaskGuideManager.isLollyBelow50() && hasElapsedThreeMinutes()) {
                            Intent intent = new Intent("lolly_num_50");
                            intent.putExtra(AppConstants.LOLLY_NUM_KEY, lollyNum);
                            MyApplication.getContext().sendBroadcast(intent);
                        }
                    }
                }
            }

            @Override
            public void onError6(VolleyError error, int id) {
            }
        });
    }


    /**
     * 3 * 60 * 1000 = 180000 ms; with the class initialized at t=0, a call at t=179999 returns
     * false and one at t=180000 returns true.
     */
    private boolean hasElapsedThreeMinutes() {
        return System.currentTimeMillis() - startTime >= 3 * 60 * 1000;
    }

    /**
     * The stored string is the time of the successful response, not the time of this call; on
     * failure or error the previous KEY_AWAKE_APP value stays.
     */
    public void saveAwakeTime(final SimpleDateFormat format) {
        CircleApi.getInstance().appAwake(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                UIGeter uiGeter = ResponseParser.getInstance().parse(response);
                if (uiGeter.isSuccess()) {
                    SharedPrefsUtil.putSharedString(MyApplication.getContext(), "KEY_AWAKE_APP", format.format(System.currentTimeMillis()));
                }
            }
            @Override
            public void onError6(VolleyError error, int i) {
            }
        }, 10, tag);
    }
}
