/*
 * A text-editing dialog that returns a new value through OnNicknameChangeListener. showWithName
 * preloads the current value and stores it as the original. The confirm button reports the input
 * only when it is non-empty and differs from that original. limitInputLength attaches a watcher
 * that cuts the input to a display width; it needs the EditText, which initViews creates in the
 * constructor.
 */
package com.zaltatro.moe.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.StringUtils;

public class NicknameDialog extends Dialog implements View.OnClickListener {

    private TextView cancelButton;
    private TextView confirmButton;
    private TextView titleView;
    private EditText nameInput;
    private String originalName;
    /**
     * Toast text shown when confirm is pressed with empty input; setEmptyHint replaces it.
     */
    private String emptyHint = "请输入内容";
    /**
     * Stays -1 until limitInputLength is called; the watcher keeps its own copy of the limit.
     */
    private int maxLength = -1;
    OnNicknameChangeListener listener;

    public interface OnNicknameChangeListener {
        void onNameChanged(String newName);
    }

    /**
     * Each call adds another watcher without removing earlier ones, so after two calls both limits
     * are applied to every edit.
     */
    public void limitInputLength(int length, String toastText) {
        maxLength = length;
        nameInput.addTextChangedListener(new LengthLimitWatcher(nameInput, length, toastText));
    }

    public NicknameDialog(Context context) {
        super(context, R.style.dialogStyle);
        initViews();
    }

    public void setEmptyHint(String hint) {
        emptyHint = hint;
    }

    public void setInputHint(String hint) {
        nameInput.setHint(hint);
    }

    public void showWithName(String name) {
        originalName = name;

        nameInput.setText(name);
        nameInput.requestFocus();
        // Moves the cursor after the last character, so typing continues the preloaded name.
        nameInput.setSelection(nameInput.getText().toString().length());

        super.show();
    }

    private void initViews() {
        setContentView(R.layout.dialog_change_name);

        cancelButton = (TextView) findViewById(R.id.bt_logout_dailog_cancle);
        confirmButton = (TextView) findViewById(R.id.bt_logout_dailog_exit);
        nameInput = (EditText) findViewById(R.id.et_nickname);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Tapping outside does nothing; the dialog closes through its buttons or the back key.
        setCanceledOnTouchOutside(false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_logout_dailog_cancle:
                cancel();
                break;
            case R.id.bt_logout_dailog_exit:
                String nickname = nameInput.getText().toString();
                // Empty input keeps the dialog open and shows only the toast; the listener is not
                // called.
                if (TextUtils.isEmpty(nickname)) {
                    AppUtils.showToast(getContext(), emptyHint);
                    return;
                }

                // If showWithName was never called, originalName is null and any non-empty input
                // counts as changed. With original "Mio" and input "Mio", nothing is reported and
                // the dialog simply closes; a null listener still lets it close.
                if (!nickname.equals(originalName)) {
                    if (listener != null) {
                        listener.onNameChanged(nickname);
                    }

                    cancel();
                } else {
                    cancel();
                }

                break;
        }
    }

    public void setListener(OnNicknameChangeListener listener) {
        this.listener = listener;
    }

    private class LengthLimitWatcher implements TextWatcher {
        private EditText et;
        private int maxLength;
        private String toastText;

        public LengthLimitWatcher(EditText et, int maxLength, String toastText) {
            this.et = et;
            this.maxLength = maxLength;
            this.toastText = toastText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The length is measured and truncated on the untrimmed text, so spaces count toward
            // the limit.
            String newText = s.toString();

            // setText runs this watcher again with the shortened text, and setSelection puts the
            // cursor back at the end after the replacement.
            if (StringUtils.displayWidth(newText) > maxLength) {
                et.setText(StringUtils.truncateToWidth(s, maxLength));
                et.setSelection(et.length());

                if (!TextUtils.isEmpty(toastText)) {
                    ToastUtils.show(et.getContext(), toastText);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
