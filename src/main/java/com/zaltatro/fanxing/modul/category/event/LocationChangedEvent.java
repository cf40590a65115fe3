package com.zaltatro.fanxing.modul.category.event;

/** Posted when the user's chosen location changes; type 0 is a city, type 1 a province only. */
public class LocationChangedEvent {
    public final int locationType;
    public final String areaId;
    public final String provinceName;
    public final String gaodeCode;
    public final String cityName;

    public LocationChangedEvent(int locationType, String areaId, String provinceName, String gaodeCode, String cityName) {
        this.locationType = locationType;
        this.areaId = areaId;
        this.provinceName = provinceName;
        this.gaodeCode = gaodeCode;
        this.cityName = cityName;
    }
}
