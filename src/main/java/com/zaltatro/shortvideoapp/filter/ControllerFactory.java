/*
 * Singleton that answers the IFiltersProvider route by making a FilterListManager for the calling
 * activity.
 */
package com.zaltatro.shortvideoapp.filter;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.controller.impl.FilterListManager;
import com.zaltatro.video.route.module.shortvideo.IFiltersProvider;

public class ControllerFactory implements IFiltersProvider {
    private ControllerFactory() {
    }

    public static ControllerFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Each call builds a new controller tied to the given activity; nothing is cached.
     */
    @Override
    public FilterController createFilterController(Activity activity) {
        return new FilterListManager(activity);
    }

    /**
     * Loaded on first getInstance, so the JVM creates the instance once, lazily.
     */
    private static class InstanceHolder {
        private static final ControllerFactory INSTANCE = new ControllerFactory();
    }
}
