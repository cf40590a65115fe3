/*
 * Turns taps on the wish photo detail list into navigation, purchases and stats events. setDetail
 * must run before any listener callback, because every handler reads the lateinit detail and would
 * throw without it. Purchase taps go through payForAllImages or payForSelected into
 * submitPurchase, which builds a PhotoSupportInfo and hands it to the optional purchase helper.
 * The cover tap first shows a selection dialog, and that dialog's result feeds the same two
 * purchase paths. Taps on unlocked photos instead build a URL list and a start index for the
 * big-image viewer.
 */
package com.zaltatro.moe.plan.adapter

import android.content.Context
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.plan.dialog.PlanWorkBuyImgListDialog
import com.zaltatro.moe.plan.entity.PhotoSupportInfo
import com.zaltatro.moe.plan.entity.WishPhotoDetailEntity
import com.zaltatro.moe.plan.entity.PlanListItem
import com.zaltatro.moe.plan.entity.PlanWorkCommentParams
import com.zaltatro.moe.plan.entity.WishPhotoDetailImage
import com.zaltatro.moe.plan.entity.WishPhotoReward
import com.zaltatro.moe.plan.entity.WishPhotoSupporterParams
import com.zaltatro.moe.plan.util.MoneyDialogController
import com.zaltatro.moe.plan.util.PlanPurchaseHelper

