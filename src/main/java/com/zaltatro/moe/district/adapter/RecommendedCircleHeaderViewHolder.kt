/*
 * Binds the header of the recommended-circle list: a looping banner sized from the screen width
 * and a horizontal topic list. Each part is hidden when its data is null or empty. setData rebinds
 * a part only when its list differs from the one last bound, and the topic adapter is created once
 * and refilled on later changes. Topic clicks are forwarded to whatever callback is set at click
 * time. The holder also follows a Lifecycle to stop banner auto-play on pause and restart it on
 * resume, which happens only once it is registered as an observer.
 */
package com.zaltatro.moe.district.adapter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.district.entity.HeaderFeedEntity
import com.zaltatro.moe.subject.entity.SubjectEntity
import com.zaltatro.moe.widget.banner.Banner
import com.zaltatro.moe.widget.banner.FrescoBannerLoader
import com.zaltatro.moe.widget.banner.LoopBannerView

/**
 * Banner width divided by its height.
 */
private const val BANNER_RATIO = 2.35f

class RecommendedCircleHeaderViewHolder(itemView: View)
    : CommonViewHolder(itemView, 2), LifecycleObserver {

    private var banners: List<Banner>? = null
    private var topics: List<SubjectEntity>? = null
    private var topicAdapter: TopicAdapter? = null
    private var autoPlayPaused: Boolean = false

    private var itemClickCallback: ((SubjectEntity) -> Unit)? = null

    init {
        val bannerView = findView<LoopBannerView>(R.id.circle_banner)
        // Screen width minus 16dp on each side; a 1080px screen at density 3 gives 1080 - 96 =
        // 984px wide and 984 / 2.35 = 418px high after truncation.
        val width = ScreenUtils.getScreenWidth(context) -
                DimenUtils.dpToPx(context, 16f) * 2
        val height = (width / BANNER_RATIO).toInt()
        bannerView.setImageLoader(FrescoBannerLoader(width, height))

        val layoutParams = bannerView.layoutParams
        // Layout params are reassigned only when the size changes, since setting them requests a
        // new layout.
        if (layoutParams != null
                && (layoutParams.width != width || layoutParams.height != height)) {
            layoutParams.width = width
            layoutParams.height = height
            bannerView.layoutParams = layoutParams
        }
    }

    fun setOnTopicClickListener(listener: ((SubjectEntity) -> Unit)?) {
        itemClickCallback = listener
    }

    fun setData(feedEntity: HeaderFeedEntity?) {
        if (feedEntity == null) {
            return
        }
        setBanners(feedEntity.banners)
        setTopics(feedEntity.topics)
    }

    private fun setBanners(banners: List<Banner>?) {
        // == calls equals, so an equal list skips rebinding and leaves the running banner
        // untouched.
        if (this.banners == banners) {
            return
        }
        this.banners = banners
        val bannerView = findView<LoopBannerView>(R.id.circle_banner)
        if (banners == null || banners.isEmpty()) {
            bannerView.visibility = View.GONE
        } else {
            bannerView.visibility = View.VISIBLE
            bannerView.setBanner(banners)
        }
    }

    private fun setTopics(topics: List<SubjectEntity>?) {
        if (this.topics == topics) {
            return
        }
        this.topics = topics
        val recyclerView = findView<RecyclerView>(R.id.rv_circle_topic)
        if (topics == null || topics.isEmpty()) {
            recyclerView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
            if (topicAdapter == null) {
                topicAdapter = TopicAdapter().apply {
                    setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(parent: ViewGroup?,
                                                 view: View, position: Int, id: Long) {
                            // The callback is read on each click, so a listener set after the
                            // adapter exists still receives clicks.
                            itemClickCallback?.invoke(getItem(position))
                        }
                    })
                }
                recyclerView.adapter = topicAdapter
                recyclerView.layoutManager = LinearLayoutManager(context,
                        LinearLayoutManager.HORIZONTAL, false)
            }
            topicAdapter?.replaceAll(topics)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Auto-play is restarted only after onPause stopped it, not on the first resume.
        if (autoPlayPaused) {
            findView<LoopBannerView>(R.id.circle_banner).startAutoPlay()
        }
        autoPlayPaused = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        findView<LoopBannerView>(R.id.circle_banner).stopAutoPlay()
        autoPlayPaused = true
    }
}
