/*
 * Turns a tapped banner into navigation: it checks the banner, reports the click, then switches on
 * the banner's click type to open the matching screen, with some types also sending extra tracking
 * events. The public overloads write the static bannerTag before calling the private dispatcher,
 * which reads it only to choose the tracking code for click types 3 and 4. Because the field is
 * static, each call overwrites it for every caller, and the dispatcher reads whatever value the
 * overload just stored.
 */
package com.zaltatro.moe.widget.banner;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.analytics.HomeTracker;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.analytics.UserTracker;
import com.zaltatro.moe.authentication.ui.AuthenticationActivity;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.community.CreatePlateActivity;
import com.zaltatro.moe.community.ui.RecentLookPostActivity;
import com.zaltatro.moe.followedcircle.ui.FollowedCircleActivity;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.me.ui.MoeSetActivity;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.promise_shoot.ui.ShootCoserListActivity;
import com.zaltatro.moe.promise_shoot.ui.ShootPhotoListActivity;
import com.zaltatro.moe.promise_shoot.ui.ShootSquareActivity;
import com.zaltatro.moe.subject.ui.HotActivityListActivity;
import com.zaltatro.moe.subject.ui.HotSubjectListActivity;
import com.zaltatro.moe.subject.ui.RecCircleListActivity;
import com.zaltatro.moe.subject.ui.SubjectFaceActivity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.utils.sina_move.SinaMoveManager;

public class BannerJumpUtils {

    /**
     * Tag value that makes click types 3 and 4 report their tracking codes "27" and "26" in place
     * of "10" and "8".
     */
    private static final int BANNER_TAG_REC_CICLE = 27;
    /**
     * -1 means no tag; set by each public jump call just before dispatching and read only inside
     * the private jump.
     */
    private static int bannerTag = -1;

    public static void jump(Context context, Banner dataBean) {
        // Reset so a tag left by an earlier tagged call does not change the tracking codes of this
        // untagged click.
        bannerTag = -1;
        jump(context, dataBean, null);
    }

    public static void jump(Context context, Banner dataBean, int tag) {
        bannerTag = tag;
        jump(context, dataBean, null);
    }

    /**
     * Returns silently when the banner or its extra is null, or when its image URL is null or
     * empty; otherwise the home click report runs for every click type, including 0, 114 and
     * unlisted ones, before the switch.
     */
    private static void jump(Context context, Banner dataBean, JumpCallback jumpCallback) {
        if (dataBean == null || dataBean.getExtra() == null)
            return;
        if (TextUtils.isEmpty(dataBean.getImg_url()))
            return;
        HomeTracker.reportHomeIvarClick(dataBean.getName());

        // Types 1 to 7 read fields of the extra, while the 100-range types open fixed screens
        // needing only the context. Example: click_type 3 with bannerTag 27 reports ("27", block
        // id) and then opens the circle list for that block id.
        switch (dataBean.getClick_type()) {
            case 0:
                break;
            case 1:
                //1跳转h5
                H5Activity.startActivity(context, dataBean.getExtra().getUrl(), "");
                break;
            case 2:
                //2跳用户主页
                MoeVisitorActivity.startActivity(context, dataBean.getExtra().getUser_id());
                break;
            case 3:
                //3跳板块
                if (bannerTag == BANNER_TAG_REC_CICLE) {
                    ShareTracker.reportQzClick("27", String.valueOf(dataBean.getExtra().getBlock_id()));
                } else {
                    ShareTracker.reportQzClick("10", String.valueOf(dataBean.getExtra().getBlock_id()));
                }
                AppNavigator.openCircleInfoList(context, "", dataBean.getExtra().getBlock_id(), "", (SourcePath) null);
                break;
            case 4:
                //4跳主题
                if (bannerTag == BANNER_TAG_REC_CICLE) {
                    ShareTracker.reportTzClick("26", String.valueOf(dataBean.getExtra().getPost_id()));
                } else {
                    ShareTracker.reportTzClick("8", String.valueOf(dataBean.getExtra().getPost_id()));
                }
                AppNavigator.openPostDetailTracked(context, dataBean.getExtra().getPost_id(), null, dataBean.getExtra().getPost_type(), null);
                break;
            case 5:
                //5跳转至子回复
                AppNavigator.openCommentDetailDefault(context, dataBean.getExtra().getReply_id(), "", null, 1);
                break;
            case 6:
                // Opens the activity with an explicit Intent, carrying block_apply_id under the
                // "apply_id" extra key.
                Intent intent = new Intent(context, CreatePlateActivity.class);
                intent.putExtra("apply_id", dataBean.getExtra().getBlock_apply_id());
                context.startActivity(intent);
                break;
            case 7:
                //7.搜索结果页面
                AppNavigator.openSearchWithTag(context, dataBean.getExtra().getQuery());
                break;
            case 101:
                RecCircleListActivity.startActivity(context);
                break;
            case 102:
                HotActivityListActivity.startActivtiy(context);
                break;
            case 103:
                HotSubjectListActivity.startActivtiy(context);
                break;
            case 104:
                SubjectFaceActivity.startActivtiy(context);
                break;
            case 105:
                ShootSquareActivity.toStartActivity(context);
                break;
            case 106:
                ShootCoserListActivity.toStartActivity(context);
                break;
            case 107:
                ShootPhotoListActivity.toStartActivity(context);
                break;
            case 108:
                UserTracker.reportUserTypeEvent("个人页主态");
                FollowedCircleActivity.toStartActivity(context);
                break;
            case 110:
                RecentLookPostActivity.toStart(context);
                break;
            case 111:
                UserTracker.reportUserNoticeClick();
                AuthenticationActivity.start(context);
                break;
            case 112:
                UserTracker.reportUserTaskClick();
                // The user entity is read from MoeUserDao at click time and handed to the settings
                // screen.
                MoeSetActivity.startActivity(context, MoeUserDao.getMoeUserEntity());
                break;
            case 113:
                UserTracker.reportUserTypeDetail("个人页主态");
                SinaMoveManager.INSTANCE.launchMoveEntry(context);
                break;
            // 114, like 0, is a known type that does nothing, so it does not reach the toast in
            // default.
            case 114:
                break;
            default:
                // Any click type this switch does not list shows this toast and opens no screen.
                ToastUtils.showToast(context, "请升级最新版本app");
                break;
        }
    }

    /**
     * Callback taking an int tag; the private jump accepts one, and both public overloads pass
     * null.
     */
    public interface JumpCallback {
        void jumpCallback(int tag);
    }

}
