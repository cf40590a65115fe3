/*
 * Asks for confirmation before a delete, either collecting a typed reason or, in owner mode,
 * showing a fixed tip instead of the input. showOwnerTips switches into owner mode only when
 * passed true, so calling it with false keeps the reason input. Confirm validates the reason,
 * hands it (or an empty string in owner mode) to the ReasonListener, and then cancels. The cancel
 * button just closes without notifying.
 */
package com.zaltatro.moe.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.AppUtils;

public class DeleteReasonDialog extends Dialog implements View.OnClickListener{
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView titleText;
    private EditText reasonInput;
    private TextView tipsText;
    /**
     * Toast text shown when confirm is pressed with an empty input.
     */
    private String defaultReason = "请输入删除原因";
    private int reasonIndex = -1;
    private boolean isOwner = false;
    ReasonListener reasonListener;

    public DeleteReasonDialog(Context context) {
        super(context, R.style.dialogStyle);
        initViews();
    }

    public void showOwnerTips(boolean isOwner, String text) {
        if (isOwner) {
            this.isOwner = isOwner;
            // Hiding the input and showing the given text is what owner mode looks like. The flag
            // set above makes confirm skip validation.
            reasonInput.setVisibility(View.GONE);
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(text);
        }
    }

    private void initViews() {
        setContentView(R.layout.dialog_del_post_reply);
        cancelButton = findViewById(R.id.bt_logout_dailog_cancle);
        confirmButton = findViewById(R.id.bt_logout_dailog_exit);
        reasonInput = findViewById(R.id.et_nickname);
        titleText = findViewById(R.id.tv_dialog_title);
        tipsText = findViewById(R.id.del_tips_tv);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // A tap outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_logout_dailog_cancle:
                this.cancel();
                break;
            case R.id.bt_logout_dailog_exit:
                // Non-owners need a non-empty reason that passes AppUtils.isValidNickname. On
                // either failure a toast is shown, the dialog stays open, and no callback fires.
                if (!isOwner) {
                    String input = reasonInput.getText().toString();
                    if (TextUtils.isEmpty(input)) {
                        AppUtils.showToast(getContext(), (CharSequence) defaultReason);
                        return;
                    }
                    if (!AppUtils.isValidNickname(input)) {
                        AppUtils.showToast(getContext(), (CharSequence) "只能输入中文、字母、数字、下划线");
                        return;
                    }
                    if (reasonListener != null) {
                        reasonListener.onReasonConfirmed(input);
                    }
                } else {
                    // Owners confirm without a reason, so the listener receives an empty string.
                    if (reasonListener != null) {
                        reasonListener.onReasonConfirmed("");
                    }
                }

                // The listener has already run by this point, so it is called while the dialog is
                // still showing.
                this.cancel();
                break;
            default:
                break;
        }
    }
    public void setReasonListener(ReasonListener listener) {
        this.reasonListener = listener;
    }
    public interface ReasonListener {
        void onReasonConfirmed(String reason);
    }
}
