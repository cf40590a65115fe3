package com.zaltatro.fanxing.modul.auth.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * One identity document type of the real-name check: the code sent with the application and the
 * name shown in the picker.
 */
public class IdentityTypeEntity implements ImageMarker {
    private int typeCode;
    private String typeName;

    public int getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }
}
