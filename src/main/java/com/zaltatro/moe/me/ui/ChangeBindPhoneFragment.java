/*
 * Verifies the currently bound phone with a code before moving on to binding a new one. It takes
 * the bound number from ChangeBindPhoneActivity and lets the user request a code, which starts a
 * countdown timer on the request button. It then submits the typed code to UserBindLogic. When the
 * logic reports status 10, it asks the host activity to show the new-binding step with the stored
 * mobile and the submitted code.
 */
package com.zaltatro.moe.me.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.login.helper.TextCountDownTimer;
import com.zaltatro.moe.me.logic.UserBindLogic;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

public class ChangeBindPhoneFragment extends SingBaseSupportFragment {

    private TextView phoneText;
    private LinearLayout codeLayout;
    private EditText codeEdit;
    private TextView getCodeButton;
    private TextView submitButton;
    private TextCountDownTimer countDownTimer;

    /**
     * Holds getMobileInfo's result, which may be the activity's fallback message rather than a
     * number.
     */
    private String mobile;
    /**
     * Recorded at submit time so the status-10 callback can forward the code that was sent for
     * verification.
     */
    private String verificationCode;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_bind_phone;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ChangeBindPhoneActivity) {
            mobile = ((ChangeBindPhoneActivity) activity).getMobileInfo();
        }
    }

    @Override
    protected BaseLogic createLogic() {
        return createBindLogic();
    }

    protected UserBindLogic createBindLogic() {
        return new UserBindLogic(tag, this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindViews(View view) {
        phoneText = view.findViewById(R.id.phone_tv);
        codeLayout = view.findViewById(R.id.ly_code);
        codeEdit = view.findViewById(R.id.verification_code);
        getCodeButton = view.findViewById(R.id.get_verification_code);
        submitButton = view.findViewById(R.id.change_phone_btn);
    }

    @Override
    protected void addListeners() {
        // Bound to getCodeButton with 60 * 1000 and 1000. It is started only by a status-0
        // callback and cancelled in onDestroyView.
        countDownTimer = new TextCountDownTimer(getCodeButton, 60 * 1000, 1000);
    }

    @Override
    protected void beginAction() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit button is enabled only once the code has at least 4 characters. For
                // example, 3 characters keep it disabled at half opacity, and 4 enable it at full
                // opacity.
                if (s.length() > 3) {
                    submitButton.setEnabled(true);
                    submitButton.setAlpha(1f);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setAlpha(0.5f);
                }
            }
        });
        getCodeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                codeEdit.requestFocus();
                ((UserBindLogic) logic).requestCheckCode();
            }
        });

        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String code = codeEdit.getText().toString().trim();
                // Input is trimmed first, so a code of only spaces counts as empty and nothing is
                // sent.
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                } else {
                    ((UserBindLogic) logic).verifyCode(code);
                    verificationCode = code;
                }
            }
        });
    }

    @Override
    protected void onReady() {
        phoneText.setText(mobile);
    }

    @Override
    public void onLogicCallback(UIGeter returnObj, int status) {
        switch (status) {
            // Status 0 starts the countdown and shows the code-sent string resource as a toast.
            case 0:
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
                showToast(R.string.kg_userinfo_bind_mobile_common_tip_mobile_code_sent);
                break;
            case 2:
            case 11:
            case 58407:
            case 58663:
                showToast(returnObj.getMessage());
                break;
            // Status 10 has no effect unless the host is a ChangeBindPhoneActivity.
            case 10:
                FragmentActivity activity = getActivity();
                if (activity instanceof ChangeBindPhoneActivity) {
                    ((ChangeBindPhoneActivity) activity).showUpdateMobile(mobile, verificationCode);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    public static ChangeBindPhoneFragment newInstance() {
        return new ChangeBindPhoneFragment();
    }

}
