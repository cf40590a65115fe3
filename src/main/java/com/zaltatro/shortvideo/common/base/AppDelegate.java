/*
 * Keeps track of the application's live activities and lazily builds one image loader for the
 * process. The constructor registers the delegate for activity lifecycle callbacks, so activities
 * are tracked from then on. Weak references are appended on creation and removed on destruction or
 * trimming. getTopActivity scans these references from the newest end. Every method that touches
 * the list or the loader holds the object's lock, and readers get a copy of the list.
 */
package com.zaltatro.shortvideo.common.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.shortvideo.common.c.ImageLoaderFacade;
import com.zaltatro.shortvideo.common.c.a.ImageLoaderImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Per-process state behind {@link AppContext}: the application, the main-thread handler, the
 * stack of live activities and the image loader.
 */
public class AppDelegate implements Application.ActivityLifecycleCallbacks {

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Oldest first, because onActivityCreated appends. Weak references let an activity be
     * collected even while its entry is still listed.
     */
    private final List<WeakReference<Activity>> activityRefs = new ArrayList<>();
    private ImageLoaderFacade imageLoader;

    public AppDelegate(Application application) {
        this.application = application;
        // Activities created before this call are never recorded.
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /** The loader is set up on first use. */
    public synchronized ImageLoaderFacade getImageLoader() {
        // The lock ensures only one ImageLoaderImpl is built and init runs once, even when the
        // first calls come from several threads.
        if (imageLoader == null) {
            imageLoader = new ImageLoaderImpl();
            imageLoader.init(application);
        }
        return imageLoader;
    }

    public synchronized List<WeakReference<Activity>> getActivityRefs() {
        // Copies the list so callers can iterate without the lock while callbacks change it; the
        // WeakReference objects themselves are shared.
        return new ArrayList<>(activityRefs);
    }

    /** The activity created last that is still alive, or null. */
    public synchronized Activity getTopActivity() {
        // Walks from newest to oldest and skips cleared references; with [A, B cleared] it returns
        // A.
        for (int i = activityRefs.size() - 1; i >= 0; i--) {
            Activity activity = activityRefs.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    /** Drops the references of activities that are gone. */
    public synchronized void onTrimMemory(int level) {
        // Every level prunes the same way; live activities are kept.
        Iterator<WeakReference<Activity>> it = activityRefs.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityRefs.add(new WeakReference<>(activity));
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        Iterator<WeakReference<Activity>> it = activityRefs.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            // Compares by identity, and also prunes cleared entries met on the way.
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
