/*
 * Holds, for the whole process, the QQ SDK instance, the active app id and the IUiListener that
 * receives login, reauthorization and share results. startLogin, startReAuth, shareNews and
 * shareImage pack a Bundle and start BaseQQShareActivity, which calls back into login, reAuth or
 * Tencent.shareToQQ through this same singleton, so the listener must be stored here before that
 * activity starts. The Tencent instance is built lazily from appId and rebuilt whenever
 * useDefaultAppId or useSecondAppId switches ids.
 */
package com.zaltatro.qq_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQShareHelper {
    /**
     * Changing appId has no effect on an existing Tencent instance until initTencent runs again.
     */
    private String appId = DEFAULT_APP_ID;//默认
    private static final String DEFAULT_APP_ID = "YOUR_QQ_APP_ID";
    private static final String SECOND_APP_ID = "YOUR_SECOND_QQ_APP_ID";//第二个QQ的APPID

    /**
     * Null until the first getTencent call or id switch, and stays as it was if createInstance
     * throws.
     */
    private Tencent tencent;

    private boolean enabled = true;

    /**
     * Shared by login, reAuth and sharing; startLogin and startReAuth overwrite it, so only the
     * latest caller is notified.
     */
    private IUiListener listener;

    /**
     * One automatic login retry is allowed when QQ asks for a new authorization; the caller clears
     * it before retrying.
     */
    private boolean canRetryLogin = true;


    /**
     * The JVM creates the instance when this holder class is first initialised, on the first
     * getInstance call, and class initialization runs only once.
     */
    private static class InstanceHolder {
        static final QQShareHelper instance = new QQShareHelper();
    }

    private QQShareHelper() {
    }

    public static QQShareHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Passes the application context rather than the caller's; a null context leaves tencent
     * unchanged, and an exception is swallowed (printed only in debug builds), also leaving
     * tencent as it was.
     */
    private void initTencent(Context context) {
        if (null == context) return;
        try {
            tencent = Tencent.createInstance(appId, context.getApplicationContext());
        } catch (Exception e) {
            if (KGLog.isDebug())
                e.printStackTrace();
        }
    }

    /**
     * Switches the id and recreates the SDK instance at once; with a null context the id changes
     * but the old instance remains.
     */
    public void useSecondAppId(Context context) {
        appId = SECOND_APP_ID;
        initTencent(context);
    }

    public void useDefaultAppId(Context context) {
        appId = DEFAULT_APP_ID;
        initTencent(context);
    }

    /**
     * Lazily initialises from the base application context, so it can still return null if
     * creation failed.
     */
    public Tencent getTencent() {
        if (tencent == null) {
            initTencent(BaseApplication.getBaseContext());
        }
        return tencent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(IUiListener listener) {
        this.listener = listener;
    }

    public IUiListener getListener() {
        return listener;
    }

    public boolean canRetryLogin() {
        return canRetryLogin;
    }

    public void setCanRetryLogin(boolean canRetryLogin) {
        this.canRetryLogin = canRetryLogin;
    }


    /**
     * Stores the listener, then launches the host activity with action 9011, whose onCreate calls
     * reAuth.
     */
    public void startReAuth(Context context,IUiListener listener){
        if(null == context) return;
        this.listener = listener;
        Intent intent = new Intent(context.getApplicationContext(),BaseQQShareActivity.class);
        Bundle params = new Bundle();
        params.putInt("KG_ACTION_TYPE",9011);
        intent.putExtras(params);
        context.startActivity(intent);
    }

    /**
     * Asks for the "all" scope again, reporting to the stored listener; does nothing if no SDK
     * instance exists.
     */
    public void reAuth(Activity activity){
        if(getTencent() != null){
            getTencent().reAuth(activity, "all",listener);
        }
    }


    /**
     * Checks run in order (context, SDK instance, QQ installed, SSO support), showing a toast and
     * returning at the first failure, so the listener is replaced only after all pass.
     */
    public void startLogin(Activity context,IUiListener listener){
        if(null == context){
            ToastUtils.show(BaseApplication.getBaseContext(),"数据异常，请重启app后再试");
            return;
        }
        if(null == getTencent()){
            ToastUtils.show(context.getApplicationContext(), "QQ初始化失败，请试下其他登录方式");
            return ;
        }
        if (!getTencent().isQQInstalled(context.getApplicationContext())) {
            ToastUtils.show(context.getApplicationContext(), "当前手机未安装QQ");
            return ;
        }
        if(!getTencent().isSupportSSOLogin(context)){
            ToastUtils.show(context.getApplicationContext(), "当前QQ不支持第三方登录，请升级QQ");
            return ;
        }
        this.listener = listener;
        Intent intent = new Intent(context.getApplicationContext(),BaseQQShareActivity.class);
        Bundle params = new Bundle();
        params.putInt("KG_ACTION_TYPE",11101);
        intent.putExtras(params);
        context.startActivity(intent);
    }


    //登陆QQ
    public void login(Activity context) {
        if(null == context){
            ToastUtils.show(BaseApplication.getBaseContext(),"数据异常，请重启app后再试");
            return;
        }
        // Logs in only when an SDK instance exists and no session is valid yet; an already valid
        // session takes the failure branch, which shows a toast and finishes the host activity
        // without calling the listener.
        if(getTencent()!=null && !getTencent().isSessionValid()){
            getTencent().login(context, "all",listener,true);
        }else{
            ToastUtils.show(context, "QQ登录失败，请试下其他登录方式");
            context.finish();
        }
    }

    /**
     * cflag carries the extension type to the SDK: the QQ variants pass 1 and the QZone variants
     * pass 2.
     */
    public void shareNewsToQQ(Context context, String title, String desc, String targetUrl, String imgUrl){
        shareNews(context, title, desc, targetUrl, imgUrl, 1);
    }

    public void shareNewsToQZone(Context context, String title, String desc, String targetUrl, String imgUrl) {
        shareNews(context, title, desc, targetUrl, imgUrl, 2);
    }

    public void shareImageToQQ(Context context, String iconUrl) {
        shareImage(context, iconUrl, 1);
    }

    public void shareImageToQZone(Context context, String iconUrl) {
        shareImage(context, iconUrl, 2);
    }

    /**
     * Sends req_type 5 with iconUrl placed in imageLocalUrl. If the SDK instance is null the
     * installed check is skipped and the activity still starts.
     */
    private void shareImage(Context context, String iconUrl, int shareType) {
        if (getTencent() != null && !getTencent().isQQInstalled(context.getApplicationContext())) {
            ToastUtils.show(context.getApplicationContext(), "当前手机未安装QQ");
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", iconUrl);
        params.putString("appName", getAppName(context));
        //分享的扩展类型
        params.putInt("cflag", shareType);
        Intent intent = new Intent(context,BaseQQShareActivity.class);
        intent.putExtras(params);
        context.startActivity(intent);
    }

    /**
     * 获取应用名
     *
     * @param context 上下文
     * @return 应用名
     */
    public synchronized static String getAppName(Context context) {
        // Looks up this package's label resource; any failure, such as a missing resource, returns
        // the fixed name instead.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            return "cosama二次元社区";
        }
    }

    /**
     * Throws RuntimeException before any other check when no listener is set, unlike shareImage.
     * Sends req_type 1 with title, summary, target URL and image URL, and a fixed appName rather
     * than getAppName's result.
     */
    private void shareNews(Context context, String title, String desc, String targetUrl, String imgUrl, int shareType) {
        if (listener == null) {
            throw new RuntimeException("baseUiListener is null");
        }

        if (getTencent() != null && !getTencent().isQQInstalled(context.getApplicationContext())) {
            ToastUtils.show(context.getApplicationContext(), "当前手机未安装QQ");
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imgUrl);
        params.putString("appName", "cosama");
        //分享的扩展类型
        params.putInt("cflag", shareType);
        Intent intent = new Intent(context,BaseQQShareActivity.class);
        intent.putExtras(params);
        context.startActivity(intent);
    }
}
