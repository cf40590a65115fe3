/*
 * Adds share counting on top of AbsShareDialog. After the base class starts the chosen channel and
 * closes the dialog, the tap goes to the onChannelSelected hook and is then recorded according to
 * the concrete type of shareContent. Posts are reported through PostActionLogic, while three
 * plan-related types send their id with type 2 through a ShareUseCase that is created on first
 * use.
 */
package com.zaltatro.common.share.dialog;

import android.app.Activity;

import com.zaltatro.common.callback.CompleteMsg;
import com.zaltatro.common.callback.ResultKey;
import com.zaltatro.common.callback.ShareContent;
import com.zaltatro.moe.base.usecase.DefaultObserver;
import com.zaltatro.moe.common.RetrofitApiClient;
import com.zaltatro.moe.common.api.CommentApi;
import com.zaltatro.moe.common.request.ShareUseCase;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.logic.PostActionLogic;
import com.zaltatro.moe.plan.entity.WishPhotoDetailEntity;
import com.zaltatro.moe.plan.entity.PlanShareInfo;
import com.zaltatro.moe.plan.entity.PlanWorkEntity;

public abstract class ContentShareDialog extends AbsShareDialog {


    public ContentShareDialog(Activity context, ShareContent item) {
        super(context, item);
    }

    @Override
    public void onShareItemClick(ResultKey item) {
        // super runs first, so the channel has already started and the dialog is cancelled before
        // the hook and the record run.
        super.onShareItemClick(item);
        onChannelSelected(item.getCode());

        recordShare(item.getCode());
        onShareStarted(item.getCode());
    }

    private void onShareStarted(int code) {
    }

    public void onChannelSelected(int channel) {
    }


    @Override
    public void onComplete(int shareType, CompleteMsg completeMsg) {
        super.onComplete(shareType, completeMsg);
    }

    /**
     * 记录分享次数
     */
    public void recordShare(int shareType) {
        // A null or unmatched shareContent records nothing; the instanceof checks are tried in
        // order and the first match wins.
        if (shareContent == null) {
            return;
        }

        if (shareContent instanceof Post) {
            Post post = (Post) shareContent;
            PostActionLogic.getInstance().reportPost(post, logTag);
        } else if (shareContent instanceof WishPhotoDetailEntity) {
            WishPhotoDetailEntity planEntity2 = (WishPhotoDetailEntity) shareContent;
            recordContent(planEntity2.getTrainId(), 2);
        } else if (shareContent instanceof PlanWorkEntity) {
            PlanWorkEntity planWorkEntity = (PlanWorkEntity) shareContent;
            recordContent(planWorkEntity.getTrain_id(), 2);
        } else if (shareContent instanceof PlanShareInfo) {
            PlanShareInfo planShareInfo = (PlanShareInfo) shareContent;
            recordContent(planShareInfo.getPlanId(), 2);
        }
    }

    private ShareUseCase recordUseCase;

    protected void recordContent(String contentId, int type) {
        // The use case is built on the first record and reused for later records from the same
        // dialog.
        if (recordUseCase == null) {
            recordUseCase = new ShareUseCase(RetrofitApiClient.getInstance().createService(CommentApi.class));
        }
        ShareUseCase.ShareParams params = new ShareUseCase.ShareParams(contentId, type);
        recordUseCase.execute(new DefaultObserver(), params);
    }
}
