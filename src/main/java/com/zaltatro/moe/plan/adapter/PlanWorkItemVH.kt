/*
 * Binds one plan work entry into a list row: avatar, medals, name, title, two horizontal image
 * strips, an unlock label and collect and share counters. bindItem fills the row and ends with
 * refreshCollectView and refreshShareNum. initViews wires click handlers that change the bound
 * data in place and redraw only the counter they touch. A collect tap updates the row at once
 * through updateCollectNum and reverses that change when the request callback reports failure. The
 * two image adapters and the view cache are built on the first bind and reused by the same holder,
 * while the share dialog is dropped at every bind.
 */
package com.zaltatro.moe.plan.adapter

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.ArrayMap
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.api.ApiSigner
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.common.callback.CancelMsg
import com.zaltatro.common.callback.CompleteMsg
import com.zaltatro.common.callback.ErrorMsg
import com.zaltatro.common.callback.ShareListener
import com.zaltatro.common.share.GridShareDialog
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.kotlin.bindOwnerCallback
import com.zaltatro.moe.common.kotlin.filterErrorCode
import com.zaltatro.moe.common.kotlin.offsetBy404
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.me.ui.MoeVisitorActivity
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import com.zaltatro.moe.widget.AvatarLayout
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.UserMedalsView

/**
 * The holder itself is passed as the SourcePath to both image adapters, and lifecycleOwner is
 * handed to bindOwnerCallback together with the collect request.
 */
class PlanWorkItemVH(val lifecycleOwner: LifecycleOwner, itemView: View, path: SourcePath) : TempletBaseVH<PlanWorkEntity>(itemView, path) {

    private var shareDialog: GridShareDialog? = null

    private var imgAdapter: PlanWorkItemImgAdapter? = null

    private var smallImgAdapter: PlanWorkSmallImgAdapter? = null

    private val commonApi by lazy {
        return@lazy RetrofitApiClient.getInstance().createService(CommentApi::class.java)
    }

    /**
     * Built on the first findCachedView call and kept for the life of the holder, so ids found
     * once are not searched again.
     */
    private var viewCache: SparseArray<View>? = null
    /**
     * Set by setRecommendMode. It changes the source label that share() passes and whether share()
     * reports a stats click.
     */
    private var recommendMode: Boolean = false
    /**
     * When false, the unlock label stays hidden even for entries that can buy the full set. It is
     * read only in bindItem, so a change shows on the next bind.
     */
    private var unlockEnabled: Boolean = true

    fun setUnlockEnabled(allowed: Boolean) {
        unlockEnabled = allowed
    }

    /**
     * Opens the photo detail screen for the bound entry's train_id. The row click and the large
     * image strip's clickAction both call it, and it does nothing when no data is bound or
     * train_id is null.
     */
    private fun share() {
        val itemData = data ?: return
        val trainId = itemData.train_id ?: return
        val source = if (recommendMode) "返图详情_更多推荐" else "作品展示"
        if (recommendMode) {
            StatsReporter.trackXxidClick20111(trainId)
        }
        AppNavigator.openWishPhotoDetail(context, trainId, source)
    }

