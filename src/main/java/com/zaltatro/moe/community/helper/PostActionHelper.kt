/*
 * Runs the menu actions on a community Post: dialogs collect a confirmation, a reason or a choice,
 * and then a request goes out through PostActionRequest or UpdatePostStatusUseCase. Each public
 * method returns at once on a null post. Methods that show a dialog also return silently once the
 * weakly held context has been released. Results reach the rest of the app through toasts,
 * EventBus events (CommunityListEvent, DeletePostEvent, PostWithIndex with a numeric index) and an
 * optional afterSuccess callback. Dialogs that drive a use case pair it with a dismiss listener
 * that hides the shared loading dialog and cancels that use case.
 */
package com.zaltatro.moe.community.helper

import android.content.Context
import android.text.TextUtils
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.DetailTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.EmojiInputFilter
import com.zaltatro.moe.common.LengthLimitFilter
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.common.dialog.InputDialog
import com.zaltatro.moe.common.dialog.MessageDialogBuilder
import com.zaltatro.moe.common.request.PostActionRequest
import com.zaltatro.moe.community.api.CommunityApi
import com.zaltatro.moe.community.dialog.BanUserDialog
import com.zaltatro.moe.community.dialog.PostAppealDialog
import com.zaltatro.moe.community.dialog.PostTransferDialog
import com.zaltatro.moe.community.dialog.ReportDialog
import com.zaltatro.moe.community.entity.DeletePostEvent
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.event.CommunityListEvent
import com.zaltatro.moe.community.event.PostWithIndex
import com.zaltatro.moe.community.logic.UpdatePostStatusUseCase
import com.zaltatro.moe.user.MoeUserDao
import de.greenrobot.event.EventBus
import java.lang.ref.WeakReference

class PostActionHelper(context: Context) {

    /**
     * Held weakly so the helper does not keep the caller's context alive; dialogs need this
     * context, while toasts use appContext, which outlives it.
     */
    private val contextRef = WeakReference(context)
    private val appContext = context.applicationContext
    /**
     * Passed as the source argument to every PostActionRequest call made here.
     */
    private val menuSource = "menu"
    /**
     * The lazy fields are unsynchronized (NONE mode), so they assume access from a single thread,
     * and each is built on first use only.
     */
    private val communityApi by lazy(LazyThreadSafetyMode.NONE) { RetrofitApiClient.getInstance().createService(CommunityApi::class.java) }
    private val toaster by lazy(LazyThreadSafetyMode.NONE) { ToastPresenter(appContext) }
    /**
     * Built from the constructor context itself, not the weak reference. It is shared by the
     * delete, remove and move flows, and each of their dismiss listeners hides it.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) { LoadingDialogController(context) }
    /**
     * Character cap for the reason inputs, enforced through LengthLimitFilter together with
     * EmojiInputFilter.
     */
    private val maxInputLength = 200

    /**
     * Only posts a CommunityListEvent with onlyAuthor set to false; this helper keeps no state of
     * its own about it.
     */
    fun disableCommunityList() {
        EventBus.getDefault().post(CommunityListEvent().apply { onlyAuthor = false })
    }

    /**
     * Same as above, but with onlyAuthor set to true.
     */
    fun enableCommunityList() {
        EventBus.getDefault().post(CommunityListEvent().apply { onlyAuthor = true })
    }

    fun showReportDialog(post: Post?) {
        if (post == null) return
        val context = contextRef.get() ?: return
        ReportDialog(context).apply {
            // Passes the author id, the constant 1 and the post id to the dialog before showing
            // it.
            setTarget(post.user_id, 1, post.post_id)
            show()
        }
    }

    fun editPost(post: Post?) {
        if (post == null) return
        val context = contextRef.get() ?: return
        val isRejected = post.isRejected
        // Editing needs two things: the author id, as a string, must equal the current user ID,
        // and the post must be rejected, within the edit window or at status -7. TextUtils.equals
        // returns false when getUserID gives null.
        if (TextUtils.equals(post.user_id.toString(), MoeUserDao.getUserID())
            && (isRejected || isWithinEditWindow(post) || post.status == -7)
        ) {
            DetailTracker.reportDetailNextClick()
            AppNavigator.openEditPost(context, isRejected, post)
            return
        }
        // Any other case ends in a toast built from the configured hour limit.
        ToastUtils.showToast(
            appContext,
            String.format(
                "已超过%d小时，编辑请联系圈子管理员",
                MyApplication.getInstance().appConfigEntity.block_post_edit_expire
            )
        )
    }

