/*
 * Floats a fast-scroll button, a music player and a reward button over a post-detail list and
 * moves them as the list scrolls. setPost uses the post's images, music and reward state to decide
 * which of the three views to show and how low they may sit (floatHeight). setRecyclerView
 * attaches a scroll listener that tracks the post-detail item and passes its top edge to
 * setFloatViewsTranslationBottom. That method positions each visible view from a given y and
 * stacks the reward view on the fast-scroll view. The scroll listener and the fast-scroll click
 * share the cached post item position, and the click scrolls back to it.
 */
package com.zaltatro.moe.community.widget

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.choiceimage.widget.MusicPlayView
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.kotlin.smoothScrollToPositionCustom
import com.zaltatro.moe.community.adapter.CommunityDetailAdapter
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.user.MoeUserDao
import kotlin.math.min

class PostDetailFloatLayout : FrameLayout {

    /**
     * Kotlin runs the property initializers declared below before this body, so the views found
     * here are not reset to null afterwards; the other two constructors repeat the same steps.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.layout_post_detail_float_view, this)
        rewardView = findViewById(R.id.tv_post_detail_reward_float)
        fastScrollView = findViewById(R.id.iv_post_detail_fast_scroll)
        musicView = findViewById(R.id.v_post_detail_music)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_post_detail_float_view, this)
        rewardView = findViewById(R.id.tv_post_detail_reward_float)
        fastScrollView = findViewById(R.id.iv_post_detail_fast_scroll)
        musicView = findViewById(R.id.v_post_detail_music)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_post_detail_float_view, this)
        rewardView = findViewById(R.id.tv_post_detail_reward_float)
        fastScrollView = findViewById(R.id.iv_post_detail_fast_scroll)
        musicView = findViewById(R.id.v_post_detail_music)
    }

    private var lifecycle: Lifecycle? = null
    private var recyclerView: RecyclerView? = null
    private var fastScrollView: View? = null
    private var musicView: MusicPlayView? = null
    private var rewardView: View? = null

    /**
     * Lowest y the float views may be placed at while the post item is on screen: the height of
     * the post's images up to one screen, capped at this layout's height.
     */
    private var floatHeight = 0f
    /**
     * True when the images fill at least one screen height; only then are the fast-scroll and
     * reward views used.
     */
    private var overflowing = false
    /**
     * Holder of the first post-detail item, cached by the scroll listener until setPost clears it;
     * stickyPosition is its layout position, or -1 while unknown.
     */
    private var stickyHolder: RecyclerView.ViewHolder? = null
    private var stickyPosition = -1
    private var rewarded = false
    private var rewardClickListener: OnClickListener? = null
    /**
     * Set by the first setPost that places the views at floatHeight, so later posts leave
     * placement to the scroll listener.
     */
    private var floatShown = false

    fun setOnRewardClickListener(listener: OnClickListener) {
        rewardClickListener = listener
    }

    /**
     * The music view is a lifecycle observer, so it moves from the old lifecycle to the new one;
     * passing the same lifecycle again returns early and avoids registering it twice.
     */
    fun setLifecycle(lifecycle: Lifecycle) {
        if (lifecycle == this.lifecycle) {
            return
        }
        musicView?.also { view ->
            this.lifecycle?.removeObserver(view)
            lifecycle.addObserver(view)
        }
        this.lifecycle = lifecycle
    }

    private val scrollListener = ScrollListener()

    /**
     * Moves the scroll listener from any previous list to this one; passing the same list again
     * does nothing.
     */
    fun setRecyclerView(recyclerView: RecyclerView) {
        if (recyclerView == this.recyclerView) {
            return
        }
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
    }

    /**
     * The music view always follows bottom. With overflowing images the fast-scroll view is shown
     * only when bottom is at least floatHeight. A rewarded post's reward view shares that
     * visibility and is placed from the fast-scroll view's current translation.
     */
    private fun setFloatViewsTranslationBottom(bottom: Float) {
        if (!overflowing) {
            musicView?.also { translateViewIfVisible(it, bottom, true) }
            return
        }

        musicView?.also { translateViewIfVisible(it, bottom, true) }

        // apply returns its receiver, so the trailing return fires only when fastScrollView is
        // null; the inner return skips the reward view for posts that are not rewarded.
        fastScrollView?.apply {
            visibility = if (bottom >= floatHeight) View.VISIBLE else View.GONE
            translateViewIfVisible(this, bottom, true)
            if (!rewarded) {
                return
            }
        } ?: return

        rewardView?.visibility = if (bottom >= floatHeight) View.VISIBLE else View.GONE
        // The fast-scroll view's translation is only set once it is laid out, so otherwise reading
        // it is deferred to a posted runnable.
        if (fastScrollView!!.isLaidOut) {
            rewardView?.also { translateViewIfVisible(it, fastScrollView!!.translationY, true) }
        } else {
            post(RewardTranslateRunnable(fastScrollView!!, this, bottom))
        }
    }

