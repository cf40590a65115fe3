/*
 * Extends SVPlayerView with a composite listener, automatic retries and looping. All player
 * callbacks go to one CompositeMediaPlayerListener, which holds a logging listener, the inner
 * PlayerEventListener and any listener added by callers. The base view gets this dispatcher only
 * while attached. Opening a source records the looping flag and the source. On certain errors
 * PlayerEventListener reopens that stored source, on another it switches to software decoding, and
 * on completion it seeks back to the start when looping. retryCount is shared between the view and
 * the listener and is reset on a new source, on prepare and on completion.
 */
package com.zaltatro.moe.video.widget

import android.content.Context
import android.util.AttributeSet
import com.zaltatro.moe.video.listener.CompositeMediaPlayerListener
import com.zaltatro.moe.video.listener.LoggingMediaPlayerListener
import com.zaltatro.moe.video.listener.MediaPlayerListenerDefaults
import com.zaltatro.svplayer.DataSource
import com.zaltatro.svplayer.IVideoPlayer
import com.zaltatro.svplayer.api.IMediaPlayerListener
import com.zaltatro.svplayer.api.SVPlayerView

class MoePlayerView : SVPlayerView {

    var dataSource: DataSource? = null

    private var looping: Boolean = false

    private var useSoftware = false

    private var retryCount = 0

    private val listenerDispatcher: CompositeMediaPlayerListener

    init {
        listenerDispatcher = CompositeMediaPlayerListener()
        listenerDispatcher.addListener(LoggingMediaPlayerListener())
        listenerDispatcher.addListener(PlayerEventListener(this))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // super is called directly so the dispatcher becomes the base listener; the override below
        // would only add the dispatcher to itself.
        super.setPlayerListener(listenerDispatcher)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing through super bypasses the override, which ignores null.
        super.setPlayerListener(null)
    }

    /**
     * 往 composite listener 中添加 listener
     */
    override fun setPlayerListener(listener: IMediaPlayerListener?) {
        // Caller listeners are added to the composite and never replace it; null and duplicates
        // are ignored, and no listener can be removed through this method.
        if (listener == null) return
        if (listenerDispatcher.hasListener(listener)) return

        listenerDispatcher.addListener(listener)
    }

    override fun setDataSource(applicationContext: Context?, source: DataSource?) {
        source?.let {
            // Once software decoding has been chosen, every later source set here, including
            // reopened ones, is switched off hardware.
            if (this.useSoftware) {
                it.setUseHardware(false)
            }
        }

        // A different source starts with a fresh retry budget.
        if (source !== dataSource) retryCount = 0
        dataSource = source

        super.setDataSource(applicationContext, source)
    }

    @Synchronized
    fun openDataSource(context: Context?, source: DataSource?, loop: Boolean) {
        looping = loop
        setDataSource(context, source)
    }

    fun openPath(path: String, loop: Boolean = false) {
        val source = DataSource().apply {
            // An empty path is passed on as null.
            setPath(if (path.isEmpty()) null else path)
        }

        openDataSource(this.context.applicationContext, source, loop)
    }

    override fun isPlaying(): Boolean {
        return getPlayState() == 5
    }

    fun isLooping(): Boolean {
        return looping
    }

    class PlayerEventListener(private val playerView: MoePlayerView) : MediaPlayerListenerDefaults {

        override fun onBufferingEnd(player: IVideoPlayer, percent: Int) {
            super.onBufferingEnd(player, percent)
        }

        override fun onBufferingStart(player: IVideoPlayer, what: Int, extra: Int) {
            super.onBufferingStart(player, what, extra)
        }

        override fun onBufferingUpdate(player: IVideoPlayer, percent: Int) {
            super.onBufferingUpdate(player, percent)
        }

        override fun onFirstFrameDemux(player: IVideoPlayer) {
            super.onFirstFrameDemux(player)
        }

        override fun onFirstFrameRender(player: IVideoPlayer) {
            super.onFirstFrameRender(player)
        }

        override fun onInfo(player: IVideoPlayer, what: Int, extra: Int) {
            super.onInfo(player, what, extra)
        }

        override fun onSeekComplete(player: IVideoPlayer) {
            super.onSeekComplete(player)
        }

        override fun onStopped(player: IVideoPlayer) {
            super.onStopped(player)
        }

        override fun onError(player: IVideoPlayer, what: Int, extra: Int): Boolean {
            when (what) {
                1, 4, 10 -> {
                    // Retries reopen the same stored source, so the identity check in
                    // setDataSource keeps retryCount. Counts 0, 1 and 2 each lead to a retry, and
                    // the fourth such error returns false.
                    if (playerView.retryCount > 2) {
                        return false
                    } else {
                        playerView.retryCount++
                        playerView.setDataSource(playerView.context.applicationContext, playerView.dataSource)
                        return true
                    }
                }
                20 -> {
                    // The flag is set before reopening so that setDataSource turns hardware off on
                    // the source; this branch does not touch retryCount.
                    playerView.useSoftware = true
                    playerView.setDataSource(playerView.context.applicationContext, playerView.dataSource)
                    return true
                }
                else -> {
                }
            }

            return false
        }

        override fun onPrepared(player: IVideoPlayer) {
            // A successful prepare restores the full retry budget.
            playerView.retryCount = 0
        }

        override fun onCompletion(player: IVideoPlayer) {
            playerView.retryCount = 0

            // Looping is handled here by seeking to 0 when playback completes.
            if (playerView.looping) {
                playerView.seekTo(0)
            }
        }
    }
}
