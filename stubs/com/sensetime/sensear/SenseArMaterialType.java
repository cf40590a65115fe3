// Stand-in for the SenseTime SenseAR SDK enum SenseArMaterialType (the SDK is not served by any
// registry): the kind of material a request asks for, sent to the server as its number.
package com.sensetime.sensear;

public enum SenseArMaterialType {
    /** A native ad shown in the camera picture of a short video. */
    CameraNsAd(1);

    private final int type;

    SenseArMaterialType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
