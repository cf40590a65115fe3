/*
 * Maps each tap on a video list item to an action: like or unlike requests, the favorite dialog,
 * sharing, the comment dialog, profile and post-detail navigation, following the author, and the
 * reward dialog. Like state is flipped on the Post and the holder before the server replies, and
 * restored if the request fails. Collect state changes only when the favorite helper calls back.
 * Share, favorite, comment and reward dialogs are created on first use and kept in fields, so each
 * is reused or replaced rather than stacked. release() dismisses whichever of them exist.
 */
package com.zaltatro.moe.video.adapter

import android.app.Activity
import android.support.v4.app.FragmentActivity
import com.zaltatro.common.share.GridShareDialog
import com.zaltatro.common.callback.ShareContent
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.utils.AppUtils
import com.zaltatro.moe.common.request.FollowRequest
import com.zaltatro.moe.common.request.PostLikeRequest
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.event.PostWithIndex
import com.zaltatro.moe.favorite.helper.FavoriteDialogHelper
import com.zaltatro.moe.me.ui.MoeVisitorActivity
import com.zaltatro.moe.plan.util.MoneyDialogController
import com.zaltatro.moe.video.ui.CommentDialogFragment
import de.greenrobot.event.EventBus

/**
 * Handles user-interaction logic for video list items:
 * like, collect, follow, share, comments and the money dialog.
 */
