/*
 * Forwards each player callback to every registered listener, in the order they were added. The
 * listeners sit in a copy-on-write list, so each dispatch loop walks a snapshot taken when it
 * starts. A listener added during dispatch is therefore only reached from the next event on.
 * Registration and lookup lock the list, while dispatch reads it without locking. Only onError
 * combines the listeners' results; every other callback returns nothing.
 */
package com.zaltatro.moe.video.listener

import com.zaltatro.svplayer.IVideoPlayer
import com.zaltatro.svplayer.api.IMediaPlayerListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * With the default of true, the first listener that handles an error ends the dispatch of that
 * error.
 */
class CompositeMediaPlayerListener(private val interceptError: Boolean = true) : IMediaPlayerListener {
    /**
     * Copy-on-write lets the dispatch loops run while addListener is called from another thread
     * without a concurrent modification failure.
     */
    private val listeners: MutableList<IMediaPlayerListener> = CopyOnWriteArrayList()

    /**
     * Duplicates are not checked, so a listener added twice is called twice per event; call
     * hasListener first to avoid that.
     */
    fun addListener(listener: IMediaPlayerListener) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    fun hasListener(listener: IMediaPlayerListener): Boolean {
        synchronized(listeners) {
            return listeners.contains(listener)
        }
    }

    override fun onInfo(iVideoPlayer: IVideoPlayer, what: Int, extra: Int) {
        for (item in listeners) {
            item.onInfo(iVideoPlayer, what, extra)
        }
    }

    override fun onBufferingStart(iVideoPlayer: IVideoPlayer, mediaType: Int, bufType: Int) {
        for (item in listeners) {
            item.onBufferingStart(iVideoPlayer, mediaType, bufType)
        }
    }

    override fun onBufferingEnd(iVideoPlayer: IVideoPlayer, mediaType: Int) {
        for (item in listeners) {
            item.onBufferingEnd(iVideoPlayer, mediaType)
        }
    }

    override fun onBufferingUpdate(iVideoPlayer: IVideoPlayer, mediaType: Int) {
        for (item in listeners) {
            item.onBufferingUpdate(iVideoPlayer, mediaType)
        }
    }

    override fun onCompletion(iVideoPlayer: IVideoPlayer) {
        for (item in listeners) {
            item.onCompletion(iVideoPlayer)
        }
    }

    // Reports the error as handled only when intercepting and a listener handled it.
    override fun onError(iVideoPlayer: IVideoPlayer, what: Int, extra: Int): Boolean {
        // For example, with listeners A returning false, B returning true and C after them:
        // intercepting calls A and B and returns true, so C never sees the error. Without
        // intercepting, all three are called.
        for (item in listeners) {
            if (item.onError(iVideoPlayer, what, extra) && interceptError) {
                return true
            }
        }
        // Reached when the list is empty, when no listener handled the error, or always when
        // interceptError is false.
        return false
    }

    override fun onPrepared(iVideoPlayer: IVideoPlayer) {
        for (item in listeners) {
            item.onPrepared(iVideoPlayer)
        }
    }

    override fun onFirstFrameRender(iVideoPlayer: IVideoPlayer) {
        for (item in listeners) {
            item.onFirstFrameRender(iVideoPlayer)
        }
    }

    override fun onSeekComplete(iVideoPlayer: IVideoPlayer) {
        for (item in listeners) {
            item.onSeekComplete(iVideoPlayer)
        }
    }

    override fun onStopped(iVideoPlayer: IVideoPlayer) {
        for (item in listeners) {
            item.onStopped(iVideoPlayer)
        }
    }

    override fun onFirstFrameDemux(iVideoPlayer: IVideoPlayer) {
        for (item in listeners) {
            item.onFirstFrameDemux(iVideoPlayer)
        }
    }
}
