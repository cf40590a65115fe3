/*
 * Builds its row list in code: each row is a TextView tagged with a row constant, and one click
 * handler dispatches on that tag to the matching screen or action. Whether the log-out row appears
 * is decided once, in onCreate, from the login state at that moment.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;

/**
 * The settings page: one row each for account and security, the cache, feedback and about, and
 * a log-out row while logged in. Password changes come back here with CLEAR_TOP.
 */
public class SettingMainActivity extends BaseUIActivity implements View.OnClickListener {

    /** Whether the page was opened from the main screen's own-page tab; kept with the intent. */
    private static final String KEY_FROM_MAIN_TAB = "KEY_FROM_MAIN_TAB";

    /**
     * Row ids stored as view tags; each must be distinct, since onClick picks the action by value.
     */
    private static final int ROW_ACCOUNT = 1;
    private static final int ROW_CACHE = 2;
    private static final int ROW_FEEDBACK = 3;
    private static final int ROW_ABOUT = 4;
    private static final int ROW_LOGOUT = 5;

    /**
     * A null activity starts nothing; fromMainTab travels as a boolean extra under
     * KEY_FROM_MAIN_TAB.
     */
    public static void startIntent(Activity activity, boolean fromMainTab) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SettingMainActivity.class);
        intent.putExtra(KEY_FROM_MAIN_TAB, fromMainTab);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        addRow(list, ROW_ACCOUNT, "账号与安全");
        addRow(list, ROW_CACHE, "清除缓存");
        addRow(list, ROW_FEEDBACK, "意见反馈");
        addRow(list, ROW_ABOUT, "关于");
        // Checked only when the page is created, so logging in or out while it stays open does not
        // add or remove the row.
        if (UserInfoManager.isLogin()) {
            addRow(list, ROW_LOGOUT, "退出登录");
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void addRow(LinearLayout list, int row, String text) {
        TextView view = new TextView(this);
        // 16 dp padding in pixels; at density 3.0 that is 48 px on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(16);
        view.setText(text);
        // The row id is boxed to an Integer here and unboxed in onClick to choose the action.
        view.setTag(row);
        view.setOnClickListener(this);
        list.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        int row = (Integer) v.getTag();
        if (row == ROW_ACCOUNT) {
            startActivity(new Intent(this, SettingAdminAccountActivity.class));
        } else if (row == ROW_CACHE) {
            startActivity(SVCommonFragmentActivity.getCommonFragmentIntent(this,
                    AppCacheFragment.class.getName(), "清除缓存"));
        } else if (row == ROW_FEEDBACK) {
            ActivityHelper.openFeedback(this);
        } else if (row == ROW_ABOUT) {
            startActivity(new Intent(this, SettingAboutActivity.class));
        } else if (row == ROW_LOGOUT) {
            // Logs out with the application context, then closes the page, which would otherwise
            // still show the log-out row.
            UserHelper.logout(getApplicationContext());
            finish();
        }
    }
}
