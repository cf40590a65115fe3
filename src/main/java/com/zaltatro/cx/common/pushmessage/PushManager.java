package com.zaltatro.cx.common.pushmessage;

import android.app.Application;

import com.zaltatro.cx.common.pushmessage.core.PushChannel;

/**
 * Runs the one vendor push channel the app uses. A later {@link #init} replaces the channel, for
 * example when the first one failed; once {@link #register} was asked, the new channel registers
 * at once.
 */
public class PushManager implements PushChannel {

    private PushChannel channel;
    private Application application;
    private boolean registerRequested;

    @Override
    public void init(PushChannel channel, Application application, boolean debug) {
        if (channel == null || channel == this) {
            return;
        }
        this.channel = channel;
        this.application = application;
        channel.init(this, application, debug);
        if (registerRequested) {
            channel.register(application);
        }
    }

    @Override
    public void register(Application application) {
        registerRequested = true;
        if (channel != null) {
            channel.register(application != null ? application : this.application);
        }
    }
}