    private class RewardTranslateRunnable(
        private val view: View,
        private val layout: PostDetailFloatLayout,
        private val bottom: Float
    ) : Runnable {

        override fun run() {
            layout.rewardView?.also { layout.translateViewIfVisible(it, view.translationY, true) }
        }
    }


    /**
     * Sets translationY to translateY minus the view's height minus its bottom margin (when
     * hasLayoutParams is true); e.g. 800, height 100, margin 20 gives 680. Height is 0 before
     * layout, so an unlaid view gets a posted TranslateRunnable instead.
     */
    private fun translateView(view: View, translateY: Float, hasLayoutParams: Boolean) {
        val bottomMargin = if (hasLayoutParams)
            (view.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0 else 0
        if (view.isLaidOut) {
            view.translationY = translateY - view.height - bottomMargin
        } else {
            view.post(TranslateRunnable(view, translateY, bottomMargin))
        }
    }

    /**
     * Hidden or gone views keep their old translation.
     */
    private fun translateViewIfVisible(view: View, translateY: Float, hasLayoutParams: Boolean) {
        if (view.visibility == View.VISIBLE) {
            translateView(view, translateY, hasLayoutParams)
        }
    }

    /**
     * A gone view is never laid out, so while this layout has no layout it is made visible and the
     * call is retried on the next message loop.
     */
    fun setPost(post: Post) {
        if (!isLaidOut) {
            visibility = View.VISIBLE
            this.post { setPost(post) }
            return
        }

        if (!post.isLongImage() || post.images.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }

        // 计算所有图片一屏后的高度
        var totalHeight = 0
        val screenWidth = ScreenUtils.getScreenWidth(context)
        val screenHeight = ScreenUtils.getScreenHeight(context)
        // Each image's height is scaled to the screen width and summed until one screen is filled;
        // e.g. on a 1080x1920 screen a 540x1200 image adds 1080*1200/540 = 2400, stops the loop
        // and makes the post overflowing.
        for (image in post.images) {
            val width = image.middleSize[0]
            val height = image.middleSize[1]
            val albumHeight = screenWidth * height / width
            totalHeight += albumHeight
            if (totalHeight >= screenHeight) {
                break
            }
        }
        floatHeight = min(totalHeight, height).toFloat()

        overflowing = totalHeight >= screenHeight
        val hasMusic = !post.musics.isNullOrEmpty()
        // The reward button only appears together with the fast-scroll button.
        rewarded = overflowing && post.isRewarded()

        if (!overflowing && !hasMusic && !rewarded) {
            visibility = View.GONE
            return
        }

        // A new post may sit at a different adapter position, so the post item is searched for
        // again on the next scroll.
        stickyHolder = null
        stickyPosition = -1
        fastScrollView?.also {
            it.visibility = if (overflowing) View.VISIBLE else View.GONE
        }
        musicView?.also {
            it.visibility = if (hasMusic) View.VISIBLE else View.GONE
        }
        rewardView?.also { it.visibility = if (rewarded) View.VISIBLE else View.GONE }
        visibility = View.VISIBLE

        if (!floatShown) {
            floatShown = true
            setFloatViewsTranslationBottom(floatHeight)
        }

        // Recycle posts show the music view but bind no track; isSelf compares the post author
        // with the current user id.
        if (hasMusic && !post.isRecyclePost()) {
            musicView?.also {
                val music = post.musics.first()
                val isSelf = post.user_id == MoeUserDao.getUserIntegerID()
                it.bindMusic(music, isSelf, true)
            }
        }

        setFloatViewsListener(post)
    }

    /**
     * The reward view takes whatever listener setOnRewardClickListener holds at this moment, so it
     * must be set before setPost to take effect.
     */
    private fun setFloatViewsListener(post: Post) {
        val listener = ClickListener(post)

        fastScrollView?.setOnClickListener(listener)
        musicView?.setOnClickListener(listener)
        rewardView?.setOnClickListener(rewardClickListener)
    }

    private inner class ScrollListener : RecyclerView.OnScrollListener() {

        /**
         * Uses the post item's top minus its top margin: above the list top the views go to -75,
         * below any non-negative floatHeight, hiding fast-scroll and reward. Within floatHeight
         * they follow that edge, or sit at floatHeight while the item is not shown. Beyond it they
         * follow the edge clamped to this layout's height, or stay at floatHeight when that is not
         * below the height.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (recyclerView.childCount == 0 || !isShown) {
                return
            }

            if (stickyHolder == null) {
                stickyHolder = findStickyHolder(recyclerView)
            }

            val holder = stickyHolder ?: return
            val view = holder.itemView
            val top = view.y
            val margin = view.layoutParams as? ViewGroup.MarginLayoutParams
            val topMargin = margin?.topMargin ?: 0
            val minusHeight = top - topMargin

            if (minusHeight < 0) {
                setFloatViewsTranslationBottom(-75f)
            } else if (minusHeight <= floatHeight) {
                setFloatViewsTranslationBottom(if (view.isShown) minusHeight else floatHeight)
            } else {
                if (floatHeight < height) {
                    setFloatViewsTranslationBottom(minusHeight.coerceAtMost(height.toFloat()))
                } else {
                    setFloatViewsTranslationBottom(floatHeight)
                }
            }
        }

        /**
         * Once a position is known only that position is looked up, giving null while it is off
         * screen; otherwise attached children are scanned in layout order for the first
         * post-detail view type, whose position is remembered.
         */
        private fun findStickyHolder(recyclerView: RecyclerView): RecyclerView.ViewHolder? {
            if (stickyPosition >= 0) {
                return recyclerView.findViewHolderForLayoutPosition(stickyPosition)
            }
            val firstPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
            val lastPosition = recyclerView.getChildLayoutPosition(
                recyclerView.getChildAt(recyclerView.childCount - 1)
            )
            // Guards an inverted range, such as when the last child reports no position (-1).
            if (firstPosition > lastPosition) {
                return null
            }
            for (index in firstPosition..lastPosition) {
                val holder = recyclerView.findViewHolderForLayoutPosition(index)
                if (holder != null && CommunityDetailAdapter.isPostDetailType(holder.itemViewType)) {
                    stickyPosition = index
                    return holder
                }
            }
            return null
        }
    }

    /**
     * Runs after layout, so view.height is the measured height; the margin was read when the
     * runnable was posted.
     */
    private class TranslateRunnable(
        private val view: View,
        private val translateY: Float,
        private val bottomMargin: Int
    ) : Runnable {

        override fun run() {
            view.translationY = translateY - view.height - bottomMargin
        }
    }

    private inner class ClickListener(private val post: Post) : View.OnClickListener {

        override fun onClick(view: View) {
            when (view.id) {
                R.id.iv_post_detail_fast_scroll -> {
                    smoothScrollToStickyPost()
                }
                R.id.v_post_detail_music -> {
                    // The music click is dropped when isRecyclePostTips returns true.
                    if (post.isRecyclePostTips(view.context)) {
                        return
                    }
                    musicView?.togglePlayPause()
                }
            }
        }

        /**
         * Uses the cached position when known; otherwise scans every adapter item type from the
         * start, because the target may not be attached, and caches the first post-detail
         * position. Does nothing without a list, an adapter or items.
         */
        private fun smoothScrollToStickyPost() {
            val smoothTo = { position: Int ->
                recyclerView?.apply {
                    this.smoothScrollToPositionCustom(position, -1, 0, 10f)
                }
            }
            if (stickyPosition >= 0) {
                smoothTo(stickyPosition)
                return
            }
            val adapter = recyclerView?.adapter ?: return
            val lastPosition = adapter.itemCount - 1
            if (lastPosition < 0) {
                return
            }
            for (index in 0..lastPosition) {
                val viewType = adapter.getItemViewType(index)
                if (CommunityDetailAdapter.isPostDetailType(viewType)) {
                    stickyPosition = index
                    smoothTo(stickyPosition)
                    return
                }
            }
        }
    }
}
