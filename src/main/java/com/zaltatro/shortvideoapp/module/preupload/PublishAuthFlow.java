/*
 * Gates video publishing behind login, a real-name status check and a phone-binding check, calling
 * the listener's onAuthPassed only when the chain allows it. onPublishClick starts the chain: it
 * launches login with request code 1002 or goes to checkRealName. That method queries the server
 * unless the check is disabled or publishMode is 1, then hands off to checkBindAndPublish, which
 * reads the cached bind flag and fetches it when it is -1. The host must forward onActivityResult
 * so login, real-name and binding results resume the flow or report on it. Async callbacks share
 * the finished flag, the delayed showLoadingTask and the single progressDialog to coordinate the
 * loading UI.
 */
package com.zaltatro.shortvideoapp.module.preupload;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.account.UserAccountProtocol;
import com.zaltatro.fanxing.core.protocol.realname.RealNameInfoProtocol;
import com.zaltatro.fanxing.modul.mainframe.entity.PlayStatusEntity;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.shortvideoapp.R;

import org.json.JSONObject;

/**
 * 发布视频的认证流程逻辑，包括实名认证、手机绑定等操作
 */
public class PublishAuthFlow {

    /**
     * 发布模式
     */
    private int publishMode = -1;
    /**
     * 进度对话框
     */
    private Dialog progressDialog;
    /**
     * 实名认证Authentoken
     */
    private String authToken = "";
    /**
     * Text handed to the delayed loading task; it is set just before the task is posted.
     */
    private String pendingText;
    /**
     * Set once a check reaches an outcome or the loading dialog is dismissed; the real-name
     * callbacks do nothing while it is true.
     */
    private boolean finished;
    /**
     * Created lazily on the first real-name check and reused afterwards.
     */
    private RealNameInfoProtocol authApi;
    /**
     * Without a handler, no delayed loading dialog appears and a successful real-name result never
     * triggers the delayed publish.
     */
    private Handler handler;
    /**
     * Posted with a 300 ms delay so a fast response never shows the dialog; each response path
     * removes it.
     */
    private Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            showLoading(pendingText);
        }
    };

    public interface OnAuthPassedListener {
        /***
         * 全部通过认证
         */
        void onAuthPassed();
    }

    private Context context;
    private OnAuthPassedListener listener;

    /**
     * The context must be an Activity: it is cast when launching screens, and isContextAlive is
     * false otherwise, which silences the real-name callbacks.
     */
    public PublishAuthFlow(Context context, OnAuthPassedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPublishMode(final int publishMode) {
        this.publishMode = publishMode;
    }

    public boolean isContextAlive() {
        return (context instanceof Activity) && !((Activity) context).isFinishing();
    }

    private void notifyAuthPassed() {
        if (listener != null) {
            listener.onAuthPassed();
        }
    }

    public void onPublishClick() {
        if (!UserInfoManager.isLogin()) {// 没有登录，登录页面
            ActivityHelper.startLoginFromActivity((Activity) context, 1002);
        } else {
            checkRealName();
        }
    }

    /**
     * 检查本地的用户实名认证状态
     */
    private void checkRealName() {
        // The server check runs only when the controller enables it and publishMode is not 1;
        // otherwise the flow goes straight to the bind check.
        if (RecordController.getInstance().isRealNameCheckEnabled() && publishMode != 1) {
            //去做实名认证检查
            finished = false;
            // finished is reset just above so this new request's callbacks are not ignored.
            if (handler != null) {
                pendingText = "";
                handler.postDelayed(showLoadingTask, 300);
            }
            if (authApi == null) {
                authApi = new RealNameInfoProtocol(context);
            }
            authApi.fetchRealNameInfo(UserInfoManager.getUserId(), new FxProtocolClient.TypedObjectHandler<PlayStatusEntity>() {
                @Override
                public void onNetworkError() {
                    // A network error goes through onFail with -1 so it shares the alive and
                    // finished guard.
                    onFail(-1, "");
                }

                @Override
                public void onFail(Integer integer, String s) {
                    // Only the first outcome is handled, and only while the activity is still
                    // running.
                    if (isContextAlive() && !finished) {
                        finished = true;
                        if (handler != null) {
                            handler.removeCallbacks(showLoadingTask);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.showToast(context, TextUtils.isEmpty(s) ? "" : s);
                    }
                }

                @Override
                public void onSuccess(PlayStatusEntity entity) {
                    if (isContextAlive() && !finished) {
                        // A null entity is treated as a failure.
                        if (entity == null) {
                            onFail(-1, "");
                        } else {
                            //保留认证token，继续向下进行认证
                            authToken = entity.getAuthenToken();
                            if (handler != null) {
                                handler.removeCallbacks(showLoadingTask);
                            }
                            // A result of 1 continues to the bind check with finished still false;
                            // any shown loading dialog stays up until checkBindAndPublish
                            // dismisses it.
                            if (entity.getAuthenResult() == 1) {
                                //已经完成了实名认证 检查手机绑定
                                checkBindAndPublish();
                            } else {
                                finished = true;
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // Mapping: -3 shows the audit dialog, -2 shows the real-name
                                // prompt, and -1, 2, 3 and 4 show the failure dialog.
                                switch (entity.getAuthenResult()) {
                                    case -3://审核中
                                        showAuditDialog();
                                        break;
                                    case -2://未认证
                                        showRealNameDialog();
                                        break;
                                    case -1://失败
                                    case 2://失败
                                    case 3://失败
                                    case 4://失败
                                        showAuthFailedDialog();
                                        break;
                                    default://其他异常，显示错误信息
                                        onFail(-1, entity.getAuthenMsg());
                                        break;
                                }
                            }
                        }
                    }
                }
            });
        } else {//不去做实名认证检查
            checkBindAndPublish();
        }
    }

    /**
     * 检查手机绑定状态
     */
    private void checkBindAndPublish() {
        // Binding is required when either the checkMobile config value or isEnableBindPhone is
        // true.
        boolean checkMobile = RecordController.getInstance().getConfig().getBoolean("checkMobile", false);
        //如果不需要检查则忽视，如果需要检查并且没绑定手机则先展示绑定手机后进行发布
        if ((RecordController.getInstance().getConfig().isEnableBindPhone() || checkMobile) && UserInfoManager.getBindMobile() != 1) {
            // The cached flag reads 1 for bound and -1 for unknown, which triggers a fetch; any
            // other value opens the binding screen.
            if (UserInfoManager.getBindMobile() == -1) {//需要向服务器拉取绑定数据请求
                requestBindStatus();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Request code 1005 comes back to onActivityResult, which only shows a toast, so
                // publishing does not continue automatically after binding.
                ActivityHelper.openBindPhoneDragForResult((Activity) context, "", 9, 1005);
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The dialog is dismissed before notifying, so the publish step starts with no loading
            // dialog left on screen.
            notifyAuthPassed();
        }
    }

    /**
     * 请求服务后台，获取绑定情况
     */
    private void requestBindStatus() {
        //准备显示加载视图并显示
        pendingText = "";
        // When the real-name check's dialog is still showing it is reused directly; otherwise it
        // appears only after 300 ms.
        if (progressDialog != null && progressDialog.isShowing()) {
            showLoading(pendingText);
        } else {
            //延迟显示
            if (handler != null) {
                handler.postDelayed(showLoadingTask, 300);
            }
        }
        UserAccountProtocol protocol = new UserAccountProtocol(context);
        protocol.requestBindInfo(UserInfoManager.getUserId(), UserInfoManager.getToken(), new UserAccountProtocol.UserAccountCallback() {
            @Override
            public void onError(int i, String errorStatus) {
                if (!isContextAlive() && finished) {
                    return;
                }
                //结束了加载视图
                if (handler != null) {
                    handler.removeCallbacks(showLoadingTask);
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                finished = true;
                ToastUtils.showToast(context, "");
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (!isContextAlive() && finished) {
                    return;
                }
                //结束了加载视图
                if (handler != null) {
                    handler.removeCallbacks(showLoadingTask);
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                finished = true;
                // For example, bindmobile 0 caches 0, so re-entering checkBindAndPublish skips the
                // fetch and opens the binding screen. A value of 1 leads straight to
                // notifyAuthPassed.
                if (jsonObject.optInt("bindmobile") == 1) {//更新本地缓存状态
                    UserInfoManager.setBindMobile(1);
                } else {// 弹出绑定框
                    UserInfoManager.setBindMobile(0);
                }
                checkBindAndPublish();
            }
        });
    }

    /**
     * 显示实名认证对话框
     */
    private void showRealNameDialog() {
        DialogUtils.ButtonListener positive = new DialogUtils.ButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog) {//去做实名认证
                dialog.dismiss();
                // Opens real-name verification with the saved authToken under request code 1003,
                // handled in onActivityResult.
                ActivityHelper.openZmAuthForResult((Activity) context, authToken, 2, 1003);
            }

            @Override
            public void onNegative(DialogInterface dialog) {//取消实名认证
                dialog.dismiss();
            }
        };
        DialogUtils.showConfirmDialogOptions(context, null, "你还没有完成实名认证，视频暂不能发布，是否立即进行认证?",
                "", "", true, true, positive);
    }

    /**
     * 显示实名认证失败对话框
     */
    private void showAuthFailedDialog() {
        // The positive button publishes despite the failed verification; the negative button
        // retries verification.
        DialogUtils.ButtonListener positive = new DialogUtils.ButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog) {//继续发布
                dialog.dismiss();
                notifyAuthPassed();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
                ActivityHelper.openZmAuthForResult((Activity) context, authToken, 2, 1003);
            }
        };
        DialogUtils.showConfirmDialogOptions(context, null, "",
                "", "", false, true, positive);
    }

    /**
     * 显示实名认证审核状态
     */
    private void showAuditDialog() {
        // While under audit, the positive button still publishes.
        DialogUtils.ButtonListener positive = new DialogUtils.ButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
                // 发布视频
                notifyAuthPassed();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        };
        DialogUtils.showConfirmDialogOptions(context, null, "认证审核中，视频发布后需要审核",
                "", null, true, true, positive);
    }

    /***
     * 显示认证中提示
     */
    private void showAuditingDialog() {
        // The positive button leads on to the audit dialog rather than publishing directly.
        DialogUtils.ButtonListener positive = new DialogUtils.ButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
                showAuditDialog();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        };
        DialogUtils.showConfirmDialogOptions(context, "", "您的信息正在认证中\n我们将会在2~4个工作日完成审核",
                "", null, true, true, positive);
    }

    /**
     * 显示进度对话框
     */
    private void showLoading(String pendingText) {
        // A single dialog is created lazily and reused; its dismiss listener sets finished, so
        // dismissing it also stops pending real-name callbacks from acting.
        if (progressDialog == null) {
            progressDialog = DialogUtils.showLoadingCancelable(context, pendingText, true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finished = true;
                }
            });
        } else {
            ((TextView) progressDialog.findViewById(R.id.tvLoad)).setText(pendingText);
            // A reused dialog is shown again only if it is hidden.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1005 is the binding screen; only a toast results, based on whether the mobile is
        // now bound.
        if (requestCode == 1005) {// 绑定手机
            if (!UserInfoManager.isMobileBound()) {
                String msg = "";
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        msg = "";
                        break;
                    default:
                        msg = "绑定手机失败";
                        break;
                }
                ToastUtils.showToast(context, msg);
            } else {
                ToastUtils.showToast(context, "成功绑定，可以发布作品了");
            }
        } else if (requestCode == 1002) {// 登录
            // After a successful login the chain resumes at the real-name check.
            if (UserInfoManager.isLogin()) {//如果登录成功,则进行实名认证
                checkRealName();
            }
        } else if (requestCode == 1003) {//实名认证
            // On success, publishing follows 1500 ms after the toast, and only if a handler was
            // set.
            if (resultCode == Activity.RESULT_OK) {//认证通过
                ToastUtils.showToast(context, "认证成功，可以发布视频了！", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                //延迟1.5s后发布
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyAuthPassed();
                        }
                    }, 1500);
                }
            } else {
                // A non-OK result depends on publishMode. Modes 0 and 2 show the failure dialog,
                // and 3 switches to mode 1 so later checks skip the server query. Mode 3 then
                // shows the auditing dialog if the user is logged in, and any other mode prompts
                // for verification again.
                if (publishMode == 0) {
                    showAuthFailedDialog();
                } else if (publishMode == 2) {
                    showAuthFailedDialog();
                } else if (publishMode == 3) {
                    publishMode = 1;
                    if (UserInfoManager.isLogin()) {
                        showAuditingDialog();
                    }
                } else {
                    showRealNameDialog();
                }
            }
        }
    }

    /**
     * Caching 1 makes the next checkBindAndPublish skip both the fetch and the binding screen.
     */
    public void markMobileBound() {
        UserInfoManager.setBindMobile(1);
    }
}
