/*
 * A test screen for crash reporting. A static launcher starts it, and onCreate inflates its
 * layout, keeps a view and stores the screen width. One click handler shows a toast with a fixed
 * string and its length. The other logs a line through BuglyLog and then forces a test Java crash
 * through CrashReport.
 */
package com.jaltavio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyHotTestActivity extends AppCompatActivity {

    private LinearLayout picLayout;
    private int sharedValue;

    public static void StartActivity(Context context) {
        Intent intent = new Intent(context, BuglyHotTestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bugly_hot_test);


        picLayout = (LinearLayout) findViewById(R.id.pic_layout);
        sharedValue = ScreenUtils.getScreenWidth(this);
    }

    public void onBtnClick(View view) {
        String str = "bugly-hot-fix-bug";
        // For this string the toast reads "str :bugly-hot-fix-bug  length :17".
        ToastUtils.show(BuglyHotTestActivity.this, "str :" + str + "  length :" + str.length());

    }

    public void onBugClick(View view) {
        BuglyLog.d("test", "post__111");
        CrashReport.testJavaCrash();
    }
}
