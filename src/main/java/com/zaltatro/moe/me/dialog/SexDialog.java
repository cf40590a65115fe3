/*
 * A bottom-sheet picker with three options that reports the choice through OnSexSelectedListener.
 * Tapping female, male or group maps to codes 0, 1 and 2. selectSex passes the code to the
 * listener only when it differs from currentSex, then closes the dialog in both cases.
 */
package com.zaltatro.moe.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.ScreenUtils;

public class SexDialog extends Dialog implements View.OnClickListener {

    private TextView cancelButton;
    private View maleView;
    private View femaleView;
    private View groupView;
    /**
     * Value given when the dialog was opened; selectSex compares against it to skip unchanged
     * picks.
     */
    private int currentSex;
    OnSexSelectedListener listener;

    public interface OnSexSelectedListener {
        void onSexSelected(int sex);
    }

    public SexDialog(Context context) {
        super(context, R.style.dialogStyle);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, after the constructor's initViews, so these settings
        // override the touch-outside false set there. The window is placed at the bottom, at full
        // screen width, with its height fitting the content.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = ScreenUtils.getScreenWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void showWithSex(int sex) {
        currentSex = sex;
        selectSex(sex);
        super.show();
    }

    private void initViews() {
        setContentView(R.layout.dialog_change_sex);

        cancelButton = (TextView) findViewById(R.id.bt_logout_dailog_cancle);
        maleView = findViewById(R.id.rl_male);
        femaleView = findViewById(R.id.rl_female);
        groupView = findViewById(R.id.rl_group);

        cancelButton.setOnClickListener(this);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        groupView.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
    }

    /**
     * With currentSex 1, tapping male calls selectSex(1) and only closes the dialog, while tapping
     * female calls the listener with 0 and then closes it; a null listener still closes it.
     */
    private void selectSex(int sex) {
        if (sex != currentSex) {
            if (listener != null) {
                listener.onSexSelected(sex);
            }

            cancel();
        } else {
            cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_logout_dailog_cancle:
                cancel();
                break;
            case R.id.rl_female:
                selectSex(0);
                break;
            case R.id.rl_male:
                selectSex(1);
                break;
            case R.id.rl_group:
                selectSex(2);
                break;
        }
    }

    public void setListener(OnSexSelectedListener listener) {
        this.listener = listener;
    }
}
