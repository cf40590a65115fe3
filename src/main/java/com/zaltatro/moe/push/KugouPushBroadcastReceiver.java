/*
 * Receives push registration IDs from in-app broadcasts and reports them to the server through
 * PushPublisher while skipping duplicate reports. onReceive stores the latest ID and channel type
 * in static fields. reportByType maps the type to one of four vendor slots. reportRegistration
 * then sends a request unless the same ID was already confirmed for the same user. reportedRegId
 * is set only when the server answers with status 1 and is cleared when a report fails or is
 * rejected, so a later resendRegistration or broadcast retries; all this state is static and
 * shared by every caller.
 */
package com.zaltatro.moe.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.user.MoeUserDao;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class KugouPushBroadcastReceiver extends BroadcastReceiver {
    /**
     * The last regId the server confirmed with status 1; null means nothing is confirmed, so the
     * next reportRegistration always sends.
     */
    public static String reportedRegId;
    /**
     * The user ID taken at the start of the last report attempt; after a login change the
     * duplicate check fails and the ID is reported again for the new user.
     */
    public static String reportedUserId = "";
    public static String regId = "";
    public static int regType = 0;


    /**
     * Clears the confirmation so the duplicate check cannot match, then re-reports the last stored
     * ID; it does nothing if no non-empty ID with a positive type has been stored.
     */
    public static void resendRegistration() {
        reportedRegId = null;
        if (!TextUtils.isEmpty(regId) && regType > 0) {
            reportByType(regId, regType);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        final String regId = bundle.getString("KUGOU_CX_PUSH_REGISTER_ID");
        KGLog.d("KPush", "KugouPushBroadcastReceiver onReceive regId:" + regId);

        final int regType = bundle.getInt("KUGOU_CX_PUSH_REGISTER_TYPE", -1);

        // Stored before validation, so an empty ID or a non-positive type also replaces the last
        // good values, and resendRegistration will then skip.
        KugouPushBroadcastReceiver.regId = regId;
        KugouPushBroadcastReceiver.regType = regType;

        if (TextUtils.isEmpty(regId) || regType <= 0) {
            return;
        }

        reportByType(regId, regType);
    }

    private static void reportByType(String regId, int regType) {
        KGLog.d("KPush", "收到regId：" + regId);
        KGLog.d("KPush", "regType：" + regType);
        // The type picks the argument slot in reportRegistration's order (hw, oppo, vivo, xm): 101
        // is the first, 104 the second, 105 the third and 102 the fourth; other types are ignored.
        // MiMessageReceiver sends 102 and VivoPushMsgReceiver sends 105.
        switch (regType) {
            case 101:
                reportRegistration(regId, null, null, null, regType);
                break;
            case 102:
                reportRegistration(null, null, null, regId, regType);
                break;
            case 104:
                reportRegistration(null, regId, null, null, regType);
                break;
            case 105:
                reportRegistration(null, null, regId, null, regType);
                break;
            default:
                break;
        }
    }


    public static void reportRegistration(String hwRegId, String oppoRegId, String vivoRegId, String xmRegId, final int regType) {
        final String regId = firstNonEmpty(hwRegId, oppoRegId, vivoRegId, xmRegId);
        // Example: after a confirmed report of "abc" for user "7", a second call with "abc" while
        // user "7" is still logged in returns here without any request.
        if (TextUtils.equals(reportedRegId, regId) && TextUtils.equals(reportedUserId, MoeUserDao.getUserID())) {
            if (KGLog.isDebug()) KGLog.d("KPush", "已经上报了");
            return;
        }
        // The catch compiles only because reportDevice declares JSONException; if it throws,
        // reportedUserId has already been updated while reportedRegId is unchanged.
        try {
            reportedUserId = MoeUserDao.getUserID();
            PushPublisher.getInstance().reportDevice(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    KugouPushBroadcastReceiver.reportedRegId = null;
                    if (KGLog.isDebug()) KGLog.d("KPush", "上报失败：" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            String str = body.string();
                            if (!TextUtils.isEmpty(str)) {
                                try {
                                    JSONObject json = new JSONObject(str);
                                    int statusCode = json.optInt("status");
                                    if (statusCode == 1) {
                                        KugouPushBroadcastReceiver.reportedRegId = regId;
                                    } else {
                                        KugouPushBroadcastReceiver.reportedRegId = null;
                                    }
                                    if (KGLog.isDebug())
                                        KGLog.d("KPush", "上报完成：" + json.toString() + "   " + response.toString());
                                    // A parsed body returns here; an empty body or invalid JSON
                                    // falls through to the failure log below and leaves
                                    // reportedRegId as it was.
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (response.body() != null) {
                        // Only unsuccessful responses close the body here; on success
                        // body.string() reads the body and closes it.
                        response.body().close();
                    }
                    if (KGLog.isDebug()) KGLog.d("KPush", "上报失败：" + response.toString());
                }
            }, hwRegId, oppoRegId, vivoRegId, xmRegId, regType, "KPush");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first non-empty ID in hw, oppo, vivo, xm order, or "" if all are empty; for
     * example (null, "", "v1", "x1") gives "v1", and a non-empty hwRegId is returned as it is.
     */
    public static String firstNonEmpty(String hwRegId, String oppoRegId, String vivoRegId, String xmRegId) {
        String result = hwRegId;
        if (TextUtils.isEmpty(result)) {
            if (!TextUtils.isEmpty(oppoRegId)) {
                result = oppoRegId;
            } else if (!TextUtils.isEmpty(vivoRegId)) {
                result = vivoRegId;
            } else if (!TextUtils.isEmpty(xmRegId)) {
                result = xmRegId;
            } else {
                result = "";
            }
        }
        return result;
    }

}
