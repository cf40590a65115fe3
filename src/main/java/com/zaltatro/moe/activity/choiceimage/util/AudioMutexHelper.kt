/*
 * Keeps a weak reference to a MusicPlayView and a listener that pauses that view whenever
 * RecordPlayManager2 reports a prepared player, so the view's own playback yields to that manager.
 * As a lifecycle observer it removes the listener from RecordPlayManager2 on ON_DESTROY.
 */
package com.zaltatro.moe.activity.choiceimage.util

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import com.zaltatro.framework.media.SingMediaPlayer
import com.zaltatro.moe.activity.choiceimage.widget.MusicPlayView
import com.zaltatro.moe.community.player.RecordPlayManager2
import java.lang.ref.WeakReference

class AudioMutexHelper : LifecycleObserver {

    private val pauseListener = PauseListener(this)
    /**
     * Weak so the helper does not keep the view alive; a null or cleared reference turns
     * onPrepared into a no-op.
     */
    private var playViewRef: WeakReference<MusicPlayView>? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Unregistering here stops the manager from calling into a helper whose lifecycle owner is
        // gone.
        RecordPlayManager2.getInstance().removeListener(pauseListener)
    }

    /**
     * Only onPrepared reacts; the other callbacks are empty and the Boolean ones return false.
     */
    private class PauseListener(val helper: AudioMutexHelper) : RecordPlayManager2.PersistentPlayListener {
        override fun onPrepared(player: SingMediaPlayer<*>?, path: String?) {
            helper.playViewRef?.get()?.onPause()
        }

        override fun onStartPlay(path: String?) {
        }

        override fun onPaused() {
        }

        override fun onError(player: SingMediaPlayer<*>?, path: String?, what: Int, extra: Int): Boolean {
            return false
        }

        override fun onStopped() {
        }

        override fun onCompletion(player: SingMediaPlayer<*>?, path: String?) {
        }

        override fun onInfo(player: SingMediaPlayer<*>?, path: String?, what: Int, extra: Int): Boolean {
            return false
        }
    }
}
