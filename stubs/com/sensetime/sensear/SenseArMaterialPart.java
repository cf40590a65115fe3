// Stand-in for the SenseTime SenseAR SDK class SenseArMaterialPart (the SDK is not served by any
// registry): one part of a loaded material, which can be switched on and off.
package com.sensetime.sensear;

public class SenseArMaterialPart {

    public boolean partEnable;
}
