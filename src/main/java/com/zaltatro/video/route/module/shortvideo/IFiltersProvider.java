package com.zaltatro.video.route.module.shortvideo;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.controller.FilterController;

/**
 * Registered as "FiltersProvider": makes the filter controller of a screen.
 */
public interface IFiltersProvider {

    FilterController createFilterController(Activity activity);
}
