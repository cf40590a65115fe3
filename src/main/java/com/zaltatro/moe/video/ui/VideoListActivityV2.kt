/*
 * Shows a vertically paged feed of video posts in which one shared player view is moved into
 * whichever item snaps fully into view. The feed starts with the post passed in the launch intent.
 * Each time scrolling settles, the first completely visible item is played and recorded as watched
 * for this session. When that item is within the last two, the next page is requested from the
 * PostListLoader logic. Pages come back through onLogicCallback, are appended to the videos list
 * that the adapter reads, and the adapter is notified. Player callbacks, event-bus events and
 * lifecycle methods all act on the item at completelyVisibleItemPosition.
 */
package com.zaltatro.moe.video.ui

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.framework.http.broadcast.NetWorkStatusBroadcastReceiver
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ShareTracker
import com.zaltatro.moe.base.utils.TimeUtils
import com.zaltatro.moe.community.dialog.OptionMenuClickHandler
import com.zaltatro.moe.community.dialog.OptionMenuDialog
import com.zaltatro.moe.community.entity.DeletePostEvent
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.event.FollowEvent
import com.zaltatro.moe.video.adapter.PostActionHandler
import com.zaltatro.moe.video.adapter.VideoListAdapter
import com.zaltatro.moe.video.feed.PostListLoader
import com.zaltatro.moe.video.model.ValueHolder
import com.zaltatro.moe.video.util.LookedVideoRecords
import com.zaltatro.moe.video.widget.ListVideoPlayerLayout
import com.zaltatro.moe.video.widget.VideoListLayoutManager
import com.zaltatro.moe.video.widget.VideoPlayerListener
import kotlin.jvm.JvmStatic

class VideoListActivityV2 : SingBaseCompatActivity() {
    /**
     * Id of the last post in the list when the next page was requested; removeLoadedPost drops one
     * returned post with this id so the boundary post is not shown twice.
     */
    private var lastPostId = 0
    /**
     * True between onPause and onResume; the delayed pause in onPause and the player callbacks
     * check it so content is not restored while in the background.
     */
    private var isPaused = false
    /**
     * Set by a ValueHolder event with value 8; it lets the next notifyPrepared restore the current
     * item even while paused, and is cleared there.
     */
    private var pendingRefresh = false

    /**
     * requestMoreVideos casts the base logic back to PostListLoader, so this must keep returning
     * that type.
     */
    override fun creatLogic(): BaseLogic? = createVideoLogic()

