package com.zaltatro.fanxing.core.location.entity;

/** A province-level area: its administrative code and name. */
public class ProvinceInfo {
    public String areaId;
    public String areaName;

    public ProvinceInfo(String areaId, String areaName) {
        this.areaId = areaId;
        this.areaName = areaName;
    }
}
