/*
 * Shows a reply dialog for a comment and passes @-user selections into it. showReply creates the
 * dialog on first use and opens it only when it is not already showing. onDestroy dismisses it.
 * onEventMainThread hands the users from an AtUserEvent to the dialog only while it is visible.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.delegate;

import android.app.Activity;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.entity.AtUserEvent;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

import java.util.List;

public class CommentReplyDelegate extends BaseDelegate {
    private CommentReplyDialog replyDialog;

    public CommentReplyDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        if (replyDialog != null) {
            replyDialog = new CommentReplyDialog(getActivity(), 3);
        }
    }

    /**
     * Creates the dialog on first use. A call while the dialog is already showing is ignored, so
     * the comment shown first stays the reply target.
     */
    public void showReply(SVComment comment) {
        if (replyDialog == null) {
            replyDialog = new CommentReplyDialog(getActivity(), 3);
        }

        if (!replyDialog.isShowing()) {
            replyDialog.showReplyTo(comment);
        }
    }

    public void dismissReply() {
        if (replyDialog != null) {
            replyDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from staying attached to a destroyed activity window.
        dismissReply();
    }

    /**
     * Null events are dropped. So are events that arrive while the dialog is missing or hidden, so
     * that selection is lost rather than queued.
     */
    public void onEventMainThread(AtUserEvent event) {
        if (event == null) {
            return;
        }
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users = event.users;
        if (replyDialog != null && replyDialog.isShowing()) {
            replyDialog.setAtUsers(users);
        }
    }
}
