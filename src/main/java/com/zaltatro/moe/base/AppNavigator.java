/*
 * Static methods that each build an Intent for one app page and start it, with no instance state.
 * Four patterns recur: a fragment hosted by FragmentContainerActivity with its arguments and a
 * title or boolean; a web page in H5Activity, usually at a path joined to the H5 base by
 * AppConstants.buildH5Url; a plain Intent whose Bundle extras the target reads; or a target
 * activity's own static starter. Several methods report an analytics event, or store a source
 * value in PendingStringStore, before starting. The post-sending methods all funnel into three
 * private starters that attach the first Plate. The later methods only forward to earlier ones
 * under other names.
 */
package com.zaltatro.moe.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.zaltatro.common.permissions.PermissionConstants;
import com.zaltatro.common.permissions.PermissionUtils2;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.activity.choiceimage.ImageGridChoiceActivity;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.analytics.FeedTracker;
import com.zaltatro.moe.analytics.PendingStringStore;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.analytics.StatsReporter;
import com.zaltatro.moe.authentication.ui.AuthenticationActivity;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.ActivityLauncher;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.common.report.EventCodeResolver;
import com.zaltatro.moe.community.entity.CmyReplyEntity;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.entity.RecycleCircleEntity;
import com.zaltatro.moe.community.entity.SendRecordEntity;
import com.zaltatro.moe.community.ui.CmyCommentDetailActivity;
import com.zaltatro.moe.community.ui.CommunityDetailActivity;
import com.zaltatro.moe.community.ui.CommunityInfoListActivity;
import com.zaltatro.moe.community.ui.PostPhotoSettingFragment;
import com.zaltatro.moe.community.ui.RecycleCircleActivity;
import com.zaltatro.moe.community.ui.SendCommunityActivity;
import com.zaltatro.moe.community.ui.SendPlanPicsActivity;
import com.zaltatro.moe.community.ui.SendTxtImgActivity;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.h5.H5Fragment;
import com.zaltatro.moe.h5.WebViewFragment;
import com.zaltatro.moe.login.fragment.ConfirmFindAccountFragment;
import com.zaltatro.moe.login.fragment.FindAccountAuthTipFragment;
import com.zaltatro.moe.login.fragment.FindAccountSearchFragment;
import com.zaltatro.moe.login.fragment.KGPhoneLoginFragment;
import com.zaltatro.moe.lookbigimg.LookBigImgActivity;
import com.zaltatro.moe.lookbigimg.entity.LookImgEntity;
import com.zaltatro.moe.me.ui.BillActivity;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.me.ui.PrivacySetFragment;
import com.zaltatro.moe.me.ui.UserLevelUpActivity;
import com.zaltatro.moe.me.ui.WalletActivity;
import com.zaltatro.moe.news.ui.BlockMessageActivity;
import com.zaltatro.moe.news.ui.ChatDetailActivity;
import com.zaltatro.moe.plan.entity.PlanEntity;
import com.zaltatro.moe.plan.entity.PlanWorkCommentParams;
import com.zaltatro.moe.plan.entity.PublishWishPhotoEntity;
import com.zaltatro.moe.plan.entity.RewardEntity;
import com.zaltatro.moe.plan.entity.WishPhotoSettingItem;
import com.zaltatro.moe.plan.entity.WishPhotoSupporterParams;
import com.zaltatro.moe.plan.entity.WishShareEntity;
import com.zaltatro.moe.plan.ui.MyJoinPlanActivity;
import com.zaltatro.moe.plan.ui.PlanInsidePageActivity;
import com.zaltatro.moe.plan.ui.PlanWelFareFragment;
import com.zaltatro.moe.plan.ui.PlanWorkCommentActivity;
import com.zaltatro.moe.plan.ui.SendPlanWorkSuccessFragment;
import com.zaltatro.moe.plan.ui.SupportersFragment;
import com.zaltatro.moe.plan.ui.TestSVPlayActivity;
import com.zaltatro.moe.plan.ui.WishCollectListFragment;
import com.zaltatro.moe.plan.ui.WishDetailActivity;
import com.zaltatro.moe.plan.ui.WishPayResultFragment;
import com.zaltatro.moe.plan.ui.WishPhotoCollectListFragment;
import com.zaltatro.moe.plan.ui.WishPhotoDetailActivity;
import com.zaltatro.moe.plan.ui.WishPhotoSettingFragment;
import com.zaltatro.moe.plan.ui.WishPhotoSupporterFragment;
import com.zaltatro.moe.plan.ui.WishSupportOrderFragment;
import com.zaltatro.moe.search.SearchActivity;
import com.zaltatro.moe.self.entity.IndexEntity;
import com.zaltatro.moe.self.ui.CarouselTopicPostsFragment;
import com.zaltatro.moe.self.ui.RecCareUserMoreFragment;
import com.zaltatro.moe.splash.dialog.PermissionSetReportDialog;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.videoupload.eidtvideo.VideoFilter;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class AppNavigator {

    /**
     * Hosts RecCareUserMoreFragment in FragmentContainerActivity with null arguments and a fixed
     * title string. Most fragment pages below use this same intentOf call, ending in either a
     * title string or a boolean.
     */
    public static void openRecommendUsers(Context context) {
        Intent i = FragmentContainerActivity.intentOf(context, RecCareUserMoreFragment.class, null, "推荐用户");
        context.startActivity(i);
    }

    /**
     * Hands the params and source to PlanWorkCommentActivity's companion launcher, which builds
     * and starts the intent itself.
     */
    public static void openPlanWorkComment(Context context, PlanWorkCommentParams params, String source) {
        PlanWorkCommentActivity.Companion.launchByParams(context, params, source);
    }

    /**
     * Variant of openPlanWorkComment for callers that hold only the train id, type and user id,
     * not a prepared params object.
     */
    public static void openPlanWorkCommentById(Context context, String trainId, int trainType, String userId) {
        PlanWorkCommentActivity.Companion.launchByTrainId(context, trainId, trainType, userId);
    }

    public static void openUserLevelUp(Context context, int level) {
        // Only positive levels open the page. A level of 0 or below returns without starting
        // anything, so callers may pass an unset level.
        if (level <= 0) {
            return;
        }
        Intent i = new Intent(context, UserLevelUpActivity.class);
        // The level is the only extra, stored under AppConstants.LEVEL_KEY.
        i.putExtra(AppConstants.LEVEL_KEY, level);
        context.startActivity(i);
    }

    public static void openWishPhotoDetail(Context context, String planId, String source) {
        // Same as openWishPhotoDetailFull with autoBuy false.
        openWishPhotoDetailFull(context, planId, false, source);
    }

    public static void openWishPhotoDetailFull(Context context, String planId, boolean autoBuy, String source) {
        // The source does not travel in the intent. It is put in PendingStringStore under key 1
        // before the activity starts, while openWishPhotoSupporters uses key 0 for its own source.
        PendingStringStore.INSTANCE.storeValue(1, source);
        Intent intent = new Intent(context, WishPhotoDetailActivity.class);
        intent.putExtra("p_id", planId);
        // autoBuy travels as "unlock_full_set", next to the plan id under "p_id".
        intent.putExtra("unlock_full_set", autoBuy);
        context.startActivity(intent);
    }

    public static void pickPostPhotosForResult(Activity activity, int requestCode, ArrayList<? extends WishPhotoSettingItem.CoverPhoto> photos) {
        // The photos become fragment arguments through the companion's createArguments. Because
        // startActivityForResult is called on the given activity, the result returns to that
        // activity's onActivityResult under requestCode.
        Intent i = FragmentContainerActivity.intentOf(activity, PostPhotoSettingFragment.class,
                PostPhotoSettingFragment.Companion.createArguments(photos), false);
        activity.startActivityForResult(i, requestCode);
    }

    public static void openWishPhotoSetting(Context context, ArrayList<String> path, String planId, boolean selectLong) {
        // newArgs packs path, planId and selectLong. pickPlanReturnPics calls this method with the
        // picker's chosen paths and its long-image flag.
        Intent i = FragmentContainerActivity.intentOf(context, WishPhotoSettingFragment.class,
                WishPhotoSettingFragment.Companion.newArgs(path, planId, selectLong), false);
        context.startActivity(i);
    }

    public static void openSendPlanWorkSuccess(Context context, String url) {
        // url becomes the fragment's arguments through buildTrainArgs, shown under a fixed title.
        Intent i = FragmentContainerActivity.intentOf(context, SendPlanWorkSuccessFragment.class,
                SendPlanWorkSuccessFragment.Companion.buildTrainArgs(url), "发布成功");
        context.startActivity(i);
    }

    public static void openWelfareImages(Context context, PublishWishPhotoEntity mEntity) {
        Intent i = FragmentContainerActivity.intentOf(context, PlanWelFareFragment.class,
                PlanWelFareFragment.Companion.createArguments(mEntity), "福利返图");
        context.startActivity(i);
    }


    public static void openPhoneLogin(Context c, Bundle args) {
        // args passes through unchanged as the login fragment's arguments. Null is passed the same
        // way other intentOf calls here pass null.
        Intent i = FragmentContainerActivity.intentOf(c, KGPhoneLoginFragment.class, args, "手机号登录");
        c.startActivity(i);
    }

    public static void openRealNameAuth(Fragment fragment) {
        // A null fragment is ignored. Because startActivityForResult is called on the fragment,
        // the result under request code 100 comes back to the fragment rather than its activity.
        if (fragment == null) {
            return;
        }
        Intent i = FragmentContainerActivity.intentOf(fragment.getContext(), FindAccountAuthTipFragment.class, null, "实名认证");
        fragment.startActivityForResult(i, 100);
    }

    public static void openFindAccountConfirm(Context context) {
        Intent intent = FragmentContainerActivity.intentOf(context, ConfirmFindAccountFragment.class, null, "找回帐号");
        context.startActivity(intent);
    }

    public static void openUserLevelPage(Context c) {
        // Each web page in this group passes a path relative to the H5 base through
        // AppConstants.buildH5Url and gives H5Activity a null title.
        H5Activity.startActivity(c, AppConstants.buildH5Url("static/html/fans/#/userlevel"), null);
    }

    public static void openMedalPage(Context c) {
        H5Activity.startActivity(c, AppConstants.buildH5Url("static/html/fans/#/medal/0"), null);
    }

    public static void openFeedRulePage(Context c) {
        H5Activity.startActivity(c, AppConstants.buildH5Url("static/html/help/feedRule.html"), null);
    }

    public static void openSupportPage(Context context, String id, int type, String toUserId, String toUserName) {
        // Fills the four %s placeholders in order. type is an int, and %s prints its decimal form.
        // toUserName goes through Uri.encode first. For example, id "7", type 2, toUserId "9" and
        // toUserName "a b" give the query ?id=7&type=2&to_user_id=9&to_user_name=a%20b after the
        // base from buildH5Url.
        H5Activity.startActivity(context, String.format(Locale.getDefault(),
                AppConstants.buildH5Url("static/html/support/?id=%s&type=%s&to_user_id=%s&to_user_name=%s"),
                id, type, toUserId, Uri.encode(toUserName)), null);
    }

    public static void openWithdrawPage(Context context) {
        H5Activity.startActivity(context, AppConstants.buildH5Url("static/html/withdraw/index.html"), null);
    }

    public static void openWithdrawRulePage(Context context) {
        H5Activity.startActivity(context, AppConstants.buildH5Url("static/html/help/withdrawRule.html"), null);
    }

    public static void openUserAgreement(Context context) {
        // Uses the four-argument H5Activity.startActivity with a visible title and true as the
        // last flag. The privacy policy and feedback guide pages use the same pair.
        H5Activity.startActivity(context, AppConstants.buildH5Url("static/html/agreement.html"), "用户服务协议", true);
    }

    public static void openAgreementAsset(Context context) {
        // Loads a page bundled in the APK assets through WebViewFragment instead of H5Activity,
        // with an empty title.
        openWebPage(context, "file:///android_asset/agreement.html", "");
    }

    public static void openPrivacyPolicy(Context context) {
        H5Activity.startActivity(context, AppConstants.buildH5Url("static/html/agreement2.html"), "隐私政策", true);
    }

    public static void openFeedbackGuide(Context context) {
        H5Activity.startActivity(context, AppConstants.buildH5Url("static/html/help/feedbackGuide.html"), "投诉指引", true);
    }


    public static void openAgreementAsset2(Context context) {
        openWebPage(context, "file:///android_asset/agreement2.html", "");
    }

    public static void openWebPage(Context context, String url, String title) {
        // The URL is the fragment's only argument, under the key "url". title becomes the
        // container's title; the asset pages pass an empty string.
        Bundle b = new Bundle();
        b.putString("url", url);
        Intent i = FragmentContainerActivity.intentOf(context, WebViewFragment.class, b, title);
        context.startActivity(i);
    }

    public static void openAgreementAsset3(Context context) {
        openWebPage(context, "file:///android_asset/agreement3.html", "");
    }

    public static void openRechargeRulePage(Context c) {
        H5Activity.startActivity(c, AppConstants.buildH5Url("static/html/help/rechargeRule.html"), null);
    }

    public static void openRechargeRemindPage(Context c) {
        H5Activity.startActivity(c, AppConstants.buildH5Url("static/html/help/rechargeRemind.html"), null);
    }

    public static void openRiskTipsPage(Context c) {
        H5Activity.startActivity(c, AppConstants.buildH5Url("static/html/help/riskTips.html"), null);
    }

    /**
     * 打开意见反馈页面
     */
    public static void openFeedbackPage(Context context) {
        // A null context returns here, while most other page openers in this class have no such
        // check.
        if (context == null) {
            return;
        }
        H5Activity.startActivity(context, AppConstants.buildH5Url("static/html/fans/feedback.html"), "", false);
    }

    public static void openSupportAgreementPage(Context c) {
        H5Activity.startActivity(c, AppConstants.buildH5Url("static/html/crowdfunding/#/supportAgreement/"), null);
    }

    public static void openWishPhotoSettingById(Context context, String planId) {
        // Edit-mode variant of openWishPhotoSetting. newEditArgs receives only the plan id, with
        // no picked paths.
        Intent i = FragmentContainerActivity.intentOf(context, WishPhotoSettingFragment.class,
                WishPhotoSettingFragment.Companion.newEditArgs(planId), false);
        context.startActivity(i);
    }

    public static void openWishPhotoSupporters(Context c, WishPhotoSupporterParams params, String source) {
        // source goes to PendingStringStore under key 0 before the page opens, mirroring key 1 in
        // openWishPhotoDetailFull.
        PendingStringStore.INSTANCE.storeValue(0, source);
        Intent i = FragmentContainerActivity.intentOf(c, WishPhotoSupporterFragment.class,
                WishPhotoSupporterFragment.Companion.createArguments(params), "作品支持者");
        c.startActivity(i);
    }

    public static void openPrivacySettings(Context context) {
        Intent i = FragmentContainerActivity.intentOf(context,
                PrivacySetFragment.class, null, "隐私设置");
        context.startActivity(i);
    }

    public static void openWishPhotoCollectList(Context context) {
        // The title is read from string resources at call time rather than from a literal. The
        // same holds for the other getString titles below.
        Intent i = FragmentContainerActivity.intentOf(context,
                WishPhotoCollectListFragment.class, null, context.getString(R.string.title_wish_photo_collect));
        context.startActivity(i);
    }

    public static void openTopicPosts(Context context, IndexEntity.Topic topic) {
        // Passes buildArgs(topic, true). openTopicPostsFiltered passes false and the caller's
        // loadMore instead, so the two methods differ only in these arguments to the same
        // fragment.
        Intent i = FragmentContainerActivity.intentOf(context, CarouselTopicPostsFragment.class,
                CarouselTopicPostsFragment.Companion.buildArgs(topic, true), false);
        context.startActivity(i);
    }

    public static void openTopicPostsFiltered(Context context, IndexEntity.Topic topic, boolean loadMore) {
        Intent i = FragmentContainerActivity.intentOf(context, CarouselTopicPostsFragment.class,
                CarouselTopicPostsFragment.Companion.buildArgs(topic, false, loadMore), false);
        context.startActivity(i);
    }

    public static void openMyJoinedPlans(Context context, String userId) {
        MyJoinPlanActivity.Companion.startAt(context, 1, 1, userId);
    }

    public static void openWishPayResult(Context context, String planId, int payType, WishShareEntity share) {
        // planId, payType and share are bundled by WishPayResultFragment.createArguments; the
        // title comes from resources.
        Intent i = FragmentContainerActivity.intentOf(context, WishPayResultFragment.class,
                WishPayResultFragment.createArguments(planId, payType, share), context.getString(R.string.title_wish_pay_result));
        context.startActivity(i);
    }

    public static void openPlanDetail(Context context, String planId) {
        // PlanInsidePageActivity.start is reached with different third arguments: 1 here, 0 in
        // openPlanInsidePage and PAGE_INDEX_WISH in openWishList.
        PlanInsidePageActivity.start(context, null, 1, planId);
    }

    public static void openSvPlayer(Context context, String uri) {
        // TextUtils.isEmpty treats null and "" alike, so either one returns without starting the
        // player.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Intent intent = new Intent(context, TestSVPlayActivity.class);
        intent.putExtra("uri", uri);
        context.startActivity(intent);
    }

    public static void openPostDetailById(Context context, int postId) {
        openPostDetail(context, postId, null);
    }

    public static void openPostDetail(Context c, int postId, SourcePath source) {
        // With a non-null source, a post click is reported before the page opens. The event code
        // is resolved from source with the key "EventPostClick" and sent with the post id as text;
        // for example, post 42 gives reportTzClick(code, "42"). A null source skips the report but
        // still opens the page.
        if (source != null) {
            String eventCode = EventCodeResolver.resolveEventCode(source, "EventPostClick");
            ShareTracker.reportTzClick(eventCode, String.valueOf(postId));
        }

        Intent intent = new Intent(c, CommunityDetailActivity.class);
        Bundle args = new Bundle();
        // post_id is the only extra. It is wrapped in a Bundle and then copied into the intent.
        args.putInt("post_id", postId);
        intent.putExtras(args);
        c.startActivity(intent);
    }

    public static void openWishCollectList(Context context) {
        Intent i = FragmentContainerActivity.intentOf(context,
                WishCollectListFragment.class, null, context.getString(R.string.title_wish_collect));
        context.startActivity(i);
    }

    public static void openWishSupportOrder(Context context, String planId, RewardEntity rewardEntity, MoeUserEntity mUserEntity, WishShareEntity mWishShareEntity) {
        // WishSupportOrderFragment.newArguments bundles the four values; the intent carries only
        // those arguments and the resource title.
        Intent i = FragmentContainerActivity.intentOf(context, WishSupportOrderFragment.class,
                WishSupportOrderFragment.newArguments(planId, rewardEntity, mUserEntity, mWishShareEntity),
                context.getString(R.string.title_wish_support_order));
        context.startActivity(i);
    }

    public static void openSupporters(Context context, String batchTrainId, int isLottery, int status, float earn) {
        // batchTrainId, isLottery, status and earn pass as given to
        // SupportersFragment.createArguments.
        Intent i = FragmentContainerActivity.intentOf(context, SupportersFragment.class,
                SupportersFragment.createArguments(batchTrainId, isLottery, status, earn),
                context.getString(R.string.title_wish_supporters));
        context.startActivity(i);
    }

    public static void openFindAccountSearch(Context context) {
        Intent i = FragmentContainerActivity.intentOf(context, FindAccountSearchFragment.class, null, "找回帐号");
        context.startActivity(i);
    }

    public static void openWishDetailDefault(Context context, String planId, String source) {
        // Shorthand for openWishDetail with unlockFullSet false.
        openWishDetail(context, planId, false, source);
    }

    public static void openWishDetail(Context context, String planId, boolean unlockFullSet, String source) {
        // Unlike the wish photo detail, the source goes straight to WishDetailActivity.start
        // rather than into PendingStringStore.
        WishDetailActivity.start(context, planId, unlockFullSet, source);
    }

    public static void openDefaultH5Page(Context context) {
        H5Activity.startActivity(context, AppConstants.VOTE_RULE_URL, "", false);
    }

    public static void openSupportRulePage(Context c) {
        H5Activity.startActivity(c, AppConstants.buildH5Url("static/html/crowdfunding/#/supportRule/"), "", false);
    }


    public static void openH5PageWithFlag(Context context, int flag) {
        // bindState is a static field on H5Fragment. It is assigned before the page starts and
        // keeps this value after the call until something assigns it again, so each call through
        // here overwrites what the previous caller set.
        H5Fragment.bindState = flag;
        H5Activity.startActivity(context, AppConstants.TASK_URL, "", true);
    }

    public static void openH5PageWithDefaultFlag(Context context) {
        openH5PageWithFlag(context, -100);
    }

    public static void openTaskGamePage(Context c) {
        H5Activity.startActivity(c, AppConstants.buildH5Url("static/html/task/#/game/"), "");
    }

    public static void openBillPage(Context context) {
        Intent i = new Intent(context, BillActivity.class);
        context.startActivity(i);
    }

    public static void openWalletPage(Context context) {
        Intent i = new Intent(context, WalletActivity.class);
        context.startActivity(i);
    }

    public static void openAuthenticationOrDialog(final Context context) {
        // Identified users go straight to the vote page. Anyone else sees a ConfirmDialog whose
        // confirm button starts AuthenticationActivity.
        if (MoeUserDao.isIdentifiedNotCamerist()) {
            H5Activity.startActivity(context, AppConstants.VOTE_URL, "", false);
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(context);
            confirmDialog.setMessage("你还没有认证身份额，赶快去认证吧~~");
            confirmDialog.setConfirmText("去认证");
            confirmDialog.setCancelText("取消");
            // The listener captures context, which is why the parameter is final. On confirm, the
            // listener only starts AuthenticationActivity.
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    AuthenticationActivity.start(context);
                }
            });
            confirmDialog.show();
        }
    }

    public static void openPlanInsidePageDefault(Context context, String planId) {
        // Shorthand for openPlanInsidePage with no PlanEntity, so the page receives only planId.
        openPlanInsidePage(context, null, planId);
    }

    public static void openPlanInsidePage(Context context, PlanEntity plan, String planId) {
        PlanInsidePageActivity.start(context, plan, 0, planId);
    }

    public static void requestPermissionsThenFeedback(Activity activity) {
        // A null activity is ignored. This method only builds explanatory text and shows a dialog;
        // it does not request any permission itself.
        if (activity == null) {
            return;
        }
        boolean isHasCameraPermissions = PermissionUtils2.checkPermissions(activity, PermissionConstants.CAMERA, false);
        boolean isHasStoragePermissions = PermissionUtils2.checkPermissions(activity, PermissionConstants.STORAGE, false);
        // If camera or storage is missing, or both, the dialog branch runs. Only when both are
        // held does the feedback SDK open directly.
        if (!(isHasCameraPermissions && isHasStoragePermissions)) {
            StringBuilder title = new StringBuilder();
            StringBuilder tips = new StringBuilder();
            StringBuilder tips2 = new StringBuilder();
            // The title names storage before camera, and puts the connective between them only
            // when both are missing. With both missing it reads: storage word, connective, camera
            // word, then the explanation suffix. With only camera missing it starts with the
            // camera word.
            if (!isHasStoragePermissions)
                title.append("手机存储");
            if (!isHasCameraPermissions) {
                if (title.length() > 0) {
                    title.append("和");
                }
                title.append("相机");
            }
            title.append("权限说明");
            tips.append("当您在意见反馈时为了证明您所遇见的问题，选择");
            tips2.append("我们将访问您的");
            // flag records whether the camera part was already written to tips and tips2. The
            // storage part then gets a separator only when both are missing. The body text lists
            // camera first, the opposite order from the title.
            int flag = 0;
            if (!isHasCameraPermissions) {
                tips.append("拍摄");
                flag = 1;
                tips2.append("相机权限");
            }
            if (!isHasStoragePermissions) {
                if (flag > 0) {
                    tips.append("或");
                    tips2.append("、");
                }
                tips.append("存储的");
                tips2.append("存储权限");
            }
            // tips2 receives its closing full stop and is then appended to tips, so the dialog
            // shows one text built from both builders. With only storage missing, tips holds the
            // opening phrase, the storage words, the image word, then the access sentence that
            // names storage permission.
            tips.append("图片，").append(tips2.append("。"));
            PermissionSetReportDialog permissionTipsDialog = new PermissionSetReportDialog(activity);
            permissionTipsDialog.setTitleText(title.toString())
                    .setTipsText(tips.toString())
                    .setOnRightClick(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The right-hand button opens the feedback SDK. How the dialog treats
                            // the missing permissions is left to PermissionSetReportDialog.
                            openFeedbackSdk();
                        }
                    });
            permissionTipsDialog.show();
        } else {
            openFeedbackSdk();
        }
    }

    /**
     * Sends the channel name and, when known, the user id to the feedback SDK as extra info, then
     * opens its activity. No Context is needed because the SDK opens the page itself.
     */
    public static void openFeedbackSdk() {
        try {
            JSONObject data = new JSONObject();
            data.put("channel", AppUtils.getChannelName());
            String userID = MoeUserDao.getUserID();
            // A null or empty user id leaves the userId key out of the JSON instead of sending a
            // blank value.
            if (!TextUtils.isEmpty(userID))
                data.put("userId", userID);
            FeedbackAPI.setAppExtInfo(data);
            FeedbackAPI.openFeedbackActivity();
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    public static void openPostDetail(Context context, int postId, Post post, int type, SourcePath source) {
        // Builds the same report and the same intent as the three-argument openPostDetail; the
        // extras hold post_id alone.
        if (source != null) {
            String eventCode = EventCodeResolver.resolveEventCode(source, "EventPostClick");
            ShareTracker.reportTzClick(eventCode, String.valueOf(postId));
        }

        Intent intent = new Intent(context, CommunityDetailActivity.class);
        Bundle args = new Bundle();
        args.putInt("post_id", postId);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    public static void openPostDetail(Context context, int postId, Post post, int type, int searchType) {
        // Here the search type itself, as text, is the event code, and the report is sent on every
        // call. For example, searchType 3 and post 42 give reportTzClick("3", "42").
        ShareTracker.reportTzClick(String.valueOf(searchType), String.valueOf(postId));

        Intent intent = new Intent(context, CommunityDetailActivity.class);
        Bundle args = new Bundle();
        args.putInt("post_id", postId);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * 评论或回复
     */
    public static void openCommentDetailDefault(Context context, int replyId, String floor, CmyReplyEntity replyEntity,
                                                int searchType) {
        // Opens the comment detail with comm_reply false.
        openCommentDetail(false, context, replyId, floor, replyEntity, searchType);
    }

    public static void openCommentDetail(boolean isCommReply, Context context, int replyId, String floor,
                                         CmyReplyEntity replyEntity, int searchType) {
        // The search type is reported as a feed-search click, whatever its value, before the
        // intent is built.
        FeedTracker.reportFeedSearchClick(String.valueOf(searchType));

        Intent intent = new Intent(context, CmyCommentDetailActivity.class);
        Bundle args = new Bundle();
        args.putInt("reply_id", replyId);
        // The same searchType is also stored in the extras under "from".
        args.putInt("from", searchType);
        args.putString("floor", floor);
        args.putBoolean("comm_reply", isCommReply);
        // replyEntity is stored as a Serializable and may be null, because Bundle accepts null
        // values.
        args.putSerializable("reply_entity", replyEntity);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    public static void openCircleInfoList(Context context, String blockName, int blockId, String blockPhoto,
                                          SourcePath source) {
        if (source != null) {
            // Circle clicks use reportQzClick, with an event code resolved from source and
            // "EventCircleClick". Without a source, the page opens unreported.
            String eventCode = EventCodeResolver.resolveEventCode(source, "EventCircleClick");
            ShareTracker.reportQzClick(eventCode, String.valueOf(blockId));
        }
        Intent intent = new Intent(context, CommunityInfoListActivity.class);
        Bundle args = new Bundle();
        // CMY_TITLE and CMY_IMG are the same keys openRecycleCircle uses; the block id goes under
        // CommunityBlockId.
        args.putString("CMY_TITLE", blockName);
        args.putString("CMY_IMG", blockPhoto);
        args.putInt("CommunityBlockId", blockId);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    public static void openRecycleCircle(Context context, String title, RecycleCircleEntity entity,
                                         String blockPhoto, SourcePath source) {
        // A null entity shows a toast and returns without opening the page.
        if (entity == null) {
            ToastUtils.showToast(context, "数据有误");
            return;
        }
        Intent intent = new Intent(context, RecycleCircleActivity.class);
        Bundle args = new Bundle();
        args.putString("CMY_TITLE", title);
        args.putString("CMY_IMG", blockPhoto);
        // The entity is passed whole as a Serializable under recycleCircleEntity, next to the
        // title and image.
        args.putSerializable("recycleCircleEntity", entity);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    public static void openBigImage(Context context, String imgInfoList) {
        // The image viewers here delegate to LookBigImgActivity's static starters, with the
        // overload chosen by the argument list.
        LookBigImgActivity.toStartActivity(context, imgInfoList);
    }

    public static void openBigImageList(Context context, ArrayList<String> imgInfoList, int index) {
        LookBigImgActivity.toStartActivity(context, imgInfoList, index);
    }

    public static void openBigImageListFlag(Context context, ArrayList<String> imgInfoList, int index, boolean flag) {
        LookBigImgActivity.toStartActivity(context, imgInfoList, index, flag);
    }

    public static void openBuyImageList(Context context, ArrayList<LookImgEntity> imgInfoList, int index, boolean flag) {
        // The buy variant takes LookImgEntity objects instead of plain strings.
        LookBigImgActivity.toStartActivityToBuy(context, imgInfoList, index, flag);
    }

    public static void openVisitorPage(Context context, String userId, String source, SourcePath path) {
        String eventCode;
        // Picks the event code in order. "form_plate_detail" and "form_post_detail" map to fixed
        // labels. Any other source with a path resolves the path with "visitor". With neither,
        // null is passed. TextUtils.equals accepts a null source, so a null source with a path
        // falls to the third branch.
        if (TextUtils.equals(source, "form_plate_detail")) {
            eventCode = "圈子或其他信息流";
        } else if (TextUtils.equals(source, "form_post_detail")) {
            eventCode = "贴子详情页";
        } else if (path != null) {
            eventCode = EventCodeResolver.resolveEventCode(path, "visitor");
        } else {
            eventCode = null;
        }
        MoeVisitorActivity.startActivity(context, userId, eventCode);
    }

    public static void openVisitorPageById(Context context, String userId) {
        // Two-argument overload that starts the visitor page with no event code.
        MoeVisitorActivity.startActivity(context, userId);
    }

    public static void openVisitorPageByType(Context context, int source) {
        // Overload that takes an int source and no user id.
        MoeVisitorActivity.startActivity(context, source);
    }

    /**
     * 获取本地选择图片
     */
    public static void pickImagesForResult(Activity activity, boolean multi_select, int imgSize,
                                           int CODE, Bundle args) {
        // Sets MULTI_SELECT, UPLOAD_IMG_SIZE and from=FROM_COMMENT first. The caller's args are
        // merged afterwards, so a key in args with the same name replaces the value set here.
        Intent intent = new Intent();
        intent.setClass(activity, ImageGridChoiceActivity.class);
        intent.putExtra("MULTI_SELECT", multi_select);
        intent.putExtra("UPLOAD_IMG_SIZE", imgSize);
        intent.putExtra("from", "FROM_COMMENT");
        // putExtras copies every entry of args into the intent; a null args is skipped.
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivityForResult(intent, CODE);
    }

    public static void pickImagesFromFragment(Fragment fragment, boolean multi_select, int imgSize,
                                              int CODE, Bundle args) {
        // Same picker intent as pickImagesForResult, but without the from extra, and the result
        // returns to the fragment. The fragment must be attached, because setClass takes the
        // package from fragment.getActivity().
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), ImageGridChoiceActivity.class);
        intent.putExtra("MULTI_SELECT", multi_select);
        intent.putExtra("UPLOAD_IMG_SIZE", imgSize);
        if (args != null) {
            intent.putExtras(args);
        }
        fragment.startActivityForResult(intent, CODE);
    }

    public static void pickPlanReturnPics(FragmentActivity activity, String planId, String planName, String source) {
        // Needs both a non-null activity and a non-empty planId; otherwise a toast is shown and
        // nothing opens.
        if (activity != null && !TextUtils.isEmpty(planId)) {
            // The exposure is reported and ImageUtils.clearImagePaths is called before the picker
            // starts.
            StatsReporter.INSTANCE.trackFoExposure20094(source);
            ImageUtils.clearImagePaths();
            Intent intent = new Intent();
            intent.setClass(activity, ImageGridChoiceActivity.class);
            intent.putExtra("MULTI_SELECT", true);
            // Picker limits are up to 15 images and at least 6, with the plan name as tip text and
            // the plan id attached.
            intent.putExtra("UPLOAD_IMG_SIZE", 15);
            intent.putExtra("UPLOAD_MIN_IMG_SIZE", 6);//最少选择6张
            intent.putExtra("UPLOAD_IMG_TIPS", planName);
            intent.putExtra("FROM_PLAN_TRAIN_ID", planId);
            intent.putExtra("from", "FROM_PLAN_RETURN_PICS");

            // ActivityLauncher delivers the result to this callback instead of the activity's
            // onActivityResult, so no request code is chosen here.
            ActivityLauncher.from(activity).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    // The callback goes on only when data is non-null. It reads RESULT_IMG_PATH
                    // and CHOOSE_IGM_IS_LONG (default false), then opens the wish photo setting
                    // page for the same planId, so the picker leads directly to that page.
                    if (data != null) {
                        ArrayList<String> mChoicePath = data.getStringArrayListExtra("RESULT_IMG_PATH");
                        boolean isLong = data.getBooleanExtra("CHOOSE_IGM_IS_LONG", false);
                        openWishPhotoSetting(activity, mChoicePath, planId, isLong);
                    }
                }
            });
        } else {
            ToastUtils.show(activity, "数据有误");
        }
    }

    public static void openEditPost(Context context, boolean isManager, Post post, Plate... plates) {
        // post is read before anything else, so it must be non-null. View type 5 goes to the
        // text-and-image editor and every other type to the community editor. Both receive the
        // post, key_edit true and the isManager flag.
        if (post.getViewType() == 5) {
            Bundle args = new Bundle();
            args.putSerializable("key_post", post);
            args.putBoolean("key_edit", true);
            args.putBoolean("key_edit_manager", isManager);
            startSendTxtImg(context, args, plates);
        } else {
            Bundle args = new Bundle();
            args.putSerializable("key_post", post);
            args.putBoolean("key_edit", true);
            args.putBoolean("key_edit_manager", isManager);
            startSendCommunityPlate(context, args, plates);
        }
    }

    public static void openSendPostWithImages(Context context, ArrayList<String> imgPaths, Serializable ImgConfigInfos, Plate... plates) {
        // imgPaths is stored as a Serializable list. The config object is added under
        // KEY_ImgConfigInfos only when it is non-null.
        Bundle data = new Bundle();
        data.putSerializable("key_images", imgPaths);
        if (ImgConfigInfos != null)
            data.putSerializable("KEY_ImgConfigInfos", ImgConfigInfos);
        startSendCommunityPlate(context, data, plates);
    }

    public static void openSendWishPhotos(Context context, PublishWishPhotoEntity data) {
        // Goes straight to SendPlanPicsActivity with the entity as a Parcelable; no plate is
        // involved.
        Bundle args = new Bundle();
        args.putParcelable("KEY_PUBLISH_WISH_PHOTO_ENTITY", data);
        Intent intent = new Intent(context, SendPlanPicsActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    public static void openSendPostImages(Context context, ArrayList<String> imgPaths, Plate... plates) {
        Bundle data = new Bundle();
        data.putSerializable("key_images", imgPaths);
        startSendCommunityPlate(context, data, plates);
    }

    public static void openSendRecord(Context context, SendRecordEntity entity, Plate... plates) {
        Bundle data = new Bundle();
        // The record entity is stored as a Parcelable under key_record_entity, and the first plate
        // is attached by startSendCommunityPlate.
        data.putParcelable("key_record_entity", entity);
        startSendCommunityPlate(context, data, plates);
    }

    public static void openSendSubject(Context context, SubjectEntity subjectEntity, Plate... plates) {
        Bundle data = new Bundle();
        data.putSerializable("subjectEntity", subjectEntity);
        startSendCommunityPlate(context, data, plates);
    }

    public static void openSendPostTxtImg(Context context, Plate plate) {
        Bundle data = new Bundle();
        // A single Plate argument becomes a one-element varargs array, so key_plate is always put,
        // even when plate is null.
        startSendTxtImg(context, data, plate);
    }

    public static void openSendPostCommunity(Context context, Plate plate) {
        startSendCommunityPlate(context, new Bundle(), plate);
    }

    public static void openSendVideo(Context context, Plate plate, VideoFilter currentFilter, File file) {
        // Reports the filter's order, or 0 when there is no filter, before building the extras.
        if (currentFilter != null) {
            DetailTracker.reportDetailTypeClick(currentFilter.getOrder());
        } else
            DetailTracker.reportDetailTypeClick(0);
        Bundle data = new Bundle();
        data.putBoolean("key_video", true);
        // currentFilter and file are stored as Serializables and may be null.
        data.putSerializable("currentFilter", currentFilter);
        data.putSerializable("currentFilterfile", file);
        data.putSerializable("key_video", true);
        startSendCommunity(context, data, plate);
    }


    /**
     * Puts only the first plate, under key_plate, into the caller's own Bundle, which is therefore
     * modified. A null or empty varargs array leaves the extras as given. Builds the same intent
     * as startSendCommunityPlate.
     */
    private static void startSendCommunity(Context context, Bundle intentExtras, Plate... plates) {
        Intent intent = new Intent(context, SendCommunityActivity.class);
        if (plates != null && plates.length > 0) {
            intentExtras.putSerializable("key_plate", plates[0]);
        }
        intent.putExtras(intentExtras);
        context.startActivity(intent);
    }

    private static void startSendCommunityPlate(Context context, Bundle intentExtras, Plate... plates) {
        Intent intent = new Intent(context, SendCommunityActivity.class);
        if (plates != null && plates.length > 0) {
            intentExtras.putSerializable("key_plate", plates[0]);
        }
        intent.putExtras(intentExtras);
        context.startActivity(intent);

    }

    private static void startSendTxtImg(Context context, Bundle intentExtras, Plate... plates) {
        // Same plate rule as the two starters above, but targets SendTxtImgActivity.
        Intent intent = new Intent(context, SendTxtImgActivity.class);
        if (plates != null && plates.length > 0) {
            intentExtras.putSerializable("key_plate", plates[0]);
        }
        intent.putExtras(intentExtras);
        context.startActivity(intent);
    }

    public static void openSearch(Context context) {
        // Search opens in four ways: no extras; subject with FROM_TAG 1; subject with FROM_TAG 0;
        // or subject with no FROM_TAG at all.
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    public static void openSearchBySubject(Context context, String subject) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("FROM_TAG", 1);
        context.startActivity(intent);
    }

    public static void openSearchWithTag(Context context, String subject) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("FROM_TAG", 0);
        context.startActivity(intent);
    }

    public static void openSearchSubject(Context context, String subject) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("subject", subject);
        context.startActivity(intent);
    }

    public static void openH5ByUrl(Context context, String url) {
        openH5Url(context, url, false);
    }

    public static void openH5Url(Context context, String url, boolean isHideShre) {
        // Builds the H5Activity intent directly with the AppConstants keys: the caller's URL, an
        // empty title and the hide-share flag.
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(AppConstants.WEB_URL_KEY, url);
        intent.putExtra(AppConstants.WEB_TITLE_KEY, "");
        intent.putExtra(AppConstants.HIDE_SHARE_KEY, isHideShre);
        context.startActivity(intent);
    }

    public static void openChatDetail(Context context, MoeUserEntity entity) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        // The cast to Serializable selects the putExtra(String, Serializable) overload for the
        // entity.
        intent.putExtra("user", (Serializable) entity);
        context.startActivity(intent);
    }

    public static void returnToMain(Activity activity) {
        // With an activity, MainActivity starts from it and the caller is finished. Without one,
        // the application context starts it, which needs FLAG_ACTIVITY_NEW_TASK because that
        // context is not an Activity.
        if (null != activity) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        } else {
            Intent intent = new Intent(MyApplication.getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(intent);
        }
    }

    public static void openPendantPage(Context context) {
        H5Activity.startActivity(context, AppConstants.buildH5Url("static/html/fans/#/pendant"), "");
    }

    public static void openSwitchV2Page(Context context) {
        H5Activity.startActivity(context, AppConstants.buildH5Url("static/html/switchV2/#/index"), "");
    }

    public static void openH5Raw(Context context, String url) {
        // Opens url exactly as given, without buildH5Url.
        H5Activity.startActivity(context, url, "");
    }

    public static void openBlockMessages(Context context) {
        BlockMessageActivity.startActivity(context, 11, 0);
    }

    // The entry points below are the names that callers use for the pages above; each one opens
    // the same page, with the same extras, as the method it hands on to.

    public static void openPostDetailFromFeed(Context context, int postId, Post post, int type, int searchType) {
        openPostDetail(context, postId, post, type, searchType);
    }

    public static void navigate(Context context, int postId, Post post, int type, int searchType) {
        openPostDetail(context, postId, post, type, searchType);
    }

    public static void openPostDetailTracked(Context context, int postId, Post post, int type, SourcePath source) {
        openPostDetail(context, postId, post, type, source);
    }

    public static void openPost(Context context, int postId, Post post, int type, SourcePath source) {
        openPostDetail(context, postId, post, type, source);
    }

    public static void openBlock(Context context, String blockName, int blockId, String blockPhoto, SourcePath source) {
        openCircleInfoList(context, blockName, blockId, blockPhoto, source);
    }

    public static void openBlockPage(Context context, String blockName, int blockId, String blockPhoto, SourcePath source) {
        openCircleInfoList(context, blockName, blockId, blockPhoto, source);
    }

    public static void openCircle(Context context, String blockName, int blockId, String blockPhoto, SourcePath source) {
        openCircleInfoList(context, blockName, blockId, blockPhoto, source);
    }

    public static void openReplyDetail(Context context, int replyId, String floor, CmyReplyEntity replyEntity, int searchType) {
        openCommentDetailDefault(context, replyId, floor, replyEntity, searchType);
    }

    public static void openReplyDetailWithFlag(boolean isCommReply, Context context, int replyId, String floor,
                                               CmyReplyEntity replyEntity, int searchType) {
        openCommentDetail(isCommReply, context, replyId, floor, replyEntity, searchType);
    }

    public static void openCommentDetail(Context context, int replyId, String floor, CmyReplyEntity replyEntity, int searchType) {
        openCommentDetailDefault(context, replyId, floor, replyEntity, searchType);
    }

    public static void openImagePreview(Context context, ArrayList<String> imgInfoList, int index, boolean flag) {
        openBigImageListFlag(context, imgInfoList, index, flag);
    }

    /**
     * The send dialog's picture entry: the community editor, in the dialog's circle.
     */
    public static void openSendPostEntity(Context context, Plate plate) {
        openSendPostCommunity(context, plate);
    }

    /**
     * The send dialog's text entry: the text-and-image editor, in the dialog's circle.
     */
    public static void openCommunityDetail(Context context, Plate plate) {
        openSendPostTxtImg(context, plate);
    }

    public static void openPosting(Context context, SubjectEntity subjectEntity, Plate... plates) {
        openSendSubject(context, subjectEntity, plates);
    }

    public static void openTopic(Context context, String topic) {
        openSearchSubject(context, topic);
    }

    public static void openTrainPage(Context context, String trainId, String source) {
        openWishDetailDefault(context, trainId, source);
    }

    public static void openTrainDetail(Context context, String trainId, String source) {
        // Unlike openTrainPage, this goes to the wish photo detail, so source ends up in
        // PendingStringStore under key 1.
        openWishPhotoDetail(context, trainId, source);
    }

    /**
     * After a wish collection is sent from its web page, its detail page opens.
     */
    public static void openPlanRaiseSuccess(Context context, String trainId, String source) {
        openWishDetailDefault(context, trainId, source);
    }

    public static void openPlanWorkDetail(Context context, String trainId, String source) {
        openWishPhotoDetail(context, trainId, source);
    }

    public static void openWishReturnImages(Context context, String trainId, String source) {
        openWishPhotoDetail(context, trainId, source);
    }

    public static void openWishList(Context context, String source) {
        // source fills the last parameter of PlanInsidePageActivity.start, where openPlanDetail
        // passes a plan id; the third argument selects PAGE_INDEX_WISH.
        PlanInsidePageActivity.start(context, null, PlanInsidePageActivity.PAGE_INDEX_WISH, source);
    }

    public static void openNoticeEntry(Context context) {
        openBlockMessages(context);
    }

    public static void openNoticeHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Only a non-Activity context gets FLAG_ACTIVITY_NEW_TASK, since starting an activity from
        // outside an Activity requires it. Unlike returnToMain, no activity is finished.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void pickPhoto(Activity activity, boolean multiSelect, int imgSize, int requestCode, Bundle args) {
        // Forwards to pickImagesForResult, so the intent also carries from=FROM_COMMENT.
        pickImagesForResult(activity, multiSelect, imgSize, requestCode, args);
    }

    /**
     * Opens the real-name check; its token comes back to the fragment's onActivityResult.
     */
    public static void push(Fragment fragment) {
        openRealNameAuth(fragment);
    }
}
