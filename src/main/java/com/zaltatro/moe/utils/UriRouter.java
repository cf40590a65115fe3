/*
 * Static handlers that read query parameters from an incoming scheme Uri and open the matching
 * screen. Each Uri handler does nothing for a null Uri. Most of them require the id parameter,
 * show a toast and return when it is empty, and otherwise forward it to AppNavigator or an
 * activity's start helper. Parse failures are caught and turned into a toast, and the stack trace
 * is printed only when KGLog reports debug mode. The last method takes no Uri: it checks a config
 * switch, fetches a status, and launches a migration entry only when that request succeeds.
 */
package com.zaltatro.moe.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.analytics.ListTracker2;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.common.request.CoserStatusRequest;
import com.zaltatro.moe.community.CreatePlateActivity;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.utils.sina_move.SinaMoveManager;

public class UriRouter {

    /**
     * The id is passed as a raw string with the source label "scheme"; the broad catch turns any
     * exception from reading the Uri or navigating into a toast.
     */
    public static void openIdPage(Context context, Uri uri) {
        if (uri != null) {
            try {
                String id = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(id)) {
                    ToastUtils.show(context, "数据异常,无法打开页面");
                    return;
                }

                AppNavigator.openWishPhotoDetail(context, id, "scheme");
            } catch (Exception e) {
                ToastUtils.show(context, "解析id失败");
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as openIdPage, except the id is opened through openWishDetailDefault.
     */
    public static void openIdPageAlt(Context context, Uri uri) {
        if (uri != null) {
            try {
                String id = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(id)) {
                    ToastUtils.show(context, "数据异常,无法打开页面");
                    return;
                }

                AppNavigator.openWishDetailDefault(context, id, "scheme");
            } catch (Exception e) {
                ToastUtils.show(context, "解析id失败");
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The id stays a string and is handed to PlanPickDetailActivity along with a source label for
     * the launch.
     */
    public static void openPlanFromUri(Context context, Uri uri) {
        if (uri != null) {
            try {
                String id = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(id)) {
                    ToastUtils.show(context, "数据异常,无法打开专题页面");
                    return;
                }
                PlanPickDetailActivity.Companion.toStartActivity(context, id,"scheme跳转");
            } catch (Exception e) {
                ToastUtils.show(context, "解析id失败");
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 打开专题
     */
    public static void openNumericIdPage(Context context, Uri uri) {
        if (uri != null) {
            try {
                String circleId = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(circleId)) {
                    ToastUtils.show(context, "数据异常,无法打开专题页面");
                    return;
                }

                // The click is reported before the id is parsed, so a non-numeric id is still
                // tracked even though navigation then fails.
                ShareTracker.reportQzClick("11", circleId);

                // Integer.parseInt throws NumberFormatException for non-numeric ids or ids outside
                // the int range. Only that exception type is caught here, so the error toast
                // appears for those inputs.
                AppNavigator.openCircleInfoList(context, "", Integer.parseInt(circleId), "", null);
            } catch (NumberFormatException e) {
                ToastUtils.show(context, "解析id失败");
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 打开 post_type对应的页面
     */
    public static void openPageWithPostType(Context context, Uri uri) {
        if (uri != null) {
            try {
                String postId = uri.getQueryParameter("id");
                // post_type is not checked for emptiness. When it is absent, Integer.parseInt
                // receives null and throws NumberFormatException, which shows the same
                // parse-failure toast.
                String postType = uri.getQueryParameter("post_type");
                if (TextUtils.isEmpty(postId)) {
                    ToastUtils.show(context, "数据异常,无法打开页面");
                    return;
                }

                AppNavigator.openPostDetailFromFeed(context, Integer.parseInt(postId), null, Integer
                        .parseInt(postType), 10);

            } catch (NumberFormatException e) {
                ToastUtils.show(context, "解析id失败");
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 打开创建专题页
     */
    public static void openCreatePlate(Context context, Uri uri) {
        if (uri != null) {
            // Apart from the null check, the Uri's contents are ignored; the category click is
            // tracked before the create screen starts.
            ListTracker2.reportListCategoryClick("0");
            context.startActivity(new Intent(context, CreatePlateActivity.class));
        }
    }

    /**
     * 打开访客主页
     */
    public static void openVisitorProfile(Context context, Uri uri) {
        if (uri != null) {
            // getQueryParameter returns null when the Uri has no id, and that null is passed on
            // without a check.
            MoeVisitorActivity.startActivity(context, uri.getQueryParameter("id"));
        }
    }

    /**
     * 打开内嵌页
     */
    public static void openWebUrl(Context context, Uri uri) {
        if (uri != null) {
            // The url parameter is forwarded without any check and can be null when it is absent.
            AppNavigator.openH5ByUrl(context, uri.getQueryParameter("url"));
        }
    }

    public static void openSubjectFromUri(Context context, Uri data) {
        if (data != null) {
            try {
                String topicId = data.getQueryParameter("id");
                String topicName = data.getQueryParameter("name");
                // Both id and name are required; if either one is empty, the method stops with a
                // toast before any parsing happens.
                if (TextUtils.isEmpty(topicId) || TextUtils.isEmpty(topicName)) {
                    ToastUtils.show(context, "数据异常,无法打开页面");
                    return;
                }
                SubjectEntity entity = new SubjectEntity();
                entity.setId(Integer.parseInt(topicId));
                entity.setName(topicName);
                // The subject is built from the parsed id and the raw name and is opened with an
                // empty Plate array.
                AppNavigator.openSendSubject(context, entity, new Plate[0]);
            } catch (NumberFormatException e) {
                ToastUtils.show(context, "解析数据失败");
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 开关打开时请求状态，成功后进入迁移入口
     */
    public static void launchSinaMoveIfEnabled(final Context context) {
        // Nothing happens unless block_move_switch in the app config equals 1, and the failure
        // callback below takes no action.
        if (MyApplication.getInstance().getAppConfigEntity().getBlock_move_switch() == 1) {
            CoserStatusRequest.create().fetchCoserStatus(new CoserStatusRequest.StatusCallback() {
                @Override
                public void onSuccess() {
                    // The callback captures the context passed in, so the entry launches with that
                    // context once the status request succeeds.
                    SinaMoveManager.INSTANCE.launchMoveEntry(context);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }
}
