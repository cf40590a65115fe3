/*
 * Holds a city's name and several identifier codes in public mutable string fields, with a
 * toString that prints all five.
 */
package com.zaltatro.fanxing.core.location.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class CityInfo implements ImageMarker {
    public String areaId;
    public String cityCode;
    public String cityName;
    public String fxCityId;
    public String gaodeCode;

    public CityInfo() {
    }

    /**
     * Leaves cityCode and fxCityId null until they are assigned directly.
     */
    public CityInfo(String areaId, String gaodeCode, String cityName) {
        this.areaId = areaId;
        this.gaodeCode = gaodeCode;
        this.cityName = cityName;
    }

    @Override
    public String toString() {
        // A null field prints as the word null inside its quotes, e.g. cityCode='null'.
        return "CityInfo{areaId='" + this.areaId + '\'' + ", cityCode='" + this.cityCode + '\'' + ", cityName='" + this.cityName + '\'' + ", fxCityId='" + this.fxCityId + '\'' + ", gaodeCode='" + this.gaodeCode + '\'' + '}';
    }
}
