// Stand-in for the SenseTime STMobile SDK: STMobileBodyInfo, the key points of one body.
package com.sensetime.stmobile.model;

public class STMobileBodyInfo {

    public STPoint[] keyPoints = new STPoint[0];
    public int keyPointsCount;
}
