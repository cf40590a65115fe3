/*
 * Hosts the login screen: a two-page pager switching between phone-number and account login
 * fragments, a row of icons for the login modes from LoginModeController, and a quick-login view
 * fed by incoming intents. Each login path shows a non-cancelable loading dialog and guards
 * against re-entry with a flag: quickLoginInProgress for the quick-login callbacks,
 * authLoginInProgress for a third-party auth event followed by requestAuthLogin. Successful paths
 * call finish, whose override reports RESULT_OK only if UserInfoManager then says the user is
 * logged in. The root view can be dragged to close, and its black background fades as it moves.
 */
package com.zaltatro.shortvideoapp.coremodule.login;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.config.AgreementUrl;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.widget.DragViewGroup;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DeviceUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.core.login.LoginMode;
import com.zaltatro.shortvideo.core.login.LoginModeController;
import com.zaltatro.shortvideo.core.login.event.ThirdAuthEvent;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.kgquicklogin.KgQuickLoginView;
import com.zaltatro.shortvideoapp.coremodule.login.ui.AccountNumberLoginFragment;
import com.zaltatro.shortvideoapp.coremodule.login.ui.PhoneNumberLoginFragment;

import java.util.List;

/**
 * 登录的主页
 *
 */

public class SVMainLoginActivity extends BaseUIActivity implements View.OnClickListener {
    /** 拖动关闭的距离 **/
    private int dragDistance;

    public static final String QUICK_LOGIN_URI = "quick_login_uri";
    public static final String QUICK_LOGIN_QUICK = "quick";
    public static final String QUICK_LOGIN_VERSION = "quick_login_version";
    public static final String QUICK_LOGIN_APP_NAME = "quick_login_app_name";
    public static final String QUICK_LOGIN_PARAMS = "params";
    /**
     * 登录来源
     */
    private int fromSource = -1;

    /**
     * Obtained in setupContent and null-checked everywhere, since getDragRootLayout may return
     * null.
     */
    private DragViewGroup dragRootLayout;
    //加载登录对话框提示
    private Dialog thirdAuthDialog;
    /**
     * 第三方授权Dialog
     **/
    private Dialog quickAuthDialog;
    /** 三方登录是否可用 **/
    private boolean thirdLoginEnabled = true;
    /** 授权登录是否在进行 **/
    private boolean authLoginInProgress = false;
    private ArgbEvaluator argbEvaluator;
    private KgQuickLoginView quickLogin;
    private boolean quickLoginInProgress;

    private ViewPager viewPager;
    private TextView titleText1, titleText2;
    private View titleLine1, titleLine2;

