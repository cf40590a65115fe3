/*
 * Forwards every broadcast it receives to an optional listener as a bare change signal, ignoring
 * the context and intent; with no listener set, the broadcast is dropped.
 */
package com.zaltatro.framework.http.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetWorkStatusBroadcastReceiver extends BroadcastReceiver {
    private NetWorkstatusListener netWorkstatusListener;

    public void setNetWorkstatusListener(NetWorkstatusListener netWorkstatusListener) {
        this.netWorkstatusListener = netWorkstatusListener;
    }

    public interface NetWorkstatusListener {
        void onNetWorkChange();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (netWorkstatusListener != null) {
            netWorkstatusListener.onNetWorkChange();
        }
    }
}
