/*
 * Gives JavaScript in the app's H5 pages a set of native calls: opening app screens, reporting
 * results, sharing, picking images or videos, and reading or updating user state. WebView runs
 * @JavascriptInterface methods on its own bridge thread, not the main thread. Calls that change
 * the hosting page therefore send a MSG_ code with arg1 or obj to the Handler given to the
 * constructor. Other calls start activities with the stored Activity or post events on the default
 * EventBus. Answers reach the page either as return values or as JavaScript run through the
 * TopicWebView. JSON arguments are read with org.json or Gson, and many methods catch every
 * exception, so a malformed call stops at the first failing step.
 */
package com.zaltatro.moe.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.zaltatro.common.callback.ShareContent;
import com.zaltatro.common.permissions.PermissionUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.authentication.ui.AuthenticationActivity;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.event.TextCount;
import com.zaltatro.moe.h5.contentedit.ContentEditLauncher;
import com.zaltatro.moe.h5.contentedit.VideoChooser;
import com.zaltatro.moe.h5.entity.JsSendPostEntity;
import com.zaltatro.moe.h5.entity.SelectImgEntity;
import com.zaltatro.moe.h5.event.JsSendState;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.me.entity.BindInfoEntity;
import com.zaltatro.moe.me.entity.FirstTaskInfoEntity;
import com.zaltatro.moe.me.entity.UpdateUserInfo;
import com.zaltatro.moe.me.event.ActionEvent;
import com.zaltatro.moe.me.ui.ChangeBindPhoneActivity;
import com.zaltatro.moe.me.ui.CnActivity;
import com.zaltatro.moe.me.ui.IdentityPhotoActivity;
import com.zaltatro.moe.me.ui.MeNewsState;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.me.ui.WeiboSyncActivity;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;
import com.zaltatro.moe.me.util.InviteHelper;
import com.zaltatro.moe.news.notice.PopupHelper;
import com.zaltatro.moe.news.ui.ChatDetailActivity;
import com.zaltatro.moe.plan.entity.BankInfoEntity;
import com.zaltatro.moe.plan.ui.MyJoinPlanActivity;
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity;
import com.zaltatro.moe.promise_shoot.ui.ShootSendActivity;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.utils.sina_move.SinaMoveManager;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SingJsInterface {

    public static final int TYPE_FUND = 21301;//跳到集资页面
    public static final int TYPE_ALBUM = 21302;//跳到专辑页面

    /**
     * Message.what codes for requests passed to uiHandler; the page's value travels in arg1 or
     * obj, depending on the method that sends it.
     */
    public static final int MSG_SET_URL = 0x10001;//设置话题地址
    public static final int MSG_SET_SHARE_URL = 0x10002;//设置分享地址
    public static final int MSG_SHOW_BOTTOM = 0x10003;//设置底部
    public static final int MSG_AUTO_SHOW_BOTTOM = 0x10004;//web页面滚到底部时，是否显示分享条
    public static final int MSG_CLOSE = 0x10005;//关闭当前页面
    public static final int MSG_TO_LOGIN = 0x10006;//跳转到登录页面
    public static final int MSG_TO_WECHAT_PAY = 0x10007;//跳转到微信支付
    public static final int MSG_TO_ALI_PAY = 0x10008;//跳转到支付宝支付
    public static final int MSG_REFRESH = 0x10009;//h5页面刷新
    public static final int MSG_VERIFICATION = 0x10010;//验证码结果

    public static final String FROM_ACTION = "com.client.sing.web.to.action";
    public static final String FROM_TO_APP= "com.client.sing.web.to.app";

    public static final int MSG_SHOW_SHARE_BTN = 0x10011;//显示分享按钮
    public static final int MSG_SHOW_HEAD_TITLE_BAR = 0x10012;//顶部标题栏的显示
    public static final int MSG_HOT_TAB = 0x10013;//跳到热门tab

    public static final int MSG_INTERCEPT = 0x10014; //是否拦截web的返回操作

    public static final int MSG_CLOSE_REFRESH_ICON = 0x10015; //是否关闭刷新图标
    public static final int MSG_HIDE_CLOSE_ICON = 0x10016; //是否隐藏关闭图标
    public static final int MSG_SELECT_IMG = 0x10017;
    public static final int MSG_DO_TASK = 0x10018;
    public static final int MSG_SHOW_PRESENT_DIALOG = 0x10019;

    /**
     * Page entry this bridge was built for: customShare falls back to its share fields,
     * toNewTopicPage copies its fromType, and setTitle fills its title when it is empty.
     */
    private H5Entity topic;
    private Activity mActivity;
    private Handler uiHandler;
    /**
     * Host fragment used as the share target and as the launcher for content editing and video
     * picking; customShare skips sharing when it is null.
     */
    private H5Fragment h5Fragment;
    /**
     * WebView used to run callbacks in the page's JavaScript; startApp skips its callback when
     * this is null.
     */
    private TopicWebView topicWebView;

    public SingJsInterface(Activity activity, H5Fragment h5Fragment, H5Entity topic, Handler uiHandler, TopicWebView webView) {
        this.mActivity = activity;
        this.h5Fragment = h5Fragment;
        this.topic = topic;
        this.uiHandler = uiHandler;
        this.topicWebView = webView;
    }

    /**
     * Stores the value getSign hands to the page; until this is called the field keeps its ""
     * initializer, so getSign returns an empty string even for a logged-in user.
     */
    public void setWebSession(String webSession) {
        this.webSession = webSession;
    }

    private String webSession = "";

    /**
     * Passes the page's drag-verification result on as arg1 of an MSG_VERIFICATION message, with
     * no parsing or range check, so whatever int the page sends reaches the handler.
     */
    @JavascriptInterface
    public void dragVerifyRes(int result) {
        Message m = uiHandler.obtainMessage();
        m.what = MSG_VERIFICATION;
        m.arg1 = result;
        uiHandler.sendMessage(m);
    }

    @JavascriptInterface
    public void toPersonalPage(int user_id) {
        try {
            MoeVisitorActivity.startActivity(mActivity, user_id);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void toWeiboPage() {
        try {
            // The move tip is dismissed before WeiboSyncActivity opens, and closeWindow then
            // queues MSG_CLOSE, so this page asks to close right after launching the new screen.
            SinaMoveManager.INSTANCE.dismissMoveTip();
            WeiboSyncActivity.start(mActivity);
            closeWindow();
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void toReportPage() {
        try {
            // Extra info for the feedback screen: the channel is always added and the user id only
            // when it is non-empty. This block has its own try, so a failure here still lets the
            // feedback activity open below.
            JSONObject appExtInfo = new JSONObject();
            appExtInfo.put("channel", AppUtils.getChannelName());
            String userId = MoeUserDao.getUserID();
            if (!TextUtils.isEmpty(userId)) {
                appExtInfo.put("userId", userId);
            }
            FeedbackAPI.setAppExtInfo(appExtInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FeedbackAPI.openFeedbackActivity();
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void toBindPhonePage() {
        try {
            // Passes a BindInfoEntity holding a newly built BindInfoBean with nothing set on it,
            // so the bind-phone screen gets no existing binding data from here.
            BindInfoEntity bindInfoEntity = new BindInfoEntity();
            BindInfoEntity.BindInfoBean bean = new BindInfoEntity.BindInfoBean();
            bindInfoEntity.setBind_info(bean);
            ChangeBindPhoneActivity.startActivity(mActivity, bindInfoEntity);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转到聊天页面
     */
    @JavascriptInterface
    public void toChat(int target_id) {
        try {
            ChatDetailActivity.StartActivity(mActivity, target_id);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void toShootSend(int type, int postId) {
        try {
            ShootSendActivity.toStartActivity(mActivity, type, postId);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转到对应的编辑页面
     */
    @JavascriptInterface
    public void toEditShootSend(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The draft id comes from "id" and is 0 when the key is missing or not a number; a
            // malformed JSON string throws before any launch.
            int draftId = jsonObject.optInt("id", 0);
            ShootSendActivity.toStartActivity(mActivity, draftId);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void toCirclePage(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            // Reads "id" with optInt, so a missing id becomes 0 for both the click report and
            // openCircle; the report is sent before navigation starts.
            ShareTracker.reportQzClick("11", String.valueOf(jsonObject.optInt("id")));
            AppNavigator.openCircle(mActivity, "", jsonObject.optInt("id"), "", null);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }
    @JavascriptInterface
    public void toPostDetail(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            ShareTracker.reportTzClick("10", String.valueOf(jsonObject.optInt("id")));
            // post_type is read the same way as id, defaulting to 0 when absent.
            AppNavigator.openPostDetail(mActivity, jsonObject.optInt("id"), null, jsonObject.optInt("post_type"), null);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The params string is not read; the call only posts TextCount(2) on the default EventBus,
     * while setTitle uses TextCount(0) for titles.
     */
    @JavascriptInterface
    public void toChangeInfo(String params) {
        try {
            EventBus.getDefault().post(new TextCount(2));
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void toLoginPage() {
        try {
            Intent intent = new Intent(mActivity, MoeLoginActivity.class);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void setTopicUrl(String url) {
        try {
            Message m = uiHandler.obtainMessage();
            // The URL string travels in obj without checks, so an empty or null string from the
            // page is forwarded as it is.
            m.obj = url;
            m.what = MSG_SET_URL;
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void setShareUrl(String url) {
        try {
            Message m = uiHandler.obtainMessage();
            m.obj = url;
            m.what = MSG_SET_SHARE_URL;
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void closeRefreshIcon(int state) {

        try {
            Message m = uiHandler.obtainMessage();
            // The state goes unchanged into arg1; the handler decides what each value means.
            m.arg1 = state;
            m.what = MSG_CLOSE_REFRESH_ICON;
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void toPickvotePage(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optString with default "" turns a numeric id into its text, so {"id":12} launches
            // with "12"; only a missing or empty id skips the launch.
            String pickVoteId = jsonObject.optString("id","");
            if(!TextUtils.isEmpty(pickVoteId)){
                PlanPickDetailActivity.Companion.toStartActivity(mActivity,pickVoteId,"H5");
            }
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void selectImgByApp(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String type = jsonObject.optString("type");
            // Width and height default to 0 when absent; this path differs from
            // selectImgByAppAutoCrop in the last SelectImgEntity flag (false here) and in taking
            // height as given.
            int width = jsonObject.optInt("width");
            int height = jsonObject.optInt("height");
            Message m = uiHandler.obtainMessage();
            m.what = MSG_SELECT_IMG;
            SelectImgEntity imgEntity = new SelectImgEntity(type, width, height,false);
            m.obj = imgEntity;
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void selectImgByAppAutoCrop(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String type = jsonObject.optString("type");
            int width = jsonObject.optInt("width");
            // A missing, zero or negative width ends the call without sending any message.
            if (width <= 0) {
                return;
            }
            int rate = jsonObject.optInt("rate");
            // Height is derived as rate times width, so width 300 with rate 2 gives height 600,
            // while a missing rate gives height 0.
            int height = rate * width;
            Message m = uiHandler.obtainMessage();
            m.what = MSG_SELECT_IMG;
            SelectImgEntity imgEntity = new SelectImgEntity(type, width, height,true);
            m.obj = imgEntity;
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void closeXIcon(int state) {
        try {
            Message m = uiHandler.obtainMessage();
            m.arg1 = state;
            m.what = MSG_HIDE_CLOSE_ICON;
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void refresh() {
        try {
            uiHandler.sendEmptyMessage(MSG_REFRESH);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void interceptQuitPage(int state) {
        try {
            Message m = uiHandler.obtainMessage();
            m.arg1 = state;
            m.what = MSG_INTERCEPT;
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void toNewTopicPage(String params) {

        try {
            JSONObject object = new JSONObject(params);

            H5Entity entity = new H5Entity();
            // The new page entry gets fixed id "-1", create time 0 and top time "0000-00-00"; url,
            // title and image come from the JSON, with "" for missing keys.
            entity.setId("-1");
            entity.setCreatTime(0);
            entity.setTopTime("0000-00-00");
            entity.setUrl(object.optString("url"));
            entity.setTitle(object.optString("title"));
            String imgUrl = object.optString("image");
            entity.setImgUrl(imgUrl);
            // fromType is inherited from the current topic, so a null topic throws here and the
            // catch ends the call before any activity starts.
            entity.setFromType(topic.getFromType());
            // The same image URL is stored as both imgUrl and shareImageUrl.
            entity.setShareImageUrl(imgUrl);
            Intent intent = new Intent(mActivity, H5Activity.class);
            // URL and title are passed as separate extras and also inside the entity under the
            // "topic" key.
            intent.putExtra(AppConstants.WEB_URL_KEY, entity.getUrl());
            intent.putExtra(AppConstants.WEB_TITLE_KEY, entity.getTitle());
            intent.putExtra("topic", entity);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取签名
     */
    @JavascriptInterface
    public String getSign() {
        try {
            // A user who is not logged in is sent to the login screen and the page gets ""; a
            // logged-in user gets webSession instead.
            if (!MyApplication.getInstance().isLogin) {
                Intent intent = new Intent(mActivity, MoeLoginActivity.class);
                mActivity.startActivity(intent);
                return "";
            }
            return webSession;
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 获取客户端版本信息
     */
    @JavascriptInterface
    public String getClientVar() {
        try {
            // Returns the app's version name, or "" if looking it up throws.
            return AppUtils.getVersionName(mActivity);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @JavascriptInterface
    public void toIdentityCn(int type) {
        try {
            CnActivity.startActivity(mActivity, type);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void toIdentityPhoto(int type) {
        try {
            IdentityPhotoActivity.startActivity(mActivity, type);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 自定义分享
     */
    @JavascriptInterface
    public void customShare(String param) {
        try {
            final JSONObject object = new JSONObject(param);
            // Each getter reads the parsed JSON when it is called. It prefers a non-empty value
            // from the page and otherwise falls back to the matching field of topic.
            ShareContent shareContent = new ShareContent() {
                @Override
                public String getShareWebpageUrl() {
                    return TextUtils.isEmpty(object.optString("ShareWebpageUrl")) ? topic.getShareWebpageUrl() : object.optString("ShareWebpageUrl");
                }

                @Override
                public String getShareBitmapUrl() {
                    return TextUtils.isEmpty(object.optString("ShareBitmapUrl")) ? topic.getShareBitmapUrl() : object.optString("ShareBitmapUrl");
                }

                @Override
                public String getShareContent() {
                    return TextUtils.isEmpty(object.optString("ShareContent")) ? topic.getShareContent() : object.optString("ShareContent");
                }

                @Override
                public String getShareTitle() {
                    return TextUtils.isEmpty(object.optString("ShareTitle")) ? topic.getShareTitle() : object.optString("ShareTitle");
                }

                @Override
                public String getShareSubtitleTitle() {
                    return TextUtils.isEmpty(object.optString("ShareSubtitleTitle")) ? topic.getShareSubtitleTitle() : object.optString("ShareSubtitleTitle");
                }

                @Override
                public String getShareCopyContent() {
                    return TextUtils.isEmpty(object.optString("ShareCopyContent")) ? topic.getShareCopyContent() : object.optString("ShareCopyContent");
                }

                @Override
                public int getShareType() {
                    // For the two int fields 0 counts as absent: {"ShareType":0} or no key both
                    // yield topic.getShareType(), while {"ShareType":3} yields 3.
                    return object.optInt("ShareType") == 0 ? topic.getShareType() : object.optInt("ShareType");
                }

                @Override
                public int getInShareType() {
                    return object.optInt("InShareType") == 0 ? topic.getInShareType() : object.optInt("InShareType");
                }
            };
            int shareKind = object.optInt("ShareKind", 0);
            // Sharing goes only through the host fragment; with no fragment the call parses the
            // JSON and does nothing else.
            if (h5Fragment != null) {
                h5Fragment.share(shareContent);
            }
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }


    /***
     * @param visible 0隐藏，1显示
     */
    @JavascriptInterface
    public void setBottomVisible(int visible) {
        try {
            Message m = uiHandler.obtainMessage();
            // The value is forwarded unchanged in arg1, so values other than 0 and 1 also reach
            // the handler.
            m.arg1 = visible;
            m.what = MSG_SHOW_BOTTOM;
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /***
     * @param visible 0隐藏，1显示
     */
    @JavascriptInterface
    public void setTopTitleBarVisible(int visible) {
        try {
            Message m = uiHandler.obtainMessage();
            m.arg1 = visible;
            m.what = MSG_SHOW_HEAD_TITLE_BAR;
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void setAutoShowBottom(int show) {
        try {
            Message m = uiHandler.obtainMessage();
            // show goes into arg1 of MSG_AUTO_SHOW_BOTTOM; here the stack trace is printed on any
            // failure, not only in debug builds.
            m.arg1 = show;
            m.what = MSG_AUTO_SHOW_BOTTOM;
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭网页
     */
    @JavascriptInterface
    public void closeWindow() {
        try {
            // Queues MSG_CLOSE instead of finishing the activity directly, so the close runs on
            // the handler's thread; toWeiboPage also calls this after starting another screen.
            Message m = uiHandler.obtainMessage();
            m.what = MSG_CLOSE;
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动app，没有可处理的应用时通知页面开始下载
     */
    @JavascriptInterface
    public void startApp(String package_name) {
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            // The argument is parsed as a URI for an ACTION_VIEW intent, not as a bare package
            // name, so the page has to pass a link that an installed app can handle.
            Uri uri = Uri.parse(package_name);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
            // which are the ones startActivity can reach with this implicit intent.
            List<ResolveInfo> info = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info.size() > 0) {
                mActivity.startActivity(intent);
            } else {
                if (topicWebView != null) {
                    // With no matching activity, the page is told to start its download by running
                    // WSing.startDownload() in the WebView; without a WebView nothing happens.
                    topicWebView.loadJs("javascript:WSing.startDownload();");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动web页面
     */
    @JavascriptInterface
    public void startWeb(String param) {
        try {
            // Any URI the page sends is opened with ACTION_VIEW; when no app handles it,
            // startActivity throws and the catch prints the trace.
            Uri uri = Uri.parse(param);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转发帖页面
     */
    @JavascriptInterface
    public void toPostingPage(String param) {
        try {
            JSONObject object = new JSONObject(param);
            SubjectEntity entity = new SubjectEntity();
            // id defaults to 0 and name to ""; the subject is opened for posting with an empty
            // plate array.
            entity.setId(object.optInt("id", 0));
            entity.setName(object.optString("name", ""));
            AppNavigator.openPosting(mActivity, entity, new Plate[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接发帖
     */
    @JavascriptInterface
    public void toPostPopup() {
        try {
            // Only posts JsSendState(1) for an EventBus subscriber; toSendPost uses state 2 and
            // attaches a parsed entity.
            JsSendState state = new JsSendState(1);
            EventBus.getDefault().post(state);
        } catch (Exception e) {
            if(KGLog.isDebug()){
                e.printStackTrace();
            }
        }
    }
    /**
     * 跳转发送编辑帖子
     */
    @JavascriptInterface
    public void toSendPost(String params) {
        try {
            if(KGLog.isDebug()){
                KGLog.d("params :"+params);
            }
            // Gson maps the page JSON onto JsSendPostEntity; invalid JSON throws and nothing is
            // posted.
            JsSendPostEntity entity = GsonUtils.getGson().fromJson(params,JsSendPostEntity.class);
            JsSendState state = new JsSendState(2);
            state.setEntity(entity);
            EventBus.getDefault().post(state);
        } catch (Exception e) {
            if(KGLog.isDebug()){
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void setTitle(String params) {
        try {
            JSONObject object = new JSONObject(params);
            String title = object.optString("title", "");
            // An empty or missing title ends the call before any event is posted.
            if (TextUtils.isEmpty(title)) {
                return;
            }
            TextCount event = new TextCount(0);
            event.text = title;
            EventBus.getDefault().post(event);
            // The topic title is set only while it is still empty, so the first non-empty title
            // the page sends stays, and later titles go out only as TextCount events.
            if (TextUtils.isEmpty(topic.getTitle())) {
                topic.setTitle(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setHideShareBtn(int show) {
        try {
            Message m = uiHandler.obtainMessage();
            m.arg1 = show;
            m.what = MSG_SHOW_SHARE_BTN;
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void jumpHotTab(String param) {
    }

    @JavascriptInterface
    public void share() {
    }

    @JavascriptInterface
    public void save2Album(String param) {
    }

    @JavascriptInterface
    public void doTask(int taskId) {
        try {
            Message m = uiHandler.obtainMessage();
            m.arg1 = taskId;
            m.what = MSG_DO_TASK;
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void receiveAllAward(){
        try {
            // Clears the news flag on MeNewsState; nothing is sent back to the page.
            MeNewsState.INSTANCE.setHasNews(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void planRaiseContentEdit(final String params) {
        // Without a handler the call returns at once; otherwise the launch is posted so it runs on
        // the handler's thread rather than the WebView bridge thread.
        if (uiHandler == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentEditLauncher.launch(h5Fragment, params, new ContentEditLauncher.ContentEditCallback() {
                    @Override
                    public void onContentEdited(String result) {
                        // The edit result is inserted into the script without quotes, so it has to
                        // be a JavaScript expression already, such as a JSON object literal.
                        topicWebView.loadJs("javascript:cosMobile.callByApp.setPlanRaiseContent(" + result + ");");
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void chooseVideoByApp(final String params) {
        // Empty params or a missing handler end the call; the JSON is parsed inside the posted
        // Runnable, so a parse error is caught there.
        if (TextUtils.isEmpty(params) || uiHandler == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject cmd = new JSONObject(params);
                    int action = cmd.optInt("cmd");
                    // cmd 5 calls pickPendingVideo and cmd 6 picks a video after the storage
                    // permission request; any other cmd does nothing.
                    if (action == 5) {
                        VideoChooser.pickPendingVideo(mOnChooseVideoInfoCallBack);
                    } else if (action == 6) {
                        boolean hasPermission = PermissionUtils.requestStoragePermission(mActivity,
                                mActivity.getString(R.string.req_permission_storage_tips),
                                "用于获取本地视频",
                                "拒绝cosama\"存储权限\"无法发布视频,请您重新授权!",
                                new PermissionUtils.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        VideoChooser.pickVideo(h5Fragment, mOnChooseVideoInfoCallBack);
                                    }

                                    @Override
                                    public void onDenied() {

                                    }
                                });
                        // When requestStoragePermission returns true the picker opens at once;
                        // otherwise only onGranted opens it, and a denial does nothing.
                        if (hasPermission) {
                            VideoChooser.pickVideo(h5Fragment, mOnChooseVideoInfoCallBack);
                        }
                    }
                } catch (Exception e) {
                    if (KGLog.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Result callback shared by both video paths; the JSON result is wrapped in single quotes, so
     * the page receives it as a string to parse itself.
     */
    VideoChooser.VideoInfoCallback mOnChooseVideoInfoCallBack = new VideoChooser.VideoInfoCallback() {
        @Override
        public void onJsonResult(String jsonResult) {
            topicWebView.loadJs("javascript:cosMobile.callByApp.updateVideoInfo(" +
                    "'" + jsonResult + "');");
        }
    };

    @JavascriptInterface
    public void sendPlanRaiseSuccess(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The id is read from the "trainId" key; a missing or empty value skips navigation.
            String workId = jsonObject.optString("trainId", "");
            if (!TextUtils.isEmpty(workId)) {
                AppNavigator.openPlanRaiseSuccess(mActivity, workId, "H5");
            }
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void startPlanWorkDetail(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Same "trainId" rule as sendPlanRaiseSuccess, but this opens the work detail screen.
            String workId = jsonObject.optString("trainId", "");
            if (!TextUtils.isEmpty(workId)) {
                AppNavigator.openPlanWorkDetail(mActivity, workId, "H5");
            }
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void startOnlineTime(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int second = jsonObject.optInt("second");
            // A positive second resets the stored count-down to 0 and records the H5 time. A
            // missing or non-positive value leaves both stored values alone, yet the count-down is
            // started in every case.
            if (second > 0) {
                SharedPrefsUtil.putSharedInt(mActivity, "KEY_INVITE_COUNT_DOWN_TIME", 0);
                SharedPrefsUtil.putSharedInt(mActivity, "KEY_INVITE_H5_TIME", second);
            }
            new InviteHelper().startCountDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public int getOnlineTime() {
        // Returns the stored count-down value, or 10000 when nothing is stored yet;
        // startOnlineTime writes 0 here before starting a new count-down.
        return SharedPrefsUtil.getSharedInt(mActivity,
                "KEY_INVITE_COUNT_DOWN_TIME",
                10000);
    }

    @JavascriptInterface
    public void writeInviteCode(){
        // Posts ActionEvent(1); receiveAllInviteAward below posts ActionEvent(3) and ignores its
        // JSON argument.
        EventBus.getDefault().post(new ActionEvent(1));
    }

    @JavascriptInterface
    public void receiveAllInviteAward(String json){
        EventBus.getDefault().post(new ActionEvent(3));
    }

    @JavascriptInterface
    public void toWishList(){
        AppNavigator.openWishList(mActivity,"H5");
    }

    @JavascriptInterface
    public void toMyPlan(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            int type = jsonObject.optInt("type",1);
            int tab = jsonObject.optInt("tab",0);
            // type 2 becomes 1, and every other value, including the default 1, becomes 0, so
            // {"type":2,"tab":1} calls startAt with type 1 and tab 1.
            if (type == 2) {
                type = 1;
            } else {
                type = 0;
            }
            MyJoinPlanActivity.Companion.startAt(mActivity, type, tab,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void toBankInfo(String params){
        try {
            JSONObject jsonObject = new JSONObject(params);
            String accountId = jsonObject.optString("bank_no","");
            String bankName = jsonObject.optString("bank_name","");
            String bankSubBranch = jsonObject.optString("bank_sub_name","");
            String bankLocation = jsonObject.optString("bank_location","");
            // Missing keys become "", so the posted BankInfoEntity always carries four non-null
            // strings.
            BankInfoEntity entity = new BankInfoEntity(accountId,bankName,bankSubBranch,bankLocation);
            EventBus.getDefault().post(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showPresentDialog(String params){
        // The raw params string goes into obj with no parsing and no try block.
        Message m = uiHandler.obtainMessage();
        m.obj = params;
        m.what = MSG_SHOW_PRESENT_DIALOG;
        uiHandler.sendMessage(m);
    }

    @JavascriptInterface
    public void wearMedal(String params){
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // isWear above 0 stores the level and anything else stores -1; {"isWear":1,"level":3}
            // saves 3, while {"isWear":1} saves -1 from the level default.
            int isWear = jsonObject.optInt("isWear", 0);
            int level = jsonObject.optInt("level", -1);

            // A null user entity makes setUsedPendant throw, and the empty catch ends the call
            // with nothing saved or posted.
            MoeUserEntity userEntity = MoeUserDao.getMoeUserEntity();
            userEntity.setUsedPendant(isWear > 0 ? level : -1);

            MoeUserDao.saveUserEntity(userEntity);
            EventBus.getDefault().post(new UpdateUserInfo(1));
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void wearIdentity(String params){
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String showedMedals = jsonObject.optString("showedMedals", "");
            MoeUserEntity userEntity = MoeUserDao.getMoeUserEntity();
            // A null user or identity ends the call here, before anything is saved or posted.
            if (userEntity == null || userEntity.getIdentity() == null) {
                return;
            }
            userEntity.getIdentity().setShowedMedals(showedMedals);

            MoeUserDao.saveUserEntity(userEntity);
            EventBus.getDefault().post(new UpdateUserInfo(0));
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public int getRewardSwitch() {
        // Returns -1 for a user who is not identified, otherwise 1 when post reward is open and 0
        // when it is closed.
        if (!MoeUserDao.isIdentified()) {
            return -1;
        }

        return MoeUserDao.isOpenPostReward() ? 1 : 0;
    }

    @JavascriptInterface
    public void setRewardSwitch(int switchStatus) {
        // Any positive value opens post reward; 0 or a negative value closes it.
        MoeUserDao.setPostRewardOpened(switchStatus > 0);
    }

    @JavascriptInterface
    public void signSuccess() {
        Map<String, FirstTaskInfoEntity> fteMap = FirstTaskGuideManager.loadTaskInfoMap();
        if (fteMap == null) {
            return;
        }

        // Only the entry under "sign" is changed; a missing map or entry returns before anything
        // is saved or posted.
        FirstTaskInfoEntity fte = fteMap.get("sign");
        if (fte == null) {
            return;
        }

        // The entry is marked with setTaskDone(1) before saveTaskInfo runs, and UpdateUserInfo(2)
        // is posted only after the save call returns.
        fte.setTaskDone(1);
        FirstTaskGuideManager.saveTaskInfo();

        EventBus.getDefault().post(new UpdateUserInfo(2));
    }

    @JavascriptInterface
    public void toIdentityEntry() {
        AuthenticationActivity.start(mActivity);
    }

    @JavascriptInterface
    public void showSystemMessage(String params) {
        // The params string is handed to PopupHelper without parsing or a try block.
        PopupHelper.show(mActivity, params);
    }
}
