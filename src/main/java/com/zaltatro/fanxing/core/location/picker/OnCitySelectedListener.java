package com.zaltatro.fanxing.core.location.picker;

import com.zaltatro.fanxing.core.location.entity.CityInfo;
import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;

/** Told what the user picked in a CityPickerDialog; city is null when only a province was picked. */
public interface OnCitySelectedListener {
    void onCancel();

    void onCitySelected(ProvinceInfo province, CityInfo city);
}
