/*
 * Asks the upgrade service whether a newer app version exists. An empty or "{}" answer counts as
 * up to date: it clears a stored download id and can show a toast. A full answer becomes an
 * AppUpdate that can be shown in a dialog and also updates the badge hint. verUpToDateToast gates
 * every toast, including those for errors, and force only decides whether a loading dialog is
 * shown, which each outcome dismisses.
 */
package com.zaltatro.video.helper;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.zaltatro.fanxing.allinone.base.log.prefs.PrefsHelper;
import com.zaltatro.fanxing.badge.BadgeManager;
import com.zaltatro.fanxing.common.update.AppUpdate;
import com.zaltatro.fanxing.common.update.UpdateUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.upgrade.UpgradeProtocol;
import com.zaltatro.shortvideo.common.base.AppContext;

import org.json.JSONObject;

public class UpdateHelper {

    /**
     * 检测更新
     * @param ctx
     * @param force 是否显示loading
     * @param verUpToDateToast 已经是最新版本的提示
     */
    public static void checkUpdate(final Context ctx, boolean force, boolean verUpToDateToast) {
        // Same check with showUpdate true, so an available update always opens the dialog.
        checkUpdate(ctx, force, verUpToDateToast, true);
    }

    /**
     * 检测更新
     * @param ctx
     * @param force 是否显示loading
     * @param verUpToDateToast 已经是最新版本的提示
     * @param showUpdate 是否显示更新提示
     */
    public static void checkUpdate(final Context ctx, boolean force, final boolean verUpToDateToast, final boolean showUpdate) {
        // 强制更新时，显示loading
        final Dialog loadingDialog = force ? DialogUtils.showLoading(ctx, (CharSequence) "\u6b63\u5728\u68c0\u67e5\u66f4\u65b0...") : null;
        new UpgradeProtocol(ctx).fetchUpgrade(AppContext.getAppId(), new FxProtocolClient.ResponseHandler() {

            @Override
            public void onSuccess(String json) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (TextUtils.isEmpty(json) || "{}".equals(json)) {//已经是最新版本
                    try {
                        // The DownloadManager entry whose id is stored under downloadId is removed
                        // and the key is cleared. Any exception, such as a stored value that is
                        // not an Integer, is caught, and the toast step still runs.
                        DownloadManager dManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
                        if (dManager != null) {
                            Object obj = PrefsHelper.getValue(ctx, "downloadId", 0);
                            if (obj != null) {
                                int id = (Integer) obj;
                                dManager.remove(id);
                                PrefsHelper.remove(ctx, "downloadId");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(verUpToDateToast){
                        ToastUtils.showToast(ctx, "\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c", Gravity.CENTER);
                    }
                    return;
                }
                try {
                    JSONObject object = new JSONObject(json);
                    // All four fields are required. A missing one throws JSONException, which is
                    // then reported through onFail(null, null) like a failed request.
                    int newVersion = object.getInt("newVersion");
                    int forceUpdate = object.getInt("forceUpdate");
                    String setupFile = object.getString("setupFile");
                    String description = object.getString("description");
                    final AppUpdate update = new AppUpdate();
                    update.newVersion = newVersion;
                    update.forceUpdate = forceUpdate;
                    update.setupFile = setupFile;
                    update.description = description;

                    // showUpdate only controls the dialog; the badge hint gets the current and new
                    // version codes either way.
                    if (showUpdate) {
                        UpdateUtil.showUpdateDialog(ctx, false, update);
                    }
                    BadgeManager.getInstance().updateHint(AppContext.getVersionCode(), newVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors go through onFail, which calls dismiss on the loading dialog
                    // again and shows onFail's toast when verUpToDateToast is set.
                    onFail(null, null);
                }
            }

            @Override
            public void onNetworkError() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // The toasts here and in onFail are also gated by verUpToDateToast, so a check
                // made without it shows nothing on failure.
                if(verUpToDateToast){
                    ToastUtils.showToast(ctx, "\u68c0\u67e5\u66f4\u65b0\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u4f60\u5f53\u524d\u7684\u7f51\u7edc");
                }
            }

            @Override
            public void onFail(Integer statusCode, String errorMessage) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if(verUpToDateToast){
                    ToastUtils.showToast(ctx, "\u68c0\u67e5\u66f4\u65b0\u8d85\u65f6");
                }
            }

        });
    }

}
