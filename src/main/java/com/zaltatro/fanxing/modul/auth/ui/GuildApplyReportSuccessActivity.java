/*
 * Confirms that a guild application was sent, naming the guild passed in the launching intent. The
 * name is formatted into a string resource and shown in the first tip, and the second tip is
 * hidden. The button closes the screen with a bottom slide exit.
 */
package com.zaltatro.fanxing.modul.auth.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.R;

public class GuildApplyReportSuccessActivity extends BaseUIActivity {
    private String clanName;
    public static final String CLAN_NAME = "clan_name";

    public static Intent createIntent(Context context, String clanName) {
        Intent intent = new Intent(context, GuildApplyReportSuccessActivity.class);
        intent.putExtra(CLAN_NAME, clanName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fx_guild_check_success_activity);
        setTitle("申请提交成功");
        // INVISIBLE rather than GONE keeps the second tip's space in the layout.
        findView(R.id.tips_2).setVisibility(View.INVISIBLE);
        findViewAndClick(R.id.fx_btn_confirm, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clanName = getIntent().getStringExtra(CLAN_NAME);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The name is inserted as a format argument of the string resource, and the builder holds
        // the result as plain text with no spans added.
        spannableStringBuilder.append(getString(R.string.fx_auth_guild_apply_successed_message, clanName));
        TextView tips_1 = (TextView) findView(R.id.tips_1);
        tips_1.setText(spannableStringBuilder);
    }

    @Override
    protected void overrideExitTransition() {
        overridePendingTransition(R.anim.fx_slide_bottom_in, R.anim.fx_slide_bottom_out);
    }
}
