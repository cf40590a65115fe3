/*
 * Turns cover, photo, long-press and reward taps from a post detail adapter into dialogs, screen
 * navigation and tracking reports. setPost must run before the callbacks that read the stored
 * post, since that field is lateinit; onPostLongClick, onPostClick and onPostAction use the post
 * passed to them instead. Purchases of locked images all go through purchaseImages, which totals
 * prices and hands them to a lazily built BuyPostPhotoHelper whose results go to
 * buyResultCallback. Reward taps reuse one MoneyDialogController, whose dismiss handler updates
 * the post's reward info and reports it through rewardCallback.
 */
package com.zaltatro.moe.community.adapter

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.zaltatro.common.permissions.PermissionUtils
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.CardTracker
import com.zaltatro.moe.analytics.UserTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.kotlin.getStringRes
import com.zaltatro.moe.community.dialog.BottomListDialog
import com.zaltatro.moe.community.entity.BuyPostPhotoResult
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.entity.PostImage
import com.zaltatro.moe.community.helper.BuyPostPhotoHelper
import com.zaltatro.moe.community.ui.CombinePhotosActivity
import com.zaltatro.moe.lookbigimg.entity.LookImgEntity
import com.zaltatro.moe.me.util.FirstTaskGuideManager
import com.zaltatro.moe.plan.dialog.PlanWorkBuyImgListDialog
import com.zaltatro.moe.plan.dialog.PresentDialog
import com.zaltatro.moe.plan.entity.PhotoSupportInfo
import com.zaltatro.moe.plan.entity.WishPhotoReward
import com.zaltatro.moe.plan.util.MoneyDialogController
import com.zaltatro.moe.user.MoeUserDao

/**
 * Handles user interactions from post detail view.
 */
