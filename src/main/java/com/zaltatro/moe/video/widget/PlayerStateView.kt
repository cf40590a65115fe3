/*
 * Shows a loading spinner or an error message over a video player and hides itself once a frame
 * renders or buffering ends. The inner listener receives player callbacks and hands each
 * visibility change to post, so the view is updated on the UI thread. The completed flag is shared
 * between callbacks: onCompletion sets it, and the next video buffering start reads and clears it.
 * Tapping the error message switches back to loading and then calls the retry callback.
 */
package com.zaltatro.moe.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.video.listener.MediaPlayerListenerDefaults
import com.zaltatro.svplayer.IVideoPlayer

class PlayerStateView : FrameLayout {

    private val playerListener = PlayerStateListener()
    private val progressBar: ProgressBar
    private val messageText: TextView
    private var retryListener: (() -> Unit)? = null
    /**
     * Written and read only inside the listener callbacks, not on the posted UI work.
     */
    private var completed = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        View.inflate(context, R.layout.layout_player_state_view, this)
        progressBar = findViewById(R.id.pb)
        messageText = findViewById(R.id.text)
        // makes the view clickable so touches don't reach the views underneath
        setOnClickListener { }
        // Loading is shown before the retry callback runs, so the error text disappears even when
        // no retry listener is set.
        messageText.setOnClickListener {
            showLoading()
            retryListener?.invoke()
        }
    }

    fun showLoading() {
        messageText.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        visibility = View.VISIBLE
    }

    fun showError(errorCode: Int) {
        // Only codes 1, 3 and 4 have their own messages. Any other code, for example 2, falls back
        // to the generic message.
        val message = when (errorCode) {
            1 -> "该视频已删除"
            3 -> "无法连接服务器"
            4 -> "无法读取文件流"
            else -> "未知错误"
        }
        messageText.text = message
        messageText.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        visibility = View.VISIBLE
    }

    fun setRetryListener(listener: (() -> Unit)?) {
        retryListener = listener
    }

    inner class PlayerStateListener : MediaPlayerListenerDefaults {
        /**
         * post queues showError on the view's message queue, so the text is set on the UI thread
         * whichever thread the player calls from.
         */
        override fun onError(iVideoPlayer: IVideoPlayer, what: Int, extra: Int): Boolean {
            post {
                showError(what)
            }
            return true
        }

        override fun onBufferingUpdate(iVideoPlayer: IVideoPlayer, percent: Int) {
            super.onBufferingUpdate(iVideoPlayer, percent)
        }

        override fun onFirstFrameDemux(iVideoPlayer: IVideoPlayer) {
            super.onFirstFrameDemux(iVideoPlayer)
        }

        override fun onInfo(iVideoPlayer: IVideoPlayer, what: Int, extra: Int) {
            super.onInfo(iVideoPlayer, what, extra)
        }

        override fun onPrepared(iVideoPlayer: IVideoPlayer) {
            super.onPrepared(iVideoPlayer)
        }

        override fun onFirstFrameRender(iVideoPlayer: IVideoPlayer) {
            post {
                visibility = View.GONE
            }
        }

        override fun onSeekComplete(iVideoPlayer: IVideoPlayer) {
            super.onSeekComplete(iVideoPlayer)
        }

        override fun onBufferingStart(iVideoPlayer: IVideoPlayer, mediaType: Int, bufType: Int) {
            // Only mediaType 1 shows loading or clears completed. Buffering starts of any other
            // type leave both untouched.
            if (mediaType == 1) {
                // the first buffering after playback completed shows no loading view
                if (!completed) post { showLoading() }
                // The flag is cleared right away rather than in the posted block, so only the one
                // buffering start that follows completion is skipped.
                completed = false
            }
        }

        /**
         * Hides the view for every buffer type, whereas a buffering start shows loading only for
         * mediaType 1.
         */
        override fun onBufferingEnd(iVideoPlayer: IVideoPlayer, bufferType: Int) {
            post {
                visibility = View.GONE
            }
        }

        override fun onCompletion(iVideoPlayer: IVideoPlayer) {
            completed = true
        }

        override fun onStopped(iVideoPlayer: IVideoPlayer) {
            super.onStopped(iVideoPlayer)
        }
    }
}