    // The configured limit is in hours; a non-positive limit means editing is always allowed.
    private fun isWithinEditWindow(post: Post): Boolean {
        // create_time is in seconds. Multiplying by 1000L turns it into milliseconds as a Long.
        val createTime = post.create_time * 1000L
        val now = System.currentTimeMillis()
        val expireHours = MyApplication.getInstance().appConfigEntity.block_post_edit_expire
        // Example: with expireHours = 24 the window is 86,400,000 ms, so a post created 25 hours
        // ago fails. The 60L factor promotes the product to Long so it cannot overflow Int.
        return expireHours <= 0 || now - createTime <= expireHours * 60L * 60L * 1000L
    }

    fun deletePost(post: Post?, afterSuccess: ((Post) -> Unit)? = null) {
        if (post == null) return
        val context = contextRef.get() ?: return
        // A new use case per call, so this dialog's dismiss listener cancels only its own request.
        val useCase = UpdatePostStatusUseCase(communityApi)
        val dialog = MessageDialogBuilder(context)
            .setTitle("提示")
            .setMessage("确认删除该贴子？")
            .addNegativeAction(R.string.action_cancel)
            .addPositiveAction(R.string.action_confirm, { targetDialog, _ ->
                useCase.execute(
                    ObserverHelper.observeRaw(loadingDialog, toaster) {
                        // The callback, toast and DeletePostEvent all run before the dismiss. The
                        // dismiss listener, which hides loading and cancels the use case,
                        // therefore fires last.
                        afterSuccess?.invoke(post)
                        toaster.setTitleText("操作成功")
                        EventBus.getDefault().post(DeletePostEvent(post))
                        targetDialog.dismiss()
                    },
                    UpdatePostStatusUseCase.UpdatePostStatusParams(post.post_id.toString())
                )
            })
            .create()
        // Fires on any dismissal, including the cancel button. It hides the loading dialog and
        // cancels a pending request so it cannot finish after the dialog is gone.
        dialog.setOnDismissListener {
            loadingDialog.hide()
            useCase.cancel()
        }
        dialog.show()
    }

    fun showRejectDialog(post: Post?) {
        if (post == null) return
        val context = contextRef.get() ?: return
        val dialog = PostAppealDialog(context)
        dialog.setAppealType(post.post_id)
        dialog.setOnDismissListener {
            // Only a submitted appeal changes anything: the post is set to status -5 locally and
            // sent as PostWithIndex(7). Closing without submitting leaves the post untouched.
            if (dialog.isSubmitted()) {
                post.status = -5
                EventBus.getDefault().post(PostWithIndex(7, post))
            }
        }
        dialog.show()
    }

    fun pinPost(post: Post?, afterSuccess: ((Post) -> Unit)?) {
        if (post == null) return
        PostActionRequest.create().sharePost(post, menuSource, object : PostActionRequest.PostShareCallback {
            override fun onSuccess(p: Post) {
                ToastUtils.show(appContext, "置顶成功")
                // manage_type is set on the returned post p before the event and the callback, so
                // listeners see the new value. The sibling methods follow the same pattern with
                // their own values and indices.
                p.manage_type = 20
                EventBus.getDefault().post(PostWithIndex(2, p))
                afterSuccess?.invoke(p)
            }
            override fun onFailure(p: Post, errMsg: String) { ToastUtils.show(appContext, errMsg) }
        })
    }

    fun unpinPost(post: Post?, afterSuccess: ((Post) -> Unit)?) {
        if (post == null) return
        PostActionRequest.create().favoritePost(post, menuSource, object : PostActionRequest.PostFavoriteCallback {
            override fun onSuccess(p: Post) {
                ToastUtils.show(appContext, "已取消置顶")
                p.manage_type = 0
                EventBus.getDefault().post(PostWithIndex(3, p))
                afterSuccess?.invoke(p)
            }
            override fun onFailure(p: Post, errMsg: String) { ToastUtils.show(appContext, errMsg) }
        })
    }

