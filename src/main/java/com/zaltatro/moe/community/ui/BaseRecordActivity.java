/*
 * Pauses and resumes a subclass's recording around phone calls and audio-focus changes. onCreate
 * registers phoneStateListener: a ringing or answered call pauses the recording and sets
 * interruptedByCall, and the next idle state resumes it once. Subclasses call requestAudioFocus
 * and abandonAudioFocus around recording. A lasting or transient focus loss pauses the recording
 * only while no call is ringing or active, because during a call the call listener owns both the
 * pause and the resume. onDestroy unregisters the call listener and releases any focus still held.
 */
package com.zaltatro.moe.community.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;

public abstract class BaseRecordActivity extends SingBaseCompatActivity {

    private TelephonyManager telephonyManager;
    private AudioManager audioManager = null;
    private boolean audioFocusHeld = false;
    /**
     * Set only by the call listener, so an IDLE report with no call before it never calls
     * resumeRecording.
     */
    private boolean interruptedByCall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // phoneStateListener is a field initializer, so it already exists when this runs in
        // onCreate.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    /**
     * Can be called more than once for one interruption: a call that rings and is then answered
     * calls it on RINGING and again on OFFHOOK.
     */
    protected abstract void pauseRecording();

    protected abstract void resumeRecording();

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    KGLog.d(TAG, "手机空闲起来了");
                    // Resumes only a recording that a call paused, then clears the flag so a
                    // second IDLE report does nothing.
                    if (interruptedByCall) {
                        resumeRecording();
                        interruptedByCall = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:   //电话等待接听
                    KGLog.d(TAG, "  手机铃声响了，来电号码:" + incomingNumber);
                    pauseRecording();
                    interruptedByCall = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:   //电话接听
                    KGLog.d(TAG, " 电话被挂起了" + incomingNumber);
                    pauseRecording();
                    interruptedByCall = true;
                    break;
            }
        }
    };


    protected void requestAudioFocus() {
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null)
            return;
        KGLog.e("audio", "requestAudioFocus");
        // Asks for short-term focus on the music stream; the returned result code is only logged,
        // and audioFocusHeld is set after it.
        int audioFocus = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        KGLog.e("audio", "audioFocus:" + audioFocus);
        audioFocusHeld = true;
    }

    protected void abandonAudioFocus() {
        if (audioManager == null)
            return;
        // The flag makes repeated calls harmless, so onDestroy can call this even after a subclass
        // has already released focus.
        if (audioFocusHeld) {
            KGLog.e("audio", "abandonAudioFocus");
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusHeld = false;
        }
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int arg0) {
            if (arg0 == AudioManager.AUDIOFOCUS_GAIN) {
                KGLog.d("audio", "AUDIOFOCUS_GAIN");
            } else if (arg0 == AudioManager.AUDIOFOCUS_LOSS) {
                // A pause from focus loss does not set interruptedByCall, so a later focus gain
                // does not resume the recording.
                pauseIfCallIdle();
                KGLog.d("audio", "AUDIOFOCUS_LOSS");
            } else if (arg0 == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                KGLog.d("audio", "AUDIOFOCUS_LOSS_TRANSIENT");
                pauseIfCallIdle();

            } else if (arg0 == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // Ducking only lowers volume, so recording carries on.
                KGLog.d("audio", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

            } else if (arg0 == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                KGLog.d("audio", "AUDIOFOCUS_GAIN_TRANSIENT");

            }
        }
    };

    private PhoneStateListener defaultPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Pauses only when the call state is neither RINGING nor OFFHOOK; during a call the call
     * listener has already paused and will resume. Before onCreate, telephonyManager is null and
     * nothing happens.
     */
    private void pauseIfCallIdle() {
        if (telephonyManager != null) {
            int callState = telephonyManager.getCallState();
            if (callState != TelephonyManager.CALL_STATE_RINGING && callState != TelephonyManager.CALL_STATE_OFFHOOK)
                pauseRecording();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (telephonyManager != null) {
            // LISTEN_NONE unregisters the listener so call events stop reaching this destroyed
            // activity.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        abandonAudioFocus();
    }
}
