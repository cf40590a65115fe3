package com.zaltatro.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens activities and fragments by the names that modules register for them, so that a module
 * can open a screen of another without depending on its class. A fragment opens inside the
 * container activity registered as "SVFragContainerActivity", which reads the fragment's class
 * name from the KEY_FRAG_CLASS extra and hands it the other extras as arguments.
 */
public class ActivityRouter {

    private static final String FRAGMENT_CONTAINER = "SVFragContainerActivity";
    private static final String KEY_FRAG_CLASS = "KEY_FRAG_CLASS";

    private static final ActivityRouter INSTANCE = new ActivityRouter();

    private final Map<String, Class<?>> routes = new ConcurrentHashMap<>();

    public static ActivityRouter getInstance() {
        return INSTANCE;
    }

    /** Binds the name to an activity or fragment class; a later call for the name replaces it. */
    public void register(String name, Class<?> cls) {
        if (name != null && cls != null) {
            routes.put(name, cls);
        }
    }

    /** The class registered under the name, or null. */
    public Class<?> getActivityClass(String name) {
        return name == null ? null : routes.get(name);
    }

    public void startActivity(Context context, String name) {
        startActivity(context, name, null);
    }

    /** Starts the activity registered under the name with the extras; unknown names do nothing. */
    public void startActivity(Context context, String name, Bundle extras) {
        Intent intent = newIntent(context, getActivityClass(name), extras);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public void startFragment(Context context, String name, Bundle args) {
        Intent intent = newFragmentIntent(context, name, args);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /** Opens the fragment in its container activity, whose result returns to the activity. */
    public void startFragmentForResult(Activity activity, String name, Bundle args, int requestCode) {
        Intent intent = newFragmentIntent(activity, name, args);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private Intent newFragmentIntent(Context context, String name, Bundle args) {
        Class<?> fragment = getActivityClass(name);
        if (fragment == null) {
            return null;
        }
        Intent intent = newIntent(context, getActivityClass(FRAGMENT_CONTAINER), args);
        if (intent != null) {
            intent.putExtra(KEY_FRAG_CLASS, fragment.getName());
        }
        return intent;
    }

    private Intent newIntent(Context context, Class<?> cls, Bundle extras) {
        if (context == null || cls == null) {
            return null;
        }
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
