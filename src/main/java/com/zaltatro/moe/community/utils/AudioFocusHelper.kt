/*
 * Requests transient audio focus on the music stream and watches the phone's call state, calling
 * the constructor's callback when a call rings or goes off-hook, or when focus is lost while no
 * call is active. The call-state listener is registered at construction and again on each
 * requestFocus, and abandonFocus removes it. requestFocus must come before abandonFocus, because
 * focusRequested decides whether there is focus to give back. The phone listener and the focus
 * listener both reach the callback only through notifyFocusBack.
 */
package com.zaltatro.moe.community.utils

import android.content.Context
import android.media.AudioManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.MyApplication

/**
 * onFocusBackListener runs on two paths: at the start of a call, and on a focus loss with no call
 * in progress.
 */
open class AudioFocusHelper(private val onFocusBackListener: () -> Unit) {

    private var audioManager: AudioManager? = null
    private var telephonyManager: TelephonyManager? = null
    /**
     * 当前是否处于来电或通话状态
     */
    private var inCall = false

    /**
     * Ringing and off-hook both fire the callback before setting inCall; idle only clears the flag
     * and fires nothing.
     */
    private val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> {
                    notifyFocusBack()
                    inCall = true
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    notifyFocusBack()

                    inCall = true
                }
                TelephonyManager.CALL_STATE_IDLE -> {
                    if (inCall) {
                        inCall = false
                    }
                }
            }
        }
    }

    private var focusRequested = false

    init {
        // Registering here delivers call-state events even before the first requestFocus.
        telephonyManager = MyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    /**
     * Only the two loss cases act, and both go through resumeIfNoCall; gain, transient gain and
     * can-duck only log in debug builds.
     */
    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> if (KGLog.isDebug()) {
                KGLog.d("audio", "AUDIOFOCUS_GAIN")
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                resumeIfNoCall()
                if (KGLog.isDebug()) {
                    KGLog.d("audio", "AUDIOFOCUS_LOSS")
                }
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                if (KGLog.isDebug()) {
                    KGLog.d("audio", "AUDIOFOCUS_LOSS_TRANSIENT")
                }
                resumeIfNoCall()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (KGLog.isDebug()) {
                KGLog.d("audio", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
            }

            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> if (KGLog.isDebug()) {
                KGLog.d("audio", "AUDIOFOCUS_GAIN_TRANSIENT")
            }
        }
    }

    fun requestFocus() {
        // Re-registering is needed because abandonFocus switches the listener to LISTEN_NONE, so a
        // request after an abandon starts receiving call events again.
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        // The AudioManager is fetched once and reused, so the same focusChangeListener instance is
        // later passed to abandonAudioFocus.
        if (audioManager == null) {
            audioManager = MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }

        if (audioManager == null) {
            return
        }
        if (KGLog.isDebug()) {
            KGLog.e("audio", "requestAudioFocus")
        }

        // The grant result is only logged; focusRequested is set to true whether or not the
        // request was granted.
        val audioFocus = audioManager?.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        if (KGLog.isDebug()) {
            KGLog.e("audio", "audioFocus:$audioFocus")
        }
        focusRequested = true
    }

    /**
     * Stops listening for call state until the next requestFocus. Abandons no focus before the
     * first requestFocus, and abandons at most once per request.
     */
    fun abandonFocus() {
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        if (audioManager == null) {
            return
        }

        if (focusRequested) {
            if (KGLog.isDebug()) {
                KGLog.e("audio", "abandonAudioFocus")
            }
            audioManager?.abandonAudioFocus(focusChangeListener)
            // Clearing the flag makes a second abandonFocus without a new request a no-op.
            focusRequested = false
        }
    }

    private fun resumeIfNoCall() {
        // 没有来电或通话时才回调
        if (telephonyManager != null) {
            // This reads the live call state rather than inCall, and a missing TelephonyManager
            // fires nothing. For example, a focus loss while RINGING is ignored, and a loss while
            // IDLE (0, also the fallback) calls the callback.
            when (telephonyManager?.callState ?: 0) {
                TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK -> {
                }
                else -> {
                    notifyFocusBack()
                }
            }
        }
    }

    /**
     * Protected so subclasses can trigger the same callback.
     */
    protected fun notifyFocusBack() {
        onFocusBackListener()
    }
}
