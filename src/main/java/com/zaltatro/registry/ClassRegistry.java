package com.zaltatro.registry;

import android.util.Log;

import com.zaltatro.router.IRouteRegistrar;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Registers the classes named to it: each class is created once through its public no-argument
 * constructor and, being an {@link IRouteRegistrar}, asked to register its routes.
 */
public class ClassRegistry {

    private static final String TAG = "ClassRegistry";

    private static final Set<String> registered = Collections.synchronizedSet(new LinkedHashSet<String>());

    /** A name already registered, or one whose class cannot be created, is passed over. */
    public static void register(String className) {
        if (className == null || !registered.add(className)) {
            return;
        }
        try {
            Object instance = Class.forName(className).getDeclaredConstructor().newInstance();
            if (instance instanceof IRouteRegistrar) {
                ((IRouteRegistrar) instance).register();
            }
        } catch (Exception e) {
            registered.remove(className);
            Log.e(TAG, "cannot register " + className, e);
        }
    }
}
