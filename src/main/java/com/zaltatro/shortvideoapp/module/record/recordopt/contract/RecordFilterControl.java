/*
 * Filter operations the recorder exposes; the filter-name sticker reads getFilterController() to
 * check an index against getCount() and to fetch that filter's name.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import com.zaltatro.fanxing.shortvideo.controller.FilterController;

/**
 * Filter side of the record control.
 */
public interface RecordFilterControl {

    void switchFilter(int index);

    void scrollFilter(int index);

    void onFilterScrolled(int pos, float positionOffset, int positionOffsetPixels, int direction);

    FilterController getFilterController();

    boolean isPluginEnabled();

    int getFilterIndex();
}
