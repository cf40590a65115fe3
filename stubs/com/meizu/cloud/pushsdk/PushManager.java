// Stand-in for the Meizu push SDK: PushManager. No Meizu registration ever happens here, so
// there is no push id.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {

    public static String getPushId(Context context) {
        return null;
    }
}
