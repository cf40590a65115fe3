// Stand-in for the live-room screen.
package com.zaltatro.fanxing.core.common.liveroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the live-room screen, which this app does not rebuild: it shows that live rooms
 * are not available and the link that asked for one.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Live rooms are not available in this app.\n" + getIntent().getStringExtra(EXTRA_URL));
        setContentView(text);
    }
}
