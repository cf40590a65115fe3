// Stand-in for the live-room screen.
package com.zaltatro.fanxing.core.common.liveroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the live-room screen, which this app does not rebuild: an empty screen.
 */
public class FxCoreLiveActivity extends Activity {
    private static final String EXTRA_URL = "live_url";
    private static final String EXTRA_FROM_APP = "from_app";

    public static Intent getIntent(Context context, boolean fromApp, String url) {
        Intent intent = new Intent(context, FxCoreLiveActivity.class);
        intent.putExtra(EXTRA_FROM_APP, fromApp);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }
}
