/*
 * Shows a topic's posts in a list under a header image, with a toolbar laid over the list that
 * changes look once the list's header item scrolls out of view. onCreate reads the arguments
 * written by buildArgs into fields that addListeners, buildAdapter and requestPageData then use.
 * requestPageData builds a FeedPostsUseCase on first use and sends each page's result to the
 * shared postsCallback through a ResultSubscriber. onDestroyView cancels and drops the use case,
 * so the next request builds a new one. showEmptyView hides the header background and
 * requestPageData shows it again.
 */
package com.zaltatro.moe.self.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.BaseTDataListFragment
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.CardTracker
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.helper.ListDataMapper
import com.zaltatro.moe.common.helper.ResultSubscriber
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.search.api.SearchApi
import com.zaltatro.moe.self.adapter.CarouselTopicPostsAdapter
import com.zaltatro.moe.self.entity.IndexEntity
import com.zaltatro.moe.self.feed.FeedPostsUseCase
import com.zaltatro.moe.subject.api.TopicApi
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * Topic post list with a header background and an overlay toolbar. No logic or list loader is
 * created: requestPageData fetches through FeedPostsUseCase.
 */
class CarouselTopicPostsFragment : BaseTDataListFragment<JsonListLoader<*>, Post, RecyclerView.Adapter<*>>() {

    private var topic: IndexEntity.Topic? = null
    private var showMask = false
    /**
     * Created on the first requestPageData and set back to null in onDestroyView.
     */
    private var feedPostsUseCase: FeedPostsUseCase? = null
    /**
     * onCreate replaces this default whenever arguments exist, and Bundle.getBoolean gives false
     * if the key is missing.
     */
    private var carousel = true
    /**
     * One mapper receives the results of every page request made by this fragment.
     */
    private val postsCallback = ListDataMapper<Post>()

    companion object {
        /**
         * 构建FragmentBundle参数
         */
        @JvmOverloads
        fun buildArgs(topic: IndexEntity.Topic, carousel: Boolean, mask: Boolean = false): Bundle {
            // These keys must match the ones read back in onCreate.
            val bundle = Bundle()
            bundle.putParcelable("topic", topic)
            bundle.putBoolean("carousel", carousel)
            bundle.putBoolean("mask", mask)
            return bundle
        }
    }

    /**
     * Null on purpose, since loading goes through the use case in requestPageData instead.
     */
    override fun createLogic(): BaseLogic? = getNullPresenter()

    /**
     * The return type Nothing? allows only null, so one helper can serve both the BaseLogic? and
     * JsonListLoader<*>? overrides.
     */
    protected fun getNullPresenter(): Nothing? = null

    override fun newLogic(): JsonListLoader<*>? = getNullPresenter()

