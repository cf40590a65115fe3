// Stand-in for the SenseTime STMobile SDK: STHumanAction, the bodies found in one frame.
package com.sensetime.stmobile.model;

public class STHumanAction {

    public STMobileBodyInfo[] bodys = new STMobileBodyInfo[0];
    public int bodyCount;

    /** A copy of the action with every key point flipped across the image's width. */
    public static STHumanAction humanActionMirror(int width, STHumanAction action) {
        if (action == null) {
            return null;
        }
        STHumanAction mirrored = new STHumanAction();
        mirrored.bodyCount = action.bodyCount;
        mirrored.bodys = new STMobileBodyInfo[action.bodys.length];
        for (int i = 0; i < action.bodys.length; i++) {
            STMobileBodyInfo body = action.bodys[i];
            STMobileBodyInfo copy = new STMobileBodyInfo();
            copy.keyPointsCount = body.keyPointsCount;
            copy.keyPoints = new STPoint[body.keyPoints.length];
            for (int j = 0; j < body.keyPoints.length; j++) {
                STPoint p = body.keyPoints[j];
                copy.keyPoints[j] = new STPoint(width - p.getX(), p.getY());
            }
            mirrored.bodys[i] = copy;
        }
        return mirrored;
    }
}
