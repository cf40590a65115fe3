/*
 * Shows a fixed failure screen whose only button closes it, leaving with a slide-to-bottom exit
 * animation.
 */
package com.zaltatro.fanxing.modul.auth.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.R;

public class AuthReportFailActivity extends BaseUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fx_auth_report_fail_activity);
        findViewAndClick(R.id.fx_btn_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Replaces the base class exit transition with the bottom slide pair.
     */
    @Override
    protected void overrideExitTransition() {
        overridePendingTransition(R.anim.fx_slide_bottom_in, R.anim.fx_slide_bottom_out);
    }
}
