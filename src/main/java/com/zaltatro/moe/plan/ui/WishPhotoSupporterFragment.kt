/*
 * A paged list of a wish-photo plan's supporters, with a bottom bar where the viewer can buy the
 * plan's images that are not yet unlocked. onCreate reads WishPhotoSupporterParams from the
 * arguments built by createArguments and reports an exposure event. requestPageData fetches pages
 * through PlanCommentListUseCase, and the first successful page also fills the supporter count and
 * the support status. Tapping support opens a purchase dialog whose choice goes to buyPhotos. A
 * successful purchase rebuilds params from the returned detail and refreshes the list. The use
 * case is created lazily and is cancelled and cleared in onDestroyView.
 */
package com.zaltatro.moe.plan.ui

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.jalratia.wsing.template.list.BaseTDataListFragment
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.PendingStringStore
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.helper.PlanDataMapper
import com.zaltatro.moe.common.helper.ResultSubscriber
import com.zaltatro.moe.plan.adapter.WishPhotoSupporterAdapter
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.dialog.PlanWorkBuyImgListDialog
import com.zaltatro.moe.plan.entity.PhotoSupportInfo
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.plan.entity.PlanWorkEntry

import com.zaltatro.moe.plan.entity.PlanWorkListResponse
import com.zaltatro.moe.plan.entity.WishPhotoDetailImage
import com.zaltatro.moe.plan.entity.WishPhotoSupporterParams
import com.zaltatro.moe.plan.logic.PlanCommentListUseCase
import com.zaltatro.moe.plan.util.PlanPurchaseHelper
import com.zaltatro.moe.user.MoeUserDao

import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions
import kotlinx.android.synthetic.main.fragment_wish_photo_supporter.*

@ContainerOptions(cache = CacheImplementation.SPARSE_ARRAY)
class WishPhotoSupporterFragment : BaseTDataListFragment<JsonListLoader<*>, PlanWorkEntry, WishPhotoSupporterAdapter>() {
    private var commentListUseCase: PlanCommentListUseCase? = null
    private lateinit var params: WishPhotoSupporterParams
    private val pageHelper = PlanDataMapper<PlanWorkEntry, PlanWorkListResponse>()
    // Lazy with NONE, so it is built on first access without synchronization. If context is null
    // at that moment, the null is cached and purchases stay disabled for this instance.
    private val buyPhotoHelper: PlanPurchaseHelper? by lazy(LazyThreadSafetyMode.NONE) {
        context?.let {
            PlanPurchaseHelper(it, lifecycle)
        }
    }

    override fun newLogic(): Nothing? = null

