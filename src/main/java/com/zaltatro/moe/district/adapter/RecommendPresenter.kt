/*
 * Handles clicks from the recommended-circle list. Navigation clicks go straight to AppNavigator,
 * while follow, collect and share actions start requests or dialogs and call back into the adapter
 * when they finish. The follow and collect use cases are created on first use with a Retrofit
 * service and this presenter's lifecycle, then reused for later clicks. Each toggle reads the
 * entity's current flag before the request, asks for the opposite state and flips the flag only
 * when the response is accepted, so the adapter's refresh callback redraws the new state. One
 * share dialog is kept per presenter and refilled with new content on each request.
 */
package com.zaltatro.moe.district.adapter

import android.arch.lifecycle.Lifecycle
import android.content.Context
import com.zaltatro.common.share.GridShareDialog
import com.zaltatro.common.callback.EmptyShareListener
import com.zaltatro.common.callback.ShareContent
import com.zaltatro.moe.analytics.ShareTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.usecase.DefaultObserver
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.ErrorMessages
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.kotlin.getActivity
import com.zaltatro.moe.common.request.CollectUseCase
import com.zaltatro.moe.community.api.CommunityApi
import com.zaltatro.moe.community.entity.Plate
import com.zaltatro.moe.community.event.FollowEvent
import com.zaltatro.moe.district.entity.HotPostEntity
import com.zaltatro.moe.district.entity.RewardPlanEntity
import com.zaltatro.moe.district.entity.TrainEntity
import com.zaltatro.moe.district.logic.FollowCircle
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.logic.FollowUser
import com.zaltatro.moe.subject.entity.SubjectEntity
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.user.MoeUserEntity
import de.greenrobot.event.EventBus

