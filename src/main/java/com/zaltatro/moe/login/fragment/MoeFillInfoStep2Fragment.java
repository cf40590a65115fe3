/*
 * Last registration step. It shows two gender options, writes the chosen value into the
 * GsonRegObject received as a serialized argument, and sends the object through RegisterRequest.
 * Results arrive in onLogicCallback by request id. Id 1 shows the server message. Id 2 records a
 * phone login and opens MainActivity. Id 3698 shows the activity's third-party login dialog and
 * backs out of the registration screens.
 */
package com.zaltatro.moe.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.login.LoginResponseHandler;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.login.BackHandleFragment;
import com.zaltatro.moe.login.LoginFragmentCallback;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.login.entity.GsonRegObject;
import com.zaltatro.moe.login.presenter.RegisterRequest;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

public class MoeFillInfoStep2Fragment extends BackHandleFragment {

	private GsonRegObject regObject;

	/**
	 * Starts at 2. The man option sets 1 and the woman option sets 0.
	 */
	private int gender = 2;
	private LinearLayout manLayout, womanLayout;
	private TextView finishView;
	private LoginFragmentCallback listener;

	private ImageView backButton8;

	public static MoeFillInfoStep2Fragment newInstance(GsonRegObject regObject, LoginFragmentCallback listener) {

		MoeFillInfoStep2Fragment registerFragment = new MoeFillInfoStep2Fragment();
		Bundle bundle = new Bundle();
		// The object must be Serializable to be stored here, and initData reads it back under the
		// same key.
		bundle.putSerializable("GsonRegObject", regObject);
		registerFragment.setArguments(bundle);
		registerFragment.setListener(listener);
		return registerFragment;
	}

	public MoeFillInfoStep2Fragment() {
	}

	/**
	 * Replaces the arguments so an existing instance can be reused. The listener is set separately
	 * through setListener.
	 */
	public void setRegObject(GsonRegObject regObject) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("GsonRegObject", regObject);
		setArguments(bundle);
	}

	public void setListener(LoginFragmentCallback listener) {
		this.listener = listener;
	}

	protected RegisterRequest createPresenter() {
		return new RegisterRequest(tag, this);
	}

	@Override
	protected BaseLogic createLogic() {
		return createPresenter();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_moe_phone_fill_info_step2;
	}

	@Override
	protected void initData(Bundle bundle) {
		// A failed read is only logged, which leaves regObject null.
		try {
			regObject = (GsonRegObject) bundle.getSerializable("GsonRegObject");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void bindViews(View view) {
		findContentViews(view);
		finishView = (TextView) view.findViewById(R.id.tv_finish);
		manLayout = (LinearLayout) view.findViewById(R.id.man_layout);
		womanLayout = (LinearLayout) view.findViewById(R.id.woman_layout);
		backButton8 = (ImageView) view.findViewById(R.id.back_btn);
	}

	private void findContentViews(View view) {
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void addListeners() {
		
	}

	@Override
	protected void beginAction() {
		
		backButton8.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				if (null != getActivity()) {
					getActivity().onBackPressed();
				}
			}
		});

		manLayout.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
				gender = 1;
				// Each option resets the other option's background before highlighting itself, so
				// after any tap exactly one of the two looks selected.
				womanLayout.setBackground(SkinManager.getInstance().getDrawable(R.drawable.moe_shape_arc_sex_bg));
				manLayout.setBackground(SkinManager.getInstance().getDrawable(R.drawable.moe_shape_arc_sex_selected_bg));
			}
		});

		womanLayout.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
				gender = 0;
				manLayout.setBackground(SkinManager.getInstance().getDrawable(R.drawable.moe_shape_arc_sex_bg));
				womanLayout.setBackground(SkinManager.getInstance().getDrawable(R.drawable.moe_shape_arc_sex_selected_bg));
			}
		});

		finishView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (gender < 0) {
					showToast("请选择性别");
					return;
				}
				// Writes the gender into the shared object and sends it through the logic built by
				// createLogic, which is a RegisterRequest here.
				regObject.setGender(gender);
				((RegisterRequest) logic).register(regObject);
			}
		});
	}

	@Override
	protected void onReady() {
		// Clicks the woman option from code, so its listener sets both the starting gender and the
		// highlighted background.
		womanLayout.performClick();
	}

	@Override
	public void onLogicCallback(UIGeter geter, int requestId) {
		switch (requestId) {
		case 1:
			showToast(geter.getMessage());
			break;
		case 2:// 注册成功
			// 如果注册成功，走手机号直接登陆
			SharedPrefsUtil.putSharedString(getContext(), "moe_login_type", "1");
			MoeLoginActivity.LOGING_FROM = 1;
			ShareTracker.reportLogin("1", "1");
			startActivity(new Intent(getActivity(), MainActivity.class));
			getActivity().finish();
			break;
		case 3698:
			// Resets the shared login type to 0 before the dialog is shown.
			LoginResponseHandler.loginType = 0;
			if (getActivity() != null && getActivity() instanceof MoeLoginActivity) {
				((MoeLoginActivity) getActivity()).showChoseThirdLoginDialog(geter, "FROM_REG");
			}
			//返回到第一个fragment
			for(int i=0;i<3;i++){
				// getActivity is checked on each of the three passes, because an earlier back
				// press may leave the fragment detached.
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBeforePop() {
	}
}