    fun markEssence(post: Post?, afterSuccess: ((Post) -> Unit)?) {
        if (post == null) return
        PostActionRequest.create().deletePost(post, menuSource, object : PostActionRequest.PostDeleteCallback {
            override fun onSuccess(p: Post) {
                ToastUtils.show(appContext, "加精成功")
                p.manage_type = 10
                EventBus.getDefault().post(PostWithIndex(0, p))
                afterSuccess?.invoke(p)
            }
            override fun onFailure(p: Post, errMsg: String) { ToastUtils.show(appContext, errMsg) }
        })
    }

    fun unmarkEssence(post: Post?, afterSuccess: ((Post) -> Unit)?) {
        if (post == null) return
        PostActionRequest.create().reportPost(post, menuSource, object : PostActionRequest.PostReportCallback {
            override fun onSuccess(p: Post, message: String) {
                ToastUtils.show(appContext, "已取消加精")
                p.manage_type = 0
                EventBus.getDefault().post(PostWithIndex(1, p))
                afterSuccess?.invoke(p)
            }
            override fun onFailure(p: Post, errMsg: String) { ToastUtils.show(appContext, errMsg) }
        })
    }

    fun banUser(post: Post?) {
        if (post == null) return
        val context = contextRef.get() ?: return
        BanUserDialog(context, post.user?.nickname).apply {
            setConfirmListener(object : BanUserDialog.ConfirmListener {
                override fun onConfirm(forbiddenValue: Int, forbiddenDuration: Int) {
                    // Sends 0 where rejectPost sends the post id, and an empty reason. A
                    // successful call only shows a toast; forbiddenStatus is ignored.
                    PostActionRequest.create().submitComment(
                        post, post.block_id, 0, post.user_id, forbiddenValue, forbiddenDuration, "", menuSource,
                        object : PostActionRequest.CommentCallback {
                            override fun onSuccess(p: Post, forbiddenStatus: Int) {
                                ToastUtils.show(appContext, "操作成功")
                            }
                            override fun onFailure(p: Post, errMsg: String) { ToastUtils.show(appContext, errMsg) }
                        }
                    )
                }
            })
            show()
        }
    }

    fun rejectPost(post: Post?) {
        if (post == null) return
        val context = contextRef.get() ?: return
        val inputDialog = InputDialog(context)
        inputDialog
            .setTitle("提示")
            .setHint("请输入驳回原因")
            .addNegativeAction(R.string.action_cancel)
            .addPositiveAction(R.string.action_confirm, { dialog, _ ->
                val reason = inputDialog.getEditText()?.text?.toString()?.trim()
                // The reason is trimmed, so an input of only spaces counts as empty. The dialog
                // then stays open and shows a toast.
                if (reason.isNullOrEmpty()) {
                    toaster.setTitleText("驳回原因不能为空哦~")
                } else {
                    // The input dialog closes before the ban dialog opens. The reason lives on in
                    // the closure until onConfirm uses it.
                    dialog.dismiss()
                    BanUserDialog(context, post.user.nickname).apply {
                        setConfirmListener(object : BanUserDialog.ConfirmListener {
                            override fun onConfirm(forbiddenValue: Int, forbiddenDuration: Int) {
                                PostActionRequest.create().submitComment(
                                    post, post.block_id, post.post_id, post.user_id, forbiddenValue, forbiddenDuration, reason, menuSource,
                                    object : PostActionRequest.CommentCallback {
                                        override fun onSuccess(p: Post, forbiddenStatus: Int) {
                                            ToastUtils.show(appContext, "驳回成功")
                                            // DeletePostEvent goes out only when the server
                                            // reports a forbiddenStatus above 0; otherwise only
                                            // the toast is shown.
                                            if (forbiddenStatus > 0) {
                                                EventBus.getDefault().post(DeletePostEvent(p))
                                            }
                                        }
                                        override fun onFailure(p: Post, errMsg: String) { ToastUtils.show(appContext, errMsg) }
                                    }
                                )
                            }
                        })
                        show()
                    }
                }
            })
            .setInputFilters(arrayOf(LengthLimitFilter(maxInputLength), EmojiInputFilter()))
            .create()
            .show()
    }

