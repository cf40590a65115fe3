/*
 * Routes the app to its screens. Each static opener builds an Intent, or a Bundle for a fragment
 * host, for one destination and starts it, adding FLAG_ACTIVITY_NEW_TASK when the Context is not
 * an Activity. dispatchPageJump (pushed or H5 jump JSON) and handleSplashJump (splash jump JSON)
 * read an integer pageType and an optional params object, then delegate to those openers;
 * handleOpenAction does the same for a string action with a Bundle. When a message or live-room
 * jump needs login, dispatchPageJump stores a request code, and sometimes extras, in
 * JavascriptMessageHelper's static fields before starting login. handleDeepLinkCode maps the same
 * codes (500–507) back to destinations and does nothing while logged out.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomHelper;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtil;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.browser.helper.JavascriptMessageHelper;
import com.zaltatro.fanxing.core.modul.browser.ui.BrowserActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.ui.NewDeviceVerifyActivity;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateUserInfoActivity;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.fanxing.modul.auth.ui.AuthReportSuccessActivity;
import com.zaltatro.fanxing.modul.auth.ui.PeopleAuthActivity;
import com.zaltatro.fanxing.modul.auth.ui.ZMAuthActivity;
import com.zaltatro.fanxing.modul.mainframe.newhomepage.SvTipsMvFragment;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.fanxing.modul.setting.ui.DKUserReportActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVBindPhoneFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonDragFragmentActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVModifyPwdFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVUpdatePwdFragment;
import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.moe.videoupload.localvideo.LocalVideoListActivity;
import com.zaltatro.fanxing.shortvideo.ui.BaseSubCategoryVideoListFragment;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.coremodule.login.SVMainLoginActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioCollectionActivity;
import com.zaltatro.shortvideoapp.module.costarcollection.ui.CostarCollectionActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.FollowRecommendActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgEntity;
import com.zaltatro.shortvideoapp.module.player.effect.ActivityChecker;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.share.PlayerDataHolder;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;
import com.zaltatro.shortvideoapp.module.topiccollection.ui.TopicCollectionActivity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.tab.VideoBeatFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.ConvertUtils;
import com.zaltatro.router.ActivityRouter;
import com.zaltatro.video.utils.AudioFileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no fields; the shared state it writes lives in
 * JavascriptMessageHelper, DKConfigHelper and PlayerDataHolder.
 */
