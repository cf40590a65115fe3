/*
 * Shows a wish's details as a padded vertical RecyclerView list of PlanDetailItems and routes taps
 * on them to navigation, stats reporting or the presenter. showWishDetail flattens a
 * WishDetailEntity into ordered sections. If the view or adapter is not ready yet, the list is
 * kept in pendingItems and loaded when onCreateView builds the adapter. WishIntroductionListener
 * reads the adapter's items and the fragment's wishId and presenter to handle clicks.
 */
package com.zaltatro.moe.plan.ui

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.BaseCompatFragment
import com.zaltatro.moe.common.entity.SendContent
import com.zaltatro.moe.common.helper.SendContentParser
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.community.entity.IMoeImage
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.plan.adapter.WishIntroAdapter
import com.zaltatro.moe.plan.entity.PlanDetailItem
import com.zaltatro.moe.plan.entity.WishDetailEntity
import com.zaltatro.moe.plan.logic.WishDetailContract

class WishIntroductionFragment : BaseCompatFragment() {

    private var wishId: String? = null
    private var adapter: WishIntroAdapter? = null
    // Items built before the view exists; shown once the adapter is created
    private var pendingItems: ArrayList<PlanDetailItem>? = null
    private var presenter: WishDetailContract.Presenter? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val context = inflater.context
        return RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // The adapter is stored both on the RecyclerView and in the fragment field, so later
            // showWishDetail calls can replace its contents directly.
            adapter = WishIntroAdapter().also {
                this@WishIntroductionFragment.adapter = it
            }.apply {
                // Inside this apply block, this is the WishIntroAdapter, so the listener walks the
                // same items that are on screen.
                setListener(WishIntroductionListener(this, this@WishIntroductionFragment, context))
                // pendingItems is not cleared here, so a recreated view loads the stored list
                // again.
                pendingItems?.let {
                    addAll(it)
                }
            }
            val pdH = dpToPx(16f).toInt()
            setPadding(pdH, 0, pdH, 0)
        }
    }

    /**
     * Sections are built in a fixed order: vote item, rewards, parsed content, videos, then
     * product images and posts. Each header TextItem is added only when its section has entries.
     */
    fun showWishDetail(wishDetail: WishDetailEntity) {
        wishId = wishDetail.trainId
        val list = ArrayList<PlanDetailItem>(16)
        val nickName = wishDetail.user?.nickname
        list.add(PlanDetailItem.PlanVoteItem(wishDetail.trainId, wishDetail.isVoted, nickName))
        val rewards = wishDetail.rewards
        if (!rewards.isNullOrEmpty()) {
            list.add(PlanDetailItem.TextItem("支持者回报"))
            for (r in rewards) {
                list.add(PlanDetailItem.RewardItem(r))
            }
        }
        val content = wishDetail.content
        val parser = SendContentParser().setImages(wishDetail.images)
        val contents = parser.parse(content)
        if (!contents.isNullOrEmpty()) {
            list.add(PlanDetailItem.TextItem("募集说明"))
            for (c in contents) {
                // Parsed content that is neither text nor image is dropped.
                if (c is SendContent.TextContent) {
                    list.add(PlanDetailItem.SubtitleItem(c.text))
                } else if (c is SendContent.ImageContent) {
                    list.add(PlanDetailItem.ImageItem(c.image))
                }
            }
        }
        val videos = wishDetail.videos
        if (!videos.isNullOrEmpty()) {
            list.add(PlanDetailItem.TextItem("宣传视频"))
            for (v in videos) {
                // Videos are added as ImageItems, so they count in onImageClick's item scan but
                // are left out of its URL list.
                list.add(PlanDetailItem.ImageItem((v as IMoeImage)))
            }
        }
        // Product images and posts share one section header
        var notEmpty = false
        val productImages = wishDetail.productImages
        if (!productImages.isNullOrEmpty()) {
            notEmpty = true
            list.add(PlanDetailItem.TextItem("往期作品"))
            for (p in productImages) {
                list.add(PlanDetailItem.ImageItem((p as IMoeImage)))
            }
        }
        val posts = wishDetail.posts
        if (!posts.isNullOrEmpty()) {
            val post = posts
            if (!notEmpty) {
                list.add(PlanDetailItem.TextItem("往期作品"))
            }
            for (p in post) {
                list.add(PlanDetailItem.PostWorkImageItem(p, nickName))
            }

        }
        // Before the fragment is attached or the adapter exists, the list waits in pendingItems
        // rather than being lost.
        if (isAdded && adapter != null) {
            adapter!!.replaceAll(list)
        } else {
            this.pendingItems = list
        }
    }

    fun setPresenter(presenter: WishDetailContract.Presenter?) {
        this.presenter = presenter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class WishIntroductionListener(
            private val adapter: WishIntroAdapter, private val fragment: WishIntroductionFragment,
            private val context: Context
    ) : WishIntroAdapter.WishIntroListener {

        /**
         * index is the clicked item's position among the collected URLs, taken as the list size
         * before that item is added. For example, with items [image A, video V, image B], clicking
         * B gives index 1, because V contributes no URL.
         */
        override fun onImageClick(clickedItem: PlanDetailItem.ImageItem<*>) {
            val list = ArrayList<String>()
            var index = 0
            for (i in 0 until adapter.itemCount) {
                val item = adapter.getItem(i)
                if (item is PlanDetailItem.ImageItem<*>) {
                    if (item == clickedItem) {
                        index = list.size
                    }
                    if (item.data !is Post.VideoEntity) {
                        val url = (item.data as IMoeImage).getUrl(2)
                        list.add(url)
                    }
                }
            }
            AppNavigator.openBigImageList(context, list, index)
        }

        override fun onPostClick(postId: Int) {
            // Falls back to an empty id when no wish has been shown yet.
            val wishId = fragment.wishId ?: ""
            StatsReporter.trackXxidClick20069(wishId)
            AppNavigator.openPostDetailById(context, postId)
        }

        override fun onVideoClick(video: Post.VideoEntity) {
            // Does nothing if no presenter has been set.
            fragment.presenter?.playVideo(video)
        }

        override fun onVoteClick(vote: PlanDetailItem.PlanVoteItem) {
            // A null planId becomes an empty string for both the activity start and the stats
            // event.
            val id = vote.planId ?: ""
            PlanPickDetailActivity.toStartActivity(context, id, "募集详情")
            StatsReporter.trackXxidClick20066(id)
        }
    }
}
