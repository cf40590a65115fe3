/*
 * Gives empty default bodies to the player callbacks it lists, so an implementer overrides only
 * the events it cares about. onError gets no body here. Any class built on this interface must
 * therefore decide for itself whether it reports an error as handled.
 */
package com.zaltatro.moe.video.listener

import com.zaltatro.svplayer.IVideoPlayer
import com.zaltatro.svplayer.api.IMediaPlayerListener

interface MediaPlayerListenerDefaults : IMediaPlayerListener {
    override fun onInfo(iVideoPlayer: IVideoPlayer, what: Int, extra: Int) {
    }

    override fun onBufferingStart(iVideoPlayer: IVideoPlayer, mediaType: Int, bufType: Int) {
    }

    override fun onBufferingEnd(iVideoPlayer: IVideoPlayer, mediaType: Int) {
    }

    override fun onBufferingUpdate(iVideoPlayer: IVideoPlayer, mediaType: Int) {
    }

    override fun onCompletion(iVideoPlayer: IVideoPlayer) {
    }

    override fun onPrepared(iVideoPlayer: IVideoPlayer) {
    }

    override fun onFirstFrameRender(iVideoPlayer: IVideoPlayer) {
    }

    override fun onSeekComplete(iVideoPlayer: IVideoPlayer) {
    }

    override fun onStopped(iVideoPlayer: IVideoPlayer) {
    }

    override fun onFirstFrameDemux(iVideoPlayer: IVideoPlayer) {
    }
}
