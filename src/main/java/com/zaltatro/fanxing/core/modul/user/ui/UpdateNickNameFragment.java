/*
 * Edits either the user's nickname or signature on one screen, picked by an int type that callers
 * set through the two static extras helpers and that onCreate reads back from the arguments.
 * onViewCreated adds a done button to the host activity's top bar, then sets up and fills the edit
 * field. Tapping done validates the text and sends it: nicknames go through UpdateUserInfoProtocol
 * with UpdateCallback, signatures through UserSignProtocol with an inline handler. Both paths
 * share one lazily created loading dialog, post a CodeLabel on the EventBus on success and finish
 * the activity.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateRule;
import com.zaltatro.fanxing.core.modul.user.model.CodeLabel;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.account.UpdateUserInfoProtocol;
import com.zaltatro.fanxing.core.protocol.account.UserSignProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;

import de.greenrobot.event.EventBus;

public class UpdateNickNameFragment extends BaseFragment {
	/**
	 * Values stored under KEY_EXTRA_TYPE; any other type, such as the default 0, leaves the field
	 * unfilled and makes the done button do nothing.
	 */
	public static int TYPE_NICKNAME = 1;
	public static int TYPE_SIGN = 2;

	private int from = 0;
	private int type = 0;
	private String value = "";
	private EditText editText;
	private Dialog loadingDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the same keys the two helpers below write, and getArguments must be non-null here.
		from = getArguments().getInt("KEY_EXTRA_FROM", 0);
		type = getArguments().getInt("KEY_EXTRA_TYPE", 0);
		value = getArguments().getString("KEY_EXTRA_VALUE", "");
		// For a signature, the passed value is dropped when the cached profile has no sign, so the
		// field starts empty instead of showing the caller's text.
		if(type == TYPE_SIGN){
			SVMineHomeEntity userInfo = UserInfoManager.getMineHomeEntity();
			if(userInfo == null || TextUtils.isEmpty(userInfo.sign)){
				value = "";
			}
		}
	}

	/**
	 * A null intent is ignored silently and no extras are written.
	 */
	public static void putNickNameExtras(Intent intent, int from, String nickName){
		if(intent == null){
			return;
		}
		intent.putExtra("KEY_EXTRA_FROM", from);
		intent.putExtra("KEY_EXTRA_VALUE", nickName);
		intent.putExtra("KEY_EXTRA_TYPE", TYPE_NICKNAME);
	}
	
	public static void putSignExtras(Intent intent, int from, String sign){
		if(intent == null){
			return;
		}
		intent.putExtra("KEY_EXTRA_FROM", from);
		intent.putExtra("KEY_EXTRA_VALUE", sign);
		intent.putExtra("KEY_EXTRA_TYPE", TYPE_SIGN);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sv_update_nickname_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupDoneButton();
		editText = (EditText) findView(view, R.id.sv_nickname_edit_view);
		setClickListener(view, R.id.sv_text_clear_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		if(type == TYPE_SIGN){
			//编辑签名，限制字数
			editText.setFilters(new InputFilter[]{
					new InputFilter.LengthFilter(25){
					
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						if(editText.length() == 25){
							ToastUtils.showToast(getContext(), "请保持字数在25以内");
						}
						return super.filter(source, start, end, dest, dstart, dend);
					}
				}
			});
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Returning true consumes a hardware Enter key, so the signature cannot gain a
					// line break that way; editor actions with a null event are not consumed.
					return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
				}
			});
		}
		fillEditText();
		DisplayUtils.showSoftInput(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still open so it does not outlive the fragment.
		hideLoading();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(type == TYPE_SIGN){
			StatisticsReporter.onEvent("dk_sv_info_sign_edit_page_exp", "1");
		}

	}

	private void fillEditText() {
		if(type == TYPE_NICKNAME){
			editText.setText(value);
		}else if(type == TYPE_SIGN){
			editText.setText(value);
			editText.setHint("字数小于25个字");
		}
		// setText runs the signature's 25-character filter, so a longer value is cut; clamping
		// keeps the cursor in range, e.g. a 30-character sign becomes 25 characters with the
		// cursor at 25.
		int length = Math.min(value.length(), 25);
		if(type == TYPE_SIGN){
			//签名
			editText.setSelection(length);
		}else{
			// Nicknames have no length filter, so the full length is a valid cursor position.
			editText.setSelection(value.length());
		}
	}

	public void setupDoneButton() {
		TextView doneButton = new TextView(getContext());
		doneButton.setText("完成");
		doneButton.setTextColor(getContext().getResources().getColor(R.color.dk_c_666666));
		doneButton.setGravity(Gravity.CENTER);
		doneButton.setPadding(DisplayUtils.dip2px(getContext(), 10.0F), 0, DisplayUtils.dip2px(getContext(), 15.0F), 0);

		((BaseUIActivity) getActivity()).setTopRightView(doneButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is read at tap time, so edits made after the screen opens are what gets
				// submitted.
				String newValue = editText.getText().toString();
				if(type == TYPE_NICKNAME){
					submitNickName(newValue);
				}else if(type == TYPE_SIGN){
					submitSign(newValue);
					// Reported on every tap, whether or not validation lets the request go out.
					StatisticsReporter.onEvent("dk_sv_info_sign_edit_done", "1");
				}
			}
		});
	}

	private void submitNickName(String nickName){
		if (validateNickName(nickName)) {
			updateNickName(TYPE_NICKNAME, nickName);
		}
	}

	private void submitSign(final String sign){
		if (validateSign(sign)) {
			showLoading();
			new UserSignProtocol(getContext()).loadCache(sign, new FxProtocolClient.ResponseHandler() {

				@Override
				public void onSuccess(String result) {
					// Skips all UI work if the fragment has gone away before the reply arrives.
					if(!isAlive){
						return;
					}
					if(LogUtil.DEBUG){
						LogUtil.debug("UpdateNickNameFragment", "result: " + result);
					}
					SVMineHomeEntity userInfo = UserInfoManager.getMineHomeEntity();
					if(userInfo != null){
						// Updates the cached profile in place so later reads, including onCreate's
						// empty-sign check, see the new signature.
						userInfo.sign = sign;
					}
					// Code 2 marks a signature update, matching UpdateCallback, where 1 marks a
					// nickname.
					EventBus.getDefault().post(new CodeLabel(2, sign));
					hideLoading();
					ToastUtils.showToast(getContext(), "更新成功");
					StatisticsReporter.onEvent("dk_sv_info_sign_edit_done_ok", "1");

                    getActivity().finish();
				}

				@Override
				public void onNetworkError(){
					// Routes a network failure through onFail with a local code, so the same
					// toast-and-hide path runs.
					onFail(600001, "当前没有网络,请检查网络设置");
				}

				@Override
				public void onFail(Integer statusCode, String content) {

					if(!TextUtils.isEmpty(content)){
						ToastUtils.showToast(getContext(), content);
					}
					hideLoading();
				}
			});
		}
	}

	private boolean validateNickName(String nickName) {
		// Rules are checked in order. StringValidate.validate returning true marks a broken rule,
		// so only the first broken rule's tip is shown.
		ValidateRule[] rules = {
				new ValidateRule("isEmpty", R.string.fx_reg_tip_nickname, new Object[]{nickName}),
				new ValidateRule(false, "validateLength", R.string.fx_reg_tip_nickname_length, new Object[]{nickName, 3, 15}),
				new ValidateRule(false, "chineseAndLetterAndNumber", R.string.fx_reg_tip_not_nickname, new Object[]{nickName})
		};

		boolean isValid = true;
		ValidateRule rule = null;
		for (ValidateRule it : rules) {
			if (StringValidate.validate(it)) {
				isValid = false;
				rule = it;
				break;
			}
		}
		if (!isValid) {
			// tipResId holds a string resource id and is cast back to Integer for the toast.
			ToastUtils.showToast(getActivity(), (Integer) rule.tipResId);
		}
		return isValid;
	}
	private boolean validateSign(String sign){
		// The only rule is validateLength with bounds 0 and 100, while the field's 25-character
		// filter is tighter.
		ValidateRule[] rules = {
				new ValidateRule(false, "validateLength", R.string.dk_toast_user_motto_length, new Object[]{sign, 0, 100})
		};

		boolean isValid = true;
		int rule = 0;
		for (ValidateRule it : rules) {
			if (StringValidate.validate(it)) {
				isValid = false;
				rule = (Integer) it.tipResId;
				break;
			}
		}
		if(!isValid){
			ToastUtils.showToast(getActivity(), rule);
		}
		return isValid;
	}

	/**
	 * The type parameter shadows the field and is passed on to the callback for its success event;
	 * only the nickname goes to the server, with the other arguments left null or -1.
	 */
	private void updateNickName(int type, String nickName) {
		showLoading();
		UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol(getContext());
		UpdateCallback callback = new UpdateCallback(type, nickName);
		protocol.updateUserInfo(nickName, null, -1, null, callback);
	}

	/**
	 * Keeps the submitted type and value so that onSuccess can post a matching CodeLabel after the
	 * request.
	 */
	class UpdateCallback extends FxProtocolClient.ResponseHandler {

		private int type;
		private String value;

		public UpdateCallback(int type, String value) {
			this.type = type;
			this.value = value;
		}

		@Override
		public void onSuccess(String result) {
			// Each callback bails out early when the host is no longer usable, so no dialog or
			// toast touches a dead activity.
			if (isHostInvalid()) {
				return;
			}
			hideLoading();
			// The toast is kept in the base class's lastTip field.
			lastTip = ToastUtils.showToast(getActivity(), "修改成功");

			if(type == TYPE_NICKNAME){
				EventBus.getDefault().post(new CodeLabel(1, value));
			}else if(type == TYPE_SIGN){
				EventBus.getDefault().post(new CodeLabel(2, value));
			}

			getActivity().finish();
		}

		@Override
		public void onNetworkError() {
			if (isHostInvalid()) {
				return;
			}
			hideLoading();
			lastTip = ToastUtils.showToast(getActivity(), R.string.fx_common_no_network);
		}

		@Override
		public void onFail(Integer statusCode, String content) {
			if (isHostInvalid()) {
				return;
			}
			hideLoading();
			// Falls back to a fixed failure message when the server sends no text.
			String res = TextUtils.isEmpty(content) ? "修改失败" : content;
			lastTip = ToastUtils.showToast(getActivity(), res);
		}
	}

	private void showLoading(){
		// The dialog is created once and reused across submits. The null check covers DialogUtils
		// returning none, and isShowing avoids a second show call.
		if(loadingDialog == null){
			loadingDialog = DialogUtils.showLoadingDefault(getContext());
		}
		if(loadingDialog != null && !loadingDialog.isShowing()){
			loadingDialog.show();
		}
	}

	private void hideLoading(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}
}
