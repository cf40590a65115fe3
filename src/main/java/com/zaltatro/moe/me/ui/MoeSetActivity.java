/*
 * Settings screen for the signed-in user, where each row opens a related screen or action and a
 * version check runs in the background. The base class drives the hooks in order: getCreateData
 * reads the user passed by startActivity, findViews and initViews bind the rows, addListeners
 * wires the clicks, and beginAction runs a silent update check that only refreshes the version
 * row. A manual check from the update row shows a loading dialog and routes its result through
 * handleUpdateResult, which may start an install. The static installing flag, set once an install
 * starts, stops onDestroy from calling exitUpdateApp. Logout goes through the LoginRequest logic,
 * and profile changes arrive as EventBus events.
 */
package com.zaltatro.moe.me.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.permissions.PermissionConstants;
import com.zaltatro.common.permissions.PermissionUtils2;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.UpdateResultHandler;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.login.entity.LoginErrorEntity;
import com.zaltatro.moe.login.presenter.LoginRequest;
import com.zaltatro.moe.me.entity.UpdateUserInfo;
import com.zaltatro.moe.me.logic.MoeProfileLogic;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.utils.CacheCleaner;
import com.zaltatro.moe.utils.face.FaceVerifyHelper;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.dialog.LoadingDialog;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.studio.autoupdate.UpdateInfo;
import com.studio.autoupdate.UpdateManager;

import de.greenrobot.event.EventBus;

public class MoeSetActivity extends SingBaseCompatActivity {
    private RelativeLayout clearLayout;
    private RelativeLayout reportLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout editInfoLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout blackListLayout;
    private RelativeLayout autoReplyLayout;
    /**
     * User passed on to the profile editor. It is set from the launch intent and replaced when
     * onLogicCallback receives a MoeUserEntity for request 100001.
     */
    private MoeUserEntity userEntity;
    private TextView logoutText;
    /**
     * Shared by the update check and the cache clear. Each flow assigns a new dialog here, and its
     * callbacks dismiss whichever instance was assigned last.
     */
    private LoadingDialog2 loadingDialog;
    private TextView verifiedTag;

    @Override
    protected BaseLogic creatLogic() {
        return createLogic();
    }

    @Override
    protected void initClass() {
    }