open class PostActionHandler(
    private val activity: FragmentActivity,
    private val adapter: VideoListAdapter
) : VideoListAdapter.OnItemActionListener {

    /**
     * Passed as the source tag to the like, unlike and follow requests.
     */
    private val pageTag = "VideoListActivityV2"

    private var shareDialog: GridShareDialog? = null
    private var favoriteHelper: FavoriteDialogHelper? = null
    private var commentDialog: CommentDialogFragment? = null
    private var actionSheet: MoneyDialogController? = null
    /**
     * The post the favorite helper was last opened for. It is compared by reference, so a
     * different Post object gets a new helper even if it has the same post_id.
     */
    private var currentPost: Post? = null

    override fun onLikeClick(holder: VideoListAdapter.VideoViewHolder, item: Post) {
        if (item.isLiked) {
            PostLikeRequest.create().unlikePost(item,
                    pageTag,
                    object : PostLikeRequest.UnlikeCallback {
                        override fun onSuccess(post: Post) {
                            ToastUtils.show(activity, "你已取消应援~")
                            EventBus.getDefault().post(
                                PostWithIndex(5, post)
                            )
                        }

                        override fun onFailure(post: Post, errMsg: String) {
                            AppUtils.showToast(activity, errMsg)
                            item.setLikedAndCount(true)
                            holder.setLikeState(item.isLiked, item.like_cnt)
                        }
                    })
            item.setLikedAndCount(false)
        } else {
            PostLikeRequest.create().likePost(item,
                    pageTag,
                    object : PostLikeRequest.LikeCallback {
                        override fun onSuccess(post: Post) {
                            ToastUtils.show(activity, "应援成功")
                            EventBus.getDefault().post(
                                PostWithIndex(4, post)
                            )
                        }

                        override fun onFailure(post: Post, errMsg: String) {
                            AppUtils.showToast(activity, errMsg)
                            item.setLikedAndCount(false)
                            holder.setLikeState(item.isLiked, item.like_cnt)
                        }
                    })
            item.setLikedAndCount(true)
        }
        holder.setLikeState(item.isLiked, item.like_cnt)
    }

    override fun onCollectClick(holder: VideoListAdapter.VideoViewHolder, item: Post) {
        // A helper left from another post is dismissed and dropped, so the favorite dialog never
        // acts on the wrong post_id.
        if (currentPost !== item) {
            favoriteHelper?.dismiss()
            favoriteHelper = null
        }
        currentPost = item
        if (favoriteHelper == null) {
            favoriteHelper = FavoriteDialogHelper(activity)
        }
        // If the post is already collected, fetchFavorites runs and its callback marks it
        // uncollected. Otherwise showDialog runs and its callback marks it collected. The holder
        // changes only inside these lambdas.
        if (item.isCollected) {
            favoriteHelper?.fetchFavorites(item.post_id) {
                item.setCollectedAndCount(false)
                holder.setCollectState(false, item.collect_cnt)
            }
        } else {
            favoriteHelper?.showDialog(item.post_id) {
                item.setCollectedAndCount(true)
                holder.setCollectState(true, item.collect_cnt)
            }
        }
    }

    override fun onShareClick(holder: VideoListAdapter.VideoViewHolder, item: Post) {
        showShareDialog(activity, item)
    }

    override fun onUserHeadClick(holder: VideoListAdapter.VideoViewHolder, item: Post) {
        MoeVisitorActivity.startActivity(activity, item.user_id)
    }

    override fun onCommentClick(holder: VideoListAdapter.VideoViewHolder, item: Post) {
        // Only one comment dialog is tracked, so any previous one is dismissed before the field is
        // replaced.
        commentDialog?.dismiss()
        commentDialog = CommentDialogFragment.newInstance(item)
        // item.reply_cnt is re-read when the dialog closes, so changes made to the post while it
        // was open appear on the row.
        commentDialog?.setOnDismissListener {
            holder.setCommentCount(item.reply_cnt)
        }
        commentDialog?.show(activity.supportFragmentManager, "dialog")
    }

    override fun onTitleClick(holder: VideoListAdapter.VideoViewHolder, item: Post) {
        AppNavigator.openPostDetailTracked(activity, item.post_id, item, item.viewType, null)
    }

    override fun onFollowClick(holder: VideoListAdapter.VideoViewHolder, item: Post) {
        // Follows the post's author. onSuccess and onCodeError update the item and holder the same
        // way, while failure only shows a toast.
        FollowRequest.create().follow(item.user_id.toString(), pageTag,
                object : FollowRequest.FollowCallback {
                    override fun onSuccess(userId: String, msg: String) {
                        AppUtils.showToast(activity, msg)
                        item.setFollowed(true)
                        holder.setFollowVisible(true)
                        // The adapter receives the holder's current layout position and the user
                        // id from the callback, not item.user_id.
                        adapter.updateFollowState(holder.layoutPosition, userId, true)
                    }

                    override fun onFailure(userId: String, errMsg: String) {
                        AppUtils.showToast(activity, errMsg)
                    }

                    override fun onCodeError(userId: String, msg: String) {
                        AppUtils.showToast(activity, msg)
                        item.setFollowed(true)
                        holder.setFollowVisible(true)
                        adapter.updateFollowState(holder.layoutPosition, userId, true)
                    }
                })
    }

    override fun onRewardClick(holder: VideoListAdapter.VideoViewHolder, item: Post) {
        // This must be read before planMoneyDialog, whose getter fills actionSheet. In the other
        // order it would always be false.
        val isFirstLoad: Boolean = actionSheet == null
        val dialog = planMoneyDialog
        dialog.setPlanInfo(item.post_id.toString(),
                1,
                item.user_id.toString(),
                item.user?.nickname)
        dialog.showDialog(isFirstLoad)
    }

    /**
     * Lazily creates the MoneyDialogController on first access, stores it in actionSheet, and
     * returns the same instance afterwards.
     */
    private val planMoneyDialog: MoneyDialogController
        get() {
            var dialog: MoneyDialogController? = actionSheet
            if (dialog == null) {
                dialog = MoneyDialogController(activity)
                actionSheet = dialog
            }
            return dialog
        }

    /**
     * The first call builds the dialog with this content and attaches a NoOpShareListener. Later
     * calls keep the same dialog and only swap its content, so the listener is set once.
     */
    private fun showShareDialog(activity: Activity, shareContent: ShareContent) {
        if (shareDialog == null) {
            shareDialog = GridShareDialog(activity, shareContent)
            shareDialog?.setShareListener(NoOpShareListener())
        } else {
            shareDialog?.setShareContent(shareContent)
        }
        shareDialog?.show()
    }

    /**
     * Dismisses or releases only the dialogs that were created. The fields keep their references.
     */
    fun release() {
        commentDialog?.dismiss()
        shareDialog?.dismiss()
        favoriteHelper?.dismiss()
        actionSheet?.release()
    }
}