    /**
     * The listeners read data when they fire, not when they are set here, so they act on whichever
     * entry is bound at tap time.
     */
    override fun initViews() {
        itemView.setOnClickListener { share() }
        itemView.findViewById<AvatarLayout>(R.id.avatar)
                .setOnClickListener { v -> MoeVisitorActivity.startActivity(v.context, data.user_id) }
        itemView.findViewById<ImageView>(R.id.plan_work_collect_iv).setOnClickListener {
            // Inverts the current state: a tap on a collected entry sends status 0, any other tap
            // sends status 1, with obj_type 2 and the train_id as the object.
            val shouldCollect = !data.isCollect()
            val args = ArrayMap<String, Any?>()
            args["status"] = if (shouldCollect) 1 else 0
            args["obj_type"] = 2
            args["obj_id"] = data.train_id
            /*先刷新再请求，请求如果失败，再恢复刷新前的状态*/
            updateCollectNum(shouldCollect)
            // The trailing 11 is the logic id. The when branches below match
            // offsetBy404/filterErrorCode against that same 11, so the values must stay in step.
            commonApi.collectComment(ApiSigner.addSignatureMap(args)).bindOwnerCallback(lifecycleOwner, BaseLogic.LogicCallback { baseUIGeter, logicId ->
                when (logicId) {
                    // The branches are checked in order and the first match wins. On this one the
                    // UI is rolled back only when the result is not a success.
                    11.offsetBy404() -> if (!baseUIGeter.isSuccess) {
                        updateCollectNum(!shouldCollect)
                    }
                    // Shows the server message and undoes the change made before the request.
                    11.filterErrorCode(logicId) -> {
                        val msg = baseUIGeter.message
                        msg.showToast()
                        updateCollectNum(!shouldCollect)
                    }
                }
            }, 11)
        }
        itemView.findViewById<TextView>(R.id.plan_work_share_num_tv).setOnClickListener {
            showShareDialog()
        }
    }

    private fun showShareDialog() {
        // Built on the first tap after each bind with the data bound at that moment, then shown
        // again on later taps. The context must be an Activity or the cast fails.
        if (shareDialog == null) {
            shareDialog = GridShareDialog((context as Activity), data)
            shareDialog?.setShareListener(object : ShareListener {
                override fun onError(shareType: Int, errorMsg: ErrorMsg?) {
                }

                override fun onComplete(shareType: Int, completeMsg: CompleteMsg?) {
                    // Only a completed share is counted. Error, cancel and start leave the counter
                    // as it was.
                    data.shareNum = data.shareNum + 1
                    refreshShareNum()
                }

                override fun onCancel(shareType: Int, cancelMsg: CancelMsg?) {
                }

                override fun onStart(shareType: Int) {
                }

            })
        }
        shareDialog?.show()
    }

    /**
     * Sets is_collect and moves collectNum by one in the same direction, so a call with the
     * opposite flag undoes an earlier call. For example, collectNum 5 becomes 6 on collect, and a
     * failed request then calls this with false, which brings it back to 5.
     */
    private fun updateCollectNum(shouldCollect: Boolean) {
        data.is_collect = if (shouldCollect) 1 else 0
        if (shouldCollect) {
            incrementCollect()
        } else {
            decrementCollect()
        }
    }

    private fun incrementCollect() {
        data.collectNum = data.collectNum + 1
        refreshCollectView()
    }

    private fun decrementCollect() {
        data.collectNum = data.collectNum - 1
        refreshCollectView()
    }

    private fun refreshShareNum() {
        // A count of zero or below shows the fixed text label instead of a number.
        if (data.shareNum > 0) {
            itemView.findViewById<TextView>(R.id.plan_work_share_num_tv).text = NumberUtils.formatCountDefault(data.shareNum)
        } else {
            itemView.findViewById<TextView>(R.id.plan_work_share_num_tv).text = "分享"
        }
    }

    private fun refreshCollectView() {
        // The icon follows isCollect(). The count text falls back to a fixed label when collectNum
        // is zero or below, as refreshShareNum does.
        itemView.findViewById<ImageView>(R.id.plan_work_collect_iv).setImageDrawable(context.resources.getDrawable(
                if (data.isCollect()) R.drawable.plan_work_collected_icon else R.drawable.plan_work_collect_icon))
        if (data.collectNum > 0) {
            itemView.findViewById<TextView>(R.id.collect_num_tv).text = NumberUtils.formatCountDefault(data.collectNum)
        } else {
            itemView.findViewById<TextView>(R.id.collect_num_tv).text = "收藏"
        }
    }

