// Stand-in for the SenseTime SenseAR SDK class SenseArNsAdMaterial (the SDK is not served by any
// registry): a native ad material, shown in the camera picture for its exposure time.
package com.sensetime.sensear;

public class SenseArNsAdMaterial extends SenseArMaterial {

    /** How long the ad must be shown to count as seen, in milliseconds. */
    public long exposureTime;
}
