/*
 * Handles taps on post menu entries from OptionMenuDialog, and can be passed to
 * setPostMenuListener as a function value. Each tap dismisses the dialog, then maps the entry's
 * type code to a PostActionHelper call on the entry's post. The view-toggle entries flip the
 * dialog's showAllPosts flag and call allowRefresh, so the next showFor* call rebuilds the menu
 * with the opposite toggle. Pin, essence and transfer actions instead pass a callback that
 * re-enables refreshing when the helper reports back.
 */
package com.zaltatro.moe.community.dialog

import com.zaltatro.moe.community.dialog.OptionMenuDialog.PostMenuItem
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.helper.PostActionHelper
import java.lang.ref.WeakReference

class OptionMenuClickHandler(private val dialog: OptionMenuDialog): Function1<PostMenuItem, Unit> {

    /**
     * The helper is created on first use, with no locking, from the dialog's context.
     */
    private val helper by lazy(LazyThreadSafetyMode.NONE) {
        PostActionHelper(dialog.context)
    }

    override fun invoke(item: PostMenuItem) {
        onMenuItemClick(item)
    }

    fun onMenuItemClick(item: PostMenuItem) {
        // The dialog is dismissed for every type, including codes that have no branch below.
        dialog.dismiss()
        val post = item.post
        when (item.type) {
            // 查看全部
            502 -> {
                helper.disableCommunityList()
                dialog.setShowAllPosts(false)
                dialog.allowRefresh()
            }
            // 只看楼主
            503 -> {
                helper.enableCommunityList()
                dialog.setShowAllPosts(true)
                dialog.allowRefresh()
            }
            // 举报
            504 -> {
                helper.showReportDialog(post)
            }
            // 编辑
            505 -> {
                helper.editPost(post)
            }
            // 删除
            506 -> {
                helper.deletePost(post)
            }
            // 置顶
            507 -> {
                helper.pinPost(post, DialogWeakCallback(dialog))
            }
            // 取消置顶
            508 -> {
                helper.unpinPost(post, DialogWeakCallback(dialog))
            }
            // 加精
            509 -> {
                helper.markEssence(post, DialogWeakCallback(dialog))
            }
            // 取消加精
            510 -> {
                helper.unmarkEssence(post, DialogWeakCallback(dialog))
            }
            // 禁言
            511 -> {
                helper.banUser(post)
            }
            // 驳回并禁言
            512 -> {
                helper.rejectPost(post)
            }
            // This is the moderator-menu entry labelled with R.string.action_move_to_judge.
            513 -> {
                helper.movePostWithReason(post)
            }
            // 转移
            514 -> {
                helper.movePost(post, DialogWeakCallback(dialog))
            }
            // 驳回
            515 -> {
                helper.removePostWithReason(post)
            }
        }
    }

    /**
     * 为什么做成静态类：防止引发内存泄露
     */
    private class DialogWeakCallback(dialog: OptionMenuDialog): (Post) -> Unit {

        /**
         * Only a weak reference is held, so if the dialog is collected before the helper calls
         * back, refreshDialog returns without doing anything.
         */
        private val dialogRef = WeakReference<OptionMenuDialog>(dialog)

        override fun invoke(post: Post) {
            refreshDialog(post)
        }

        fun refreshDialog(post: Post) {
            val optionMenuDialog = dialogRef.get() ?: return
            optionMenuDialog.allowRefresh()
        }
    }
}
