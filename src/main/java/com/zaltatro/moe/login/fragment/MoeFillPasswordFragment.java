/*
 * Asks for a password for the mobile number and code received as arguments, then sends the three
 * values through MobileRegPassRequest. On success it passes the two strings from the response,
 * along with the mobile, code and password, to the callback's first info step. newInstance and
 * setMobileArguments write the arguments bundle under the keys that initData reads.
 */
package com.zaltatro.moe.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.login.BackHandleFragment;
import com.zaltatro.moe.login.LoginFragmentCallback;
import com.zaltatro.moe.login.presenter.MobileRegPassRequest;

public class MoeFillPasswordFragment extends BackHandleFragment {

	/**
	 * mobile and verCode come from the arguments. password is set when the register button is
	 * tapped and reused in the success callback.
	 */
	private String mobile, verCode, password;
	private EditText passwordEdit;
	private TextView phoneText, regButton;
	private View backView;
	private LoginFragmentCallback listener;

	public static MoeFillPasswordFragment newInstance(String mobile, String verCode, LoginFragmentCallback listener) {
		MoeFillPasswordFragment passwordFragment = new MoeFillPasswordFragment();
		Bundle bundle = new Bundle();
		bundle.putString("mobile", mobile);
		bundle.putString("ver_code", verCode);
		passwordFragment.setArguments(bundle);
		passwordFragment.setListener(listener);
		return passwordFragment;
	}

	public MoeFillPasswordFragment() {
	}

	protected MobileRegPassRequest createPresenter() {
		return new MobileRegPassRequest(tag, this);
	}

	@Override
	protected BaseLogic createLogic() {
		return createPresenter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_moe_fill_password;
	}

	public void setListener(LoginFragmentCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void initData(Bundle bundle) {
		mobile = bundle.getString("mobile");
		verCode = bundle.getString("ver_code");
	}

	@Override
	protected void bindViews(View view) {
		findContentViews(view);
	}

	private void findContentViews(View view) {
		backView = view.findViewById(com.zaltatro.moe.R.id.iv_common_back);
		passwordEdit = (EditText) view.findViewById(R.id.et_password);
		phoneText = (TextView) view.findViewById(R.id.tv_phone_number);
		regButton = (TextView) view.findViewById(R.id.tv_reg);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void addListeners() {
		// Labels the number read in initData and moves focus to the password field.
		phoneText.setText("手机号:"+mobile);
		passwordEdit.requestFocus();
	}

	@Override
	protected void beginAction() {
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard(getActivity());
			}
		});
		
		regButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password = passwordEdit.getText().toString().trim();
				// Only emptiness and length after trimming are checked. A 7-character entry is
				// rejected, 8 through 20 characters pass, and 21 is rejected again.
				if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 20) {
					showToast("请输入8-20位的数字或英文密码");
					return;
				}
				((MobileRegPassRequest) logic).regPass(mobile, verCode, password);

			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Both fields are cleared only if backPressed, which is reset on every resume, became true
		// after the last resume.
		if (backPressed) {
			passwordEdit.setText("");
			phoneText.setText("");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		backPressed = false;
	}

	@Override
	protected void onReady() {
	}

	@Override
	public void onLogicCallback(UIGeter geter, int requestId) {
		switch (requestId) {
		case 1:
			showToast(geter.getMessage());
			break;
		case 2:// 注册密码成功
			// getStr1 and getStr2 from the response are passed with the stored values. With no
			// listener set, the success is dropped.
			if (listener != null) {
				listener.showFillInfoStep1(geter.getStr1(), geter.getStr2(), mobile, verCode, password);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBeforePop() {
	}

	/**
	 * Replaces the arguments for a reused instance, using the same keys as newInstance.
	 */
	public void setMobileArguments(String mobile, String verCode) {
		 Bundle bundle = new Bundle();
	     bundle.putString("mobile", mobile);
	     bundle.putString("ver_code", verCode);
	     setArguments(bundle);
	}
}
