/*
 * Lets the user enter a new password twice and check it before submitting. Two checkboxes share
 * one listener that switches the matching field between masked and plain text. The finish button
 * runs validatePassword, which walks an ordered list of rules and then compares the two fields. On
 * success the button is disabled for one second and onPwdModified runs; otherwise the returned
 * string resource is shown as a toast.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateRule;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideoapp.R;

public class SVModifyPwdFragment extends BaseFragment implements View.OnClickListener {

    private FXInputEditText newPwdInput;
    private FXInputEditText confirmPwdInput;
    private Button finishButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_modify_pwd_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newPwdInput = (FXInputEditText) findView(view, R.id.sv_new_pwd_input);
        confirmPwdInput = (FXInputEditText) findView(view, R.id.sv_confirm_pwd_input);

        CheckBox newCheckBox = (CheckBox) findView(view, R.id.sv_new_cb_pwd_view_mode);
        CheckBox confirmCheckbox = (CheckBox) findView(view, R.id.sv_confirm_cb_pwd_view_mode);
        finishButton = (Button) findView(view, R.id.sv_pwd_finish_btn);

        newCheckBox.setOnCheckedChangeListener(viewModeListener);
        confirmCheckbox.setOnCheckedChangeListener(viewModeListener);
        // Only the finish button is given this click listener, so onClick handles no other view.
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_pwd_finish_btn) {
            // The pair carries whether every check passed and, on failure, the string resource id
            // of the first failed check.
            IntPair<Boolean, Integer> result = validatePassword();
            if (result.first) {
                // Disabling for 1000 ms stops quick repeated taps from calling onPwdModified
                // several times.
                ViewUtils.disableFor(finishButton, 1000L);
                onPwdModified();
            } else {
                ToastUtils.showToast(getActivity(), result.second);
            }
        }
    }

    private void onPwdModified() {

    }

    /**
     * Assigned when the fragment is constructed, but it reads the input fields only when a
     * checkbox changes, after onViewCreated has set them.
     */
    CompoundButton.OnCheckedChangeListener viewModeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows the characters as plain text; unchecked masks them again.
            TransformationMethod method = isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance();
            int id = buttonView.getId();
            // The listener is shared, so the checkbox id picks which field changes; any other id
            // is ignored.
            if (id == R.id.sv_new_cb_pwd_view_mode) {
                newPwdInput.getEditText().setTransformationMethod(method);
            } else if (id == R.id.sv_confirm_cb_pwd_view_mode) {
                confirmPwdInput.getEditText().setTransformationMethod(method);
            }
        }
    };

    /**
     * 验证密码
     */
    public IntPair<Boolean, Integer> validatePassword() {
        String password = newPwdInput.getText();
        String confirmyPwd = confirmPwdInput.getText();

        // Order decides which message is shown: new password empty, its length (bounds 6 and 16),
        // its characters, then the confirm field empty, then its characters, then the two fields
        // differing.
        ValidateRule[] rules = {
                new ValidateRule<>("isEmpty", Integer.valueOf(R.string.fx_regpho_pwd_null), new Object[]{password}),
                new ValidateRule<>(false, "validateLength", Integer.valueOf(R.string.fx_reg_tip_pwd_length), new Object[]{password, Integer.valueOf(6), Integer.valueOf(16)}),
                new ValidateRule<>(false, "lettersAndNumbers", Integer.valueOf(R.string.fx_reg_tip_not_word), new Object[]{password}),

                new ValidateRule<>("isEmpty", Integer.valueOf(R.string.fx_reg_tip_pwd_confirm_null), new Object[]{confirmyPwd}),
                new ValidateRule<>(false, "lettersAndNumbers", Integer.valueOf(R.string.fx_reg_tip_not_word), new Object[]{confirmyPwd}),
        };
        // The first rule that matches decides the error message
        for (ValidateRule rule : rules) {
            if (StringValidate.validate(rule)) {
                // tipResId is cast back to Integer because every rule here was built with an
                // Integer resource id.
                return new IntPair<>(false, (Integer) rule.tipResId);
            }
        }
        //确认密码与新密码比较
        if (!password.equals(confirmyPwd)) {
            return new IntPair<>(false, R.string.fx_register_input_pass_not_right);
        }
        // The 0 id is never displayed, because onClick shows second only when first is false.
        return new IntPair<>(true, 0);
    }
}
