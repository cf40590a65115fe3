package com.zaltatro.moe.community;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zaltatro.framework.component.utils.ToastUtils;

/**
 * 限制输入框字数
 */
public class LengthLimitWatcher implements TextWatcher {
    private EditText editText;
    private int maxLength;
    private String toastMessage;

    public LengthLimitWatcher(EditText editText, int maxLength, String toastMessage) {
        this.editText = editText;
        this.maxLength = maxLength;
        this.toastMessage = toastMessage;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Length is measured and cut on the raw text. With maxLength 5, "  abcdef"
        // is 8 characters and becomes "  abc". setText re-enters this method, and the
        // shorter text passes.
        if (s.length() > maxLength) {
            editText.setText(s.toString().substring(0, maxLength));
            editText.setSelection(maxLength);
            if (!TextUtils.isEmpty(toastMessage))
                ToastUtils.show(editText.getContext(), toastMessage);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