public class ActivityHelper {
    /**
     * Starts FollowRecommendActivity with a plain explicit intent and adds no task flag, unlike
     * the openers that check for a non-Activity context.
     */
    public static void openFollowRecommend(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FollowRecommendActivity.class);
        context.startActivity(intent);
    }

    /**
     * Delegates to openTopicDetail, so this path also fires that method's topic-show statistics
     * event before the screen starts.
     */
    public static void openTopicFromActivity(Activity currentActivity, String topicId, String cate) {
        openTopicDetail(currentActivity, topicId);
    }

    /**
     * The login result comes back to the fragment's onActivityResult with requestCode;
     * fragment.getActivity() supplies the Context, so the fragment must be attached when this is
     * called.
     */
    public static void startLoginForFragmentResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), SVMainLoginActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 登录,非Activity的context加了FLAG_ACTIVITY_NEW_TASK
     */
    public static void startLogin(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SVMainLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Behaves the same as startLoginForFragmentResult, but builds the intent through the
     * two-argument Intent constructor.
     */
    public static void startLoginFromFragment(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), SVMainLoginActivity.class), requestCode);
    }

    /**
     * The result goes to the Activity's onActivityResult. Within this class the request codes used
     * are 0 (plain login actions), 100 (handleOpenAction message actions) and 200
     * (dispatchPageJump message and live-room jumps).
     */
    public static void startLoginFromActivity(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, SVMainLoginActivity.class), requestCode);
    }


    /**
     * 新设备验证
     */
    public static void openNewDeviceVerify(Context context, String phoneNum, String account, String pwdMd) {
        // The phone number, account and pwdMd value are passed unchanged as string extras under
        // "mobile", "account" and "pwdmd".
        Intent intent = new Intent(context, NewDeviceVerifyActivity.class);
        intent.putExtra("mobile", phoneNum);
        intent.putExtra("account", account);
        intent.putExtra("pwdmd", pwdMd);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 首页
     *
     * @param context
     */
    public static void openMainFrame(Context context, boolean uploadShortVideo) {
        // Always asks for tab index 0 and carries the upload flag. FLAG_ACTIVITY_CLEAR_TOP
        // finishes any activities above an existing MainFrameActivity in the task, so the user
        // lands back on the home frame. No NEW_TASK flag is added here.
        Intent intent = new Intent(context, MainFrameActivity.class);
        intent.putExtra("main_tabhost_index", 0);
        intent.putExtra("upload_short_video", uploadShortVideo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openVideoDraftOrLogin(Context context) {
        // Login state picks the destination. The draft screen is started with no task flag, while
        // the login path goes through startLogin, which adds NEW_TASK for non-Activity contexts.
        if (UserInfoManager.isLogin()) {
            context.startActivity(new Intent(context, VideoDraftActivity.class));
        } else {
            startLogin(context);
        }
    }

    /**
     * 打开绑定手机
     */
    public static void openBindPhone(Context context, String title, int fromSource, String userPhone) {
        // SVCommonFragmentActivity receives the fragment's class name under KEY_EXTRA_CLASS and a
        // title under KEY_EXTRA_TITLE. openUpdatePassword, openSetPassword and openDailySelectList
        // use the same pattern with this host.
        Intent intent = new Intent(context, SVCommonFragmentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", title);
        intent.putExtra("KEY_FROM_SOURCE", fromSource);
        intent.putExtra("KEY_USER_PHONE", userPhone);
        context.startActivity(intent);
    }

    /**
     * Identical to openBindPhone except that the host is SVCommonDragFragmentActivity.
     */
    public static void openBindPhoneDrag(Context context, String title, int fromSource, String userPhone) {
        Intent intent = new Intent(context, SVCommonDragFragmentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", title);
        intent.putExtra("KEY_FROM_SOURCE", fromSource);
        intent.putExtra("KEY_USER_PHONE", userPhone);
        context.startActivity(intent);
    }

    /**
     * The for-result variant always sends an empty phone string, and it needs an Activity so the
     * result can be delivered to it.
     */
    public static void openBindPhoneDragForResult(Activity activity, String title, int fromSource, int requestCode) {
        Intent intent = new Intent(activity, SVCommonDragFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", title);
        intent.putExtra("KEY_FROM_SOURCE", fromSource);
        intent.putExtra("KEY_USER_PHONE", "");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开用户反馈
     *
     * @param context
     */
    public static void openFeedback(Context context) {
        // DKFeedBackActivity.toFeedbackAdvise builds the intent, with -1 as its second argument;
        // this method only adds the task flag when needed and starts it.
        Intent intent = DKFeedBackActivity.toFeedbackAdvise(context, -1);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 举报页
     *
     * @param context
     * @param opusInfo
     */
    public static void openUserReportByOpus(Context context, OpusInfo opusInfo, int from) {
        Intent intent = new Intent(context, DKUserReportActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key.from", from);
        // The cast picks the putExtra(String, Parcelable) overload, so opusInfo must be Parcelable
        // at runtime or a ClassCastException is thrown.
        intent.putExtra("key.video.info", (Parcelable) opusInfo);
        context.startActivity(intent);
    }

    public static void openUserReportById(Context context, long opusId, int from) {
        Intent intent = new Intent(context, DKUserReportActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key.from", from);
        // The same "key.video.info" key holds a long here but a Parcelable OpusInfo in
        // openUserReportByOpus, so the report screen receives either type under one key.
        intent.putExtra("key.video.info", opusId);
        context.startActivity(intent);
    }

    /**
     * 根据pageType跳转页面
     *
     */
    public static void dispatchPageJump(Context context, boolean isAppRun, JSONObject content) {
        // A null content is ignored. Otherwise pageType decides the destination; the routing is
        // flat, and every branch after the first try runs inside one catch that prints the error
        // and abandons the jump.
        if (content == null) {
            return;
        }
        int pageType;
        JSONObject params;
        try {
            // getInt throws when pageType is missing or not numeric, which prints the error and
            // returns. params uses optJSONObject, so it may be null and each branch that needs it
            // checks for that.
            pageType = content.getInt("pageType");
            params = content.optJSONObject("params");
            content.optInt("subPageId");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // When isAppRun is false, pageTypes 1007 and 1103 are dropped; both of them only start
        // login.
        if (!isAppRun && (pageType == 1007 || pageType == 1103)) {
            return;
        }
        //登录
        if (1007 == pageType) {
            // This branch comes before the main try block, so it has its own catch around
            // startLogin.
            try {
                startLogin(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (1009 == pageType) {
            if (params == null) {
                return;
            }
            try {
                params.getInt("fxUserId");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // getInt, getString and getLong throw JSONException for missing keys inside this block.
        // The single catch then prints the error, and no screen opens for that jump.
        try {
            //用户照片墙
            if (1102 == pageType) {
                if (params == null) {
                    return;
                }
                // The int fxUserId is widened to long for openUserPhotoList; a missing key throws
                // and ends the jump.
                int userId = params.getInt("fxUserId");
                openUserPhotoList(context, userId);
            } else if (1103 == pageType) {
                startLogin(context);
                //H5
            } else if (1107 == pageType) {
                if (params == null) {
                    return;
                }
                // url is required, because getString throws when it is absent.
                String url = params.getString("url");
                boolean openOutBrowser = false;
                // actionView is optional. A missing or non-int value leaves openOutBrowser false,
                // and only the value 1 turns it on. For example, actionView 1 shows a browser
                // chooser, while 0 or no key uses the browser-package fallback in openBrowserUrl.
                try {
                    int actionView = params.getInt("actionView");
                    openOutBrowser = actionView == 1;
                } catch (Exception e) {
                }
                openBrowserUrl(context, url, openOutBrowser);
            } else if (1019 == pageType) {
                // redirectUrl is read from the top-level content, not from params, and getString
                // throws if the key is absent.
                String redirectUrl = content.getString("redirectUrl");
                if (TextUtils.isEmpty(redirectUrl)) {
                    return;
                }
                openH5Page(context, redirectUrl);
            } else if (1042 == pageType) {
                UserHelper.clearStoredUser(context);
                //话题
            } else if (111 == pageType) {
                if (params == null) {
                    return;
                }
                // optString returns an empty string for a missing key, so the isEmpty check skips
                // the jump instead of opening an empty topic.
                String topicId = params.optString("topicId");
                if (!TextUtils.isEmpty(topicId)) {
                    openTopicDetail(context, topicId);
                }
                //视频播放
            } else if (112 == pageType) {
                String videoId = params.optString("videoId");
                String playUrl = params.optString("apiUrl");
                boolean loadHotList = params.optBoolean("loadHotList");
                String type = params.optString("type");
                int index = params.optInt("index");
                JSONObject jo = params.optJSONObject("apiParams");
                // apiParams defaults to an empty HashMap. When apiParams JSON is present, it is
                // converted through JsonUtils.toMap, and the sign, version and platform entries
                // are removed before the map is passed to the player.
                Map apiParams = new HashMap<String, String>();
                if (jo != null) {
                    apiParams = JsonUtils.toMap(jo);
                    apiParams.remove("sign");
                    apiParams.remove("version");
                    apiParams.remove("platform");
                }
                ArrayList<String> ids = new ArrayList<>();
                JSONArray array = params.optJSONArray("videoList");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is cast to String inside its own try. A non-string element
                        // throws ClassCastException and is skipped while the rest are kept; for
                        // example, ["a", 5, "b"] yields ids ["a", "b"].
                        try {
                            ids.add((String) array.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no videoList array, loadHotList is forced to true whatever the params
                    // said.
                    loadHotList = true;
                }
                // videoId is used only when no list ids were collected. For example, with no
                // videoList and videoId "v1", ids becomes ["v1"] and loadHotList is true. If both
                // are empty, openPlayerForList returns without starting anything.
                if (ids.isEmpty() && !TextUtils.isEmpty(videoId)) {
                    ids.add(videoId);
                }
                openPlayerForList(context, ids, apiParams, playUrl, type, loadHotList, index);
                //合拍列表
            } else if (115 == pageType) {
                if (params == null) {
                    return;
                }
                String videoId = params.optString("videoId");
                if (!TextUtils.isEmpty(videoId)) {
                    // 105 is the from value passed to the costar screen; handleOpenAction's
                    // single-costar action uses the same value.
                    openCostarCollection(context, videoId, 105);
                }
                //音乐合集
            } else if (116 == pageType) {
                if (params == null) {
                    return;
                }
                // "audio_id" is preferred and "audioId" is the fallback. The jump stops only when
                // both the audio id and "user_audio_id" are empty, so either one alone is enough.
                String audioId = params.optString("audio_id");
                if (TextUtils.isEmpty(audioId)) {
                    audioId = params.optString("audioId");
                }
                String userAudioId = params.optString("user_audio_id");
                if (TextUtils.isEmpty(audioId) && TextUtils.isEmpty(userAudioId)) {
                    return;
                }
                // The hash is empty and from is 4. openAudioCollectionById turns audioId into an
                // int with NumberUtils.parseIntOrZero.
                openAudioCollectionById(context, audioId, "", userAudioId, 4);
            } else if (20004 == pageType) {
                String liveUrl = LiveRoomHelper.getLiveUrl();
                openH5Page(context, liveUrl);
            } else if (20005 == pageType || 114 == pageType) {
                String url1 = LiveRoomHelper.getMusicTheaterUrl();
                openH5Page(context, url1);
            } else if (20006 == pageType) {
                // The cast requires an Activity context; any other Context makes it throw, and the
                // outer catch ends the jump.
                startLoginFromActivity((Activity) context, 0);
            } else if (20007 == pageType) {
                String rewardListUrl = LiveRoomHelper.getRewardListUrl();
                openH5Page(context, rewardListUrl);
            } else if (20008 == pageType) {
                String musicOperaListUrl = LiveRoomHelper.getMusicOperaListUrl();
                openH5Page(context, musicOperaListUrl);
                //直播间
            } else if (20009 == pageType) {
                // pid stays an empty string unless params holds a "pid" key.
                String pid = "";
                if (params != null && params.has("pid")) {
                    pid = params.getString("pid");
                }
                // Request code 506 is recorded whether or not the user is logged in, but the pid
                // bundle is stored only when logged out. After login, handleDeepLinkCode(506)
                // reads pid from those extras to build the live room URL.
                JavascriptMessageHelper.requestCode = 506;
                if (!UserInfoManager.isLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pid", pid);
                    JavascriptMessageHelper.extras = bundle;
                }
                // 200 becomes the login request code if the user is logged out.
                openLiveRoomOrLogin(context, pid, 200);
            } else if (20017 == pageType) {
                String activityInstUrl = LiveRoomHelper.getActivityUrl();
                openH5Page(context, activityInstUrl);
            } else if (20010 == pageType) {
                // pageTypes 20010–20015 map to message tags 0, 2, 1, 7, 3, 4 with request codes
                // 500–505, and handleDeepLinkCode uses the same code-to-tag pairs. For example,
                // 20012 stores 502 and opens tag 1, or after login handleDeepLinkCode(502) opens
                // tag 1.
                JavascriptMessageHelper.requestCode = 500;
                checkLoginAndOpenMessage(context, 0, 200);
            } else if (20011 == pageType) {
                JavascriptMessageHelper.requestCode = 501;
                checkLoginAndOpenMessage(context, 2, 200);
            } else if (20012 == pageType) {
                JavascriptMessageHelper.requestCode = 502;
                checkLoginAndOpenMessage(context, 1, 200);
            } else if (20013 == pageType) {
                JavascriptMessageHelper.requestCode = 503;
                checkLoginAndOpenMessage(context, 7, 200);
            } else if (20014 == pageType) {
                JavascriptMessageHelper.requestCode = 504;
                checkLoginAndOpenMessage(context, 3, 200);
            } else if (20015 == pageType) {
                JavascriptMessageHelper.requestCode = 505;
                checkLoginAndOpenMessage(context, 4, 200);
                //活动跳转
            } else if (20016 == pageType) {
                // activityUrl comes from params; an empty or missing value ends the jump.
                // handleSplashJump handles pageType 103 the same way.
                String kadianActivityUrl = params.optString("activityUrl");
                if (TextUtils.isEmpty(kadianActivityUrl)) {
                    return;
                }
                openH5Page(context, kadianActivityUrl);
                //唤醒录制视频
            } else if (20001 == pageType) {
                if (params == null) {
                    return;
                }
                // fromH5 is set to true before params is serialized into KEY_JSON; the splash path
                // writes false for the same key.
                params.put("fromH5", true);
                Bundle bundle = new Bundle();
                bundle.putString("KEY_JSON", params.toString());
                bundle.putString("extra_action", "action_open_sv_rec");
                // The bundle and request code 507 stay in JavascriptMessageHelper so
                // handleDeepLinkCode can reopen recording from KEY_JSON. openSvRecommend passes
                // the same 507 to SvRecordEntranceHelper, and its cast requires an Activity
                // context.
                JavascriptMessageHelper.extras = bundle;
                JavascriptMessageHelper.requestCode = 507;
                openSvRecommend((Activity) context, bundle);
            } else if (20002 == pageType) {
                // The title is fixed, fromSource is 1 and the phone is empty.
                openBindPhone(context, "绑定手机", 1, "");
            } else if (20003 == pageType) {
                if (params == null) {
                    return;
                }
                // getLong throws when pid is missing. A zero or negative pid is ignored, so only a
                // positive id opens a profile.
                long pid = params.getLong("pid");
                if (pid > 0) {
                    openMineHome(context, pid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUserPhotoList(Context context, long userId) {
        Intent intent = new Intent(context, PhotoListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The user_id extra is left out when the target is the logged-in user. For example, logged
        // in as 42, userId 42 sends no id while userId 7 sends user_id 7.
        if (!(UserInfoManager.isLogin() && UserInfoManager.getUserId() == userId)) {
            intent.putExtra("user_id", userId);
        }
        context.startActivity(intent);
    }

    /**
     * Tries three routes in order: a chooser when openOutBrowser is true; otherwise the
     * com.android.browser package; and if that start fails, the first activity that resolves the
     * VIEW intent. Every failure is caught and printed.
     */
    public static void openBrowserUrl(Context context, String url, boolean openOutBrowser) {
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // setFlags replaces any earlier flags with NEW_TASK alone, so the intent starts even from
        // a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (openOutBrowser) {
            try {
                // Only the chooser is started on this route; on failure the method returns without
                // trying the other two.
                context.startActivity(Intent.createChooser(intent, "选择浏览器打开"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // The intent is copied so that pinning a package on the copy leaves the original unpinned
        // for the queryIntentActivities call below.
        Intent intentBrowser = new Intent(intent);
        try {
            intentBrowser.setPackage("com.android.browser");
            // When the package is not installed, startActivity throws, the return is skipped, and
            // control falls through to the resolver route.
            context.startActivity(intentBrowser);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resloveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // With no matching activity the method returns silently, so the URL is not opened.
            if (resloveInfos == null || resloveInfos.size() <= 0) {
                return;
            }
            // The first resolved entry is taken, and its package is pinned on the original intent
            // before starting.
            ResolveInfo info = resloveInfos.get(0);
            String defaultPackageName = info.activityInfo.packageName;
            intent.setPackage(defaultPackageName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ZM认证选择
     *
     */
    public static void openZmAuth(Context context, String token, int from) {
        // The token and from value are passed under "token" and "zm_auth_from";
        // openZmAuthForResult uses the same extras but delivers a result to the Activity.
        Intent intent = new Intent(context, ZMAuthActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("zm_auth_from", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openZmAuthForResult(Activity context, String token, int from, int requestCode) {
        Intent intent = new Intent(context, ZMAuthActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("zm_auth_from", from);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 用户真实信息填写认证
     *
     */
    public static void openPeopleAuth(Context context, String name, String cardNo, String token) {
        // name, cardNo and token are passed unchanged as string extras under keys matching their
        // parameter names.
        Intent intent = new Intent(context, PeopleAuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("name", name);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("token", token);
        context.startActivity(intent);
    }

    public static void openAuthReport(Context context, String token, boolean authstate, int failReason) {
        // AuthReportSuccessActivity.createIntent builds the intent. No task flag is added here, so
        // a non-Activity context gets only what createIntent sets.
        Intent intent = AuthReportSuccessActivity.createIntent(context, token, authstate, failReason);
        context.startActivity(intent);
    }

    public static void openAppDetailSettings(Context context) {
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two conditions cover every SDK level. From 9 upward, the settings action receives a
        // package: URI built from this app's package name; at 8 and below, the settings class is
        // named directly with the package as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    /**
     * 打开本地视频列表
     *
     * @param context
     * @param isShowTip 是否显示提示
     */
    public static void openLocalVideoList(Context context, boolean isShowTip) {
        // The tip flag goes in a Bundle under KEY_EXTRA_SHOW_TIP.
        Intent intent = new Intent(context, LocalVideoListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_EXTRA_SHOW_TIP", isShowTip);
        intent.putExtras(bundle);
        // An Activity context starts the list for result with request code 8700. Any other context
        // uses a plain start without a result and without a NEW_TASK flag.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 8700);
        } else {
            context.startActivity(intent);
        }
    }

    public static void handleNoticeCopy(Context context, JSONObject data) {
        if (data == null) {
            return;
        }
        // optInt returns 0 when noticeType is missing, and only 1002 leads to any action.
        int noticeType = data.optInt("noticeType");
        JSONObject params = data.optJSONObject("params");
        if (1001 == noticeType) {
        } else if (1002 == noticeType) {
            if (params == null || context == null) {
                return;
            }
            try {
                String copyStr = params.optString("copyStr");
                // Only a non-empty copyStr is put on the clipboard through ClipboardUtil.
                if (!TextUtils.isEmpty(copyStr)) {
                    ClipboardUtil.copyText(context, copyStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理闪屏页跳转
     */
    public static void handleSplashJump(Context context, SvSplashImageEntity splashImage) {
        // Reads the same pageType/params shape as dispatchPageJump, but parses it from the
        // entity's jumpJson string and handles a different set of types. Invalid JSON leaves
        // content null, and the method returns.
        if (splashImage == null || TextUtils.isEmpty(splashImage.jumpJson)) {
            return;
        }
        JSONObject content = null;
        try {
            content = new JSONObject(splashImage.jumpJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (content == null) {
            return;
        }
        int pageType;
        JSONObject params;
        try {
            pageType = content.getInt("pageType");
            params = content.optJSONObject("params");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {
            if (2001 == pageType) {
                // pageType 2001 is handled only here, through SvTipsMvFragment.start.
                SvTipsMvFragment.start(context);
                //话题
            } else if (111 == pageType) {
                if (params == null) {
                    return;
                }
                String topicId = params.optString("topicId");
                if (!TextUtils.isEmpty(topicId)) {
                    openTopicDetail(context, topicId);
                }
                //单个视频
            } else if (112 == pageType) {
                // Unlike dispatchPageJump's 112 branch, this opens one video through
                // openPlayerForOpus with from 128 and sends no list or API parameters.
                String videoId = params.optString("videoId");
                if (!TextUtils.isEmpty(videoId)) {
                    openPlayerForOpus(context, videoId, "", "", 128);
                }
                //合拍列表
            } else if (115 == pageType) {
                if (params == null) {
                    return;
                }
                String videoId = params.optString("videoId");
                if (!TextUtils.isEmpty(videoId)) {
                    // The splash path passes from 128 where dispatchPageJump passes 105.
                    openCostarCollection(context, videoId, 128);
                }
                //音乐合集
            } else if (116 == pageType) {
                if (params == null) {
                    return;
                }
                String audioId = params.optString("audio_id");
                if (TextUtils.isEmpty(audioId)) {
                    audioId = params.optString("audioId");
                }
                String userAudioId = params.optString("user_audio_id");
                if (TextUtils.isEmpty(audioId) && TextUtils.isEmpty(userAudioId)) {
                    return;
                }
                // from is 6 here, against 4 in dispatchPageJump; the audio id fallback and
                // both-empty check are the same.
                openAudioCollectionById(context, audioId, "", userAudioId, 6);
                // 唤醒录制视频
            } else if (20001 == pageType) {
                if (params == null) {
                    return;
                }
                // fromH5 is false and the recording request goes through openHomePage.
                // MainFrameActivity therefore receives ACTION_HOME_PAGE with the bundle under
                // extra_datas instead of a direct openSvRecommend call.
                params.put("fromH5", false);
                Bundle bundle = new Bundle();
                bundle.putString("KEY_JSON", params.toString());
                bundle.putString("extra_action", "action_open_sv_rec");
                ActivityHelper.openHomePage(context, bundle);
                //绑定手机
            } else if (20002 == pageType) {
                openBindPhone(context, "绑定手机", 1, "");
                //个人主页
            } else if (20003 == pageType) {
                if (params == null) {
                    return;
                }
                // getLong throws for a missing pid, and only a positive value opens the profile.
                long pid = params.getLong("pid");
                if (pid > 0) {
                    openMineHome(context, pid);
                }
            } else if (103 == pageType) {
                String kadianActivityUrl = params.optString("activityUrl");
                if (TextUtils.isEmpty(kadianActivityUrl)) {
                    return;
                }
                openH5Page(context, kadianActivityUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开音乐合集
     *
     * @param context
     * @param entity
     */
    public static void openAudioCollection(Context context, AudioEntity entity, int from) {
        Intent intent = new Intent(context, AudioCollectionActivity.class);
        Bundle bundle = new Bundle();
        // The entity and from value travel in a Bundle under "key.audio.entity" and
        // "key.audio.collection.from".
        bundle.putParcelable("key.audio.entity", entity);
        bundle.putInt("key.audio.collection.from", from);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openAudioCollectionById(Context context, String audioId, String hash, String userAudioId, int from) {
        AudioEntity entity = new AudioEntity();
        // Only the numeric audio id goes through NumberUtils.parseIntOrZero; hash and
        // user_audio_id are copied as given.
        entity.audio_id = NumberUtils.parseIntOrZero(audioId);
        entity.hash = hash;
        entity.user_audio_id = userAudioId;
        openAudioCollection(context, entity, from);
    }

    public static void openCostarCollection(Context context, String videoId, int from) {
        // An empty video id returns early. The id is then stored under "key.audio.id", with from
        // under "key.audio.collection.from".
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        Intent intent = new Intent(context, CostarCollectionActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key.audio.id", videoId);
        intent.putExtra("key.audio.collection.from", from);
        context.startActivity(intent);
    }

    /**
     * 打开视频播放页
     *
     * @param context
     * @param bundle
     * @param list
     */
    public static void openPlayer(Context context, Bundle bundle, List<? extends OpusInfo> list) {
        // A null or empty list starts nothing.
        if (list == null || list.size() == 0) {
            return;
        }
        // The list travels through the static PlayerDataHolder instead of the intent, so it has to
        // be set before startActivity; a later call would replace the list the player reads.
        PlayerDataHolder.setList(list);
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtras(bundle);
        // setFlags replaces every flag with CLEAR_TOP when
        // ActivityChecker.hasActivityInstances(PlayerActivity.class, 2) is true. It must run
        // before NEW_TASK is added, or it would wipe that flag.
        if (ActivityChecker.hasActivityInstances(PlayerActivity.class, 2)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开单个视频播放页
     *
     * @param context
     * @param videoId
     */
    public static void openPlayerForOpus(Context context, String videoId, String audioId, String videoLink, int from) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        // A single-item list is built from the id and link, with position and page index both 0.
        List<OpusInfo> list = new ArrayList<>();
        OpusInfo opusInfo = new OpusInfo();
        opusInfo.id = videoId;
        opusInfo.link = videoLink;
        list.add(opusInfo);
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", from);
        bundle.putInt("key.position", 0);
        bundle.putInt("key.page.index", 0);
        openPlayer(context, bundle, list);
    }

    public static void openPlayerForList(Context context, List<String> videoIds, Map apiParams, String playUrl, String type, boolean loadHotList, int index) {
        if (videoIds == null || videoIds.isEmpty()) {
            return;
        }
        // Each id is wrapped in an OpusInfo with only id set. from is fixed at 129, and
        // key.page.index is not set, unlike the single-video openers.
        List<OpusInfo> list = new ArrayList<>();
        for (int i = 0; i < videoIds.size(); i++) {
            OpusInfo opusInfo = new OpusInfo();
            opusInfo.id = videoIds.get(i);
            list.add(opusInfo);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 129);
        bundle.putInt("key.position", index);
        bundle.putString("key.url", playUrl);
        bundle.putString("key.request.type", type);
        bundle.putBoolean("key.load.hotlist", loadHotList);
        // The cast requires the Map to be Serializable at runtime. The default HashMap built in
        // dispatchPageJump satisfies this.
        bundle.putSerializable("key.params", (Serializable) apiParams);
        openPlayer(context, bundle, list);
    }

    /**
     * 打开单个视频播放页并显示评论
     *
     * @param context
     * @param videoId
     */
    public static void openPlayerWithComment(Context context, String videoId, String audioId, String videoLink, String commentId, int from) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        List<OpusInfo> list = new ArrayList<>();
        OpusInfo opusInfo = new OpusInfo();
        opusInfo.id = videoId;
        opusInfo.link = videoLink;
        list.add(opusInfo);
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", from);
        bundle.putInt("key.position", 0);
        bundle.putInt("key.page.index", 0);
        // The comment flags are set on the OpusInfo already in the list; it is the same object
        // reference, so the player sees them.
        if (!TextUtils.isEmpty(commentId)) {
            opusInfo.isShowComment = true;
            opusInfo.topCommentId = commentId;
        }
        openPlayer(context, bundle, list);
    }

    public static void openH5Page(Context context, String url) {
        // H5 pages always open in the in-app BrowserActivity with the more button shown.
        openBrowser(context, url, true);
    }

    public static void openBrowser(Context context, String url, boolean showMoreButton) {
        // A null context returns silently. Otherwise the URL travels as the intent data and the
        // flag as "show_more_button".
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setData(Uri.parse(url));
        intent.putExtra("show_more_button", showMoreButton);
        context.startActivity(intent);
    }

    /**
     * 修改密码
     *
     */
    public static void openUpdatePassword(Context context) {
        Intent intent = new Intent(context, SVCommonFragmentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Same host pattern as openBindPhone, showing SVUpdatePwdFragment with a fixed title;
        // openSetPassword below uses SVModifyPwdFragment instead.
        intent.putExtra("KEY_EXTRA_CLASS", SVUpdatePwdFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", "修改密码");
        context.startActivity(intent);
    }

    /**
     * 设置密码
     */
    public static void openSetPassword(Context context) {
        Intent intent = new Intent(context, SVCommonFragmentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_EXTRA_CLASS", SVModifyPwdFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", "设置密码");
        context.startActivity(intent);
    }

    /**
     * 打开话题
     */
    public static void openTopicDetail(final Context context, String topicId) {
        // The statistics event fires before the activity starts, so it is recorded even if the
        // start then fails.
        StatisticsReporter.onEvent("dk_topic_detail_show ", topicId);
        Intent intent = new Intent(context, TopicCollectionActivity.class);
        intent.putExtra("key.topic.collection.id", topicId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开图片选择,不裁剪
     *
     * @param activity
     * @param requestCode
     */
    public static void openPhotoSelectNoCrop(Activity activity, int requestCode, String cameraPath) {
        // PhotoSelectActivity.makeIntentNoCrop builds the intent from cameraPath; the result comes
        // back to the Activity with requestCode.
        Intent intent = PhotoSelectActivity.makeIntentNoCrop(activity, cameraPath);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开图片选择和裁剪
     *
     * @param activity
     * @param requestCode
     * @param circleCrop
     * @param cropOptions
     */
    public static void openPhotoSelectWithCrop(Activity activity, int requestCode, boolean circleCrop, TakingUserImageUtil.CropOptions cropOptions) {
        // PhotoSelectActivity.makeIntentWithCrop takes the circle flag and crop options, and the
        // result returns under requestCode.
        Intent intent = PhotoSelectActivity.makeIntentWithCrop(activity, circleCrop, cropOptions);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openMineHome(Context context, long userId) {
        // SVFragContainerActivity hosts SVMineHomeNestScrollFragment with arguments built by
        // createArguments(userId, 4).
        SVFragContainerActivity.start(context, SVMineHomeNestScrollFragment.class, SVMineHomeNestScrollFragment.createArguments(userId, 4));
    }

    public static void openUpdateUserInfo(Context context) {
        context.startActivity(new Intent(context, UpdateUserInfoActivity.class));
    }

    public static void openDailySelectList(Activity activity, ShortVideoLabel categoryLabel) {
        // The category label is passed as an intent extra, which compiles only because
        // ShortVideoLabel is Parcelable or Serializable.
        Intent intent = new Intent(activity, SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", BaseSubCategoryVideoListFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", "每日精选");
        intent.putExtra("KEY_CATEGORY_INFO", categoryLabel);
        activity.startActivity(intent);
    }

    /**
     * 主页
     *
     * @param context
     * @param extras
     */
    public static void openHomePage(Context context, Bundle extras) {
        // The action and the extra_datas bundle are set only when extras is non-null, so a null
        // call simply brings up the home frame.
        Intent intent = new Intent(context, MainFrameActivity.class);
        if (extras != null) {
            intent.setAction("com.zaltatro.fanxing.ACTION_HOME_PAGE");
            intent.putExtra("extra_datas", extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // CLEAR_TOP drops activities above an existing MainFrameActivity, and NO_ANIMATION
        // suppresses the transition; both are added to any NEW_TASK flag set above.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Returns false only when a message action found the user logged out and started login. An
     * empty, unknown or handled action returns true.
     */
    public static boolean handleOpenAction(Context context, String action, Bundle bd) {
        if (TextUtils.isEmpty(action)) {
            return true;
        } else if ("KEY_ACTION_OPEN_USER_INFO".equals(action)) {
            String userId = "";
            if (bd != null) {
                // getString may return null for a missing key, and TextUtils.isEmpty treats that
                // the same as an empty string.
                userId = bd.getString("KEY_SV_USER_ID");
            }
            if (!TextUtils.isEmpty(userId)) {
                // ConvertUtils.toLong falls back to 0, so a non-numeric or non-positive id opens
                // nothing.
                long uid = ConvertUtils.toLong(userId, 0);
                if (uid > 0) {
                    openMineHome(context, uid);
                }
            }
        } else if ("action_open_sv_audio_type".equals(action)) {
            openAudioCollectionById(context, bd.getString("KEY_SV_AUDIO_ID"),
                    bd.getString("KEY_SV_AUDIO_HASH"),
                    bd.getString("KEY_SV_USER_AUDIO_ID"),
                    4);
        } else if ("action_open_sv_topic".equals(action)) {
            String topicId = bd.getString("key_sv_topic_id");
            if (!TextUtils.isEmpty(topicId)) {
                openTopicDetail(context, topicId);
            }
        } else if ("action_open_sv_player".equals(action)) {
            String videoId = bd.getString("KEY_SV_VIDEO_ID");
            // The audio id is read from the KEY_SV_VIDEO_GIF key, and from defaults to 0 when
            // KEY_SV_VIDEO_FROM is absent.
            String audioId = bd.getString("KEY_SV_VIDEO_GIF");
            String videoLink = bd.getString("KEY_SV_VIDEO_LINK");
            String commentId = bd.getString("KEY_SV_TARGET_COMMENT_ID");
            int from = bd.getInt("KEY_SV_VIDEO_FROM");
            if (!TextUtils.isEmpty(videoId)) {
                // A present comment id picks openPlayerWithComment, which marks the video to show
                // that comment; otherwise the plain single-video player opens.
                if (TextUtils.isEmpty(commentId)) {
                    openPlayerForOpus(context, videoId, audioId, videoLink, from);
                } else {
                    openPlayerWithComment(context, videoId, audioId, videoLink, commentId, from);
                }
            }
        } else if ("action_open_music_collection".equals(action)) {
            // Music collection actions use from 7 and an empty hash.
            openAudioCollectionById(context, bd.getString("KEY_COLLECTION_AUDIO_ID"), "",
                    bd.getString("KEY_COLLECTION_USER_AUDIO_ID"), 7);
        } else if ("action_open_h5".equals(action)) {
            String url = bd.getString("KEY_H5_URL");
            if (!TextUtils.isEmpty(url)) {
                openH5Page(context, url);
            }
        }
        // 打开合拍列表
        else if ("action_open_single_costar_list".equals(action)) {
            String videoId = bd.getString("KEY_SV_VIDEO_ID");
            if (!TextUtils.isEmpty(videoId)) {
                openCostarCollection(context, videoId, 105);
            }
        } else if ("action_open_login".equals(action)) {
            // Requires an Activity context and uses request code 0.
            startLoginFromActivity((Activity) context, 0);
        } else if ("action_open_message_praise".equals(action)) {
            // The tag mapping matches dispatchPageJump (praise 0, fans 2, comment 1, mine 7,
            // costar assistant 3, dk assistant 4), but the login request code here is 100.
            return checkLoginAndOpenMessage(context, 0, 100);
        } else if ("action_open_message_fans".equals(action)) {
            return checkLoginAndOpenMessage(context, 2, 100);
        } else if ("action_open_message_comment".equals(action)) {
            return checkLoginAndOpenMessage(context, 1, 100);
        } else if ("action_open_message_mine".equals(action)) {
            return checkLoginAndOpenMessage(context, 7, 100);
        } else if ("action_open_message_costar_assistant".equals(action)) {
            return checkLoginAndOpenMessage(context, 3, 100);
        } else if ("action_open_message_dk_assistant".equals(action)) {
            return checkLoginAndOpenMessage(context, 4, 100);
        } else if ("action_open_kadian_select".equals(action)) {
            openKadianSelect(context, bd);
        }
        return true;
    }

    /**
     * Reads the song and topic fields from the Bundle and passes a Runnable to
     * SvRecordEntranceHelper.performAfterLogin. The Runnable opens the beat screen with
     * kandianFrom 3 and logs two statistics events. The cast requires an Activity context.
     */
    public static void openKadianSelect(final Context context, Bundle bd) {
        final String songHash = bd.getString("songHash");
        final String songId = bd.getString("songId");
        final String h5Source = bd.getString("h5Source");
        final String topicId = bd.getString("topicId");
        String loginParam = null;
        try {
            // loginParam stays null if reading it fails; the call still goes ahead with null.
            loginParam = bd.getString("loginParam");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SvRecordEntranceHelper helper = new SvRecordEntranceHelper((Activity) context);
        helper.performAfterLogin(0, loginParam, false, new Runnable() {
            @Override
            public void run() {
                openBeatFromH5(context, songHash, songId, h5Source, topicId, 3);
                StatisticsReporter.onEvent("dk_beatpoint_from_kg_h5", h5Source);
                // An empty h5Source is reported as "3" in the source event, alongside the song
                // hash.
                StatisticsReporter.onEvent("dk_record_kadian_source", TextUtils.isEmpty(h5Source) ? "3" : h5Source, songHash);
            }
        });
    }

    /**
     * 从H5打开拍点控制器
     *
     * @param context      context
     * @param hash         音乐hash
     * @param id           音乐id
     * @param h5Source     h5 source
     * @param topicId      话题id
     * @param kandianFrom  卡点来源
     */
    public static void openBeatFromH5(Context context, String hash, String id, String h5Source, String topicId, int kandianFrom) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SONG_HASH", hash);
        bundle.putString("KEY_ALBUM_AUDIO_ID", id);
        bundle.putString("KEY_H5SOURCE", h5Source);
        bundle.putString("topicId", topicId);
        bundle.putInt("KEY_KANDIAN_FROM", kandianFrom);
        // h5Source is stored in the static DKConfigHelper.h5Source, which prepareVideoEdit later
        // copies into the RecordSession; openBeatFragment does not set it, so the last value
        // stays.
        DKConfigHelper.h5Source = h5Source;
        VideoBeatFragment.start(context, bundle);
    }

    /**
     * 打开点拍控制器
     *
     * @param context      context
     * @param entity       点拍实体
     * @param kandianFrom  卡点来源
     * @param h5Source     h5 source
     */
    public static void openBeatFragment(Context context, BeatEntity entity, int kandianFrom, String h5Source) {
        Bundle bundle = new Bundle();
        // The entity travels as a Parcelable under KEY_BEAT_ENTITY, with the from value and
        // h5Source beside it, and VideoBeatFragment.start receives the bundle.
        bundle.putParcelable("KEY_BEAT_ENTITY", entity);
        bundle.putInt("KEY_KANDIAN_FROM", kandianFrom);
        bundle.putString("KEY_H5SOURCE", h5Source);
        VideoBeatFragment.start(context, bundle);
    }

    public static void openMsgTag(Context context, int tag) {
        // SVMsgEntity maps the tag to a fragment class and title. A tag with no class opens
        // nothing, and the bundle carries the current user's id from UserInfoManager under
        // KEY_KG_ID.
        Class clazz = SVMsgEntity.getMsgTagFragment(tag);
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_KG_ID", UserInfoManager.getKugouId());
        if (clazz != null) {
            SVFragContainerActivity.start(context, clazz, SVMsgEntity.getTitleStr(tag), bundle);
        }
    }

    /**
     * Returns true when the message screen opened, and false when login was started instead; the
     * cast requires an Activity context for the logged-out case.
     */
    private static boolean checkLoginAndOpenMessage(Context context, int tag, int requestId) {
        if (UserInfoManager.isLogin()) {
            openMsgTag(context, tag);
            return true;
        } else {
            startLoginFromActivity((Activity) context, requestId);
            return false;
        }
    }

    /**
     * 唤醒登录回调
     *
     * @param requestCode
     */
    public static void handleDeepLinkCode(Context context, int requestCode, Bundle extras) {
        // Only acts when logged in. Codes 500–505 reopen the message tags that dispatchPageJump
        // recorded for them, 506 reopens a live room and 507 resumes recording.
        if (!UserInfoManager.isLogin()) {
            return;
        }
        if (requestCode == 500) {
            openMsgTag(context, 0);
        } else if (requestCode == 501) {
            openMsgTag(context, 2);
        } else if (requestCode == 501) {
            openMsgTag(context, 2);
        } else if (requestCode == 502) {
            openMsgTag(context, 1);
        } else if (requestCode == 503) {
            openMsgTag(context, 7);
        } else if (requestCode == 504) {
            openMsgTag(context, 3);
        } else if (requestCode == 505) {
            openMsgTag(context, 4);
            // 直播间
        } else if (requestCode == 506) {
            // pid comes from the extras dispatchPageJump stored for 506; with no extras or no pid
            // key, an empty pid is passed to getLiveRoomUrl.
            String pid = extras != null && extras.containsKey("pid") ? extras.getString("pid") : "";
            String liveUrl = LiveRoomHelper.getLiveRoomUrl(pid);
            openH5Page(context, liveUrl);
            // 录制视频
        } else if (requestCode == 507) {
            // Recording resumes only when extras is non-null; json stays null if KEY_JSON cannot
            // be read, and the call passes a null login parameter and code 0.
            SvRecordEntranceHelper helper = new SvRecordEntranceHelper((Activity) context);
            String json = null;
            if (extras != null) {
                try {
                    json = extras.getString("KEY_JSON");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                helper.openRecordFromExtra(json, null, 0);
            }
        }
    }

    private static void openLiveRoomOrLogin(Context context, String pid, int requestcode) {
        // A logged-in user goes straight to the room URL from LiveRoomHelper; otherwise login
        // starts for result with the given request code, and the cast needs an Activity context.
        if (UserInfoManager.isLogin()) {
            String liveUrl = LiveRoomHelper.getLiveRoomUrl(pid);
            openH5Page(context, liveUrl);
        } else {
            startLoginFromActivity((Activity) context, requestcode);
        }
    }

    public static void openSvRecommend(Activity context, Bundle bd) {
        String json = null;
        String loginParam = null;
        try {
            // A missing or malformed KEY_JSON leaves loginParam null, but json is still handed on
            // unchanged.
            json = bd.getString("KEY_JSON");
            JSONObject jo = new JSONObject(json);
            loginParam = jo.optString("loginParam");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SvRecordEntranceHelper helper = new SvRecordEntranceHelper(context);
        // 507 is passed as the code, the same value dispatchPageJump stores for resuming recording
        // in handleDeepLinkCode.
        helper.openRecordFromExtra(json, loginParam, 507);
    }

    /**
     * 打开视频编辑
     *
     * @param context
     * @param session
     * @param list
     */
    public static void prepareVideoEdit(final Context context, RecordSession session, List<ImportMaterial> list, BeatEntity entity, int source, AudioEntity audioEntity) {
        // An empty material list returns before anything is changed. Otherwise a BeatEntity is
        // filled with one play parameter per material and stored in the session, and the edit
        // screen is then opened by its router name.
        if (ListUtils.isEmpty(list)) {
            return;
        }
        if (null == entity) {
            // With no beat entity, a default one is made with beatType -1 and a 1–20 media range.
            // The audio is attached only if it has a hash or a user_audio_id, and the session
            // origin is set to 2, or to 10 when an entity was given.
            entity = new BeatEntity();
            entity.beatType = -1;
            entity.conf = new BeatEntity.ConfBean();
            entity.conf.min_media = 1;
            entity.conf.max_media = 20;
            if (audioEntity != null && (!TextUtils.isEmpty(audioEntity.hash) || !TextUtils.isEmpty(audioEntity.user_audio_id))) {
                entity.audio = audioEntity;
            }
            session.setOrigin(2);
        } else {
            session.setOrigin(10);
        }
        List<VideoEditPlayParam> playParamList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ImportMaterial importMaterial = list.get(i);
            // Image materials use mergePath and other materials use originalPath. One missing file
            // shows a toast and aborts the whole call, after setOrigin has already been applied to
            // the session.
            String path = importMaterial.isImageType ? importMaterial.mergePath : importMaterial.originalPath;
            if (!AudioFileUtil.exists(path)) {
                ToastUtils.showToast(AppContext.getContext(), "素材加载失败");
                return;
            }
            VideoEditPlayParam playParam = new VideoEditPlayParam();
            // Only the first item is marked selected. itemIndex takes the list size before the
            // add, which equals i because any missing file aborts the loop.
            if (i == 0) {
                playParam.isSelect = true;
            }
            playParam.itemIndex = playParamList.size();
            playParam.update(importMaterial);
            playParam.initDynamicPicNode(entity);
            playParamList.add(playParam);
        }
        entity.mEditPlayParamList = playParamList;
        entity.mFrom = source;
        session.setBeatEntity(entity);
        // The audio fields are copied into the session only when the entity carries audio, whether
        // that came with the caller's entity or from the default built above.
        if (null != entity.audio) {
            AudioEntity audio = entity.audio;
            session.setAudioEntity(audio);
            session.setAudioId(audio.audio_id);
            session.setAudioName(audio.audio_name);
            session.setAudioCover(audio.cover);
            session.setAudioAuthor(audio.author_name);
            session.setAudioHash(audio.hash);
            session.setAudioPath(audio.path);
        }
        session.setRemoveCache(true);
        // h5Source comes from the static DKConfigHelper.h5Source, so it reflects the most recent
        // openBeatFromH5 call, if any.
        session.setH5Source(DKConfigHelper.h5Source);
        session.setTranslateApplyAllType(-2);
        // The edit screen is started by the "VideoEditActivity" router name, so it reads
        // everything from the prepared session and gets no intent extras here.
        ActivityRouter.getInstance().startActivity(context, "VideoEditActivity");
    }

    public static void prepareVideoEditShort(final Context context, RecordSession session, List<ImportMaterial> list, BeatEntity entity, int source) {
        // Passes a null AudioEntity, so a default beat entity gets no audio attached.
        prepareVideoEdit(context, session, list, entity, source, null);
    }

    public static void noop(Context context, int type) {
    }

    public static void noopWithFlag(Context context, long time, int flag, boolean isClickable) {
    }
}
