/*
 * Builds the action menu for a comment or reply on top of BottomListDialog, choosing rows from the
 * viewer's user type and then routing each tapped row by its text. Delete opens a
 * DeleteReasonDialog and, once confirmed, sends a reply or sub-reply call through
 * ReplyActionLogic. Report opens a ReportDialog aimed at the author, and the two feature rows send
 * a pin call. setAdmin and the three callback setters are read only when a row is tapped, so they
 * must run before that.
 */
package com.zaltatro.moe.community.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.moe.community.logic.ReplyActionLogic;
import com.zaltatro.moe.user.MoeUserDao;

import java.util.ArrayList;
import java.util.Iterator;

public class CommentMenuDialog extends BottomListDialog {

    private ArrayList<String> menuItems = new ArrayList<>();
    private boolean isAdmin = false;
    private int sourceType;
    private int authorId;
    private int commentId;
    private int replyId;
    private boolean allowHighlight = true;
    private String sourceKey;
    ReplyActionLogic.PostCallback operationCallback;
    ReplyActionLogic.ReplyCallback replyCallback;
    ReplyActionLogic.SubReplyCallback pinCallback;

    public CommentMenuDialog(Context context, String sourceKey) {
        super(context);
        this.sourceKey = sourceKey;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * 根据用户类型生成菜单选项，并处理删除、举报、精选操作
     */
    public void setupMenu(int sourceType, int userType, int authorId,
                          int commentId, int replyId, boolean highlighed, boolean allowHighlight,int masterId) {
        this.authorId = authorId;
        this.commentId = commentId;
        this.replyId = replyId;
        this.sourceType = sourceType;
        // Clearing first lets the same dialog be set up again without duplicate rows.
        menuItems.clear();
        // User type 1 gets only report (举报), and types 2 and 6 get only delete (删除). Types 3, 4
        // and 5 get delete, plus report when the allowHighlight argument is false. Types 3 and 5
        // also get a feature or unfeature row for sourceType 1. Any other type yields just the
        // cancel row. For example, type 3 with sourceType 1, highlighed false and allowHighlight
        // false gives feature this reply, delete, report.
        if (userType == 1) {
            // Row labels double as action keys. onItemClick matches them with TextUtils.equals, so
            // a label changed here must be changed there too.
            menuItems.add("举报");
        } else if (userType == 2) {
            menuItems.add("删除");
        } else if (userType == 4) {
            menuItems.add("删除");
            if (!allowHighlight) {
                menuItems.add("举报");
            }
        } else if (userType == 3) {
            if (sourceType==1) {
                if (highlighed) {
                    menuItems.add("取消该精选回复");
                } else {
                    menuItems.add("精选该回复");
                }
            }
            menuItems.add("删除");
            if (!allowHighlight) {
                menuItems.add("举报");
            }
        }else if (userType == 5) {
            if (sourceType==1) {
                if (highlighed) {
                    menuItems.add("取消该精选回复");
                } else {
                    menuItems.add("精选该回复");
                }
            }
            menuItems.add("删除");
            if (!allowHighlight) {
                menuItems.add("举报");
            }
        }else if (userType == 6) {
            menuItems.add("删除");
        }

        if (!this.allowHighlight) {
            Iterator<String> menuItem = menuItems.iterator();
            while (menuItem.hasNext()) {
                String item = menuItem.next();
                if(!TextUtils.isEmpty(item)) {
                    if (item.contains("精选")) {
                        menuItem.remove();
                    }
                }
            }
        }
        setItems(menuItems);
        // A new listener is registered on each setupMenu call, so it captures this call's masterId
        // and reads the ids just stored.
        setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, String tag) {
                if (TextUtils.equals(tag, "删除")) {
                    DeleteReasonDialog dialog = new DeleteReasonDialog(v.getContext());
                    // Owner mode skips the reason input. For admins on a non-top-level source,
                    // only authorship counts. Otherwise, being the thread master also counts: for
                    // example, a masterId equal to the logged-in id with someone else as author
                    // still shows only the confirmation text.
                    if (isAdmin&&sourceType!=1) {
                        dialog.showOwnerTips(authorId == MoeUserDao.getUserIntegerID(), "确认删除该评论？");
                    } else {
                        dialog.showOwnerTips(authorId == MoeUserDao.getUserIntegerID()||masterId == MoeUserDao.getUserIntegerID(), "确认删除该评论？");
                    }
                    dialog.setReasonListener(new DeleteReasonDialog.ReasonListener() {
                        @Override
                        public void onReasonConfirmed(String reason) {
                            // sourceType 1 deletes through postReply with commentId, and 2 through
                            // postSubReply with both ids. Any other value confirms without sending
                            // anything.
                            if (sourceType == 1) {
                                ReplyActionLogic.getInstance().postReply(isAdmin, commentId, reason, sourceKey, operationCallback);
                            } else if (sourceType == 2) {
                                ReplyActionLogic.getInstance().postSubReply(isAdmin,commentId,replyId, reason, sourceKey,replyCallback);
                            }
                        }
                    });
                    dialog.show();
                } else if (TextUtils.equals(tag, "举报")) {
                    ReportDialog reportDialog = new ReportDialog(context);
                    if (sourceType == 1) {
                        // Report type codes: a top-level comment uses 6 for admins and 2
                        // otherwise, with commentId as the extra id. Any other source uses 7 or 3,
                        // with replyId.
                        reportDialog.setTarget(authorId, isAdmin ? 6 : 2, commentId);
                    } else {
                        reportDialog.setTarget(authorId, isAdmin ? 7 : 3, replyId);
                    }
                    reportDialog.show();
                } else if (TextUtils.equals(tag, "精选该回复")) {
                    // The third argument selects the pin action: 0 to feature and 1 to unfeature.
                    // Both pass pinCallback along.
                    ReplyActionLogic.getInstance().postNestedReply(isAdmin,commentId,0, sourceKey, pinCallback);
                } else if (TextUtils.equals(tag, "取消该精选回复")) {
                    ReplyActionLogic.getInstance().postNestedReply(isAdmin,commentId,1, sourceKey, pinCallback);
                }
            }

        });
    }
    public void setOperationCallback(ReplyActionLogic.PostCallback callback) {
        this.operationCallback = callback;
    }
    public void setReplyCallback(ReplyActionLogic.ReplyCallback callback) {
        this.replyCallback = callback;
    }
    public void setPinCallback(ReplyActionLogic.SubReplyCallback callback) {
        this.pinCallback = callback;
    }
}
