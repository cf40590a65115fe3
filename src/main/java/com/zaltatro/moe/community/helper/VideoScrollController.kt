/*
 * Keeps a floating video player aligned with the video row of a post-detail list. It also switches
 * the action bar between a light, transparent style over the video and a white style, and hides
 * the comment bar while a tall video fills the screen. setRefreshView hooks this object's scroll
 * and touch listeners onto the list, and bindPost records whether the post has a video and whether
 * it is tall. onScrolled does nothing until both have run. On each scroll, it finds the row with
 * view type 1003, moves the player to that row's y, and pauses and suspends playback once the row
 * is under the action bar or hidden. Taps on that row are replayed on the player as a down/up
 * pair.
 */
package com.zaltatro.moe.community.helper

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.view.CareView
import com.zaltatro.moe.community.adapter.VideoViewHolder
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.video.widget.ListVideoPlayerLayout
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing

class VideoScrollController(
    private val actionBar: View,
    private val commentBar: View?,
    videoView: ListVideoPlayerLayout,
    lifecycle: Lifecycle
) : RecyclerView.OnScrollListener() {

    private val context: Context = MyApplication.getContext()
    private val backButton: ImageView = actionBar.findViewById(2131296577)
    private val helpButton: ImageView = actionBar.findViewById(2131296578)
    private val usernameView: TextView = actionBar.findViewById(R.id.tv_post_detail_username)
    private val followButton: CareView = actionBar.findViewById(R.id.tv_post_detail_follow)
    private val commentBarHeight: Int = context.resources.getDimensionPixelSize(R.dimen.post_detail_comment_bar)
    /**
     * Space left for the video, e.g. 2340 screen - 80 status bar - 150 comment bar = 2110 px.
     */
    private val maxVideoHeight: Int = ScreenUtils.getScreenHeight(context) - ScreenUtils.getStatusBarHeight(context) - commentBarHeight
    private var recyclerView: RecyclerView? = null
    private var refreshView: PullRefreshLoadRecyclerViewFor5sing? = null
    private var cachedHolder: RecyclerView.ViewHolder? = null
    private val videoViewHolder = VideoViewHolder(videoView, lifecycle)
    /**
     * Starts false so that init's setActionBarLight(true) gets past the early return and applies
     * the light style.
     */
    private var actionBarLight = false
    private var isVideoTall = false
    /**
     * The list intercepts a gesture only when the detector reports the event as handled.
     */
    private val touchListener = object : RecyclerView.SimpleOnItemTouchListener() {
        private var gestureDetector: GestureDetector? = null

        // Created on the first touch with the list's context and reused for every later event.
        private fun getGestureDetector(recyclerView: RecyclerView): GestureDetector {
            if (gestureDetector == null) {
                val itemView = videoViewHolder.itemView
                gestureDetector = GestureDetector(
                    recyclerView.context,
                    object : GestureDetector.SimpleOnGestureListener() {
                        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                            val x = e.x
                            val y = e.y
                            // With no row or holder under the tap, false leaves the tap to the
                            // list.
                            val child = recyclerView.findChildViewUnder(x, y) ?: return false
                            val vh = recyclerView.findContainingViewHolder(child) ?: return false
                            // 1003 is the video item's view type; forward the tap to the floating player
                            return if (1003 == vh.itemViewType) {
                                // Both events share one time and position, so the player gets a
                                // zero-length press; x and y are the list's coordinates, passed
                                // unchanged.
                                val downTime = System.currentTimeMillis()
                                val me1 = MotionEvent.obtain(
                                    downTime,
                                    downTime,
                                    MotionEvent.ACTION_DOWN,
                                    x, y, 0
                                )
                                itemView.dispatchTouchEvent(me1)
                                me1.recycle()
                                val me2 = MotionEvent.obtain(
                                    downTime,
                                    downTime,
                                    MotionEvent.ACTION_UP,
                                    x, y, 0
                                )
                                itemView.dispatchTouchEvent(me2)
                                me2.recycle()
                                // After the press is forwarded, each tap flips the user-paused
                                // state.
                                videoViewHolder.setUserPaused(!videoViewHolder.isUserPaused())
                                true
                            } else false
                        }
                    })
            }
            // The detector was assigned just above, so the throw is not reached.
            return gestureDetector ?: throw NullPointerException()
        }

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            return getGestureDetector(rv).onTouchEvent(e)
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            getGestureDetector(rv).onTouchEvent(e)
        }
    }
    private var hasVideo = false

    init {
        setActionBarLight(true)
    }

    /**
     * Reflects the last bindPost that found a video: true unless that video was taller than
     * maxVideoHeight.
     */
    fun isVideoFitting(): Boolean {
        return !isVideoTall
    }

    /**
     * Repeated calls with the same value return early; light gives white tints and a transparent
     * bar, dark gives the c2 tint and a white bar.
     */
    fun setActionBarLight(light: Boolean) {
        if (actionBarLight == light) {
            return
        }
        actionBarLight = light
        val whiteFilter = if (light) Color.WHITE else ContextCompat.getColor(context, R.color.b_color_c2)
        backButton.setColorFilter(whiteFilter)
        helpButton.setColorFilter(whiteFilter)
        if (light) {
            usernameView.setTextColor(Color.WHITE)
            followButton.setTextColor(Color.WHITE)
            followButton.setBackground(ContextCompat.getDrawable(context, R.drawable.sel_video_post_detail_follow))
            actionBar.setBackgroundColor(Color.TRANSPARENT)
        } else {
            usernameView.setTextColor(ContextCompat.getColor(usernameView.context, R.color.b_color_t1))
            followButton.setTextColor(ContextCompat.getColorStateList(context, R.color.color_post_detail_follow))
            followButton.setBackground(ContextCompat.getDrawable(context, R.drawable.sel_post_detail_follow))
            actionBar.setBackgroundColor(Color.WHITE)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // An empty list or a post without video leaves the player and bars unchanged.
        if (recyclerView.childCount != 0 && hasVideo) {
            // The video row's holder is reused on later scrolls and looked up again once it is no
            // longer attached to this list.
            val current = cachedHolder
            if (current == null || current.itemView.parent !== recyclerView) {
                // If the lookup finds nothing, the previous holder is kept and its view's position
                // is still used.
                cachedHolder = findVideoViewHolder(recyclerView) ?: current
            }
            val holder = cachedHolder
            if (holder != null) {
                val videoView = holder.itemView
                val videoViewBottom = videoView.bottom
                // With a 150 px action bar, a row bottom of 400 keeps the light style and 120
                // switches to white.
                setActionBarLight(videoViewBottom > actionBar.getHeight() && videoView.isShown)
                if (isVideoTall) {
                    // For tall videos, with maxVideoHeight 2110, a row bottom of 2500 hides the
                    // comment bar and 2000 shows it.
                    setCommentBarVisible(videoViewBottom <= maxVideoHeight)
                }
                if (videoView.isShown) {
                    videoViewHolder.itemView.y = videoView.y
                    // The row bottom is in list coordinates and is compared with the bar's height,
                    // so playback stops once the row is covered by the bar.
                    if (videoViewBottom <= actionBar.height) {
                        videoViewHolder.pausePlayback()
                        videoViewHolder.setSuspended(true)
                    } else {
                        videoViewHolder.resumePlayback()
                        videoViewHolder.setSuspended(false)
                    }
                } else {
                    // A hidden row moves the player up by its full height, out of view, and stops
                    // playback.
                    videoViewHolder.itemView.y = -videoView.height.toFloat()
                    videoViewHolder.pausePlayback()
                    videoViewHolder.setSuspended(true)
                }
            }
        }
    }

    /**
     * Bar visibility and the list's bottom margin change together; layoutParams are reassigned
     * only when the margin differs, and non-margin params leave only visibility changed.
     */
    private fun setCommentBarVisible(visible: Boolean) {
        commentBar?.visibility = if (visible) View.VISIBLE else View.GONE
        val params = refreshView?.layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            val bottomMargin = if (visible) commentBarHeight else 0
            if (params.bottomMargin != bottomMargin) {
                params.bottomMargin = bottomMargin
                refreshView?.layoutParams = params
            }
        }
    }

    /**
     * Scans from the first to the last attached child's layout position and returns the first
     * holder of view type 1003, or null; callers must ensure the list has children.
     */
    private fun findVideoViewHolder(view: RecyclerView): RecyclerView.ViewHolder? {
        var position = view.getChildLayoutPosition(view.getChildAt(0))
        val end = view.getChildLayoutPosition(view.getChildAt(view.childCount - 1))
        while (position <= end) {
            val holder = view.findViewHolderForLayoutPosition(position)
            if (holder != null && 1003 == holder.itemViewType) {
                return holder
            }
            position++
        }
        return null
    }

    /**
     * The same view is a no-op; otherwise both listeners move from the old list to the new one and
     * the cached holder is dropped.
     */
    fun setRefreshView(pullToRefreshView: PullRefreshLoadRecyclerViewFor5sing) {
        if (refreshView == pullToRefreshView) {
            return
        }
        refreshView = pullToRefreshView
        cachedHolder = null

        recyclerView?.removeOnScrollListener(this)
        recyclerView?.removeOnItemTouchListener(touchListener)
        recyclerView = pullToRefreshView.getRecyclerView()
        recyclerView?.addOnScrollListener(this)
        recyclerView?.addOnItemTouchListener(touchListener)
    }

    /**
     * A post without a first video leaves hasVideo false, so scrolling does nothing, and leaves
     * bar visibility and isVideoTall as they were.
     */
    fun bindPost(post: Post) {
        hasVideo = false
        cachedHolder = null

        val video = post.firstVideo
        if (video != null) {
            val videoSize = video.videoSize
            // A 720x2000 video on a 1080 px screen scales to 2000*1080/720 = 3000 > 2110, so it is
            // tall and the comment bar starts hidden.
            isVideoTall = videoSize[1] * ScreenUtils.getScreenWidth(context) / videoSize[0] > maxVideoHeight
            setCommentBarVisible(!isVideoTall)
            videoViewHolder.itemView.visibility = View.VISIBLE
            videoViewHolder.bindData(post, 0)
            hasVideo = true
        }
    }
}
