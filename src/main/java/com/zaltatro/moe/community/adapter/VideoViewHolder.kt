/*
 * Plays a post's first video inline at full screen width and height scaled to its aspect ratio,
 * and follows the host lifecycle. bindItem sizes the row and starts playback only once per Post
 * instance. pausePlayback saves the position and clears playing when the player was actually
 * running. resumePlayback restarts only if playing is false and neither userPaused nor suspended
 * is set. ON_PAUSE pauses and marks pausedByLifecycle, ON_RESUME resumes only when that mark is
 * set, and ON_DESTROY stops the player.
 */
package com.zaltatro.moe.community.adapter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.view.View
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.video.widget.ListVideoPlayerLayout

class VideoViewHolder(itemView: View, lifecycle: Lifecycle) : TempletBaseVH<Post>(itemView), LifecycleObserver {

    private var playerLayout: ListVideoPlayerLayout? = null

    private var suspended = false

    private var pausedByLifecycle = false

    private var userPaused = false

    private var currentPost: Post? = null

    private val screenWidth = ScreenUtils.getScreenWidth(itemView.context)

    init {
        // The holder registers itself as an observer at construction, so lifecycle events reach it
        // from creation on.
        lifecycle.addObserver(this)
    }

    fun setUserPaused(userPaused: Boolean) {
        this.userPaused = userPaused
    }

    fun isUserPaused(): Boolean {
        return userPaused
    }

    fun setSuspended(suspended: Boolean) {
        this.suspended = suspended
    }

    override fun findViews(itemView: View) {
        playerLayout = itemView.findViewById(R.id.video_detail_player_layout)
        playerLayout?.setShowGuide(false)
        playerLayout?.setProgressVisible(false)
    }

    override fun initViews() {
    }

    override fun bindItem(position: Int) {

        val post = data ?: return
        // The same Post instance is skipped so rebinding does not reload the cover or restart the
        // video.
        if (currentPost === post) {
            return
        }
        currentPost = post
        val videos = post.videos
        val video = videos.firstOrNull() ?: return
        val id = post.post_id
        val w = screenWidth
        val imageSize = video.videoSize
        // Same aspect-ratio formula as the stub row, so both rows get the same height for one
        // video.
        val h = w * imageSize[1] / imageSize[0]
        val layoutParams = itemView.layoutParams
        if (layoutParams != null) {
            if (layoutParams.width != w || layoutParams.height != h) {
                layoutParams.width = w
                layoutParams.height = h
                itemView.layoutParams = layoutParams
            }
        }
        playerLayout?.apply {
            setContainerSize(4, w, h)
            setPostId(id)
            loadCover(video.cover_url, video.size)
            setPostRecycle(post.isRecyclePost)
            startPlayback(video.getVideoUrl(id))
        }
        playing = true
    }

    /**
     * Starts true, so the first pausePlayback call goes through to the player.
     */
    private var playing = true

    fun pausePlayback() {
        if (!playing) {
            return
        }
        playerLayout?.apply {
            savePosition()
            // playing is cleared only if the player reports it is running; otherwise it stays true
            // and resumePlayback will not restart it.
            if (isPlaying()) {
                playing = false
                pausePlayback()
            }
        }
    }

    fun resumePlayback() {
        if (!userPaused && !suspended && !playing) {
            playerLayout?.resumePlayback()
            playing = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        pausePlayback()
        // Marked even when pausePlayback did nothing, so the next ON_RESUME tries to resume.
        pausedByLifecycle = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Only a pause caused by the lifecycle is undone here; a user pause or suspension is still
        // checked inside resumePlayback.
        if (pausedByLifecycle) {
            resumePlayback()
        }
        pausedByLifecycle = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        playerLayout?.apply {
            stopPlayback()
        }
    }


}
