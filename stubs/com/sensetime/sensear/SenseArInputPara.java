// Stand-in for the SenseTime SenseAR SDK class SenseArInputPara (the SDK is not served by any
// registry): the camera's sensor input for one frame (its rotation vector, whether the front
// camera is used, and the sensor's kind).
package com.sensetime.sensear;

public class SenseArInputPara {

    public float[] rotationVector;
    public boolean frontCamera;
    public int type;

    public SenseArInputPara(float[] rotationVector, boolean frontCamera, int type) {
        this.rotationVector = rotationVector;
        this.frontCamera = frontCamera;
        this.type = type;
    }
}
