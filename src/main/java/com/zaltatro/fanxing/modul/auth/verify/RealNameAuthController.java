/*
 * Runs the entry step of real-name verification: startAuth() shows a loading dialog and requests
 * the user's verification status. Responses are posted to RealNameAuthHandler, which passes codes
 * 1 and 3 to the base handler and turns code 2 into onAuthResult(). onAuthResult() hides the
 * loading dialog and, depending on the status code, opens the verification page with openZmAuth,
 * shows a manual-review notice or shows a toast. Because shouldFinishOnFail() returns false,
 * onAuthFinished() never finishes the activity in this class.
 */
package com.zaltatro.fanxing.modul.auth.verify;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.realname.RealNameInfoProtocol;
import com.zaltatro.fanxing.modul.mainframe.entity.PlayStatusEntity;
import com.zaltatro.shortvideoapp.R;

public class RealNameAuthController extends BaseAuthController {

    public RealNameAuthController(Activity activity) {
        super(activity);
    }

    @Override
    protected void initHandler() {
        // Replaces the base handler before this constructor's body runs, so that message 2 reaches
        // this class's switch.
        handler = new RealNameAuthHandler(this);
    }

    /*************************
     Override methods
     *************************/
    @Override
    public void startAuth() {
        // The loading dialog is shown first, so the message-3 dismissal after a failed request has
        // a dialog to hide.
        showLoading();
        requestPlayStatus();
    }

    @Override
    protected void onAuthFinished(boolean canceled) {
        // Only a true argument finishes the activity, and every call in this class passes
        // shouldFinishOnFail(), which is false.
        if (!canceled) {
            return;
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    protected void showLoading() {
        dialog = DialogUtils.showLoadingFlag(activity, false);
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();
    }

    /**
     * 请求实名认证状态信息
     */
    public void requestPlayStatus() {
        new RealNameInfoProtocol(activity).fetchRealNameInfo(UserInfoManager.getUserId(),
                new FxProtocolClient.TypedObjectHandler<PlayStatusEntity>() {

                    @Override
                    public void onFail(Integer code, String msg) {
                        // Message 3 is a base code, so a failed request only hides the loading
                        // dialog and leaves the activity open.
                        handler.sendEmptyMessage(3);
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(activity, msg);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onNetworkError() {
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onSuccess(PlayStatusEntity obj) {
                        // A null body sends message 2 without an entity, so the handler's defaults apply.
                        if (obj == null) {
                            handler.sendEmptyMessage(2);
                            return;
                        }
                        // The entity travels in msg.obj, so onAuthResult runs from the handler's
                        // queue rather than inside the network callback.
                        Message msg = Message.obtain();
                        msg.obj = obj;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 认证结果
     *
     * @param authenResult 认证状态
     * @param authenToken  芝麻认证 token
     */
    public void onAuthResult(int authenResult, String authenToken) {
        // The dialog is hidden before every branch, including the unknown-code toast.
        dismissDialog();//隐藏进度框
        switch (authenResult) {
            case -2:
            case -1:
            case 2:
            case 3:
            case 4:
            {
                // With a null or empty token only a toast is shown, and onAuthFinished is not
                // reached.
                if (!TextUtils.isEmpty(authenToken)) {
                    ActivityHelper.openZmAuth(activity, authenToken, 2);
                    onAuthFinished(shouldFinishOnFail());
                } else {
                    ToastUtils.showToast(activity, "芝麻认证 token 不能为null");
                }
            }
            break;
            // For -3 the user must acknowledge a dialog before onAuthFinished is called.
            case -3://等待人工审核
            {
                showAuditDialog();
            }
            break;
            case 1:
            {
                ToastUtils.showToast(activity, "已经实名认证了");
                onAuthFinished(shouldFinishOnFail());
            }
            break;
            // Any code outside -3 to 4 shows a toast and calls nothing else.
            default: {
                ToastUtils.showToast(activity, "芝麻认证未知错误");
            }
            break;
        }
    }

    /**
     * 展示进入人工审核界面
     */
    private void showAuditDialog() {
        String title = activity.getString(R.string.fx_auth_audit_tip_dialog_title);
        String message = activity.getString(R.string.fx_auth_audit_check_dialog_message);
        DialogUtils.showTwoButtonDialog(activity,
                title,
                message,
                "我知道了",
                new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        // As in the other branches, this passes false, so the activity stays open
                        // after the notice is dismissed.
                        onAuthFinished(shouldFinishOnFail());
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                    }
                });
    }

    @Override
    protected boolean shouldFinishOnFail() {
        return false;
    }

    /*************************
     Classes
     *************************/
    private static class RealNameAuthHandler extends BaseAuthController.AuthHandler {

        public RealNameAuthHandler(BaseAuthController controller) {
            super(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            RealNameAuthController host = (RealNameAuthController) controller.get();
            if (host == null) {
                return;
            }
            // Codes 1 and 3 go to the base switch, so only the remaining codes reach the switch
            // below.
            if (host.isHandledCode(msg.what)) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case 2:
                    PlayStatusEntity entity = null;
                    if (msg.obj instanceof PlayStatusEntity) {
                        entity = (PlayStatusEntity) msg.obj;
                    }
                    // These defaults send a missing entity to the -1 branch, where the empty token
                    // produces a toast instead of opening verification.
                    int authenResult = -1;
                    String authenToken = "";
                    if (entity != null) {
                        authenResult = entity.getAuthenResult();
                        authenToken = entity.getAuthenToken();
                    }
                    host.onAuthResult(authenResult, authenToken);
                    break;
            }
        }
    }
}
