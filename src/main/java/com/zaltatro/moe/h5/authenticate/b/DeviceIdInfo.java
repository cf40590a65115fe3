/*
 * Holds three device ids that AuthJsBridge sends as mid, mid_v2 and dfid; a null field leaves its
 * key out of that JSON.
 */
package com.zaltatro.moe.h5.authenticate.b;

public class DeviceIdInfo {

    private String mid;
    private String midV2;
    private String dfid;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMidV2() {
        return midV2;
    }

    public void setMidV2(String midV2) {
        this.midV2 = midV2;
    }

    public String getDfid() {
        return dfid;
    }

    public void setDfid(String dfid) {
        this.dfid = dfid;
    }
}
