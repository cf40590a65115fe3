/*
 * Lets the user type a new nickname. If the text passes the checks, it posts the raw text on the
 * default EventBus as a String event and closes; nothing is sent to the server here.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateRule;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

public class UserChangeNikeNameActivity extends BaseUIActivity implements
		View.OnClickListener {

	private FXInputEditText nickNameInput;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_user_change_nikenamt_activity);
		setTitle("修改昵称");
		setDisplayHomeAsUpEnabled(true);
		nickNameInput = (FXInputEditText) findViewById(R.id.fx_new_nike_name);
		confirmButton = (Button) findViewById(R.id.fx_btn_confirm);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fx_btn_confirm:
			String nickNameText = nickNameInput.getText();
			// Invalid input keeps the screen open, and validateNickName has already shown the
			// reason.
			if (validateNickName(nickNameText)) {
				EventBus.getDefault().post(nickNameText);
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * A true result from StringValidate.validate marks a failed rule. Rules are checked in order
	 * (empty, length 3 to 15, allowed characters), and the loop stops at the first failure, so
	 * only its tip is shown.
	 */
	private boolean validateNickName(String nickName) {
		boolean valid = true;
		@SuppressWarnings("rawtypes")
		ValidateRule[] rules = {
				new ValidateRule("isEmpty",
						R.string.fx_reg_tip_nickname, new Object[] { nickName }),
				new ValidateRule(false, "validateLength",
						R.string.fx_reg_tip_nickname_length,
						new Object[] { nickName, 3, 15 }),
				new ValidateRule(false, "chineseAndLetterAndNumber",
						R.string.fx_reg_tip_not_nickname,
						new Object[] { nickName }) };
		int messageId = 0;
		for (ValidateRule rule : rules) {
			if (StringValidate.validate(rule)) {
				messageId = (Integer) rule.tipResId;
				valid = false;
				break;
			}
		}
		if (!valid) {
			ToastUtils.showToast(getActivity(), messageId);
		}
		return valid;
	}

}
