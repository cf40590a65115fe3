/*
 * Runs the phone-binding screen, where the user enters a phone number, requests a verification
 * code, types the code and submits both to bind the account. The click handlers check input
 * locally and pass network work to the UserBindLogic built in buildLogic. Its results come back
 * through onLogicCallback, keyed by task type. A countdown timer created in addListeners drives
 * the get-code button once a code is sent, and it is cancelled when the view is destroyed. On a
 * successful bind the new number is posted over EventBus and returned to the hosting activity as
 * its result.
 */
package com.zaltatro.moe.me.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.zaltatro.moe.base.utils.StringUtils;
import com.zaltatro.moe.login.helper.TextCountDownTimer;
import com.zaltatro.moe.me.entity.BindInfoEntity;
import com.zaltatro.moe.me.logic.UserBindLogic;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import de.greenrobot.event.EventBus;

public class NewBindPhoneFragment extends SingBaseSupportFragment {

    private LinearLayout codeLayout;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    /**
     * Filled in by submit(). The success branch of onLogicCallback reads it, so it holds the
     * number sent on the last submit rather than the field's current text.
     */
    private String phone;
    private String captcha;
    private TextView submitButton;
    private LoadingDialog2 loadingDialog;
    /**
     * Created in addListeners and started only from onLogicCallback. It can be null before then,
     * hence the null checks.
     */
    private TextCountDownTimer codeTimer;

    @Override
    protected BaseLogic createLogic() {
        // Delegates to buildLogic, which returns the narrower UserBindLogic type that the click
        // handlers cast logic to.
        return buildLogic();
    }

    public static NewBindPhoneFragment newInstance() {
        return new NewBindPhoneFragment();
    }

    /**
     * Uses the same keys that buildLogic reads back. The bundle has to be attached with
     * setArguments, because newInstance takes no arguments.
     */
    public static Bundle createArguments(String phone, String captcha) {
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("captcha", captcha);
        return args;
    }

    protected UserBindLogic buildLogic() {
        Bundle arguments = getArguments();
        String phone = null;
        String captcha = null;
        // Arguments are optional; without them both values stay null and are passed to
        // UserBindLogic as null.
        if (arguments != null) {
            phone = arguments.getString("phone");
            captcha = arguments.getString("captcha");
        }

        return new UserBindLogic(tag, this, phone, captcha);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindViews(View v) {
        phoneEdit = (EditText) v.findViewById(R.id.phone_et);
        codeLayout = (LinearLayout) v.findViewById(R.id.ly_code);
        codeEdit = (EditText) v.findViewById(R.id.verification_code);
        getCodeButton = (TextView) v.findViewById(R.id.get_verification_code);
        submitButton = (TextView) v.findViewById(R.id.btu);
    }

    @Override
    protected void addListeners() {
        ((ChangeBindPhoneActivity) getActivity()).setTitle("绑定手机号");
        // A total of 60 * 1000 ms with 1000 ms ticks gives 60 one-second steps on the get-code
        // button.
        codeTimer = new TextCountDownTimer(getCodeButton, 60 * 1000, 1000);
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
                // Submit turns on only once the code has at least four characters. For example,
                // "123" (length 3) keeps it disabled at half opacity, while "1234" enables it at
                // full opacity.
                if (s.length() > 3) {
                    submitButton.setEnabled(true);
                    submitButton.setAlpha(1f);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setAlpha(0.5f);
                }
            }
        });

        //获取验证码
        getCodeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String phoneNum = phoneEdit.getText().toString();
                // An empty field gets its own prompt before the format check, so isPhoneNumber
                // never sees empty input; submit() applies the same two checks.
                if (TextUtils.isEmpty(phoneNum)) {
                    showToast("请输入手机号");
                    return;
                }
                if (!StringUtils.isPhoneNumber(phoneNum)) {
                    showToast(getString(R.string.reg_err_num_valid));
                    return;
                }

                // Moves focus to the code field right away. The countdown starts only when the
                // logic reports type 0, meaning the code was sent.
                codeEdit.requestFocus();
                ((UserBindLogic) logic).sendMobileCode(phoneNum);
            }
        });

        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Stored in fields rather than locals because the success branch of onLogicCallback reads
        // phone to build its result.
        phone = phoneEdit.getText().toString();
        captcha = codeEdit.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        } else if (!StringUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.reg_err_num_valid));
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            showToast("请输入验证码");
            return;
        }

        // The dialog shown here is dismissed at the top of every onLogicCallback call.
        showLoading();
        ((UserBindLogic) logic).bindAccount(phone, captcha);
    }

    @Override
    protected void onReady() {

    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so it no longer updates a button whose view is being torn down.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_bind_phone;
    }

    private void showLoading() {
        // Builds a new dialog on each call, and dismissLoading only closes the most recent one.
        loadingDialog = new LoadingDialog2(getActivity());
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLogicCallback(UIGeter data, int taskType) {
        // Runs for every task type, including types not matched below.
        dismissLoading();
        switch (taskType) {
            // Type 0 starts the 60-second countdown and shows the code-sent tip.
            case 0:
                if (codeTimer != null) {
                    codeTimer.start();
                }
                showToast(R.string.kg_userinfo_bind_mobile_common_tip_mobile_code_sent);
                break;
            case 2:
                showToast(data.getMessage());
                break;
            // Type 4 posts a BindInfoEntity carrying only the submitted mobile number. It also
            // returns the same bean under the "res" extra with RESULT_OK and finishes the host
            // activity.
            case 4:
                showToast(data.getMessage());
                BindInfoEntity entity = new BindInfoEntity();
                BindInfoEntity.BindInfoBean infoBean = new BindInfoEntity.BindInfoBean();
                infoBean.setMobile(phone);
                entity.setBind_info(infoBean);
                EventBus.getDefault().post(entity);
                Intent intent = new Intent();
                intent.putExtra("res", infoBean);
                Activity activity = getActivity();
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            case 5:
                showToast(data.getMessage());
                break;
            // These listed types only show the server message; an unlisted type does nothing
            // beyond dismissing the dialog.
            case 58407:
            case 58663:
                showToast(data.getMessage());
                break;
        }
    }
}
