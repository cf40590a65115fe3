/*
 * Shows a one-tap login row when remote config enables it and another app exposes a readable
 * account. attachView and config-loaded events start a QuickLoginFileTask: its acceptJson parses
 * the account and its onResult inflates the row, binds the avatar and nickname, and sets
 * visibility. Tapping the row starts the other app with a VIEW intent and finishes this activity.
 * That app answers through a kgshortvideo URI, and handleIncomingIntent decodes the returned
 * params and logs in using the id and appid saved by KgAccountLoginEntity.parse.
 */
package com.zaltatro.shortvideoapp.coremodule.login.kgquicklogin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.helper.PreferenceHelper;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

import java.util.List;

/*
* 酷狗极速登录
*
* 一键登录(新)
* */
public class KgQuickLoginView extends BaseDelegate {

    /**
     * Both callbacks are fired only from handleIncomingIntent: start when params came back, and
     * cancel when the return carried only the quick flag.
     */
    public interface KgQuickLoginActionListener {
        //第三方极速登录返回结果，开始登录
        void onQuickLoginStart();

        //第三方极速登录界面返回
        void onQuickLoginCancel();
    }

    private View parentView;
    private SVFrescoImageView logoView; //酷狗icon
    private TextView nameView; //酷狗账号
    /**
     * Written on the task's worker thread in acceptJson and read on the main thread in onResult;
     * it is null when parsing failed.
     */
    private KgAccountLoginEntity accountEntity;

    public KgQuickLoginView(Activity delegatedActivity) {
        super(delegatedActivity);
    }

    @Override
    public void attachView(View view) {
        // The parent is stored before loading starts, because inflateQuickLoginView looks up the
        // stub in it once the task finishes.
        this.parentView = view;
        if (isEnabled()) {
            loadAccount();
        }
    }

    /**
     * Config can arrive after attachView. Reloading picks up a switch that was just enabled, and
     * the hide call below removes the row if the switch was turned off.
     */
    public void onEventMainThread(DKConfigHelper.ConfigLoadedEvent event) {
        if (event != null) {
            if (isEnabled()) {
                loadAccount();
            }
            onHiddenChanged(!isEnabled());
        }
    }

    private void loadAccount() {
        new QuickLoginFileTask(getActivity(), new QuickLoginFileTask.QuickLoginResultListener() {
            @Override
            public boolean acceptJson(String json) {
                accountEntity = KgAccountLoginEntity.parse(json);
                return accountEntity != null;
            }

            @Override
            public void onResult(boolean isShowQuickLogin) {
                // The switch is checked again here because config may have changed while the task
                // was running.
                if (isShowQuickLogin && isEnabled()) {
                    inflateQuickLoginView();
                    bindAccount(accountEntity);
                    onHiddenChanged(false);
                } else {
                    onHiddenChanged(true);
                }
            }
        }).execute();
    }

