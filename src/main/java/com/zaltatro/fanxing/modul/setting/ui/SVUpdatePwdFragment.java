/*
 * Lets a signed-in user change the login password. A text watcher enables the finish button only
 * while all three fields hold text. A tap runs an ordered list of validation rules, and only when
 * every rule passes does submitPassword compare the new and confirm values, hash both passwords
 * and send them through UserHelper.changePassword. One lazily created loading dialog covers the
 * request; success returns to SettingMainActivity, while failure shows the server's message or a
 * default one. The three show/hide checkboxes share one listener that switches its own field
 * between masked and plain text.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateRule;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideoapp.R;

public class SVUpdatePwdFragment extends BaseFragment implements View.OnClickListener {

    private FXInputEditText oldPwdInput, newPwdInput, confirmPwdInput;
    private CheckBox oldPwdCheckBox, newPwdCheckBox, confirmPwdCheckBox;
    private Button finishButton;
    /**
     * Created on the first submit and reused after that; showLoading and dismissLoading are the
     * only code that touches it.
     */
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_update_pwd_fragment, container, false);
    }

    /**
     * The field references are assigned before any listener is attached, so the text watcher and
     * the checkbox listener, which read those fields, can never fire while a field is still null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        oldPwdInput = (FXInputEditText) findView(view, R.id.sv_old_pwd_input);
        newPwdInput = (FXInputEditText) findView(view, R.id.sv_new_pwd_input);
        confirmPwdInput = (FXInputEditText) findView(view, R.id.sv_confirm_pwd_input);
        oldPwdCheckBox = (CheckBox) findView(view, R.id.sv_old_cb_pwd_view_mode);
        newPwdCheckBox = (CheckBox) findView(view, R.id.sv_new_cb_pwd_view_mode);
        confirmPwdCheckBox = (CheckBox) findView(view, R.id.sv_confirm_cb_pwd_view_mode);
        finishButton = (Button) findView(view, R.id.sv_pwd_finish_btn);

        oldPwdCheckBox.setOnCheckedChangeListener(pwdViewModeListener);
        newPwdCheckBox.setOnCheckedChangeListener(pwdViewModeListener);
        confirmPwdCheckBox.setOnCheckedChangeListener(pwdViewModeListener);
        finishButton.setOnClickListener(this);

        // All three fields share one watcher, so a change in any one of them re-checks all three.
        oldPwdInput.setOnTextChanged(textWatcher);
        newPwdInput.setOnTextChanged(textWatcher);
        confirmPwdInput.setOnTextChanged(textWatcher);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.sv_pwd_finish_btn){
            // Submission happens only when every rule passes; otherwise the toast shows the tip
            // string id of the first rule that failed.
            IntPair<Boolean, Integer> validatePair = validateInputs();
            if(validatePair.first){
                ViewUtils.disableFor(finishButton, 1000L);
                submitPassword();
            }else{
                ToastUtils.showToast(getActivity(), validatePair.second);
            }
        }
    }

    /**
     * Rules are checked in array order, and StringValidate.validate returning true marks a rule as
     * failed. The loop stops at the first failure, so only that rule's tip is returned. Example:
     * an empty old password together with a 3-character new one gives (false,
     * fx_reg_modify_old_pass_null) and never the length tip. When all six rules pass, the pair is
     * (true, 0). Values are not trimmed here, and new and confirm are not compared; submitPassword
     * does both.
     */
    public IntPair<Boolean, Integer> validateInputs() {
        boolean isPass = true;
        int resId = 0;
        String oldPwd = oldPwdInput.getText();
        String newPwd = newPwdInput.getText();
        String confirmPwd = confirmPwdInput.getText();
        final ValidateRule<Integer>[] mInputs = new ValidateRule[]{
                new ValidateRule<Integer>("isEmpty", R.string.fx_reg_modify_old_pass_null, oldPwd),                     //旧密码为空
                new ValidateRule<Integer>("isEmpty", R.string.fx_reg_modify_new_pass_null, newPwd),                     //新密码为空
                new ValidateRule<Integer>(false, "validateLength", R.string.fx_reg_tip_pwd_length, newPwd, 6, 16),      //新密码6-16位数
                new ValidateRule<Integer>(false, "lettersAndNumbers", R.string.fx_reg_tip_not_word, newPwd),                //密码不能是特殊字符
                new ValidateRule<Integer>("isEmpty", R.string.fx_reg_tip_pwd_confirm_null, confirmPwd),                 //确认密码为空
                new ValidateRule<Integer>(false, "lettersAndNumbers", R.string.fx_reg_tip_not_word, confirmPwd),            //确认密码不能是特殊字符
        };
        for (ValidateRule<Integer> validate : mInputs) {
            if (StringValidate.validate(validate)) {
                isPass = false;
                resId = validate.tipResId;
                break;
            }
        }
        return new IntPair<>(isPass, resId);
    }

    FXInputEditText.OnTextChangedListener textWatcher = new FXInputEditText.OnTextChangedListener() {
        @Override
        public void onTextChanged(String input) {
            // A field counts as filled as soon as it has one character, spaces included. Clearing
            // any one field after all three were filled disables the button again.
            if (oldPwdInput.getText().length() > 0 && newPwdInput.getText().length() > 0 && confirmPwdInput.getText().length() > 0) {
                finishButton.setEnabled(true);
            } else {
                finishButton.setEnabled(false);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener pwdViewModeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A checked box shows plain text through HideReturnsTransformationMethod, and an
            // unchecked one masks it with PasswordTransformationMethod. The checkbox's id picks
            // which of the three fields it controls; any other id changes nothing.
            TransformationMethod method = (isChecked) ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance();
            int id = buttonView.getId();
            if(id == R.id.sv_old_cb_pwd_view_mode){
                oldPwdInput.getEditText().setTransformationMethod(method);
            }else if(id == R.id.sv_new_cb_pwd_view_mode){
                newPwdInput.getEditText().setTransformationMethod(method);
            }else if(id == R.id.sv_confirm_cb_pwd_view_mode){
                confirmPwdInput.getEditText().setTransformationMethod(method);
            }
        }
    };


    /**
     * Runs only after validateInputs has passed. Values are trimmed before they are compared and
     * hashed, so "abc123 " in the new field and "abc123" in the confirm field match. A mismatch
     * shows a toast and returns before the loading dialog is shown or any request is sent.
     */
    private void submitPassword() {
        final String oldPwd = oldPwdInput.getText().trim();
        final String newPwd = newPwdInput.getText().trim();
        String newPwdConfirm = confirmPwdInput.getText().trim();

        //确认密码与新密码比较
        if (!newPwd.equals(newPwdConfirm)) {
            ToastUtils.showToast(getActivity(), R.string.fx_register_input_pass_not_right);
            return;
        }
        oldPwdInput.clearFocus();
        newPwdInput.clearFocus();
        confirmPwdInput.clearFocus();
        // Only hashes of the old and new passwords are passed to changePassword, never the typed
        // text.
        String oldHex = CacheKeyUtils.md5(oldPwd);
        String newHex = CacheKeyUtils.md5(newPwd);
        // The dialog is shown before the call and is dismissed in both callbacks, unless
        // isHostInvalid makes the callback return first.
        showLoading();
        UserHelper.changePassword(getContext(), UserInfoManager.getUserId(), oldHex, newHex, new UserHelper.RefreshCallback() {
            @Override
            public void onSuccess() {
                // When isHostInvalid reports true, the callback returns without touching views,
                // toasts or the activity.
                if (isHostInvalid()) {
                    return;
                }
                StatisticsReporter.onEvent("dk_setting_edit_psw_success");
                dismissLoading();
                ToastUtils.showToast(getActivity(), R.string.fx_settting_modify_pass_sucess);
                Intent i = new Intent(getActivity(), SettingMainActivity.class);
                //清空SettingMainActivity以上的所有Activity,并创建SettingMainActivity新实例
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The new SettingMainActivity is started before this activity finishes. With
                // FLAG_ACTIVITY_CLEAR_TOP, the user then lands on the settings main page.
                getActivity().startActivity(i);
                getActivity().finish();

            }

            @Override
            public void onFailure(String s) {
                if (isHostInvalid()) {
                    return;
                }
                // A null or empty message falls back to the default failure text; any other
                // message from the callback is shown as it is.
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.showToast(getActivity(), R.string.fx_settting_modify_pass_faile);
                } else {
                    ToastUtils.showToast(getActivity(), s);
                }
                dismissLoading();
            }
        });
    }

    private void dismissLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * The first call creates the dialog through DialogUtils.showLoadingFlag, and later calls
     * re-show that same instance, so repeated submits never create a second dialog.
     */
    private void showLoading(){
        if(loadingDialog == null){
            loadingDialog = DialogUtils.showLoadingFlag(getActivity(), true);
        }else{
            loadingDialog.show();
        }
    }
}
