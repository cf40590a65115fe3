package com.zaltatro.shortvideoapp.module.videotemplate.select.selection;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Entry to the media picker: holds the activity (and fragment) that starts it, weakly.
 */
public final class SelectionBuilder {

    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    private SelectionBuilder(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
    }

    public static SelectionBuilder from(Activity activity) {
        return new SelectionBuilder(activity, null);
    }

    /**
     * @param mimeTypes    the types to show
     * @param singleChoice whether only one item can be picked
     * @param intelligent  whether the picker runs in intelligent (classified) mode
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean singleChoice, boolean intelligent) {
        return new SelectionCreator(this, mimeTypes, singleChoice, intelligent);
    }

    Activity getActivity() {
        return activity.get();
    }

    Fragment getFragment() {
        return fragment.get();
    }
}
