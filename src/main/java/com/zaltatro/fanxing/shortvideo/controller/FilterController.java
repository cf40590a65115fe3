package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;

/**
 * Filters are selected by position, but intensity is looked up by filter id.
 */
public interface FilterController extends  Controller {

    int getSelectedFilterIndex();

    int getCount();

    String getName(int index);

    String getModel(int index);

    String getImg(int index);

    /** The bundled icon of the filter at index, or 0 when it has none (its image URL is used). */
    int getIconRes(int index);

    int getFilterType(int index);

    int getFilterMode(int index);

    int indexOfFilter(SVFilterDataEntity filter);

    void setFilterIndex(int position);

    boolean setFilterEnabled(boolean enabled);

    float getFilterIntensity(int filterId);

    void resetFilter();
    
    SVFilterDataEntity getCurrentFilter();
}
