// Stand-in for the SenseTime SenseAR SDK class SenseArPlay (the SDK's native sound player for
// materials is not served by any registry). It answers as a device with no effects: there is no
// material sound to set up.
package com.sensetime.sensear;

import android.content.Context;

public class SenseArPlay {

    public static void initialize(Context context) {
    }
}
