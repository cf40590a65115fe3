/*
 * Shows the success screen after an authentication submit, with texts chosen from the launching
 * intent. A missing work id switches to a self-service message and hides the second tip. The
 * people-auth source replaces the title and both tips. The only button closes the screen with a
 * bottom slide.
 */
package com.zaltatro.fanxing.modul.auth.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.R;

public class AuthReportSuccessActivity extends BaseUIActivity {
    public static final int FROM_OTHER_AUTH = 0;
    public static final int FROM_PEOPLE_AUTH = 1;

    /**
     * Defaults to -1, which matches neither source constant, so the default texts stay.
     */
    private int source = -1;
    private String message = "";

    public static Intent createIntent(Context context, String msg, boolean isHaveOpusId, int source) {
        Intent intent = new Intent(context, AuthReportSuccessActivity.class);
        intent.putExtra("is_have_opus_id", isHaveOpusId);
        intent.putExtra("source", source);
        intent.putExtra("msg", msg);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fx_auth_report_success_activity);
        findViewAndClick(R.id.fx_btn_confirm, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tips1 = (TextView) findView(R.id.tips_1);
        TextView tips2 = (TextView) findView(R.id.tips_2);

        // The extra defaults to true, so an intent without it keeps the layout's own texts.
        if (!getIntent().getBooleanExtra("is_have_opus_id", true)) {// 没有作品id时候显示的提示
            tips1.setText("自助认证通过");
            tips2.setVisibility(View.GONE);
        }

        source = getIntent().getIntExtra("source", -1);
        message = getIntent().getStringExtra("msg");
        // Runs after the work-id check and overwrites tips1; setText does not undo tips2 being
        // hidden above.
        if (FROM_PEOPLE_AUTH == source) {
            setTitle("提交成功");
            tips1.setText("您已提交审核，请耐心等待");
            tips2.setText("我们将会在2-4个工作日内与您联系");
        }
    }

    @Override
    protected void overrideExitTransition() {
        overridePendingTransition(R.anim.fx_slide_bottom_in, R.anim.fx_slide_bottom_out);
    }
}
