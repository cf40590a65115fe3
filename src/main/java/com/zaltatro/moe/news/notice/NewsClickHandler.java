package com.zaltatro.moe.news.notice;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.community.CreatePlateActivity;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.news.entity.BaseClickEntity;
import com.zaltatro.moe.news.entity.BlockMessageEvent;
import com.zaltatro.moe.plan.ui.MyJoinPlanActivity;
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity;

import de.greenrobot.event.EventBus;

public class NewsClickHandler {
    public static void handleClick(Context context, BaseClickEntity data, SourcePath sourcePath) {
        handleClick(context, data, sourcePath, 0);
    }

    public static void handleClick(Context context, BaseClickEntity data, SourcePath sourcePath, int type) {
        switch (data.getClick_type()) {
            case 0:
            case 7:
                break;
            case 1:
                H5Activity.startActivity(context, data.getUrl(), "");
                break;
            case 2:
                MoeVisitorActivity.startActivity(context, data.getUser_id());
                break;
            case 14:
                AppNavigator.openImagePreview(context, data.getImgs(), 0, true);
                break;
            case 3:
                ShareTracker.reportQzClick("9", String.valueOf(data.getBlock_id()));
                AppNavigator.openBlock(context, "", data.getBlock_id(), "", (SourcePath) null);
                break;
            case 4:
                ShareTracker.reportQzClick("7", String.valueOf(data.getPost_id()));
                AppNavigator.openPost(context, data.getPost_id(), null, data.getPost_type(), null);
                break;
            case 5:
                if (type == 1) {
                    AppNavigator.openReplyDetail(context, data.getReply_id(), "", null, 1);
                } else if (type == 2) {
                    AppNavigator.openReplyDetailWithFlag(true, context, data.getReply_id(), "", null, 1);
                }
                break;
            case 6:
                Intent intent = new Intent(context, CreatePlateActivity.class);
                intent.putExtra("apply_id", data.getBlock_apply_id());
                context.startActivity(intent);
                break;
            case 8:
                PlanPickDetailActivity.toStartActivity(context, String.valueOf(data.getTrain_id()), "消息_系统");
                break;
            case 9:
                BlockMessageEvent blockMessageEvent = new BlockMessageEvent(data.getClick_type(), String.valueOf(data.getPost_id()));
                EventBus.getDefault().post(blockMessageEvent);
                break;
            case 10:
                AppNavigator.openTrainPage(context, String.valueOf(data.getTrain_id()), "消息_系统");
                break;
            case 11:
                AppNavigator.openTrainDetail(context, String.valueOf(data.getTrain_id()), "消息_系统");
                break;
            case 12:
                MyJoinPlanActivity.Companion.startAt(context, 0, 1, "消息_系统");
                break;
            case 13:
                MyJoinPlanActivity.Companion.startAt(context, 0, 2, "消息_系统");
                break;
            case 115:
                AppNavigator.openNoticeEntry(context);
                break;
            case 116:
                AppNavigator.openNoticeHome(context);
                break;
            default:
                ToastUtils.show(context, R.string.app_update_tips);
                break;
        }
    }

    public static void setUnreadText(TextView textView, int count) {
        if (count > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