class WishPhotoDetailPresenter(
    private val context: Context,
    private val callback: PlanPurchaseHelper?,
    private val actionHandler: MoneyDialogController?
) : WishPhotoDetailAdapter.WishPhotoDetailListener {

    private lateinit var detail: WishPhotoDetailEntity

    fun setDetail(detail: WishPhotoDetailEntity) {
        this.detail = detail
        // Passes the plan identity to the money dialog controller when there is one; onRewardClick
        // later calls only showDialog on it.
        actionHandler?.setPlanInfo(detail.trainId, 2, detail.userId, detail.user?.nickname)
    }

    override fun onSupportersClick(item: PlanListItem.SupportersCard) {
        AppNavigator.openWishPhotoSupporters(context,
            WishPhotoSupporterParams(detail), "返图详情")
        StatsReporter.trackXxidClick20105(detail.trainId)
    }

    override fun onRewardClick(item: WishPhotoReward) {
        actionHandler?.showDialog()
        StatsReporter.trackXxidClick20106(detail.trainId)
    }

    override fun onRewardUserClick(item: WishPhotoReward) {
        // Uses the same constant 2 and user fields that setDetail gives the money dialog
        // controller.
        AppNavigator.openSupportPage(context,
            detail.trainId, 2, detail.userId, detail.user?.nickname)
    }

    // 点击背景购买全套
    override fun onBackgroundClick() {
        payForAllImages()
        StatsReporter.trackXxidClick20107(detail.trainId)
    }

    // 点击未解锁图片的购买按钮
    override fun onPhotoClick(photo: WishPhotoDetailImage) {
        payForSelected(listOf(photo))
        StatsReporter.trackXxidClick20108(detail.trainId)
    }

    private fun payForAllImages() {
        // A full-set purchase charges detail.fullPrice rather than summing per-image prices, and
        // it sends every return image, free ones included.
        val fullPrice = detail.fullPrice
        val images = detail.returnImages
        submitPurchase(true, fullPrice, images)
    }

    private fun payForSelected(images: Collection<WishPhotoDetailImage>) {
        // Free images are dropped and the rest are summed. For example, prices 3, free and 5 give
        // a list of two images and a price of 8f. An all-free selection submits an empty list at
        // price 0f.
        val needPayList = images.filterNotTo(mutableListOf()) { it.isFree }
        val price = needPayList.fold(0f) { sum, image -> sum + image.price }
        submitPurchase(false, price, needPayList)
    }

    private fun submitPurchase(
        buyAll: Boolean,
        price: Float,
        images: Collection<WishPhotoDetailImage>?
    ) {
        // Without a train id or a purchase helper, the request is dropped with no feedback.
        val trainId = detail.trainId ?: return
        val helper = callback ?: return
        // The first image's url goes along as the representative image; a null or empty list gives
        // null.
        val url = images?.firstOrNull()?.url
        helper.buy(PhotoSupportInfo(trainId, url, buyAll, price, images))
    }

    override fun onCoverClick() {
        val images = detail.unauthorizedImages
        // With no locked images there is nothing to buy, so no dialog is shown.
        if (images.isNullOrEmpty()) {
            return
        }
        // The dialog gets its own ArrayList copy. Its callback either repeats the full-set
        // purchase or buys only the images the user picked.
        PlanWorkBuyImgListDialog(
            context,
            detail.isNormalImageType(),
            detail.canBuyFullSet(),
            ArrayList(images)
        ) { selectedImages: ArrayList<WishPhotoDetailImage>, buyAll: Boolean ->
            if (buyAll) {
                payForAllImages()
            } else {
                payForSelected(selectedImages)
            }
        }.show()
    }

    override fun onPhotoPositionClick(photo: WishPhotoDetailImage, position: Int) {
        val detail = this.detail
        if (!photo.isAuthorized) {
            return
        }
        val images = detail.returnImages
        if (images.isNullOrEmpty()) {
            return
        }
        val validImages = ArrayList<WishPhotoDetailImage>(images.size)
        // Which images can be viewed depends on the type. For a normal set sold as a whole, it is
        // only the leading run of authorized images up to the first locked one. For a normal set
        // not sold whole, it is all images. Otherwise it is every authorized image, wherever it
        // sits.
        if (detail.isNormalImageType()) {
            if (detail.canBuyFullSet()) {
                for (image in images) {
                    if (!image.isAuthorized) {
                        break
                    }
                    validImages.add(image)
                }
            } else {
                validImages.addAll(images)
            }
        } else {
            for (image in images) {
                if (image.isAuthorized) {
                    validImages.add(image)
                }
            }
        }
        val validUrls = ArrayList<String>(validImages.size)
        // Images without a rawUrl are left out of the viewer list.
        for (image in validImages) {
            image.rawUrl?.also {
                validUrls.add(it)
            }
        }
        // The start index counts only the images before the tapped one that have a url, so it
        // indexes validUrls. For example, with A(url), B(no url), C(url), tapping C gives take(2)
        // = A,B, a count of 1, and validUrls[1] is C. A photo missing from validImages gives
        // indexOf -1, which is coerced to start 0.
        val startIndex = validImages.take(validImages.indexOf(photo).coerceAtLeast(0))
            .count { it.rawUrl != null }
        AppNavigator.openBigImageListFlag(context, validUrls, startIndex, detail.canDown())
    }

    override fun onPlanClick(item: PlanListItem.ProgressCard) {
        // A null card id is passed as an empty string.
        AppNavigator.openWishDetailDefault(context, item.id ?: "", "")
        StatsReporter.trackXxidClick20109(detail.trainId)
    }

    override fun onSupporterCommentClick(item: PlanListItem.CommentsCard) {
        // The two comment entry points differ only in the first argument: 0 here and 1 in
        // onCommentClick. Both narrow the counts with toInt().
        AppNavigator.openPlanWorkComment(
            context, PlanWorkCommentParams(
                0, detail.trainId, detail.scoreReplyCount.toInt(),
                detail.goodScoreRate, detail.replyCount.toInt(),
                detail.userId
            ), "返图详情"
        )
        StatsReporter.trackXxidClick20110(detail.trainId)
    }

    override fun onCommentClick(item: PlanListItem.SectionHeaderCard) {
        AppNavigator.openPlanWorkComment(
            context, PlanWorkCommentParams(
                1, detail.trainId, detail.scoreReplyCount.toInt(),
                detail.goodScoreRate, detail.replyCount.toInt(),
                detail.userId
            ), "返图详情"
        )
        StatsReporter.trackXxidClick20112(detail.trainId)
    }

}