    override fun createAdapter(): RecyclerView.Adapter<*> = buildAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            topic = arguments.getParcelable("topic")
            carousel = arguments.getBoolean("carousel")
            showMask = arguments.getBoolean("mask", false)
            // The show event is reported only when arguments carry a topic, and the id is sent as
            // a string.
            topic?.let { CardTracker.reportCardXxShow(it.id.toString()) }
        }
    }

    override fun getRootLayoutId(): Int = R.layout.fragment_carousel_topic_posts

    protected fun buildAdapter(): CarouselTopicPostsAdapter {
        // The adapter gets the base class's dataList, so pages loaded into that list are what it
        // shows.
        return CarouselTopicPostsAdapter(this, dataList, topic)
    }

    override fun requestPageData() {
        // A later load may return posts, so the background hidden by showEmptyView is shown again.
        this.view?.findViewById<View>(R.id.dv_topic_background)?.visibility = View.VISIBLE
        if (feedPostsUseCase == null) {
            val searchApi = RetrofitApiClient.getInstance().createService(SearchApi::class.java)
            val topicApi = RetrofitApiClient.getInstance().createService(TopicApi::class.java)
            feedPostsUseCase = FeedPostsUseCase(searchApi, topicApi)
        }
        feedPostsUseCase?.execute(
            ResultSubscriber(this, postsCallback),
            FeedPostsUseCase.Params(pageIndex + 1, pageSize, topic?.name ?: "", carousel)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the field after cancel makes a later requestPageData build a fresh use case.
        feedPostsUseCase?.cancel()
        feedPostsUseCase = null
    }

    override fun addListeners() {
        super.addListeners()
        val onClickListener = View.OnClickListener { v ->
            val id = v.id
            if (id == R.id.client_layer_back_button) {
                activity?.onBackPressed()
            }
        }
        val back: ImageView = view!!.findViewById(R.id.client_layer_back_button)
        // The white back icon, hidden title and transparent toolbar set here match the scroll
        // listener's starting state, where headerShown is true.
        back.setImageDrawable(ContextCompat.getDrawable(back.context, R.drawable.liftmore_ffffff_icon))
        back.setOnClickListener(onClickListener)
        val titleText: BoldTextView = view!!.findViewById(R.id.client_layer_title_text)
        titleText.visibility = View.GONE
        val toolbar = view!!.findViewById<View>(R.id.toolbar)
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        val help: ImageView = view!!.findViewById(R.id.client_layer_help_button)
        help.visibility = View.GONE
        val topic = this.topic
        if (topic != null) {
            // With the mask, the image loads at its intrinsic size with a color overlay; without
            // it, the resized call with 25 is used and there is no overlay.
            if (showMask) {
                val image: FrescoDraweeView = view!!.findViewById(R.id.dv_topic_background)
                image.setImageURIWithIntrinsicSize(topic.bgCover)
                image.hierarchy.setOverlayImage(ColorDrawable(0x66000000))
            } else {
                val image: FrescoDraweeView = view!!.findViewById(R.id.dv_topic_background)
                image.setImageUrlResized(topic.bgCover, 25)
            }
            // The title is set while still hidden, and the scroll listener shows it once the
            // header leaves the screen.
            titleText.text = topic.name
        }
        listView.setNoMoreHideWhenNoMoreData(false)
        val list = listView.recyclerView
        list.addOnScrollListener(
            ToolbarScrollListener(toolbar, titleText, back, view!!.findViewById(R.id.dv_topic_background))
        )
    }

    override fun showEmptyView() {
        super.showEmptyView()
        val bg = this.view?.findViewById<View>(R.id.dv_topic_background)
        bg?.visibility = View.GONE
    }

    private class ToolbarScrollListener internal constructor(
        private val toolbar: View,
        private val titleView: View,
        private val backView: ImageView,
        private val backgroundView: View
    ) : RecyclerView.OnScrollListener() {
        /**
         * A value of -1 means no header position has been recorded yet; the first recorded Y stays
         * the baseline for all later scrolls.
         */
        private var lastHeaderY: Float = -1f
        /**
         * Stays -1 until the posted read below runs, and stretching is skipped while it is not
         * positive.
         */
        private var headerHeight: Int = -1

        init {
            // post runs after layout, when the background has a real height to read.
            backgroundView.post {
                headerHeight = backgroundView.height
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (recyclerView.childCount == 0) return
            // Visible children are scanned from the first to the last layout position for the item
            // view type -1000, and the search stops once a holder is cached.
            if (headerHolder == null) {
                val first = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
                val last =
                    recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1))
                var p = first
                while (p <= last) {
                    val vh = recyclerView.findViewHolderForLayoutPosition(p)
                    if (vh != null && vh.itemViewType == -1000) {
                        headerHolder = vh
                        break
                    }
                    p++
                }
            }
            val header = headerHolder ?: return
            val headerView = header.itemView ?: return
            val shown = headerView.isShown
            if (shown && headerHeight > 0) {
                // 头部下移时按偏移量拉伸背景高度
                val curY = headerView.y
                if (lastHeaderY < 0) lastHeaderY = curY // 第一次初始化Y位置
                // Only downward moves stretch the background. With headerHeight 300, a baseline of
                // 0 and curY 40, the height becomes 340; when curY is at or above the baseline, it
                // goes back to 300.
                val heightDelta = (if (curY > lastHeaderY) curY - lastHeaderY else 0f).toInt()
                val height = headerHeight + heightDelta
                val layoutParams = backgroundView.layoutParams
                if (layoutParams != null) {
                    // The layout params are only reassigned when the height changes, which avoids
                    // a new layout on every scroll event.
                    if (layoutParams.height != height) {
                        layoutParams.height = height
                        backgroundView.layoutParams = layoutParams
                    }
                }
            }
            // Everything below runs only when the header's visibility flips, not on every scroll.
            if (headerShown == shown) return
            headerShown = shown
            val context = headerView.context
            if (shown) {
                titleView.visibility = View.GONE
                toolbar.setBackgroundColor(Color.TRANSPARENT)
                backView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.liftmore_ffffff_icon))
            } else {
                titleView.visibility = View.VISIBLE
                toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.b_color_c4))
                backView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lefmore_666666_icon))
            }
        }

        /**
         * Assigned only by the scan in onScrolled and never cleared, so the first header holder
         * found is the one used from then on.
         */
        private var headerHolder: RecyclerView.ViewHolder? = null
        private var headerShown = true
    }
}
