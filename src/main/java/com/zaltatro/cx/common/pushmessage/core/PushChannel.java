package com.zaltatro.cx.common.pushmessage.core;

import android.app.Application;

/**
 * A vendor's push service. {@link #init} sets it up for the app, {@link #register} signs the
 * device on, after which the channel broadcasts its registration id.
 */
public interface PushChannel {

    void init(PushChannel channel, Application application, boolean debug);

    void register(Application application);
}
