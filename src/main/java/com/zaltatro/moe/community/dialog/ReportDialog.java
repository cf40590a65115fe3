/*
 * Shows a full-width bottom sheet of report reasons for one target and submits the chosen reason.
 * setTarget stores the target id, type code and extra id as strings; it must be called before a
 * reason is tapped, because the click handler reads them then. Five reason rows highlight the
 * tapped row and submit through SubmitRequest with a numeric code and a fixed label. The sixth row
 * opens ReportActivity with the same target instead. Every tap then cancels the dialog, and
 * SubmitRequest's result comes back through success or fail as a toast.
 */
package com.zaltatro.moe.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.common.request.SubmitRequest;
import com.zaltatro.moe.me.ui.ReportActivity;

public class ReportDialog extends Dialog implements SubmitRequest.ResultCallback {
    /**
     * The ids are kept as strings so both setTarget overloads can feed the same request and
     * activity calls.
     */
    private String targetId;
    private int targetType;
    private String extraId;
    private RelativeLayout attackReportLayout;
    private RelativeLayout garbageLayout;
    private RelativeLayout sexyReportLayout;
    private RelativeLayout politicsLayout;
    private RelativeLayout sexyLayout;

    public ReportDialog(Context context) {
        super(context, R.style.dialogStyle2);
    }

    /**
     * In the integer overload, ids become decimal strings, so a targetId of 42 is stored as "42".
     */
    public void setTarget(int targetId, int targetType, int extraId) {
        this.targetId = String.valueOf(targetId);
        this.targetType = targetType;
        this.extraId = String.valueOf(extraId);
    }
    public void setTarget(String  targetId, int targetType, String extraId) {
        this.targetId = targetId;
        this.targetType = targetType;
        this.extraId = extraId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is set in onCreate, so the row views exist only after show, and the layout
        // fields stay null until then.
        setContentView(R.layout.dialog_report_bottom);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = ScreenUtils.getScreenWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // One shared listener handles all six rows by view id. The otherLayout row has no field
        // because it is never recolored.
        findViewById(R.id.attack_report).setOnClickListener(clickListener);
        findViewById(R.id.garbageLayout).setOnClickListener(clickListener);
        findViewById(R.id.sexy_report).setOnClickListener(clickListener);
        findViewById(R.id.politicsLayout).setOnClickListener(clickListener);
        findViewById(R.id.sexyLayout).setOnClickListener(clickListener);
        findViewById(R.id.otherLayout).setOnClickListener(clickListener);
        attackReportLayout = findViewById(R.id.attack_report);
        garbageLayout = findViewById(R.id.garbageLayout);
        sexyReportLayout = findViewById(R.id.sexy_report);
        politicsLayout = findViewById(R.id.politicsLayout);
        sexyLayout = findViewById(R.id.sexyLayout);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each reason row paints itself with the pressed color, resets the other four to
            // white, and then submits. Codes run 1 to 5 in row order; for example, the
            // marketing-ads row sends reason 2 with its label as the extra text.
            switch (v.getId()) {
                case R.id.attack_report:
                    attackReportLayout.setBackgroundColor(ResourcesCompat.getColor(MyApplication.getContext().getResources(),R.color.button_pressed,null));
                    garbageLayout.setBackgroundColor(Color.WHITE);
                    sexyReportLayout.setBackgroundColor(Color.WHITE);
                    politicsLayout.setBackgroundColor(Color.WHITE);
                    sexyLayout.setBackgroundColor(Color.WHITE);
                    submitReport(1, "恶意攻击谩骂");
                    break;
                case R.id.garbageLayout:
                    attackReportLayout.setBackgroundColor(Color.WHITE);
                    garbageLayout.setBackgroundColor(ResourcesCompat.getColor(MyApplication.getContext().getResources(),R.color.button_pressed,null));
                    sexyReportLayout.setBackgroundColor(Color.WHITE);
                    politicsLayout.setBackgroundColor(Color.WHITE);
                    sexyLayout.setBackgroundColor(Color.WHITE);
                    submitReport(2, "营销广告");
                    break;
                case R.id.sexy_report:
                    attackReportLayout.setBackgroundColor(Color.WHITE);
                    garbageLayout.setBackgroundColor(Color.WHITE);
                    sexyReportLayout.setBackgroundColor(ResourcesCompat.getColor(MyApplication.getContext().getResources(),R.color.button_pressed,null));
                    politicsLayout.setBackgroundColor(Color.WHITE);
                    sexyLayout.setBackgroundColor(Color.WHITE);
                    submitReport(3, "淫秽色情");
                    break;
                case R.id.politicsLayout:
                    attackReportLayout.setBackgroundColor(Color.WHITE);
                    garbageLayout.setBackgroundColor(Color.WHITE);
                    sexyReportLayout.setBackgroundColor(Color.WHITE);
                    politicsLayout.setBackgroundColor(ResourcesCompat.getColor(MyApplication.getContext().getResources(),R.color.button_pressed,null));
                    sexyLayout.setBackgroundColor(Color.WHITE);
                    submitReport(4, "政治反动");
                    break;
                case R.id.sexyLayout:
                    attackReportLayout.setBackgroundColor(Color.WHITE);
                    garbageLayout.setBackgroundColor(Color.WHITE);
                    sexyReportLayout.setBackgroundColor(Color.WHITE);
                    politicsLayout.setBackgroundColor(Color.WHITE);
                    sexyLayout.setBackgroundColor(ResourcesCompat.getColor(MyApplication.getContext().getResources(),R.color.button_pressed,null));
                    submitReport(5, "侵权盗用");
                    break;
                case R.id.otherLayout:
                    // The other row hands the stored target to ReportActivity instead of
                    // submitting a fixed reason here.
                    ReportActivity.startActivity(getContext(),targetId,targetType,extraId);
                    break;
                default:
                    break;
            }
            // Every branch, including an unrecognized id, ends by cancelling the dialog.
            cancel();
        }
    };

    private void submitReport(int reason, String extra) {
        // This dialog is passed as the ResultCallback, so the outcome arrives at success or fail
        // below.
        SubmitRequest.create().submit(targetId,reason,targetType,extraId,extra,"MyApplication",this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void success(String test) {
        // Both outcomes show SubmitRequest's message unchanged through ToastUtils, using the
        // dialog's context.
        ToastUtils.show(getContext(),test);
    }

    @Override
    public void fail(String test) {
        ToastUtils.show(getContext(),test);
    }
}
