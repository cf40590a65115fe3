/*
 * Binds a mobile number to the account in two calls through UserBindLogic: a code request and a
 * bind request. The bind type from the arguments decides both the layout and the exit. Type 2
 * shows a back button and only finishes on success. Any other value shows the jump text and opens
 * MainActivity. The countdown on the code button starts only after the server confirms the code
 * was sent, and is cancelled when the view is destroyed. A loading dialog covers the bind call and
 * is closed on every callback.
 */
package com.zaltatro.moe.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.base.utils.StringUtils;
import com.zaltatro.moe.login.helper.TextCountDownTimer;
import com.zaltatro.moe.me.logic.UserBindLogic;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

public class MoeLoginBindMobileFragment extends SingBaseSupportFragment {
	private EditText phoneEdit, codeEdit;
	private TextView getCodeButton;
	private TextView bindButton;
	private TextView jumpText;
	private String mobile, code;
	private TextCountDownTimer countDownTimer;
	private LoadingDialog2 loadingDialog;
	/**
	 * Stays 0 when there are no arguments and defaults to 1 when the key is missing. Every value
	 * other than 2 takes the non-type-2 branches.
	 */
	private int bindType;// 1--手机登录 2--应用内 绑定手机号

	private ImageView backButton9;
	private View backView;


	public static MoeLoginBindMobileFragment newInstance(int type) {
		MoeLoginBindMobileFragment phoneLoginFragment = new MoeLoginBindMobileFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("BIND_TYPE_KEY", type);
		phoneLoginFragment.setArguments(bundle);
		return phoneLoginFragment;
	}

	public MoeLoginBindMobileFragment() {

	}

	@Override
	protected BaseLogic createLogic() {
		return createPresenter();
	}

	protected UserBindLogic createPresenter() {
		return new UserBindLogic(tag, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_moe_bind_phone_login;
	}

	@Override
	protected void initData(Bundle bundle) {
		if (bundle != null) {
			bindType = bundle.getInt("BIND_TYPE_KEY", 1);
		}
	}

	@Override
	protected void bindViews(View view) {
		 findContentViews(view);
	}
	
    private void findContentViews(View view) {
    	backView = view.findViewById(com.zaltatro.moe.R.id.iv_common_back);
		phoneEdit = (EditText) view.findViewById(R.id.phone_number);
		codeEdit = (EditText) view.findViewById(R.id.verification_code);
		getCodeButton = (TextView) view.findViewById(R.id.get_verification_code);
		bindButton = (TextView) view.findViewById(R.id.tv_bind);
		jumpText = (TextView) view.findViewById(R.id.jump_tv);
		backButton9 = (ImageView) view.findViewById(R.id.back_btn);
	}
    

	@Override
	protected void initViews() {
	}

	@Override
	protected void addListeners() {
		if (bindType == 2) {
			jumpText.setVisibility(View.INVISIBLE);
			backButton9.setVisibility(View.VISIBLE);
		} else {
			jumpText.setVisibility(View.VISIBLE);
			backButton9.setVisibility(View.INVISIBLE);
		}
		// Builds a 60-second countdown with 1-second ticks. It is only created here and is started
		// on callback 0.
		countDownTimer = new TextCountDownTimer(getCodeButton, 60000, 1000);
	}

	@Override
	protected void beginAction() {
		backButton9.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
				// Visible only for type 2. It finishes without opening MainActivity.
				getActivity().finish();
			}
		});
		jumpText.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(getActivity());
			}
		});
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The number is not trimmed, so leading or trailing spaces reach the phone check
				// as typed.
				String mobile = phoneEdit.getText().toString();
				if (TextUtils.isEmpty(mobile)) {

					showToast("请输入手机号");
					return;

				} else {

					if (!StringUtils.isPhoneNumber((CharSequence) mobile)) {
						showToast(getString(R.string.reg_err_num_valid));
						return;
					}
					// Focus moves to the code field as the request is sent. The countdown waits
					// for the success callback.
					codeEdit.requestFocus();
					((UserBindLogic) logic).sendMobileCode(mobile);
				}

			}
		});
		codeEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter submits on key down only, and returning true consumes it. Key up and all
				// other keys fall through.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						submit();
						return true;
					}

				}
				return false;
			}
		});
		
		bindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();

			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Both fields are cleared only when the screen is left. Stopping for any other reason, such
		// as reading the code in the message app, keeps what was typed.
		if (getActivity().isFinishing()) {
			phoneEdit.setText("");
			codeEdit.setText("");
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelled here so the countdown stops updating the button once its view is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroyView();
	}

	private void submit() {

		// Both values are stored in fields before validation, so they hold the last attempt even
		// when it fails.
		mobile = phoneEdit.getText().toString();
		code = codeEdit.getText().toString();

		if (TextUtils.isEmpty(mobile)) {

			showToast("请输入手机号");
			return;

		} else {

			if (!StringUtils.isPhoneNumber((CharSequence) mobile)) {
				showToast(getString(R.string.reg_err_num_valid));
				return;
			}
		}

		if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码");
			return;
		}

		// A new dialog is created on each submit. Validation failures return before this point, so
		// it only covers the bind call.
		loadingDialog = new LoadingDialog2(getActivity());
		loadingDialog.show();
		((UserBindLogic) logic).bindAccount(mobile, code);
	}

	@Override
	protected void onReady() {
	}

	@Override
	public void onLogicCallback(UIGeter geter, int requestId) {
		// Every callback, including the code-sent one, first closes a dialog that is showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		switch (requestId) {
		case 0:// 提示发送成功
			if (countDownTimer != null) {
				countDownTimer.start();
			}
			showToast(R.string.kg_userinfo_bind_mobile_common_tip_mobile_code_sent);
			break;
		case 4:// 绑定成功
			showToast("绑定成功");
			if (bindType == 2) {
				getActivity().finish();//管理内绑定
			}else {
				//跳转去首页
				startActivity(new Intent(getActivity(), MainActivity.class));
				getActivity().finish();
			}
			break;
			
		// Any other request id, such as an error, shows the server's message.
		default://错误提示
			showToast(geter.getMessage());
			break;
		}
	}
}
