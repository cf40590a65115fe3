package com.zaltatro.shortvideoapp.module.filter.contract;

/**
 * The filter side of the record page's panels.
 */
public interface FilterContract {

    /** A beauty panel that shows the filter list and follows the record state. */
    interface IBeautyPanelView {

        /** The chosen filter changed to index. */
        void onEffectChanged(int index);

        /** The record state changed (flags of the record page). */
        void onStateChanged(int stateFlag);
    }
}