    private void inflateQuickLoginView() {
        // The stub is inflated only once. Inflating replaces the stub in the hierarchy, so on
        // later loads it is not found and the already inflated row is looked up by its id instead.
        if (mView == null) {
            ViewStub stub = (ViewStub) parentView.findViewById(R.id.sv_quick_vs);
            if (stub != null) {
                mView = stub.inflate();
            } else {
                mView = parentView.findViewById(R.id.sv_quick_login_rl);
            }
            if (mView != null) {
                View contain = parentView.findViewById(R.id.sv_login_mode_contain_layout);
                RelativeLayout.LayoutParams containParams = (RelativeLayout.LayoutParams) contain.getLayoutParams();
                // This keeps the login-mode container laid out above the quick-login row. It runs
                // only when the row is first created.
                containParams.addRule(RelativeLayout.ABOVE, R.id.sv_quick_login_rl);
            }
        }
        // The child views and the click listener are fetched again on every call; they always
        // refer to the same row.
        if (mView != null) {
            logoView = (SVFrescoImageView) mView.findViewById(R.id.sv_logo_iv);
            nameView = (TextView) mView.findViewById(R.id.sv_name_tv);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchQuickLogin();
                }
            });
        }
    }

    private void bindAccount(KgAccountLoginEntity entity) {
        if (entity != null && mView != null) {
            String imageUrl = entity.getKgLoginHeadUrl();
            // Empty and GIF avatar URLs are blanked before the placeholder is set, so a URL like
            // "a/b.gif" is never passed through as given.
            if (TextUtils.isEmpty(imageUrl) || imageUrl.endsWith(".gif")) {
                imageUrl = "";
            }
            ImageLoader.with(logoView)
                    .load(imageUrl)
                    .placeholder(R.drawable.dk_pub_label_icon_head_168x168)
                    .show();
            nameView.setText(entity.getKgLoginNickName());
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // Until the first successful load, mView is null, and hide or show requests only reach the
        // base delegate.
        if (mView != null) {
            mView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
            if (!isHidden) {
                // The show event is reported on every un-hide, including repeated config events.
                StatisticsReporter.onEvent("dk_kg_quick_login_show");
            }
        }
    }


    //处理三方极速登录调起登录后返回的intent
    public void handleIncomingIntent(Intent intent, KgQuickLoginActionListener actionListener, LoginCallback callback) {
        // Only intents whose data URI uses the kgshortvideo scheme are handled; that scheme is the
        // callback URI passed in launchQuickLogin.
        if (!isEnabled()) {
            return;
        }
        Uri data = intent == null ? null : intent.getData();
        if (data == null || !TextUtils.equals(data.getScheme(), "kgshortvideo")) {
            return;
        }
        String quickLoginResult = intent.getStringExtra("params");
        boolean isQuickLoginTime = intent.getBooleanExtra("quick", false);
        // A non-empty params extra means the other app returned a login result. Empty params with
        // the quick flag set means the user backed out. Any other combination is ignored.
        if (quickLoginResult != null && quickLoginResult.length() > 0) {
            if (actionListener != null) {
                actionListener.onQuickLoginStart();
            }
            // The params extra is Base64; it is decoded with the platform default charset and
            // passed on as the credential string.
            String os = new String(Base64.decode(quickLoginResult, Base64.DEFAULT));
            LogUtil.debug("", "quick login params length =" + os.length());
            // These were written by KgAccountLoginEntity.parse; if parse never stored them, the
            // default appid and an id of 0 are sent instead.
            String appId = PreferenceHelper.getString("kugou_login_appid", "1005");
            long kugouId = PreferenceHelper.getLong("kugou_login_kugouid", 0);
            UserHelper.loginThirdParty(getActivity(), kugouId, os, appId, callback);
            StatisticsReporter.onEvent("dk_kg_quick_login_ok");
        } else if (isQuickLoginTime) {
            if (actionListener != null) {
                actionListener.onQuickLoginCancel();
            }
            StatisticsReporter.onEvent("dk_kg_quick_login_cancel");
        }
    }

    private void launchQuickLogin() {
        PackageManager pm = getActivity().getPackageManager();
        //判断是否安装有狗狗的app
        String startUri = "kgshortvideo://start.quicklogin"; //自己登录的uri,第三方会回调此uri
        // The extras tell the other app which URI to call back on and identify the caller as a
        // source.
        Intent authorIntent = new Intent("android.intent.action.VIEW", Uri.parse("kugou://start.quicklogin"));
        authorIntent.putExtra("quick_login_uri", startUri);
        authorIntent.putExtra("quick_login_app_name", "");
        authorIntent.putExtra("quick_login_source", 3);
        // The code checks that some activity can handle the intent before starting it, because
        // startActivity with no matching handler would throw.
        List<ResolveInfo> infos = pm.queryIntentActivities(authorIntent, 0);
        if (!infos.isEmpty()) {
            StatisticsReporter.onEvent("dk_kg_quick_login_click");
            try {
                getActivity().startActivity(authorIntent); //启动第三方
                // This activity finishes after handing off; the result comes back later as a new
                // intent on the callback URI.
                getActivity().finish();
            } catch (SecurityException e) {
                e.printStackTrace();
                ToastUtils.showToast(getActivity(), "启动酷狗失败，请使用其他方式登录");
                // On either failure path the row is hidden, so the user must choose another login
                // method, as the toast says.
                onHiddenChanged(true);
            }
        } else {
            ToastUtils.showToast(getActivity(), "启动酷狗失败，请使用其他方式登录");
            onHiddenChanged(true);
        }
    }

    private boolean isEnabled() {
        // When the config key is missing, quick login defaults to enabled.
        return DKConfigHelper.getBoolean("enable_kg_quick_login", true);
    }
}
