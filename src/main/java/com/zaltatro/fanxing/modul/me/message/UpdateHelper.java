/*
 * Asks the upgrade service whether a newer build exists and reacts to the answer. All three entry
 * points funnel into checkUpdateOptions. checkUpdate runs silently and only refreshes the badge
 * hint, while checkUpdateWithProgress always offers the update dialog and lets the caller choose
 * the loading dialog and the toasts. Every callback dismisses the loading dialog first, and the
 * tip flag gates each toast.
 */
package com.zaltatro.fanxing.modul.me.message;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.zaltatro.fanxing.badge.BadgeManager;
import com.zaltatro.fanxing.common.update.AppUpdate;
import com.zaltatro.fanxing.common.update.UpdateUtil;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.upgrade.UpgradeProtocol;
import com.zaltatro.shortvideo.common.base.AppContext;

import org.json.JSONObject;

public class UpdateHelper {
    public static void checkUpdate(final Context context) {
        checkUpdateOptions(context, false, false, false);
    }

    public static void checkUpdateWithProgress(final Context context, final boolean showProgress, final boolean tip) {
        checkUpdateOptions(context, showProgress, tip, true);
    }

    public static void checkUpdateOptions(final Context context, final boolean showProgress,
                                          final boolean tip, final boolean showUpdateDialog) {
        // The loading dialog exists only when showProgress is set and is null otherwise, which is
        // why every callback checks it before dismissing.
        final Dialog progressDialog = showProgress ? DialogUtils.showLoading(context, (CharSequence) "正在检查更新...") : null;
        Logger.debug("UpdateHelper", "checkUpdate");
        new UpgradeProtocol(context).fetchUpgrade(AppContext.getAppId(), new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Logger.debug("UpdateHelper", "checkUpdate data=" + data);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // An empty body or an empty JSON object means no update is available, and is
                // answered with the already-latest toast when tip is set.
                if (TextUtils.isEmpty(data) || "{}".equals(data)) {
                    if (tip) {
                        ToastUtils.showToast(context, "当前已是最新版本", Gravity.CENTER);
                    }
                    return;
                }
                try {
                    JSONObject jobj = new JSONObject(data);

                    // getInt and getString throw when a field is missing or has the wrong type,
                    // which lands in the catch block below, as does a body that is not JSON at
                    // all.
                    int newVersion = jobj.getInt("newVersion");
                    int forceUpdate = jobj.getInt("forceUpdate");
                    String setupFile = jobj.getString("setupFile");
                    String description = jobj.getString("description");
                    int versionCode = AppContext.getVersionCode();
                    // The server's version code is compared as an integer with the installed one.
                    // 120 against an installed 120 counts as current, while 121 takes the update
                    // path.
                    if (newVersion <= versionCode) {
                        //已经是最新版本
                        if (tip) {
                            ToastUtils.showToast(context, "当前已是最新版本", Gravity.CENTER);
                        }
                        return;
                    }
                    AppUpdate update = new AppUpdate();
                    update.newVersion = newVersion;
                    update.forceUpdate = forceUpdate;
                    update.setupFile = setupFile;
                    update.description = description;
                    if (showUpdateDialog) {
                        UpdateUtil.showUpdateDialog(context, false, update);
                    }
                    // The badge hint is refreshed whether or not the update dialog was shown.
                    BadgeManager.getInstance().updateHint(AppContext.getVersionCode(), newVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or handling error is routed to this handler's onFail, so with tip
                    // set the user sees the same timeout toast as for a server failure.
                    this.onFail(null, null);
                }
            }

            @Override
            public void onNetworkError() {
                Logger.debug("UpdateHelper", "checkUpdate onNetworkError=");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (tip) {
                    ToastUtils.showToast(context, "检查更新失败，请检查你当前的网络");
                }
            }

            @Override
            public void onFail(Integer err, String msg) {
                Logger.debug("UpdateHelper", "onFail error=" + err);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (tip) {
                    ToastUtils.showToast(context, "检查更新超时");
                }
            }
        });
    }
}