    override fun createAdapter() = WishPhotoSupporterAdapter(dataList, R.layout.item_wish_photo_supporter)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        // Arguments must hold the parcelable under "params", as createArguments writes it;
        // otherwise the !! throws here.
        params = arguments?.getParcelable<WishPhotoSupporterParams>("params")!!
        StatsReporter.trackFoXxidExposure20119(
            PendingStringStore.takeValue(0),
            params.planId
        )
    }

    override fun addListeners() {
        super.addListeners()

        val user = MoeUserDao.getMoeUserEntity()
        dv_wish_avatar.setImageURIWithIntrinsicSize(user.avatar)

        tv_wish_support?.setOnClickListener {
            onSupport()
        }
    }

    override fun requestPageData() {
        if (commentListUseCase == null) {
            commentListUseCase = PlanCommentListUseCase(RetrofitApiClient.getInstance().createService(PlanApi::class.java))
        }
        commentListUseCase?.execute(object: ResultSubscriber<PlanWorkListResponse, PlanWorkEntry>(this, pageHelper) {
            override fun handleResult(respr: ResponseWrapper<PlanWorkListResponse>) {
                // Only the first page (pageIndex 0) updates the header views; every page,
                // including later ones, still reaches super.handleResult for list handling.
                if (respr.isSuccess() && pageIndex == 0) {
                    respr.data?.let {
                        // The bottom bar is hidden when params.userId equals the logged-in user's
                        // id.
                        cl_bottom?.visibility = if (params.userId != MoeUserDao.getUserID()) View.VISIBLE else View.GONE
                        tv_support_count?.text = String.format("共%s人", NumberUtils.formatCountDefault(it.getCount().toLong()))
                        // The status is updated only when the response carries a vote message;
                        // otherwise the status views keep their previous text.
                        it.getVoteMsg()?.let { msg ->
                            updateSupportStatus(msg.imgCnt)
                        }
                    }
                }
                super.handleResult(respr)
            }
        }, PlanCommentListUseCase.Params(pageIndex + 1,
            pageSize, params.planId ?: ""))
    }

    // A cnt of -1 means the full set was supported, so the button is hidden. A count of 3 shows
    // "支持了3张" and offers support again only while params.unauthorizedCount > 0. Zero or any other
    // negative value is shown as not supported.
    private fun updateSupportStatus(cnt: Int) {
        when {
            cnt == -1 -> {
                tv_support_status?.text = "支持了全套"
                tv_wish_support?.visibility = View.GONE
            }
            cnt > 0 -> {
                tv_support_status?.text = String.format("支持了%d张", cnt)
                tv_wish_support?.setText(R.string.action_support_again)
                tv_wish_support?.visibility = if (params.unauthorizedCount > 0) View.VISIBLE else View.GONE
            }
            else -> {
                tv_support_status?.setText(R.string.label_not_supported)
                tv_wish_support?.setText(R.string.action_support_now)
                tv_wish_support?.visibility = if (params.unauthorizedCount > 0) View.VISIBLE else View.GONE
            }
        }
    }

    private fun onSupport() {
        context?.let {
            val images = params.unauthorizedImages
            // Returns from onSupport itself, since let is inline, so no dialog opens when there is
            // nothing left to buy.
            if (images.isNullOrEmpty()) {
                return
            }
            // The dialog receives a copy of the image list. Its callback sends the full-set choice
            // to supportAllPhotos and any other selection to supportSelectedPhotos.
            val dialog = PlanWorkBuyImgListDialog(it, params.isLongImage,
                params.canBuyFullSet, ArrayList(images), { list, allPurchase ->
                if (allPurchase) {
                    supportAllPhotos()
                } else {
                    supportSelectedPhotos(list)
                }
            })
            dialog.show()
        }
    }

    private fun supportAllPhotos() {
        // The full set is charged at params.fullPrice and submits params.images rather than only
        // the unauthorized ones, with showWorkName true.
        buyPhotos(true, params.fullPrice, params.images)
    }

    // Only paid images are submitted, while the total covers every selected image.
    private fun supportSelectedPhotos(images: List<WishPhotoDetailImage>) {
        val ia = ArrayList<WishPhotoDetailImage>()
        // Worked example: a free image priced 2 and a paid one priced 3 leave only the paid image
        // in ia, while cost ends at 5.
        var cost = 0f
        images?.forEach {
            if (!it.isFree) {
                ia.add(it)
            }
            cost += it.price
        }
        buyPhotos(false, cost, ia)
    }

    private fun buyPhotos(showWorkName: Boolean, totalPrice: Float, images: List<WishPhotoDetailImage>?) {
        // Without a planId, nothing is bought.
        val planId = params.planId ?: return
        buyPhotoHelper?.let { helper ->
            helper.setBuyCallback {
                showToast("解锁成功")
                if (it.detail != null) {
                    params = WishPhotoSupporterParams(it.detail!!)
                    onRefresh()
                }
            }
            // The first submitted image's url goes along with the purchase, or null when the list
            // is empty.
            helper.buy(PhotoSupportInfo(planId, images?.firstOrNull()?.url, showWorkName, totalPrice, images))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cancels an in-flight request whose callback updates this view; the next requestPageData
        // creates a new use case.
        commentListUseCase?.cancel()
        commentListUseCase = null
    }

    override fun getRootLayoutId(): Int = R.layout.fragment_wish_photo_supporter

    companion object {
        /**
         * The key written here must match the one read in onCreate.
         */
        fun createArguments(params: WishPhotoSupporterParams) : Bundle {
            return Bundle().also {
                it.putParcelable("params", params)
            }
        }
    }
}
