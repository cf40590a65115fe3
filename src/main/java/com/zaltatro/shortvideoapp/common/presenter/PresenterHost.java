/*
 * Registers and dispatches the presenters and services of one activity, storing each under the one
 * sub-interface it implements below EventListener or PresenterService. The activity forwards its
 * lifecycle, activity results and root view here, and each call goes to every registered presenter
 * by iterating a copy of the map, so a presenter can add or remove presenters while it is being
 * called. onEvent also stops delivering after release or setActive(false). onDestroy notifies the
 * presenters, then clears both registries and the shared interface caches.
 */
package com.zaltatro.shortvideoapp.common.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.utils.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * 在该类型中管理Service and Presenter 注意:对应逻辑代码,需要在对应的{@link Activity}
 * activityresume,pause,details回调中调用{@link PresenterHost#onResume()}, 进行回调
 */
public abstract class PresenterHost implements ComponentHost, Lifecycle {

    protected Activity activity;
    protected Context appContext;
    /**
     * Static, so the cache is shared by all hosts; it maps a concrete class to its sub-interface
     * and is emptied by clearAll on any host.
     */
    private static final Map<Class, Class<PresenterService>> serviceClassCache =
            new HashMap<Class, Class<PresenterService>>();

    private static final Map<Class, Class<EventListener>> presenterClassCache =
            new HashMap<Class, Class<EventListener>>();

    /**
     * Only interfaces declared directly on the given class are checked, not those of its
     * superclasses; the first one, in getInterfaces order, that extends PresenterService without
     * being PresenterService wins. Returns null when none matches, and null is not cached, so the
     * scan repeats on each call.
     */
    public static Class<PresenterService> findServiceInterface(Class serviceClass) {
        Preconditions.requireNonNull(serviceClass, "service class could not be null");
        Class<PresenterService> serviceClassInterface = serviceClassCache.get(serviceClass);
        if (serviceClassInterface == null) {
            Class<?>[] interfaces = serviceClass.getInterfaces();
            for (Class<?> i : interfaces) {
                if (PresenterService.class != i && PresenterService.class.isAssignableFrom(i)) {
                    serviceClassInterface = (Class<PresenterService>) i;
                    serviceClassCache.put(serviceClass, serviceClassInterface);
                    break;
                }
            }
        }

        return serviceClassInterface;
    }

    /**
     * Same rule for presenters: a class extending BasePresenter that also implements IFoo, where
     * IFoo extends EventListener, resolves to IFoo, while BasePresenter itself resolves to null
     * because its only interface is EventListener itself.
     */
    public static Class<EventListener> findPresenterInterface(Class presenterClass) {
        Preconditions.requireNonNull(presenterClass, "presenter class could not be null");
        Class<EventListener> presenterClassInterface = presenterClassCache.get(presenterClass);
        if (presenterClassInterface == null) {
            Class<?>[] interfaces = presenterClass.getInterfaces();
            for (Class<?> i : interfaces) {
                if (EventListener.class != i && EventListener.class.isAssignableFrom(i)) {
                    presenterClassInterface = (Class<EventListener>) i;
                    presenterClassCache.put(presenterClass, presenterClassInterface);
                    break;
                }
            }
        }

        return presenterClassInterface;
    }

    /**
     * Keyed by sub-interface, so each interface holds at most one instance and a later
     * registration replaces the earlier one.
     */
    private final Map<Class<? extends PresenterService>, PresenterService> services;
    private final Map<Class<? extends EventListener>, EventListener> presenters;
    /**
     * While false, {@link #onEvent(int, Bundle)} reaches no presenter.
     */
    private boolean active = true;

    public PresenterHost(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.services = new HashMap<Class<? extends PresenterService>, PresenterService>();
        this.presenters = new HashMap<Class<? extends EventListener>, EventListener>();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        // Returns the activity rather than appContext.
        return activity;
    }

    /**
     * @return 该presenter依持的activity {@link FacadeHolder}
     */
    @Override
    public FacadeHolder getFacadeHolder() {
        // The cast throws ClassCastException if the activity does not implement FacadeHolder.
        return (FacadeHolder) activity;
    }

    @Override
    public synchronized void onEvent(int type, Bundle data) {
        if (!active) {
            return;
        }
        // Presenters are called in HashMap iteration order, not in registration order.
        Map<Class<? extends EventListener>, EventListener> tempPresenters = snapshotPresenters();
        for (Map.Entry<Class<? extends EventListener>, EventListener> entry : tempPresenters.entrySet()) {
            EventListener presenter = entry.getValue();
            if (presenter != null) {
                presenter.onEvent(type, data);
            }
        }
    }

    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        Map<Class<? extends EventListener>, EventListener> tempPresenters = snapshotPresenters();
        for (Map.Entry<Class<? extends EventListener>, EventListener> entry : tempPresenters.entrySet()) {
            EventListener presenter = entry.getValue();
            if (presenter != null) {
                presenter.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public synchronized void attachView(View rootView) {
        Map<Class<? extends EventListener>, EventListener> tempPresenters = snapshotPresenters();
        for (Map.Entry<Class<? extends EventListener>, EventListener> entry : tempPresenters.entrySet()) {
            EventListener presenter = entry.getValue();
            if (presenter != null) {
                presenter.attachView(rootView);
            }
        }
    }

    /**
     * 添加{@link PresenterService}，多个的情况下，只保留最后一个
     */
    @Override
    public synchronized void provideService(final PresenterService service) {
        Preconditions.requireNonNull(service, "provideService service could not be null");
        Class<PresenterService> serviceInterface = findServiceInterface(service.getClass());
        // Rejects a service whose class declares no sub-interface of PresenterService directly.
        Preconditions.requireNonNull(serviceInterface, "provideService service must assignable from IService");
        services.put(serviceInterface, service);
    }

    @Override
    public synchronized <T extends EventListener> void removePresenter(final Class<T> presenterClazz) {
        // Needs the implementation class: passing an interface IFoo whose only parent is
        // EventListener resolves to null, and nothing is removed.
        Class<EventListener> presenterInterface = findPresenterInterface(presenterClazz);
        if(presenterInterface!=null){
            EventListener listener = presenters.get(presenterInterface);
            if (listener != null) {
                // onDestroy runs before removal because later host lifecycle calls will no longer
                // reach this presenter.
                listener.onDestroy();
            }

            presenters.remove(presenterInterface);
        }
    }

    /**
     * 添加{@link EventListener}，多个的情况下，只保留最后一个
     */
    @Override
    public synchronized void providePresenter(EventListener presenter) {
        Preconditions.requireNonNull(presenter, "presenter service could not be null");
        Class<EventListener> presenterInterface = findPresenterInterface(presenter.getClass());
        Preconditions.requireNonNull(presenterInterface, "provideService service must assignable from IService");
        presenters.put(presenterInterface, presenter);
    }

    /**
     * @return {@link PresenterService} 的实现
     */
    @Override
    public <T extends PresenterService> T getService(Class<T> serviceClass) {
        Preconditions.requireNonNull(serviceClass, "serviceClass could not be null");
        // The map is keyed by interface, so passing the implementation class returns null.
        return (T) services.get(serviceClass);
    }

    /**
     * @return {@link EventListener} 的实现
     */
    @Override
    public <T extends EventListener> T getPresenter(Class<T> privatePresenterClass) {
        Preconditions.requireNonNull(privatePresenterClass, "presenterClass could not be null");
        return (T) presenters.get(privatePresenterClass);
    }

    /**
     * Affects only onEvent; lifecycle calls, onActivityResult and attachView still reach
     * presenters while inactive.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Called when the owning page is leaving: events stop reaching the presenters, which still get
     * their lifecycle calls up to onDestroy.
     */
    public void release() {
        setActive(false);
    }

    /**
     * 清除已注册的Server,Presenter
     */
    public synchronized void clearAll() {
        services.clear();
        presenters.clear();
        // The static caches are cleared for every host and refill on the next lookup.
        serviceClassCache.clear();
        presenterClassCache.clear();
    }

    @Override
    public void onCreate() {
        Map<Class<? extends EventListener>, EventListener> tempPresenters = snapshotPresenters();
        for (Map.Entry<Class<? extends EventListener>, EventListener> entry : tempPresenters.entrySet()) {
            EventListener value = entry.getValue();
            if (value != null) {
                value.onCreate();
            }
        }
    }

    @Override
    public void onStart() {
        Map<Class<? extends EventListener>, EventListener> tempPresenters = snapshotPresenters();
        for (Map.Entry<Class<? extends EventListener>, EventListener> entry : tempPresenters.entrySet()) {
            EventListener value = entry.getValue();
            if (value != null) {
                value.onStart();
            }
        }
    }

    @Override
    public void onResume() {
        Map<Class<? extends EventListener>, EventListener> tempPresenters = snapshotPresenters();
        for (Map.Entry<Class<? extends EventListener>, EventListener> entry : tempPresenters.entrySet()) {
            EventListener value = entry.getValue();
            if (value != null) {
                value.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        Map<Class<? extends EventListener>, EventListener> tempPresenters = snapshotPresenters();
        for (Map.Entry<Class<? extends EventListener>, EventListener> entry : tempPresenters.entrySet()) {
            EventListener value = entry.getValue();
            if (value != null) {
                value.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        Map<Class<? extends EventListener>, EventListener> tempPresenters = snapshotPresenters();
        for (Map.Entry<Class<? extends EventListener>, EventListener> entry : tempPresenters.entrySet()) {
            EventListener value = entry.getValue();
            if (value != null) {
                value.onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        Map<Class<? extends EventListener>, EventListener> tempPresenters = snapshotPresenters();
        for (Map.Entry<Class<? extends EventListener>, EventListener> entry : tempPresenters.entrySet()) {
            EventListener value = entry.getValue();
            if (value != null) {
                value.onDestroy();
            }
        }
        // Afterwards the host holds no presenters or services, so later calls reach none until new
        // ones are provided.
        clearAll();
    }

    /**
     * 获取快照
     */
    private Map<Class<? extends EventListener>, EventListener> snapshotPresenters() {
        // A new map that holds the same presenter objects, so changes to the registry during a
        // dispatch do not affect the loop.
        Map<Class<? extends EventListener>, EventListener> temp = new HashMap<Class<? extends EventListener>, EventListener>();
        temp.putAll(presenters);
        return temp;
    }
}
