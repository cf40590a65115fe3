/*
 * Drives a dropdown menu on a user's home page with block and report entries. setUserId stores the
 * target id and queries the block status; that reply sets isBlacklisted and the block label.
 * Tapping block asks for confirmation only when blocking, then toggleBlacklist sends the current
 * state and flips the local flag on success. attachView must run before toggleSupportMenu or any
 * status reply, since those touch the views it looks up.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenters.MineHomePresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.UserBlacklistProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class UserShieldMenuDelegate extends BaseDelegate implements View.OnClickListener {

    private TextView shieldView, reportView;
    private RelativeLayout supportMenu, validMenu;

    private View touchCloseView;
    private boolean isBlacklisted = false;
    /**
     * -1 means no user has been set. Both requests refuse to run while it holds.
     */
    private long userId = -1;

    private MineHomePresenter presenter;

    public UserShieldMenuDelegate(Activity activity) {
        super(activity);
    }

    public void setPresenter(MineHomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Every click hides the menu first, so the touch-close area needs no branch of its own.
        supportMenu.setVisibility(View.GONE);
        if (v == shieldView) {
            // Only blocking asks for confirmation; unblocking sends the request at once.
            if (!isBlacklisted) {
                DialogUtils.showConfirmDialog(getActivity(), "", "拉黑用户后，TA将无法对你评论", "确认", "取消", new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        toggleBlacklist();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            } else {
                toggleBlacklist();
            }
        } else if (v == reportView) {
            ActivityHelper.openUserReportById(getActivity(), userId, 100);
            // Reports the viewer's id, the target id and an empty third field.
            StatisticsReporter.onEvent("dk_user_report", UserInfoManager.getKugouId() + "", userId + "", "");
        } else if (v == touchCloseView) {

        }
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        this.supportMenu = (RelativeLayout) rootView.findViewById(R.id.support_menu);
        this.shieldView = (TextView) rootView.findViewById(R.id.shield);
        this.reportView = (TextView) rootView.findViewById(R.id.report);
        this.touchCloseView = rootView.findViewById(R.id.touch_close_support);
        this.validMenu = (RelativeLayout) rootView.findViewById(R.id.valid_menu);

        // Without a login at attach time no listeners are set, so the entries do nothing even
        // after a later login.
        if (UserInfoManager.isLogin()) {
            this.shieldView.setOnClickListener(this);
            this.reportView.setOnClickListener(this);
            this.touchCloseView.setOnClickListener(this);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.validMenu.getLayoutParams();
        // Status bar height plus 38dp rounded to pixels. For example, at density 3.0 that is 114
        // px, plus a 72 px status bar gives 186.
        layoutParams.topMargin = DisplayUtils.getStatusBarHeight(getActivity())
                + (int) (38 * getActivity().getResources().getDisplayMetrics().density + 0.5f);
        this.validMenu.setLayoutParams(layoutParams);
    }

    public void toggleSupportMenu() {
        if (supportMenu.getVisibility() == View.GONE) {
            supportMenu.setVisibility(View.VISIBLE);
        } else {
            supportMenu.setVisibility(View.GONE);
        }
    }

    private void toggleBlacklist() {
        // The current state is sent (1 when already blocked), not the target state.
        int isBlacklistInt = (isBlacklisted) ? 1 : 0;

        if (!UserInfoManager.isLogin() || userId == -1) {
            ToastUtils.showToast(getActivity(), "用户未登录，无效操作");
            return;
        }

        UserBlacklistProtocol blacklistProtocol = new UserBlacklistProtocol(getActivity());
        // The toggle uses the alternate config and the login token. The status check uses
        // neither, passing getKugouId() instead.
        blacklistProtocol.setUseAltConfig(true);
        blacklistProtocol.addToBlacklist(userId, isBlacklistInt, UserInfoManager.getToken(), new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (isBlacklisted) {
                    ToastUtils.showToast(getActivity(), "取消拉黑成功");
                } else {
                    ToastUtils.showToast(getActivity(), "拉黑成功");
                }
                // The flag flips only on success, so a failure leaves the label as it was. The
                // toasts pick their text from the state before the flip.
                isBlacklisted = !isBlacklisted;
                refreshShieldText();
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showToast(getActivity(), R.string.no_network_tip_toast);
            }

            @Override
            public void onFail(Integer statusCode, String errorMsg) {
                String msg = isBlacklisted ? "取消拉黑失败，请重试！" : "拉黑失败，请重试！";
                ToastUtils.showToast(getActivity(), msg);
            }
        });
    }

    public void queryBlacklistStatus() {
        if (!UserInfoManager.isLogin() || userId == -1) {
            ToastUtils.showToast(getActivity(), "用户未登录，无效操作");
            return;
        }

        UserBlacklistProtocol blacklistProtocol = new UserBlacklistProtocol(getActivity());
        blacklistProtocol.setUseAltConfig(false);
        blacklistProtocol.checkBlacklist(userId, UserInfoManager.getKugouId(), new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // If "exist" is missing or not boolean, a parse toast shows and the old value
                    // stays. The label is refreshed in both cases.
                    isBlacklisted = json.getBoolean("exist");
                } catch (JSONException e) {
                    ToastUtils.showToast(getActivity(), "数据解析错误");
                }
                refreshShieldText();
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showToast(getActivity(), R.string.no_network_tip_toast);
            }

            @Override
            public void onFail(Integer statusCode, String errorMsg) {
                ToastUtils.showToast(getActivity(), "拉黑状态检测失败");
            }
        });
    }

    private void refreshShieldText() {
        if (isBlacklisted) {
            shieldView.setText("取消拉黑");
        } else {
            shieldView.setText("拉黑");
        }
    }

    public void setUserId(long userId) {
        this.userId = userId;

        // Each call starts a network status query. Without a login, or with -1, it only shows a
        // toast.
        queryBlacklistStatus();
    }

}
