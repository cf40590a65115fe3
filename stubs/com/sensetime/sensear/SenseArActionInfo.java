// Stand-in for the SenseTime SenseAR SDK class SenseArActionInfo (the SDK is not served by any
// registry): the face and hand actions detected in one frame, as the engine fills them.
package com.sensetime.sensear;

public class SenseArActionInfo {
    public int faceCount;
    public int[] faceAction;
    public int handCount;
    public int[] handAction;
}