    /**
     * Packs the user as a parcelable under USER_KEY. getCreateData reads it back from the same
     * key.
     */
    public static void startActivity(Context context, MoeUserEntity moeUserEntity) {
        Intent intent = new Intent(context, MoeSetActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AppConstants.USER_KEY, moeUserEntity);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    protected LoginRequest createLogic() {
        return new LoginRequest(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intentData) {
        // When the intent or its extras are missing, userEntity stays null, and the edit-profile
        // row then passes null on.
        if (intentData != null &&
                intentData.getExtras() != null) {
            userEntity = intentData.getExtras().getParcelable(AppConstants.USER_KEY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place before anything the base class
        // inflates.
        setTheme(R.style.NewAppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_moe_set;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void findViews() {
        // initTitleBar is called before the other lookups because initViews uses the title bar's
        // backButton and titleText.
        initTitleBar();
        logoutText = (TextView) findViewById(R.id.login_out_tv);
        verifiedTag = (TextView) findViewById(R.id.verified_tag);
        clearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
        reportLayout = (RelativeLayout) findViewById(R.id.report_layout);
        editInfoLayout = (RelativeLayout) findViewById(R.id.edit_ifno_layout);
        updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
        aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
        blackListLayout = (RelativeLayout) findViewById(R.id.black_layout);
        autoReplyLayout = (RelativeLayout) findViewById(R.id.auto_reply_set_layout);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("设置");
        // Only identified users see the auto-reply row. The check runs once when the views are
        // built and is not repeated in onResume.
        autoReplyLayout.setVisibility(MoeUserDao.isIdentified() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void addListeners() {
        findViewById(R.id.auth_layout).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                FaceVerifyHelper.INSTANCE.raiseByAuthType(v.getContext(), MoeSetActivity.this, 1);
            }
        });
        findViewById(R.id.bind_ifno_layout).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openBindInfo();
            }
        });
        findViewById(R.id.privacy_layout).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AppNavigator.openPrivacySettings(v.getContext());
            }
        });
        blackListLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BlackedListActivity.startActivity(v.getContext());
            }
        });
        aboutLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(v.getContext(), AboutActivity.class);
                v.getContext().startActivity(intent);
            }
        });

        editInfoLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Passes whatever userEntity holds at tap time, which may already have been
                // replaced by a profile reload.
                AlterUserInfoActivity.startActivity(v.getContext(), userEntity);
            }
        });

        updateLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Each tap creates a new cancelable loading dialog, and handleUpdateResult
                // dismisses it when the result arrives.
                loadingDialog = new LoadingDialog2(MoeSetActivity.this);
                loadingDialog.setCancelable(true);
                loadingDialog.show();
                // Unlike the silent check in beginAction, this check reports its result to
                // handleUpdateResult, which shows toasts or dialogs.
                MyApplication.initUpdateApp(new UpdateResultHandler(new UpdateResultHandler.UpdateResultCallback() {
                    @Override
                    public void onUpdateResult(int result, UpdateInfo info) {
                        handleUpdateResult(result, info);
                    }
                }));
            }
        });

        clearLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirmClearCache();
            }
        });

        reportLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openReport();
            }
        });

        autoReplyLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                H5Activity.startActivity(v.getContext(), AppConstants.SWITCH_URL, "", true);
            }
        });

        logoutText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The logout runs 500 ms later on the tapped view's queue. It sends the request
                // with the stored id and session, posts a LoginErrorEntity carrying a success
                // message, and then closes the screen.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((LoginRequest) logic).logout(MoeUserDao.getUserID(), MoeUserDao.getUserSession());
                        LoginErrorEntity event = new LoginErrorEntity();
                        event.setMessage("退出登录成功");
                        EventBus.getDefault().post(event);
                        finish();
                    }
                }, 500);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a real-name change made on another screen shows up when the
        // user returns. The tag is only ever made visible here and is never hidden.
        if (null != MoeUserDao.getMoeUserEntity() && 0 < MoeUserDao.getMoeUserEntity().getIs_realname()) {
            verifiedTag.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(LoginErrorEntity event) {
        // Closes this screen when any LoginErrorEntity of type 1 is posted on the bus.
        if (event.getType() == 1) finish();
    }

    private void openBindInfo() {
        BindInfoActivity.startActivity(MoeSetActivity.this);
    }

    private void handleUpdateResult(final int result, final UpdateInfo info) {
        // The update callback can arrive after the activity is gone, and showing a dialog on a
        // destroyed activity fails. This early return prevents that.
        if (isDestroyed()) return;
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The version row is updated first for every result, so it reflects the check even when no
        // dialog or toast follows.
        updateVersionView(result);
        // 2: already up to date, 3 and 7: new version available, 6: no network
        switch (result) {
            case 6:
                ToastUtils.showToast(MoeSetActivity.this, getString(R.string.http_fail_net));
                break;
            case 2:
                // When the app is already up to date, the updater is shut down before the user is
                // told.
                MyApplication.exitUpdateApp();
                ToastUtils.showToast(MoeSetActivity.this,
                        "当前版本已经是最新版");
                break;
            case 3:
            case 7:
                // For a new version the dialog shows the version name, then the description on the
                // next line. When forceUpdate is 1, the dialog switches to single-button mode and
                // ignores back presses and outside taps, so confirming is the only way out.
                final ConfirmDialog dialog = new ConfirmDialog(MoeSetActivity.this);
                dialog.setTitleText("更新提示");
                dialog.setMessage("升级到" + info.versionName + "版本\n"
                        + info.desc);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setConfirmText("确定");
                dialog.setCancelText("取消");
                if (info.forceUpdate == 1) {
                    dialog.setSingleButton(true);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                }
                dialog.setMessageGravity(19);
                dialog.setCancelListener(new ConfirmDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling records the offered version name through AppUtils.setUpTime
                        // and then closes the dialog.
                        AppUtils.setUpTime(MoeSetActivity.this, info.versionName);
                        dialog.dismiss();
                    }
                });

                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // A forced update also covers the screen with a non-cancelable loading
                        // dialog while the update starts.
                        if (info.forceUpdate == 1) {
                            final LoadingDialog dialog = new LoadingDialog(MoeSetActivity.this);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.showWithMessage("正在更新,请稍候...");
                        }
                        // Set before startUpdate so that onDestroy leaves the updater running.
                        // Because the flag is static, it stays set for later instances of this
                        // screen too.
                        installing = true;
                        UpdateManager.getInstance(MoeSetActivity.this.getApplicationContext()).startUpdate(info);
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Static, so it is shared by all instances of this activity. Once set to true, nothing in this
     * class resets it.
     */
    private static boolean installing;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts the update machinery down on leave unless an install was started.
        if (!installing) {
            MyApplication.exitUpdateApp();
        }
    }

    /**
     * Maps an update result onto the version row. A result of 2 shows the up-to-date text, 3 or 7
     * shows the new-version icon, and anything else, such as 6, hides both.
     */
    private void updateVersionView(int result) {
        TextView nameTv = (TextView) findViewById(R.id.verion_name_tv);
        ImageView showIconView = (ImageView) findViewById(R.id.version_new_icon);
        switch (result) {
            case 2:
                nameTv.setText("已经是最新版本");
                nameTv.setVisibility(View.VISIBLE);
                showIconView.setVisibility(View.GONE);
                break;
            case 3:
            case 7:
                nameTv.setVisibility(View.GONE);
                showIconView.setVisibility(View.VISIBLE);
                break;
            default:
                showIconView.setVisibility(View.GONE);
                nameTv.setVisibility(View.GONE);
                break;
        }
    }

    private void openReport() {
        AppNavigator.requestPermissionsThenFeedback(this);
    }

    private void confirmClearCache() {
        ConfirmDialog dialog = new ConfirmDialog(MoeSetActivity.this);
        dialog.setMessage("确定清除缓存?");
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Without storage permission the clear is reported as failed and nothing is
                // deleted.
                if (!PermissionUtils2.checkPermissions(MoeSetActivity.this, PermissionConstants.STORAGE, false)) {
                    showToast("清空失败");
                    return;
                }
                loadingDialog = new LoadingDialog2(MoeSetActivity.this);
                loadingDialog.show();
                // onCleared posts to the UI thread before it shows the toast and dismisses the
                // dialog.
                CacheCleaner.clearAllCaches(MoeSetActivity.this, new CacheCleaner.CleanCallback() {
                    @Override
                    public void onCleared() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("清空成功");
                                if (null != loadingDialog) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });

                    }

                    @Override
                    public void onError() {
                        showToast("清空失败");
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }


    @Override
    protected void beginAction() {
        // Silent check at start-up. The updater is shut down as soon as a result arrives, and only
        // the version row changes, with no toast or dialog.
        MyApplication.initUpdateApp(new UpdateResultHandler(new UpdateResultHandler.UpdateResultCallback() {
            @Override
            public void onUpdateResult(int result, UpdateInfo info) {
                MyApplication.exitUpdateApp();
                updateVersionView(result);
            }
        }));
    }

    @Override
    public void onLogicCallback(UIGeter geter, int requestId) {
        // Only request 100001 that returns a MoeUserEntity replaces userEntity. Every other
        // callback is ignored.
        if (requestId == 100001 && geter.getReturnObject() instanceof MoeUserEntity) {
            userEntity = (MoeUserEntity) geter.getReturnObject();
        }
    }

    public void onEventMainThread(UpdateUserInfo event) {
        // A fresh MoeProfileLogic reloads the current user's profile with this activity as its
        // callback target, so the reply reaches onLogicCallback.
        MoeProfileLogic userLogic = new MoeProfileLogic(TAG, this);
        userLogic.requestUserInfo(MoeUserDao.getUserID());
    }
}
