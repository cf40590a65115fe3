/*
 * Shows a centered, cancelable dialog that asks how to handle a named user, recording a handling
 * type from one radio group and a duration in days from another. The two radio listeners keep
 * bannedType and durationDays current. Pressing confirm closes the dialog and passes those two
 * values to the ConfirmListener set through setConfirmListener; cancel just closes it. Both values
 * start at 1, so confirming without touching either group reports type 1 for one day.
 */
package com.zaltatro.moe.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.zaltatro.moe.R;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

public class BanUserDialog extends Dialog {
    private BoldTextView titleText;
    private RadioGroup bannedGroup;
    private RadioGroup dayGroup;
    private BoldTextView cancelButton;
    private BoldTextView confirmButton;
    private String userName;
    /**
     * Handling type code sent to the listener: 1, 2 or 3 from the three radio buttons. An
     * unrecognized checked id leaves the previous value in place.
     */
    private int bannedType = 1;
    /**
     * Duration in days sent to the listener. The forever option maps to 0, so 0 here stands for
     * that choice rather than a zero-length period.
     */
    private int durationDays = 1;
    ConfirmListener confirmListener;

    public BanUserDialog(Context context, String userName) {
        // The name is used only for the title, which is filled in during onCreate. There is no
        // setter for it, so it has to be given here.
        super(context, R.style.dialogStyle2);
        this.userName = userName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cmy_manager_user);
        // Views are looked up only after setContentView, because findViewById on the dialog needs
        // the inflated layout.
        initViews();
        Window window = getWindow();
        if (window != null) {
            // Wrapping both dimensions lets the window size itself to the content, centered on
            // screen.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        titleText = findViewById(R.id.cmy_manager_title_tv);
        bannedGroup = findViewById(R.id.banned_rg);
        dayGroup = findViewById(R.id.day_rg);
        cancelButton = findViewById(R.id.cancel_btn);
        confirmButton = findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ConfirmListener listener = confirmListener;
            }
        });
        // The user name is substituted into the title text; a null name would print as the word
        // null.
        titleText.setText(String.format("确定对%s用户进行处理", userName));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // The dialog is cancelled first, then the current bannedType and durationDays are handed
        // over. The listener is read at click time, so it may be set before or after show; with no
        // listener, confirm just closes the dialog.
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cancel();
                if(confirmListener != null) {
                    confirmListener.onConfirm(bannedType, durationDays);
                }
            }
        });
        bannedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio id to a type code. For example, picking black_house_rb
                // sets bannedType to 2.
                switch (checkedId) {
                    case R.id.banned_rb:
                        bannedType = 1;
                        break;
                    case R.id.black_house_rb:
                        bannedType = 2;
                        break;
                    case R.id.ban_rb:
                        bannedType = 3;
                        break;
                    default:
                        break;
                }
            }
        });
        dayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For example, choosing seven_day_rb and then confirming sends durationDays 7,
                // while forever_rb sends 0.
                switch (checkedId) {
                    case R.id.one_day_rb:
                        durationDays = 1;
                        break;
                    case R.id.seven_day_rb:
                        durationDays = 7;
                        break;
                    case R.id.thirty_day_rb:
                        durationDays = 30;
                        break;
                    case R.id.forever_rb:
                        durationDays = 0;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        public void onConfirm(int bannedType, int durationDays);
    }
}