    protected fun createVideoLogic(): PostListLoader? {
        return PostListLoader(TAG, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered under TAG before the base creation steps run; onDestroy removes it with the
        // same TAG.
        VideoPlayerListener.addCallback(TAG, playerVisibilityListener)
        super.onCreate(savedInstanceState)
    }

    private var videoListAdapter: VideoListAdapter? = null
    private var videoPlayerLayout: ListVideoPlayerLayout? = null
    private var networkReceiver: NetWorkStatusBroadcastReceiver? = null
    private var pageListener: PostActionHandler? = null
    private var moreDialog: OptionMenuDialog? = null

    /**
     * The adapter is built on this same list, so its indices are adapter positions and appending
     * here plus a notify is how new pages appear.
     */
    private val videos = ArrayList<Post>()
    /**
     * Id of the launch post or the last played post, reported with the watch progress in
     * onDestroy; stays -1 if no post was passed and none played.
     */
    private var currentPostId = -1
    /**
     * Keys the watched-video records for this screen instance.
     */
    private val sessionTag = TimeUtils.getCurrentDateCompact()
    /**
     * Stays -1 until a settle finds a fully visible item; the event handlers index videos with it
     * directly, so they rely on it already being set.
     */
    private var completelyVisibleItemPosition = -1
    private var hasMore = true

    private val layoutManager = VideoListLayoutManager(this)

    /**
     * Seeds the list with the intent's post as item 0 and marks its first video watched; without a
     * "post" extra the list starts empty.
     */
    override fun getCreateData(data: Intent?) {
        data?.getSerializableExtra("post")?.let {
            val post = it as Post
            currentPostId = post.post_id
            videos.add(post)
            post.firstVideo?.let {
                LookedVideoRecords.addRecord(sessionTag, it.getHash())
            }
        }

        registerNetworkReceiver()
    }

    private fun registerNetworkReceiver() {
        // The null check keeps repeated calls from registering a second receiver; onDestroy
        // unregisters this single instance.
        if (networkReceiver == null) {
            networkReceiver = NetWorkStatusBroadcastReceiver().apply {
                setNetWorkstatusListener(object : NetWorkStatusBroadcastReceiver.NetWorkstatusListener {
                    override fun onNetWorkChange() {
                        videoPlayerLayout?.showNetworkTip() ?: throw NullPointerException()
                    }
                })
            }

            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(networkReceiver, filter)
        }
    }

    override fun findViews() {
    }

    override fun createContetntView(): Int = R.layout.activity_video_list_v2

    override fun initViews() {
        window?.setBackgroundDrawable(resources.getDrawable(R.color.black))

        findViewById<ImageView>(R.id.back_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@VideoListActivityV2.onBackPressed()
            }
        })
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Acts only after a settle has set a position and the list has items; the post at
                // that position is handed to the dialog.
                if (completelyVisibleItemPosition >= 0 && !videos.isEmpty()) {
                    val post = videoListAdapter?.getItem(completelyVisibleItemPosition) as Post?
                    showMoreDialog(post)
                }
            }
        })

        // Inflated once with no parent; playCompletelyVisibleVideo attaches it to the holder being
        // played, so the player moves between items instead of each item owning one.
        videoPlayerLayout = LayoutInflater.from(this).inflate(R.layout.item_svplayer_list, null, false) as ListVideoPlayerLayout
        videoPlayerLayout?.setActivity(this)
        videoListAdapter = createVideoAdapter()

        // Snapping one item per fling makes the item come to rest fully visible, which
        // findFirstCompletelyVisibleItemPosition depends on.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recy_list))
        findViewById<RecyclerView>(R.id.recy_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recy_list).adapter = videoListAdapter
        // With no animator, the notifyItemRangeChanged and notifyItemChanged calls in
        // onLogicCallback redraw items in place.
        findViewById<RecyclerView>(R.id.recy_list).itemAnimator = null

        findViewById<RecyclerView>(R.id.recy_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // Playback starts only once scrolling is idle, so a fling plays the item it
                // settles on rather than every item passed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playCompletelyVisibleVideo(recyclerView!!)
                }
            }
        })
    }

    private fun createVideoAdapter(): VideoListAdapter {
        val adapter = VideoListAdapter(videos)
        // The handler keeps the adapter and is released in onDestroy.
        pageListener = PostActionHandler(this, adapter)
        adapter.setItemListener(pageListener!!)
        return adapter
    }

    private fun findViewHolder(view: RecyclerView, position: Int): VideoListAdapter.VideoViewHolder? {
        // Returns null when the position has no bound holder or the holder is another type;
        // callers then skip their work.
        return view.findViewHolderForLayoutPosition(position) as? VideoListAdapter.VideoViewHolder
    }

    private fun playCompletelyVisibleVideo(view: RecyclerView) {
        val layoutManager = view.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val position = layoutManager.findFirstCompletelyVisibleItemPosition()
            // Negative when no item is fully visible; nothing changes then, including the stored
            // position.
            if (position < 0) {
                return
            }
            // Stored before the holder, post and video checks, so a post without a video still
            // becomes the current item for the more button and the events.
            completelyVisibleItemPosition = position
            val viewHolder = findViewHolder(view, position) ?: return
            val post = videoListAdapter?.getItem(position) as Post? ?: return
            val video = post.firstVideo ?: return

            currentPostId = post.post_id
            LookedVideoRecords.addRecord(sessionTag, video.getHash())
            videoPlayerLayout?.apply {
                setPostId(post.post_id)
                loadCover(video.getCover_url(), video.getSize())
                KGLog.d("playerX", "playVideo")
                startPlayback(video.getVideoUrl(post.post_id))
                viewHolder.attachPlayerView(this)
            }

            // Load the next page when nearing the end of the list
            if (hasMore && position >= videos.size - 2) {
                // Example: with 10 videos, settling on position 8 or 9 requests a page and
                // lastPostId takes the id at index 9; each settle in that range sends another
                // request until the page arrives.
                lastPostId = videos.last().post_id
                requestMoreVideos()
            }
        }
    }

    override fun addListeners() {

    }

    override fun beginAction() {
        // Posting defers the first playback until after layout, since before layout no item is
        // fully visible.
        findViewById<RecyclerView>(R.id.recy_list).post(object : Runnable {
            override fun run() {
                playCompletelyVisibleVideo(findViewById<RecyclerView>(R.id.recy_list))
            }
        })
    }

    private fun requestMoreVideos() {
        (logic as PostListLoader).loadPosts(LookedVideoRecords.toJsonString())
    }

    override fun onLogicCallback(geter: UIGeter, callbackCode: Int) {
        when (callbackCode) {
            // more videos loaded
            32500 -> {
                // The boundary post is filtered out before the rest is appended.
                val list = removeLoadedPost(geter.returnObject as java.util.ArrayList<Post>)
                videos.addAll(list)
                // Example of the other branch: at position 9 with 10 videos and an empty filtered
                // page, 10 < 10 fails and the whole list is refreshed.
                if (completelyVisibleItemPosition + 1 < videos.size) {
                    videoListAdapter?.notifyItemRangeChanged(completelyVisibleItemPosition + 1, list.size)
                } else {
                    videoListAdapter?.notifyDataSetChanged()
                }
            }
            32502 -> {
                showToast("")
            }
            // no more videos
            32503 -> {
                showToast("暂时没有更多视频啦，先去各个圈子看看吧~")
                // Stops all further page requests for the life of this screen.
                hasMore = false
            }
            // reply posted
            513 -> {
                (videoListAdapter?.getItem(completelyVisibleItemPosition) as Post?)?.apply {
                    reply_cnt += 1
                    videoListAdapter?.notifyItemChanged(completelyVisibleItemPosition)
                }
                showToast(geter.message)
            }
        }
    }

    /**
     * Updates follow data at the current position, then toggles the visible follow view only when
     * the shown post's author, compared as a string, matches the event's user.
     */
    fun onEvent(event: FollowEvent) {
        val userId = event.userId
        val followed = event.followState == 1
        videoListAdapter?.updateFollowState(completelyVisibleItemPosition, event.userId, followed)
        if (videos[completelyVisibleItemPosition].user_id.toString() == userId) {
            val view = findViewById<RecyclerView>(R.id.recy_list)
            val viewHolder = findViewHolder(view, completelyVisibleItemPosition)
            viewHolder?.setFollowVisible(followed)
        }
    }

    fun onEventMainThread(event: DeletePostEvent) {
        // Only deletion of the shown post hides its content; other deletions are ignored here.
        if (event.post != null && event.post.post_id == videos[completelyVisibleItemPosition].post_id) {
            pauseCurrentItem()
        }
    }

    /**
     * Removes at most the first post matching lastPostId and returns the same list, or a new empty
     * list when the input is empty.
     */
    private fun removeLoadedPost(list: ArrayList<Post>): ArrayList<Post> {
        if (!list.isEmpty()) {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().post_id == lastPostId) {
                    iterator.remove()
                    break
                }
            }
            return list
        } else {
            return ArrayList<Post>()
        }
    }

    fun onEventMainThread(event: ValueHolder) {
        // Value 1 pauses playback, 4 hides the current item's content, 9 shows loading on it, 5
        // re-enables scrolling and 8 arms pendingRefresh; other values are ignored.
        when (event.value) {
            1 -> videoPlayerLayout?.apply {
                pausePlayback()
            }

            4 -> pauseCurrentItem()

            9 -> resumeCurrentItem()

            5 -> layoutManager.setScrollEnabled(true)

            8 -> pendingRefresh = true
        }
    }

    private val playerVisibilityListener = object : VideoPlayerListener.PlayerStateCallback {
        override fun notifyPrepared() {
            // Example: in the foreground it always restores; while paused it restores only with
            // pendingRefresh set, which is then cleared.
            if (!isPaused || pendingRefresh) {
                restoreCurrentItem()
                pendingRefresh = false
            }
        }

        override fun notifyError() {
            // Errors restore content only in the foreground; pendingRefresh is neither read nor
            // cleared here.
            if (!isPaused) {
                restoreCurrentItem()
            }
        }

        override fun notifyFirstFrame() {
        }

        // Restores the holder at the stored position; does nothing if that holder is not bound.
        private fun restoreCurrentItem() {
            val view = findViewById<RecyclerView>(R.id.recy_list)
            val viewHolder = findViewHolder(view, completelyVisibleItemPosition)
            viewHolder?.restoreContent()
        }
    }

    private fun resumeCurrentItem() {
        val view = findViewById<RecyclerView>(R.id.recy_list)
        val viewHolder = findViewHolder(view, completelyVisibleItemPosition)
        viewHolder?.showLoading()
    }

    private fun pauseCurrentItem() {
        val view = findViewById<RecyclerView>(R.id.recy_list)
        val viewHolder = findViewHolder(view, completelyVisibleItemPosition)
        viewHolder?.hideContent()
    }

    private fun showMoreDialog(post: Post?) {
        if (post == null) return
        if (moreDialog == null) {
            moreDialog = OptionMenuDialog(this, post)
            moreDialog!!.setPostMenuListener(OptionMenuClickHandler(moreDialog!!))
        }
        moreDialog?.setShareContent(post)
        moreDialog?.showForPost(post)
        moreDialog?.show()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // A playing player is paused at once; otherwise a second pause runs after 1000 ms, skipped
        // if onResume has cleared isPaused by then.
        if (videoPlayerLayout?.isPlaying == true) {
            videoPlayerLayout?.pausePlayback()
        } else {
            videoPlayerLayout?.postDelayed(object : Runnable {
                override fun run() {
                    if (isPaused) {
                        videoPlayerLayout?.pausePlayback()
                    }
                }
            }, 1000L)
        }
    }

    override fun onResume() {
        super.onResume()

        videoPlayerLayout?.let {
            // Resumes only after a pause; the first onResume after creation sees isPaused false
            // and skips this.
            if (isPaused) {
                videoPlayerLayout?.resumePlayback()
                videoPlayerLayout?.resetView()
            }
        }

        isPaused = false
    }

    override fun onDestroy() {
        super.onDestroy()
        pageListener?.release()
        VideoPlayerListener.removeCallback(TAG)

        // Reports 100 when playback completed, otherwise the player's progress, with
        // currentPostId; this needs the player created in initViews.
        val progress = if (videoPlayerLayout!!.isCompleted) 100 else videoPlayerLayout!!.progress
        ShareTracker.reportProgressClick(progress, currentPostId)

        videoPlayerLayout!!.stopPlayback()
        networkReceiver?.let {
            unregisterReceiver(it)
        }
        moreDialog?.dismiss()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, post: Post) {
            Intent(context, VideoListActivityV2::class.java).apply {
                putExtra("post", post)
                context.startActivity(this)
            }
        }
    }
}
