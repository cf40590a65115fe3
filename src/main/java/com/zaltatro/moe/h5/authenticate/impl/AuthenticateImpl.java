/*
 * Supplies an H5 authentication bridge with native data and actions: the stored user, a fixed
 * version record, device identifiers, a camera-permission check and two third-party login flows.
 * Each AuthRequestListener method is answered directly from local singletons such as MoeUserDao,
 * DeviceInfo, QQShareHelper and KGWXApi. Results that arrive later are pushed back through the
 * AuthStatusListener passed into the call. The host activity given to the constructor is used for
 * the permission request and the QQShareHelper login, while the other calls use the application
 * context. Errors from either login flow end as a toast rather than a listener callback.
 */
package com.zaltatro.moe.h5.authenticate.impl;

import android.Manifest;
import android.app.Activity;

import com.zaltatro.apmlib.common.DeviceInfo;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.h5.authenticate.a.AuthRequestListener;
import com.zaltatro.moe.h5.authenticate.a.AuthStatusListener;
import com.zaltatro.moe.h5.authenticate.b.DeviceIdInfo;
import com.zaltatro.moe.h5.authenticate.b.UserInfo;
import com.zaltatro.moe.h5.authenticate.b.VersionInfo;
import com.zaltatro.moe.user.KGUserEntity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.wx_module.BaseWXEntryActivity;
import com.zaltatro.moe.wx_module.KGWXApi;
import com.zaltatro.moe.wx_module.WXAuthCallback;
import com.zaltatro.moe.wx_module.WXAuthResult;
import com.zaltatro.common.permission.PermissionCallback;
import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.qq_module.QQShareHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONObject;

public abstract class AuthenticateImpl implements AuthRequestListener {

    /**
     * Kept for the object's lifetime; when it is null, addStatusListener does nothing.
     */
    private Activity hostActivity;

    public AuthenticateImpl(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    @Override
    public UserInfo getUserInfo() {
        // Callers get null rather than an empty UserInfo when no user entity is stored.
        KGUserEntity userEntity = MoeUserDao.getKGUserEntity();
        if (userEntity == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setAppid("YOUR_KUGOU_APP_ID");
        userInfo.setExtra(userEntity.getKg_user_id());
        userInfo.setNickName(userEntity.getNickname());
        userInfo.setPhoto(userEntity.getAvatar());
        userInfo.setToken(userEntity.getKg_token());
        userInfo.setStatus("1");
        return userInfo;
    }

    @Override
    public VersionInfo getVersionInfo() {
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setStatus("1");
        versionInfo.setVersion("1190");
        return versionInfo;
    }

    @Override
    public DeviceIdInfo getDeviceIds() {
        DeviceIdInfo deviceIdInfo = new DeviceIdInfo();
        deviceIdInfo.setMid(DeviceInfo.getImei(MyApplication.getContext()));
        deviceIdInfo.setMidV2(DeviceInfo.getHashedImei(MyApplication.getContext()));
        // dfid is the fixed "-"; only the two IMEI-based ids come from the device.
        deviceIdInfo.setDfid("-");
        return deviceIdInfo;
    }

    @Override
    public void addStatusListener(final AuthStatusListener listener) {
        // With no host activity the permission request is skipped and the listener is never
        // called, so the caller receives no status at all.
        if (hostActivity != null) {
            PermissionManager.with(hostActivity)
                    .runtime()
                    .permission(Manifest.permission.CAMERA)
                    .onGranted(new PermissionCallback<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            if (listener != null) {
                                // The granted path reports 0, and the denied path below reports 1
                                // after showing the explanation dialog.
                                listener.onAccessStatus(0);
                            }
                        }
                    })
                    .onDenied(new PermissionCallback<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ConfirmDialog dialog = new ConfirmDialog(hostActivity);
                            dialog.setMessage("请求相机权限用于人脸识别。请在【设置-应用-cosama-权限】中开启相机权限，以正常使用该功能");
                            dialog.show();
                            if (listener != null) {
                                listener.onAccessStatus(1);
                            }
                        }
                    })
                    .start();
        }
    }

    @Override
    public void authorizeFirstPartner(final AuthStatusListener listener) {
        // Selects the second app id before each login, so this flow does not depend on which id
        // was active before.
        QQShareHelper.getInstance().useSecondAppId(MyApplication.getContext());

        QQShareHelper.getInstance().startLogin(hostActivity, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // Only a JSONObject result reaches the listener; any other result type is dropped
                // silently. Missing fields fall back to "" through optString, so an absent openid
                // is reported as an empty string.
                if (o instanceof JSONObject) {
                    JSONObject object = (JSONObject) o;
                    String accessToken = object.optString("access_token", "");
                    String expiresTime = object.optString("expires_time", "");
                    String expiresIn = object.optString("expires_in", "");
                    String openId = object.optString("openid", "");

                    if (listener != null) {
                        // The trailing "1" marks this flow; authorizeSecondPartner passes "2" for
                        // the KGWXApi flow.
                        listener.onOpenPlatInfo(1, openId, accessToken,"YOUR_QQ_APP_ID","1");
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.show(MyApplication.getContext(), String.format("发生未知错误:%s", uiError.errorCode));
            }

            // Cancel and warning produce no listener call, so the caller gets no result for them.
            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

    @Override
    public void authorizeSecondPartner(final AuthStatusListener listener) {
        // The callback is installed before register and sendAuthRequest, so it is already in place
        // when the auth result comes back.
        KGWXApi.getInstance().setAuthCallback(new WXAuthCallback() {
            @Override
            public void onAuthSuccess(WXAuthResult wxAuthResult) {
                if (listener != null) {
                    listener.onOpenPlatInfo(1, wxAuthResult.getOpenId(), wxAuthResult.getAccessToken(), "YOUR_WX_APP_ID", "2");
                }
            }

            @Override
            public void onAuthError(int errorCode) {
                ToastUtils.show(MyApplication.getContext(), String.format("发生未知错误:%s", errorCode));
            }
        });
        KGWXApi.getInstance().register(MyApplication.getContext());
        // Reset to -1 before each request, the same sequence
        // MoeLoginActivity.showChoseThirdLoginDialog uses.
        BaseWXEntryActivity.lastWhat = -1;
        KGWXApi.getInstance().sendAuthRequest(MyApplication.getContext());
    }

    @Override
    public void onAuthError(int code, String message) {
        ToastUtils.show(MyApplication.getContext(), message);
    }

    /**
     * notifyAuthSuccess and closeAuth are empty, so these notifications have no native effect.
     */
    @Override
    public void notifyAuthSuccess() {

    }

    @Override
    public void closeAuth() {

    }
}