class RecommendPresenter(private val context: Context,
                         private val lifecycle: Lifecycle,
                         private val sourcePathProvider: SourcePath)
    : RecommendedCircleAdapter.RecommendedCircleListener {
    private var followUserLogic: FollowUser? = null
    private var followCircleLogic: FollowCircle? = null
    /**
     * Read once at construction and sent in every user-follow request as the second id, beside the
     * target user's id.
     */
    private val userId: String
    private var shareDialog: GridShareDialog? = null
    private var collectPresenter: CollectUseCase? = null
    private val toaster: ToastPresenter

    init {
        userId = MoeUserDao.getUserID()
        toaster = ToastPresenter(context.applicationContext)
    }

    override fun onSubjectClick(topic: SubjectEntity) {
        // Paths containing RecPostActivity report code "8"; every other path, and a missing
        // provider, reports "7".
        if (sourcePathProvider != null) {
            val sourcePath = sourcePathProvider.sourcePath
            if (sourcePath.contains("RecPostActivity")) {
                ShareTracker.reportTopicClick("8", topic.name)
            } else {
                ShareTracker.reportTopicClick("7", topic.name)
            }
        } else {
            ShareTracker.reportTopicClick("7", topic.name)
        }
        AppNavigator.openSearchSubject(context, topic.name)
    }

    override fun onHotPostClick(hotPost: HotPostEntity) {
        if (hotPost.post == null) {
            return
        }
        val post = hotPost.post
        AppNavigator.openPostDetailTracked(context, post!!.post_id, post, post.viewType, null)
    }

    override fun onCircleClick(circle: Plate) {
        // parseInt throws NumberFormatException if the circle id is not a decimal integer.
        AppNavigator.openCircleInfoList(context, circle.title, Integer.parseInt(circle.id),
                circle.image, sourcePathProvider)
    }

    override fun onCircleFollowClick(circle: Plate, refreshCallback: () -> Unit) {
        if (followCircleLogic == null) {
            val service = RetrofitApiClient.getInstance().createService(CommunityApi::class.java)
            followCircleLogic = FollowCircle(service, lifecycle)
        }
        // Captured before the request so the flip uses the state at click time: for followed =
        // true the request asks for false, and an accepted response sets isFollowed to false.
        val followed = circle.isFollowed
        val observer = object : DefaultObserver<ResponseWrapper<Any>>() {
            override fun onNext(data: ResponseWrapper<Any>) {
                if (data.isSuccess()) {
                    toaster.setTitleText(data.message)
                    circle.isFollowed = !followed
                    refreshCallback()
                } else {
                    // Status code 100006 is handled like success: the server message is shown and
                    // the flag is flipped.
                    if (data.statusCode == 100006) {
                        toaster.setTitleText(data.message)
                        circle.isFollowed = !followed
                        refreshCallback()
                    } else {
                        toaster.setTitleText(ErrorMessages.getErrorMessage(data))
                    }
                }
            }

            override fun onError(e: Throwable) {
                toaster.setTitleText(ErrorMessages.getErrorMessage(e))
            }
        }
        followCircleLogic?.execute(observer, FollowCircle.Params(circle.id, !followed))
    }

    override fun onUserClick(user: MoeUserEntity) {
        AppNavigator.openVisitorPageById(context, user.user_id)
    }

    override fun onUserFollowClick(user: MoeUserEntity, refreshCallback: () -> Unit) {
        if (followUserLogic == null) {
            followUserLogic = FollowUser(RetrofitApiClient.getInstance()
                    .createService(UserApi::class.java), lifecycle)
        }
        val followed = user.isFollowed
        val observer = object : DefaultObserver<ResponseWrapper<Any>>() {
            override fun onNext(data: ResponseWrapper<Any>) {
                if (data.isSuccess()) {
                    toaster.setTitleText(data.message)
                    user.isFollowed = !followed
                    refreshCallback()
                    // Other listeners learn the new state through EventBus, with 1 for followed
                    // and 0 for not followed.
                    EventBus.getDefault().post(FollowEvent(user.userId, if (user.isFollowed) 1 else 0))
                } else if (data.statusCode == 200008) {
                    toaster.setTitleText(data.message)
                    user.isFollowed = !followed
                    refreshCallback()
                    EventBus.getDefault().post(FollowEvent(user.userId, if (user.isFollowed) 1 else 0))
                } else {
                    toaster.setTitleText(ErrorMessages.getErrorMessage(data))
                }
            }

            override fun onError(e: Throwable) {
                toaster.setTitleText(ErrorMessages.getErrorMessage(e))
            }
        }
        followUserLogic?.execute(observer, FollowUser.FollowParams(user.userId, userId, !followed))
    }

    override fun onWishClick(wish: TrainEntity) {
        // All four wish handlers pass the same fixed page label; the boolean is false for the
        // plain click and true for the support action.
        AppNavigator.openWishDetail(context, wish.trainId, false, "圈子推荐页")
    }

    override fun onWishSupport(wish: TrainEntity) {
        AppNavigator.openWishDetail(context, wish.trainId, true, "圈子推荐页")
    }

    override fun onWishPhotoClick(plan: RewardPlanEntity) {
        AppNavigator.openWishPhotoDetailFull(context, plan.trainId, false, "圈子推荐页")
    }

    override fun onUnlockFullSetClick(plan: RewardPlanEntity) {
        AppNavigator.openWishPhotoDetailFull(context, plan.trainId, true, "圈子推荐页")
    }

    override fun onCollectionToggle(wish: RewardPlanEntity, callback: (Boolean) -> Unit) {
        // Copied to a local variable so the smart cast to non-null holds for the calls below.
        var collectUseCase = collectPresenter
        if (collectUseCase == null) {
            collectUseCase = CollectUseCase(RetrofitApiClient.getInstance()
                    .createService(CommentApi::class.java))
            collectUseCase.setLifecycle(lifecycle)
            collectPresenter = collectUseCase
        }

        // The current state is passed to CollectParams, and its opposite is stored on the wish and
        // handed to callback when the success lambda runs.
        val collected = wish.isCollect()
        val observer = ObserverHelper.observeRaw<Any>(null, null, {
            wish.setCollect(!collected)
            callback?.invoke(!collected)
        })
        collectUseCase.execute(observer, CollectUseCase.CollectParams.create(collected, 2,
                wish.trainId ?: ""))
    }

    override fun onShareRequest(share: ShareContent, callback: () -> Unit) {
        val dialog = getShareDialog(share)
        // Nothing is shown when the context has no Activity.
        if (dialog != null) {
            // The listener is replaced on every request, so only the latest callback runs when
            // sharing starts.
            dialog.setShareListener(object : EmptyShareListener() {
                override fun onStart(shareType: Int) {
                    if (callback != null) {
                        callback()
                    }
                }
            })
            dialog.show()
        }
    }

    private fun getShareDialog(share: ShareContent): GridShareDialog? {
        val activity = context.getActivity()
        if (activity != null) {
            if (shareDialog == null) {
                // Created once with the first activity and content; later requests reuse it.
                shareDialog = GridShareDialog(activity, share)
            }
            if (shareDialog != null) {
                // Fills the reused dialog with the content of this request.
                shareDialog!!.setShareContent(share)
            }
            return shareDialog
        } else {
            return null
        }
    }
}
