/*
 * Adds two event sources to PresenterHost: ShortVideoEvent posts from the default EventBus and
 * network connectivity changes. It registers on the bus in the constructor and unregisters in
 * onDestroy, and keeps a connectivity receiver registered only between onResume and onPause. Each
 * ShortVideoEvent is sent to the presenters as event type 7 and then to onCommand, which
 * subclasses override; a change in connectivity is sent as event type 1.
 */
package com.zaltatro.shortvideoapp.common.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.shortvideo.common.event.ShortVideoEvent;

import de.greenrobot.event.EventBus;

/**
 * 在此有该项目所需要的广播注册,事件通知 事件通知定位 事件通知:为调用 {@link BaseActivityPresenter#onCommand(int)}
 */
public class BaseActivityPresenter extends PresenterHost {
    private BroadcastReceiver networkReceiver;
    /**
     * Last known connectivity, first read in the constructor; the receiver compares against it so
     * only real changes reach presenters.
     */
    private boolean networkConnected;
    /**
     * Tracks registration so repeated resume or pause calls neither register twice nor unregister
     * a receiver that is not registered, which throws IllegalArgumentException.
     */
    private boolean registered;

    public BaseActivityPresenter(Activity host) {
        super(host);
        EventBus.getDefault().register(this);
        networkConnected = NetworkUtils.isNetworkAvailable(host.getApplicationContext());
    }

    @Override
    public void onResume() {
        // Presenters get onResume before the receiver is registered.
        super.onResume();
        registerNetworkReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterNetworkReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in the constructor; without it the bus would keep
        // delivering events to this object after the activity is gone.
        EventBus.getDefault().unregister(this);

    }

    /**
     * 事件通知处理
     */
    public void onEventMainThread(ShortVideoEvent event) {
        if (event == null) {
            return;
        }
        // EventBus delivers onEventMainThread on the main thread. The code is republished to
        // presenters as event type 7 under "extra_key_int", then passed to onCommand.
        Bundle bundle = new Bundle();
        bundle.putInt("extra_key_int", event.eventCode);
        onEvent(7, bundle);
        onCommand(event.eventCode);
    }

    public boolean isActivityFinishing() {
        // A null activity counts as finishing.
        return activity == null || activity.isFinishing();
    }

    /**
     * 事件通知定位:这里调用太过特殊,特解 在此找到对应的位置,复写这个方法
     */
    public void onCommand(int eventCode) {

    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null && registered) {
            activity.unregisterReceiver(networkReceiver);
            registered = false;
        }
    }

    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            // Created once and reused across resume and pause cycles.
            networkReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // A CONNECTIVITY_ACTION broadcast does not always change the available state;
                    // only a flip is forwarded, e.g. true to false sends event 1 with
                    // extra_key_boolean false.
                    boolean currentState = NetworkUtils.isNetworkAvailable(activity.getApplicationContext());
                    if (networkConnected != currentState) {
                        networkConnected = currentState;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("extra_key_boolean", networkConnected);
                        onEvent(1, bundle);
                    }
                }
            };
        }
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            activity.registerReceiver(networkReceiver, intentFilter);
            registered = true;
        }
    }
}