    fun movePost(post: Post?, afterSuccess: ((Post) -> Unit)? = null) {
        if (post == null) return
        val context = contextRef.get() ?: return
        val transferDialog = PostTransferDialog(context)
        transferDialog.setPost(post)
        transferDialog.setOnDismissListener {
            // A non-null plate means the user picked a target. old_post_id is saved first, because
            // updateCircle then changes the post. The callback and PostWithIndex(7) see the
            // updated post.
            val plate = transferDialog.getSelectedPlate()
            if (plate != null) {
                post.old_post_id = post.post_id
                post.updateCircle(plate)
                afterSuccess?.invoke(post)
                EventBus.getDefault().post(PostWithIndex(7, post))
            }
        }
        transferDialog.show()
    }

    fun removePostWithReason(post: Post?) {
        if (post == null) return
        val context = contextRef.get() ?: return
        val inputDialog = InputDialog(context)
        // As in deletePost, this use case belongs to this dialog alone and is cancelled when the
        // dialog is dismissed.
        val useCase = UpdatePostStatusUseCase(communityApi)
        val dialog = inputDialog
            .setTitle("提示")
            .setHint("请输入驳回原因")
            .addNegativeAction(R.string.action_cancel)
            .addPositiveAction(R.string.action_confirm, { targetDialog, _ ->
                val reason = inputDialog.getEditText()?.text?.toString()?.trim()
                if (reason.isNullOrEmpty()) {
                    toaster.setTitleText("驳回原因不能为空哦~")
                } else {
                    // Sends the post id and the reason, leaving the other parameter at its
                    // default. On success, DeletePostEvent is posted before the dialog is
                    // dismissed.
                    useCase.execute(
                        ObserverHelper.observeResult(loadingDialog, toaster) {
                            EventBus.getDefault().post(DeletePostEvent(post))
                            toaster.setTitleText("驳回成功")
                            targetDialog.dismiss()
                        },
                        UpdatePostStatusUseCase.UpdatePostStatusParams(post.post_id.toString(), reason = reason)
                    )
                }
            })
            .setInputFilters(arrayOf(LengthLimitFilter(maxInputLength), EmojiInputFilter()))
            .create()
        dialog.setOnDismissListener {
            loadingDialog.hide()
            useCase.cancel()
        }
        dialog.show()
    }

    fun movePostWithReason(post: Post?) {
        if (post == null) return
        val context = contextRef.get() ?: return
        val inputDialog = InputDialog(context)
        val useCase = UpdatePostStatusUseCase(communityApi)
        val dialog = inputDialog
            .setTitle("提示")
            .setHint("请输入原因")
            .addNegativeAction(R.string.action_cancel)
            .addPositiveAction(R.string.action_confirm, { targetDialog, _ ->
                val reason = inputDialog.getEditText()?.text?.toString()?.trim()
                // Same empty-reason check as removePostWithReason, with its own toast text.
                if (reason.isNullOrEmpty()) {
                    toaster.setTitleText("原因不能为空哦~")
                } else {
                    // Passes "-7" as the second parameter, the same value editPost accepts as
                    // post.status for editing.
                    useCase.execute(
                        ObserverHelper.observeResult(loadingDialog, toaster) {
                            EventBus.getDefault().post(DeletePostEvent(post))
                            toaster.setTitleText("转移成功")
                            targetDialog.dismiss()
                        },
                        UpdatePostStatusUseCase.UpdatePostStatusParams(post.post_id.toString(), "-7", reason)
                    )
                }
            })
            .setInputFilters(arrayOf(LengthLimitFilter(maxInputLength), EmojiInputFilter()))
            .create()
        // Same cleanup as the other use-case dialogs: hide the loading dialog and cancel this
        // request on any dismissal.
        dialog.setOnDismissListener {
            loadingDialog.hide()
            useCase.cancel()
        }
        dialog.show()
    }

    fun chooseMoveTarget(post: Post?) {
        // Delegates to movePost without an afterSuccess callback, so only the PostWithIndex(7)
        // event reports the move.
        movePost(post)
    }
}
