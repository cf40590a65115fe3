/*
 * Writes each player callback and its numeric codes to the debug log and does nothing else. The
 * player argument is nullable here and is never read. Because onError always returns false, this
 * listener never claims an error as handled. Inside the composite listener it therefore never
 * stops the error dispatch, and the listeners after it still run.
 */
package com.zaltatro.moe.video.listener

import android.util.Log
import com.zaltatro.svplayer.IVideoPlayer
import com.zaltatro.svplayer.api.IMediaPlayerListener

class LoggingMediaPlayerListener : IMediaPlayerListener {
    override fun onInfo(iVideoPlayer: IVideoPlayer?, what: Int, extra: Int) {
        log("On player info what $what, extra $extra")
    }

    override fun onBufferingStart(iVideoPlayer: IVideoPlayer?, mediaType: Int, bufType: Int) {
        log("onBufferingStart mediaType $mediaType, bufType $bufType")
    }

    override fun onBufferingEnd(iVideoPlayer: IVideoPlayer?, mediaType: Int) {
        log("onBufferingEnd mediaType $mediaType")
    }

    override fun onBufferingUpdate(iVideoPlayer: IVideoPlayer?, mediaType: Int) {
        log("onBufferingUpdate mediaType $mediaType")
    }

    override fun onCompletion(iVideoPlayer: IVideoPlayer?) {
        log("onCompletion")
    }

    /**
     * Returning false keeps error handling with the other listeners; only the log line is added.
     */
    override fun onError(iVideoPlayer: IVideoPlayer?, what: Int, extra: Int): Boolean {
        log("onError $what, extra $extra")
        return false
    }

    override fun onPrepared(iVideoPlayer: IVideoPlayer?) {
        log("onPrepared")
    }

    override fun onFirstFrameRender(iVideoPlayer: IVideoPlayer?) {
        log("onFirstFrameRender")
    }

    override fun onSeekComplete(iVideoPlayer: IVideoPlayer?) {
        log("onSeekComplete")
    }

    override fun onStopped(iVideoPlayer: IVideoPlayer?) {
        log("onStopped")
    }

    override fun onFirstFrameDemux(iVideoPlayer: IVideoPlayer?) {
        log("onFirstFrameDemux")
    }

    /**
     * All messages share the tag "Player", so filtering the log on that tag shows the whole
     * callback sequence.
     */
    private fun log(msg: String) {
        Log.d("Player", msg)
    }
}