    override fun bindItem(i: Int) {
        // Cleared so that the next share tap builds a dialog for the newly bound entry instead of
        // reusing one built for the previous entry.
        shareDialog = null
        // The first bind creates the adapter and attaches it to the strip. Later binds push the
        // new entry's id, count, images and wide flag into the same adapter and redraw it.
        if (imgAdapter == null) {
            imgAdapter = PlanWorkItemImgAdapter(data.train_id,
                    data.return_img_cnt, this, data.workImgList,hasWideImage()).apply {
                clickAction = { share() }

            }
            itemView.findViewById<RecyclerView>(R.id.plan_work_img_rv).apply {
                layoutManager = LinearLayoutManager(this@PlanWorkItemVH.context, RecyclerView.HORIZONTAL, false)
            }.adapter = imgAdapter
        } else {
            imgAdapter?.apply {
                planId = this@PlanWorkItemVH.data.train_id
                picCount = this@PlanWorkItemVH.data.return_img_cnt
                setData(this@PlanWorkItemVH.data.workImgList)
                smallImages = hasWideImage()
                notifyDataSetChanged()
            }
        }

        // Same create-once pattern. imgCount is updated so that the last, locked cell shows this
        // entry's count.
        if (smallImgAdapter == null) {
            smallImgAdapter = PlanWorkSmallImgAdapter(data.return_img_cnt, this, data.workImgList)
            itemView.findViewById<RecyclerView>(R.id.plan_work_small_img_rv).apply {
                layoutManager = LinearLayoutManager(this@PlanWorkItemVH.context, RecyclerView.HORIZONTAL, false)
            }.adapter = smallImgAdapter
        } else {
            smallImgAdapter?.apply {
                setData(this@PlanWorkItemVH.data.workImgList)
                imgCount = this@PlanWorkItemVH.data.return_img_cnt
                notifyDataSetChanged()
            }
        }

        val ua = data.user
        (findCachedView(R.id.avatar) as AvatarLayout).setUser(ua)
        (findCachedView(R.id.ll_plan_work_medal) as UserMedalsView).showMedalImages(ua?.identity)
        // The label is visible only when the entry allows buying the full set and unlockEnabled is
        // true; otherwise it is set invisible.
        if (data.getCanBuyFullSet() && unlockEnabled) {
            itemView.findViewById<TextView>(R.id.plan_work_unlock_tv).setVisible()
        } else {
            itemView.findViewById<TextView>(R.id.plan_work_unlock_tv).setInvisible()
        }
        itemView.findViewById<TextView>(R.id.tv_plan_work_username).text = data.user?.nickname ?: ""
        itemView.findViewById<BoldTextView>(R.id.plan_work_title_tv).text = data.title
        refreshCollectView()
        refreshShareNum()
    }

    /**
     * Compares adjacent pairs among the first three images and checks whether
     * the image picked from the last compared pair is wider than it is tall.
     */
    private fun hasWideImage(): Boolean {
        var maxImg: MoeImage? = null
        data.workImgList?.let {
            val max = if (it.size > 3) 3 else it.size
            // With three or more images, the loop compares 0 with 1, then 1 with 2, and breaks at
            // index 2, so only the pick from 1 and 2 survives. With fewer than two images, maxImg
            // stays null.
            for (index in 0 until max) {
                val next = index + 1
                if (next == max) {
                    break
                }
                maxImg = if (it[index].getIMGRatio() > it[next].getIMGRatio()) it[index] else it[next]
            }
        }
        // The elvis operator binds tighter than the comparison, so a null image gives 0.0 > 1,
        // which is false.
        return maxImg?.getWHRatio() ?: 0.0 > 1
    }

    override fun findViews(itemView: View) {

    }

    fun setRecommendMode(recommend: Boolean) {
        recommendMode = recommend
    }

    fun findCachedView(id: Int): View? {
        // cache[id] returns null both for unseen ids and for stored nulls, so a view that was not
        // found earlier is searched for again on each call.
        val cache = viewCache ?: SparseArray<View>().also { viewCache = it }
        var view: View? = cache[id]
        if (view == null) {
            // Without a container view, nothing is looked up or cached and null is returned.
            val container = containerView ?: return null
            view = container.findViewById(id)
            cache.put(id, view)
        }
        return view
    }
}
