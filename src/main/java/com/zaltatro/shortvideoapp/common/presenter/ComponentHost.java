package com.zaltatro.shortvideoapp.common.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * What the components of one screen see of their {@link PresenterHost}: the activity, the shared
 * models ({@link PresenterService}) and the presenters ({@link EventListener}), each looked up by
 * its interface, and the events sent to all presenters.
 */
public interface ComponentHost {

    Activity getActivity();

    /** The host activity as a context; callers may cast it to Activity. */
    Context getContext();

    FacadeHolder getFacadeHolder();

    /** Sends the event to every registered presenter. */
    void onEvent(int type, Bundle data);

    void provideService(PresenterService service);

    <T extends PresenterService> T getService(Class<T> serviceClass);

    void providePresenter(EventListener presenter);

    <T extends EventListener> T getPresenter(Class<T> presenterClass);

    <T extends EventListener> void removePresenter(Class<T> presenterClass);
}