    @Override
    public void finish() {
        // The result is decided at the moment of closing, so every exit, whether drag, login
        // success or back, reports RESULT_OK exactly when a user is logged in by then.
        setResult(UserInfoManager.isLogin() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance closes at once instead of rebuilding its pager, login modes and
        // quick-login state.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setTitle(R.string.sv_main_login_title);
        setContentView(R.layout.sv_main_login_activity);
        // Converts 250dp into pixels; drags at or beyond this distance make the background fully
        // transparent.
        dragDistance = DisplayUtils.dip2px(this, 250f);//拖动距离的参数
        readSourceFromIntent();
        setupContent();
        initViews();
        // Must follow initViews, because selectTab writes to the title views that initViews looks
        // up.
        selectTab(true);
        setupLoginModes();

        quickLogin = new KgQuickLoginView(getActivity());
        quickLogin.attachView(getContentView());
        handleQuickLoginIntent(getIntent());

        // onScrollDistanceChanged checks this for null, so the background fade only starts once
        // this line has run.
        argbEvaluator = new ArgbEvaluator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a loading dialog left open by startLoginMode or quick login when the user comes
        // back to this screen.
        dismissQuickAuthDialog();
        if (quickLogin != null) {
            quickLogin.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The controller is released and both dialogs are dismissed before super.onDestroy runs.
        if (loginModeController != null) {
            loginModeController.release();
        }
        dismissQuickAuthDialog();
        dismissThirdAuthDialog();
        super.onDestroy();
        if(quickLogin!=null){
            quickLogin.onDestroy();
        }

    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // closeOnLoginSuccess comes from the base activity; when it is false, the screen stays
        // open after a login.
        if (closeOnLoginSuccess) {
            getActivity().finish();
        }
    }

    @Override
    protected boolean needsLoginCheck() {
        return false;
    }

    @Override
    public boolean isDragRootView() {
        return true;
    }

    @Override
    protected void overrideExitTransition() {
        overridePendingTransition(
                R.anim.fx_slide_bottom_in,
                R.anim.fx_slide_bottom_out);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (dragRootLayout != null) {
            // The black background is applied only after the enter animation completes; before
            // that, the root keeps whatever background it had.
            dragRootLayout.setBackgroundResource(R.color.fx_black);
        }
    }

    private void setupContent() {
        dragRootLayout = getDragRootLayout();
        if (dragRootLayout != null) {
            dragRootLayout.setScrollChangeListener(new DragViewGroup.ScrollChangeListener() {
                @Override
                public void onScrollStopped(int state, boolean upright) {
                    // Closes only when the drag listener reports state 0 together with upright,
                    // using the slide-in animation and no exit animation.
                    if (state == 0 && upright) {
                        overridePendingTransition(
                                R.anim.fx_slide_bottom_in,
                                0);
                        getActivity().finish();
                    }
                }

                @Override
                public void onScrollDistanceChanged(float mDragHalfState) {

                    if (dragRootLayout != null && argbEvaluator != null) {
                        // 拖得越远背景越透明
                        float percentage = (1F - (Math.abs(mDragHalfState) > dragDistance ? dragDistance : Math.abs(mDragHalfState))/ dragDistance) *255;
                        int dragRootBackground = Color.argb((int) percentage, 0, 0, 0);
                        dragRootLayout.setBackgroundColor(dragRootBackground);
                    }
                }
            });
        }

        findViewAndClick(R.id.sv_main_login_user_protocol_tv, this);

        viewPager = (ViewPager) findView(R.id.sv_main_login_viewpager);
        LoginPagerAdapter adapter = new LoginPagerAdapter(getSupportFragmentManager());
        if (DeviceUtils.supportsPageTransformer()) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // Fades pages by their distance from centre, for example position -0.3 gives
                    // alpha 0.7; pages fully off screen, at -1 or beyond 1, are left opaque.
                    if (position <= -1.0F) {
                        page.setAlpha(1.0f);
                    } else if (position <= 0.0F) {
                        page.setAlpha(1.0f + position);
                    } else if (position <= 1.0F) {
                        page.setAlpha(1.0f - position);
                    } else {
                        page.setAlpha(1.0f);
                    }
                }
            });
        }
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hides the keyboard on any scroll, so input from one login page doesn't stay open
                // over the other.
                DisplayUtils.hideSoftInput(getActivity());
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Posted so that it runs after the pager has its adapter and layout.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                String lastLoginType = (String) SharedPreferencesUtil.get(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
                // Only a stored "LAST_ACCOUNT_LOGIN_VALUE" opens the account page (1); any other
                // value, including the "LAST_FAST_LOGIN_VALUE" default when nothing is saved,
                // opens the phone page (0).
                boolean isPhone = TextUtils.equals(lastLoginType, "LAST_ACCOUNT_LOGIN_VALUE") ? false : true;
                viewPager.setCurrentItem(isPhone ? 0 : 1);
            }
        });

        TextView tvProtocol = (TextView) findView(R.id.sv_main_login_user_protocol_tv);
        SpannableString ss = new SpannableString("登录即表示同意" + "《示例视频用户协议》");
        // Indices 7 to 17 cover the 10 characters of the bracketed agreement title after the
        // 7-character prefix; changing either string means changing these indices.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dk_c_ffaa00)), 7, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvProtocol.setText(ss);


    }

    private void initViews() {
        findViewAndClick(R.id.sv_main_sub_title_layout1, this);
        findViewAndClick(R.id.sv_main_sub_title_layout2, this);
        titleText1 = (TextView) findView(R.id.sv_main_sub_title_text1);
        titleText2 = (TextView) findView(R.id.sv_main_sub_title_text2);
        titleLine1 = findView(R.id.sv_main_sub_title_line1);
        titleLine2 = findView(R.id.sv_main_sub_title_line2);
    }

    @Override
    public void onClick(View v) {
        // No click on this screen does anything when LoginChecker.check() returns false.
        if (!LoginChecker.check()) return;

        int viewId = v.getId();

        if (viewId == R.id.sv_main_sub_title_layout1) {
            // The tab is highlighted directly as well as through onPageSelected, because
            // setCurrentItem on the page already showing doesn't fire that listener.
            viewPager.setCurrentItem(0, true);
            selectTab(true);
        } else if (viewId == R.id.sv_main_sub_title_layout2) {
            viewPager.setCurrentItem(1, true);
            selectTab(false);
            StatisticsReporter.onEvent("dk_login_account_click");
        } else if (viewId == R.id.sv_main_login_user_protocol_tv) {
            ActivityHelper.openBrowser(getActivity(), AgreementUrl.getUserAgreement(), false);
        }
    }

    /**
     * true highlights the phone tab (page 0), false the account tab (page 1); it sets text colour
     * and underline visibility only, not the page.
     */
    private void selectTab(boolean isPhone) {
        if (isPhone) {
            titleText1.setTextColor(getResources().getColor(R.color.dk_primary_text_color));
            titleText2.setTextColor(getResources().getColor(R.color.dk_primary_text_unselected_color));
            titleLine1.setVisibility(View.VISIBLE);
            titleLine2.setVisibility(View.INVISIBLE);
        } else {
            titleText1.setTextColor(getResources().getColor(R.color.dk_primary_text_unselected_color));
            titleText2.setTextColor(getResources().getColor(R.color.dk_primary_text_color));
            titleLine1.setVisibility(View.INVISIBLE);
            titleLine2.setVisibility(View.VISIBLE);
        }
    }

    private class LoginPagerAdapter extends FragmentPagerAdapter {

        public LoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the phone-number fragment and any other position is the account
            // fragment, matching selectTab(position == 0) in the page listener.
            String fmName = null;
            if (position == 0) {
                fmName = PhoneNumberLoginFragment.class.getName();
            } else {
                fmName = AccountNumberLoginFragment.class.getName();
            }

            Fragment f = null;
            try {
                f = Fragment.instantiate(getActivity(), fmName, null);
            } catch (Exception e) {

            }
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // While a quick login is running, new intents are ignored so they can't start a second
        // quick-login flow.
        if (!quickLoginInProgress) {
            handleQuickLoginIntent(intent);
        }
    }

    private void readSourceFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // fromSource stays -1 when the intent has no extras or no "KEY_FROM_SOURCE" entry.
            fromSource = bundle.getInt("KEY_FROM_SOURCE", -1);
        }
    }

    private void setupLoginModes() {
        // Stored in the field so that onActivityResult and onDestroy can forward to it; with no
        // controller or no modes, the icon row stays empty.
        loginModeController = AppContext.getLoginModeController(getActivity());
        if(loginModeController == null) return;
        List<LoginMode> loginModes = loginModeController.getLoginModes();
        if (loginModes == null || loginModes.isEmpty()) return;
        LinearLayout layoutModes = (LinearLayout) findViewById(R.id.sv_login_mode_contain_layout);
        // Every icon shares these params with weight 1, so the icons split the row's free width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        int k = 0;
        for (final LoginMode mode : loginModes) {
            ImageView image = new ImageView(this);
            image.setLayoutParams(params);
            image.setImageResource(mode.getIconRes(true));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!LoginChecker.check()) return;
                    startLoginMode(mode);
                }
            });
            layoutModes.addView(image);
            k++;
            // k counts the icons added so far, so spacers go only between icons: three modes give
            // icon, space, icon, space, icon.
            if (k != loginModes.size()) {
                Space space = new Space(getActivity());
                space.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dip2px(getActivity(), 30f), DisplayUtils.dip2px(getActivity(), 5f)));
                layoutModes.addView(space);
            }
        }
    }

    /**
     * Set by setupLoginModes and may stay null, so every use is null-checked.
     */
    private LoginModeController loginModeController;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (loginModeController != null) {
            // Forwards results so that login modes that launch another activity receive its
            // answer.
            loginModeController.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startLoginMode(LoginMode mode) {
        // A tap is ignored while an auth login request is running or third-party login is off.
        if (authLoginInProgress) return;
        if (!thirdLoginEnabled) {
            return;
        }
        DisplayUtils.hideSoftInput(getActivity());
        // This dialog is non-cancelable; it is closed by onResume, by the arriving ThirdAuthEvent
        // or by the quick-login callbacks.
        showQuickAuthDialog();
        mode.login();
    }

    /**
     * 第三方授权回调
     */
    public void onEventMainThread(final ThirdAuthEvent event) {
        /**判空**/
        if (event == null) return;
        /**Activity是否正在finish**/
        if (isFinishing()) return;
        /** 授权登录是否在进行 **/
        if (authLoginInProgress) return;
        // state 0 is handled as a cancelled authorisation and 1 as granted; any other value shows
        // the event's errorMsg, or a generic failure text when that is empty.
        dismissQuickAuthDialog();
        if (event.state == 0) {// 取消授权
            ToastUtils.showToast(getActivity(), R.string.fx_thirdlogin_auth_cancel);
        } else if (event.state == 1) {// 授权成功
            showThirdAuthDialog();
            ToastUtils.showToast(getActivity(), "授权成功，正在登录...");
            requestAuthLogin(event.op, event.subPlatform, event.openId, event.accessToken);
        } else {
            if (!TextUtils.isEmpty(event.errorMsg)) {
                ToastUtils.showToast(getActivity(), event.errorMsg);
            } else {
                ToastUtils.showToast(getActivity(), R.string.fx_thirdlogin_auth_fail);
            }
        }
    }

    public void requestAuthLogin(final int op, final String subPlatform, String openid, String accessToken) {
        if (authLoginInProgress) {
            return;
        }
        // Set before the request, and each of the three callbacks clears it and closes the dialog,
        // so a new auth event is accepted only after an answer arrives.
        authLoginInProgress = true;
        DisplayUtils.hideSoftInput(getActivity());
        UserHelper.loginByOpenPlatform(getActivity(), op, subPlatform, openid, accessToken, false, new LoginCallback() {
            @Override
            public void onNetworkError() {
                dismissThirdAuthDialog();
                authLoginInProgress = false;
                ToastUtils.showToast(getActivity(), "网络异常");
            }

            @Override
            public void onSuccess(LoginUser loginUser) {
                dismissThirdAuthDialog();
                authLoginInProgress = false;
                ToastUtils.showToastWithDuration(getActivity(), R.string.fx_login_success, android.widget.Toast.LENGTH_LONG);
                // Calls the overridden finish, which reports RESULT_OK if UserHelper's login left
                // UserInfoManager logged in.
                finish();
            }

            @Override
            public void onFailure(int errorType, String errorMsg, String data) {
                dismissThirdAuthDialog();
                authLoginInProgress = false;
                // This one error type has its message replaced by a fixed notice; other types keep
                // the server message.
                if (errorType == 30795) {
                    errorMsg = "2017年7月10日后示例视频不支持新用户使用微博登录，请使用其他登录方式";
                }
                // Falls back to the generic login-failure string when the server gave no message.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.fx_login_failture);
                }
                ToastUtils.showToastWithDuration(getActivity(), errorMsg, android.widget.Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 弹出第三方授权进度提示框
     */
    private void showQuickAuthDialog() {
        // An already visible dialog is reused, so repeated taps don't stack loading dialogs.
        if (quickAuthDialog != null && quickAuthDialog.isShowing()) {
            return;
        }
        quickAuthDialog = DialogUtils.showLoading(getActivity(), "正在请求授权...");
        // Back and outside touches can't close it, so only the code paths that dismiss it end the
        // wait.
        quickAuthDialog.setCancelable(false);
        quickAuthDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissQuickAuthDialog() {
        // cancel is called only while the dialog shows, so calling this several times, as onResume
        // and onDestroy do, is harmless.
        if (quickAuthDialog != null && quickAuthDialog.isShowing())
            quickAuthDialog.cancel();
    }

    private void handleQuickLoginIntent(Intent intent) {
        if (quickLogin != null) {
            quickLogin.handleIncomingIntent(intent, new KgQuickLoginView.KgQuickLoginActionListener() {
                @Override
                public void onQuickLoginStart() {
                    // Setting this makes onNewIntent skip incoming intents until a success,
                    // failure or network-error callback clears it again.
                    quickLoginInProgress = true;
                    showQuickAuthDialog();
                }

                @Override
                public void onQuickLoginCancel() {
                    ToastUtils.showToast(getActivity(), R.string.fx_thirdlogin_auth_cancel);
                }
            }, new LoginCallback() {
                @Override
                public void onSuccess(LoginUser loginUser) {
                    quickLoginInProgress = false;
                    dismissQuickAuthDialog();
                    ToastUtils.showToast(getActivity(), R.string.fx_login_success);
                    finish();
                }

                @Override
                public void onFailure(int errorType, String errorMsg, String data) {
                    quickLoginInProgress = false;
                    dismissQuickAuthDialog();
                    ToastUtils.showToast(getActivity(), R.string.fx_login_failture);
                    if (quickLogin != null) {
                        // On failure, the quick-login view is notified with onHiddenChanged(true)
                        // after the dialog is closed.
                        quickLogin.onHiddenChanged(true);
                    }
                }

                @Override
                public void onNetworkError() {
                    quickLoginInProgress = false;
                    dismissQuickAuthDialog();
                    ToastUtils.showToast(getActivity(), R.string.fx_login_kugou_login_network_error);
                }
            });
        }
    }

    /**
     * 展示授权后登录中的对话框
     */
    private void showThirdAuthDialog() {
        // Shown when authorisation succeeds and kept open until requestAuthLogin's callbacks or
        // onDestroy dismiss it.
        if (thirdAuthDialog != null && thirdAuthDialog.isShowing()) {
            return;
        }
        thirdAuthDialog = DialogUtils.showLoading(getActivity(), "正在请求授权...");
        thirdAuthDialog.setCancelable(false);
        thirdAuthDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 去除登录授权的对话框
     */
    private void dismissThirdAuthDialog() {
        // Like dismissQuickAuthDialog, this only cancels a dialog that is showing, so repeated
        // calls do nothing.
        if (thirdAuthDialog != null && thirdAuthDialog.isShowing())
            thirdAuthDialog.cancel();
    }
}
