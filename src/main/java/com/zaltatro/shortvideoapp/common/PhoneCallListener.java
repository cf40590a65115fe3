/*
 * Turns telephony call-state changes into two callbacks: ringing and off-hook both become
 * onCallActive, and idle becomes onCallIdle. Callers pair startListening with stopListening;
 * stopListening drops the telephony manager, so a later startListening on the same instance does
 * nothing.
 */
package com.zaltatro.shortvideoapp.common;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

/***
 * 电话状态监听
 */
public class PhoneCallListener extends PhoneStateListener {

    public interface CallStateListener {

        public void onCallIdle();

        public void onCallActive();

    }

    /**
     * Held weakly so this listener does not keep the callback's owner alive; once it has been
     * collected, state changes are silently dropped.
     */
    private WeakReference<CallStateListener> listenerRef;
    private TelephonyManager telephonyManager;

    public PhoneCallListener(Context context, CallStateListener listener) {
        this.listenerRef = new WeakReference<CallStateListener>(listener);
        // If no manager is returned, the null checks in startListening and stopListening make both
        // do nothing.
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void startListening() {
        if (telephonyManager != null) {
            telephonyManager.listen(this, LISTEN_CALL_STATE);
        }
    }

    public void stopListening() {
        if (telephonyManager != null) {
            telephonyManager.listen(this, LISTEN_NONE);
            // Cleared after unregistering, so a second stopListening call is a no-op and this
            // instance cannot be started again.
            telephonyManager = null;
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        CallStateListener listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        switch (state) {
        case TelephonyManager.CALL_STATE_RINGING:
        case TelephonyManager.CALL_STATE_OFFHOOK:
            listener.onCallActive();
            break;
        case TelephonyManager.CALL_STATE_IDLE:
        	listener.onCallIdle();
        	break;
        default:
            break;
        }
    }

}