class PostActionHandler(
    private val context: Context,
    private val lifecycle: Lifecycle,
    private val buyResultCallback: ((BuyPostPhotoResult) -> Unit)?
) : CommunityDetailAdapter.PostDetailListener {

    /**
     * Set only through setPost; reading it before a non-null post arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var post: Post
    /**
     * Created on the first qualifying onPostClick and reused by later clicks.
     */
    private var rewardHelper: MoneyDialogController? = null
    private lateinit var rewardPost: Post
    /**
     * Built on first purchase with no locking, so it must be touched from one thread only;
     * buyResultCallback is attached once here.
     */
    private val helper by lazy(LazyThreadSafetyMode.NONE) {
        BuyPostPhotoHelper(context, lifecycle).apply {
            setCallback(buyResultCallback)
        }
    }

    /**
     * Receives the updated reward after a dismiss adds the current user as a supporter and the
     * info changes.
     */
    var rewardCallback: ((WishPhotoReward) -> Unit)? = null

    fun setPost(post: Post?) {
        // A null argument leaves the previous post in place.
        post ?: return
        this.post = post
    }

    /**
     * Returns early when isRecyclePostTips flags the post or it has no locked images; otherwise
     * lets the user pick locked images and buys the selection.
     */
    override fun onCoverClicked() {
        if (post.isRecyclePostTips(context)) return
        val lockedImages = post.lockedImages
        if (lockedImages.isNullOrEmpty()) return
        
        val dialog = PlanWorkBuyImgListDialog(
            context,
            post.isLongImage,
            false,
            ArrayList(lockedImages)
        ) { selected, _ ->
            purchaseImages(selected)
        }
        dialog.show()
    }

    /**
     * Only non-free images add to the price and go into the paid list, while the cover URL comes
     * from the first image of the whole selection; e.g. images priced 2.5 (paid), 0 (free) and 1.0
     * (paid) give a price of 3.5 with two paid images.
     */
    private fun purchaseImages(images: Collection<PostImage>) {
        val paid = images.filter { !it.isFree }
        var price = 0f
        for (image in paid) {
            price += image.price
        }
        val supportId = post.post_id.toString()
        val coverUrl = images.firstOrNull()?.url
        val info = PhotoSupportInfo(supportId, coverUrl, false, price, paid)
        helper.showBuyDialog(info)
        // Two or more paid images report a batch click; one or none report a detail click.
        if (paid.count() > 1) {
            CardTracker.reportCardTzClick(post.post_id.toString())
        } else {
            CardTracker.reportCardTzDetail(post.post_id.toString())
        }
    }

    /**
     * Unauthorized photos do nothing; the post's horizontal flag picks the viewer, and both
     * viewers get the position and the post's download flag.
     */
    override fun onPhotoClicked(photo: PostImage, position: Int) {
        if (post.isRecyclePostTips(context)) return
        if (!photo.isAuthorized) return
        
        val imageList = post.processedImages
        if (imageList.isNullOrEmpty()) return
        
        val isHorizontal = post.isImageHorizontal
        
        if (isHorizontal) {
            val entities = ArrayList<LookImgEntity>(imageList.size)
            // Only authorized images are kept, so each entity's need-buy flag reduces to the image
            // not being free.
            val authorizedImages = imageList.filter { it.isAuthorized }
            for (img in authorizedImages) {
                val url = img.rawUrl
                val isNeedBuy = !img.isFree && img.isAuthorized
                entities.add(LookImgEntity(url, isNeedBuy))
            }
            AppNavigator.openBuyImageList(context, entities, position, post.isCanDown)
        } else {
            val urlList = ArrayList<String>(imageList.size)
            for (img in imageList) {
                urlList.add(img.rawUrl)
            }
            AppNavigator.openBigImageListFlag(context, urlList, position, post.isCanDown)
        }
    }

    override fun onPhotoSelected(photo: PostImage) {
        if (post.isRecyclePostTips(context)) return
        purchaseImages(listOf(photo))
    }

    /**
     * Offers a single save option; picking it runs savePostImages for this post.
     */
    override fun onPostLongClick(post: Post) {
        if (post.isRecyclePostTips(context)) return
        val dialog = BottomListDialog(context)
        dialog.setItems(listOf("保存长图"))
        dialog.setOnItemClickListener(object : BottomListDialog.ItemClickListener {
            override fun onItemClick(view: View, item: String) {
                savePostImages(post)
            }
        })
        dialog.show()
    }

    private fun savePostImages(post: Post) {
        // Shows a toast and stops when isCanDown is false.
        if (!post.isCanDown) {
            ToastUtils.show(MyApplication.getContext(), "作者已设置禁止保存")
            return
        }
        
        val imageList = post.processedImages
        if (imageList.isNullOrEmpty()) return
        
        // onGranted opens the combiner after a later grant, while the returned flag covers
        // permission already held; denial does nothing.
        val hasPermission = PermissionUtils.requestStoragePermission(
            context,
            getStringRes(R.string.req_permission_storage_tips),
            "用于保存图片",
            "拒绝SampleApp\"存储权限\"无法保存图片,请您重新授权!",
            object : PermissionUtils.PermissionCallback {
                override fun onGranted() {
                    openCombinePhotos(imageList)
                }

                override fun onDenied() {}
            }
        )
        if (hasPermission) {
            openCombinePhotos(imageList)
        }
    }

    /**
     * RGB_565 stores two bytes per pixel, half of ARGB_8888, for the combined full-screen-width
     * image.
     */
    private fun openCombinePhotos(list: List<PostImage>) {
        val width = ScreenUtils.getScreenWidth(MyApplication.getContext())
        CombinePhotosActivity.start(
            context,
            list,
            width,
            1,
            Bitmap.Config.RGB_565
        )
    }

    /**
     * Only rewarded posts with non-null reward info open the reward dialog.
     */
    override fun onPostClick(post: Post) {
        if (post.isRecyclePostTips(context)) return
        if (!post.isRewarded || post.rewardInfo == null) return
        
        UserTracker.reportUserPromoClick()
        
        // Captured before the controller may be created, so showDialog is told whether it was just
        // built.
        val needCreate = rewardHelper == null
        rewardPost = post
        val helper = rewardHelper ?: MoneyDialogController(context, lifecycle).also {
            // This listener is set only at creation, so it reads the post from the latest click.
            // The post and callback change only when addSupporter returns info not equal to the
            // current one.
            it.onDismiss = {
                val post = rewardPost
                val rewardInfo = post.rewardInfo
                val reward = rewardInfo.addSupporter(MoeUserDao.getMoeUserEntity())
                if (rewardInfo != reward) {
                    post.rewardInfo = reward
                    rewardCallback?.invoke(reward)
                }
            }
            it.dialogListener = RewardDialogListener()
            rewardHelper = it
        }
        // Refreshed on every click because one controller is shared across posts.
        helper.setPlanInfo(post.post_id.toString(), 1, post.user_id.toString(), post.user?.nickname)
        helper.showDialog(needCreate)
    }

    /**
     * Opens the support page for rewarded posts and reports a share event; unlike onPostClick it
     * does not check rewardInfo.
     */
    override fun onPostAction(post: Post) {
        if (post.isRecyclePostTips(context)) return
        if (!post.isRewarded) return
        AppNavigator.openSupportPage(
            context,
            post.post_id.toString(),
            1,
            post.user_id.toString(),
            post.user?.nickname
        )
        CardTracker.reportCardTzShare(post.post_id.toString())
    }

    class RewardDialogListener : PresentDialog.PresentDialogListener {
        override fun onCancel() {
        }

        /**
         * Confirming shows the gift guide and marks the send_gift task done.
         */
        override fun onConfirm() {
            FirstTaskGuideManager.showSendGiftDialog()
            FirstTaskGuideManager.markTaskDone("send_gift", 1)
        }
    }
}
