/*
 * Shows the logged-in user's profile (avatar, nickname, ID, sex, birthday, location and signature)
 * and sends edits to the server one field at a time. Tapping a row opens one of three things: a
 * ProfileEditHelper picker, a nickname or signature editor screen, or the photo chooser. Picker
 * results come back through the listener methods, which write the new text into its view and call
 * submitUpdate. A picked photo is shown at once and uploaded through ImageUploader, and its remote
 * path is kept in uploadedLogoName before submitUpdate sends it. Each submission gets its own
 * UpdateCallback, which either commits the value to the shared CurrentUserHolder or redraws the
 * affected view from it.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.entity.CurrentUserHolder;
import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader;
import com.zaltatro.fanxing.core.modul.user.helper.ProfileEditHelper;
import com.zaltatro.fanxing.core.modul.user.model.CodeLabel;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.account.UpdateUserInfoProtocol;
import com.zaltatro.fanxing.core.monitor.Monitor;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.c.RecyclingBitmapDrawable;
import com.zaltatro.shortvideo.common.utils.ImageUrlUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserInfoActivity extends BaseUIActivity implements
		View.OnClickListener, ImageUploader.UploadCallback,
		ProfileEditHelper.ProfileEditListener {

	private TextView nicknameView;
	private TextView idView;
	private TextView mottoView;
	private TextView birthdayView;
	private TextView locationView;
	private TextView sexView;
	private CurrentUserHolder userEntity;
	private SVFrescoImageView avatarView;

	/**
	 * Maps each displayed sex label to the numeric code sent to the server; getSexName reverses it
	 * by array index, so both must keep the labels in the same order.
	 */
	private final Map<String, Integer> sexCodes = new HashMap<>(3);
	/**
	 * Remote path from the last successful avatar upload; the sex request also sends it as the
	 * logo, so there it is null until an avatar has been uploaded in this activity.
	 */
	private String uploadedLogoName;

	private Dialog progressDialog;
	private ProfileEditHelper profileHelper;

	@Override
	protected void onDestroy() {
		// profileHelper is still null when onCreate returned early because no user is logged in.
		if (profileHelper != null) {
			profileHelper.release();
		}
		// Dismisses a loading dialog that is still open, for example when the activity goes away
		// while a request is in flight.
		hideProgress();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user the screen closes before any layout is inflated, so every view
		// field stays null.
		if (!UserInfoManager.isLogin()) {
			ToastUtils.showToast(getActivity(), "请先登录");
			finish();
			return;
		}
		setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.fx_user_update_info_activity);

		userEntity = UserInfoManager.getCurrentUser();
		// Codes 0, 1 and 2 follow the same order as the names array in getSexName.
		sexCodes.put("保密", 0);
		sexCodes.put("男", 1);
		sexCodes.put("女", 2);
		initViews();
		refreshViews(typeNone);
		profileHelper = new ProfileEditHelper(this);
		profileHelper.setListener(this);
		StatisticsReporter.onEvent("dk_sv_info_edit_page_click", "1");
	}

	@Override
	public void onUpdateUserInfo(int time) {
		// The current user is re-read on every notification, but all views are redrawn only when
		// time is 1 or 2.
		super.onUpdateUserInfo(time);
		userEntity = UserInfoManager.getCurrentUser();
		if (time == 1 || time == 2) {
			refreshViews(typeNone);
		}
	}

	/**
	 * typeNone redraws every field in refreshViews. The other codes pick the single field that
	 * submitUpdate sends and that refreshViews restores after a failure.
	 */
	private final int typeNone = 0;
	private final int typeAvatar = 1;
	private final int typeSex = 2;
	private final int typeBirthday = 3;
	private final int typeLocation = 4;

	private void initViews() {
		avatarView = (SVFrescoImageView) findView(R.id.fx_user_update_photo);
		nicknameView = (TextView) findView(R.id.fx_user_update_nickname);
		sexView = (TextView) findView(R.id.fx_user_update_sex);
		birthdayView = (TextView) findView(R.id.fx_user_update_birthday);
		locationView = (TextView) findView(R.id.fx_user_update_location);
		mottoView = (TextView) findView(R.id.fx_user_update_motto);
		idView = (TextView) findView(R.id.fx_user_update_id);
		// The ID text is selectable so the user can copy it.
		idView.setTextIsSelectable(true); // 支持ID的复制

		findViewAndClick(R.id.fx_user_update_location_line, this);
		findViewAndClick(R.id.fx_user_update_photo_line, this);
		findViewAndClick(R.id.fx_user_update_sex_line, this);
		findViewAndClick(R.id.fx_user_update_nickname_line, this);
		findViewAndClick(R.id.fx_user_update_birthday_line, this);
		findViewAndClick(R.id.fx_user_update_motto_line, this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.fx_user_update_photo_line) {
			startActivityForResult(PhotoSelectActivity.makeIntentWithCrop(
					getActivity(), false, TakingUserImageUtil.getCropOptions(this)),
					PhotoSelectActivity.REQUEST_PHOTO);
		} else if (id == R.id.fx_user_update_location_line) {
			// The location picker opens with empty preset values rather than the location
			// currently shown.
			profileHelper.showLocationPicker("", "");
		} else if (id == R.id.fx_user_update_sex_line) {
			// The sex and birthday pickers are given the text currently shown in their row.
			profileHelper.showSexPicker(sexView.getText().toString());
		} else if (id == R.id.fx_user_update_nickname_line) {
			Intent intent = SVCommonFragmentActivity.getCommonFragmentIntent(
					this, UpdateNickNameFragment.class.getName(), "昵称");
			// The nickname editor is given code 1, the same code onEventMainThread uses to set the
			// nickname view.
			UpdateNickNameFragment.putNickNameExtras(intent,
					1, nicknameView
							.getText().toString());
			startActivity(intent);
		} else if (id == R.id.fx_user_update_motto_line) {
			Intent intent = SVCommonFragmentActivity.getCommonFragmentIntent(
					this, UpdateNickNameFragment.class.getName(), "签名");
			UpdateNickNameFragment.putSignExtras(intent,
					UpdateNickNameFragment.TYPE_SIGN, mottoView.getText()
							.toString());
			startActivity(intent);
			StatisticsReporter.onEvent("dk_sv_info_sign_click", "1");
		} else if (id == R.id.fx_user_update_birthday_line) {
			profileHelper.showBirthdayPicker(birthdayView.getText().toString());
		}
	}

	@Override
	public void onLocationUpdateFinish(String location) {
		// The view is set first because submitUpdate reads the new location back from
		// locationView, not from the argument.
		locationView.setText(location);
		submitUpdate(typeLocation);
	}

	@Override
	public void onSexUpdateFinish(String sex) {
		// submitUpdate converts this label text to a code through getSexCode, so the view must
		// hold the new label first.
		sexView.setText(sex);
		submitUpdate(typeSex);
	}

	@Override
	public void onBirthDayUpdateFinish(String birthDay) {
		birthdayView.setText(birthDay);
		submitUpdate(typeBirthday);
	}

	/**
	 * Code 1 sets the nickname view and code 2 the signature view; null and other codes are
	 * ignored. Only the views change here, and nothing is submitted from this method.
	 */
	public void onEventMainThread(CodeLabel codeLabel) {
		if (codeLabel == null) {
			return;
		}
		if (codeLabel.code == 1) {
			nicknameView.setText(codeLabel.label);
			StatisticsReporter.onEvent("dk_setting_edit_nickname_success");
		} else if (codeLabel.code == 2) {
			mottoView.setText(codeLabel.label);
		}
	}

	private int getSexCode(String sex) {
		// Any unknown label, including empty text, falls back to code 0.
		return sexCodes.containsKey(sex) ? sexCodes.get(sex) : 0;
	}

	private String getSexName(int code) {
		String[] names = { "保密", "男", "女" };
		// An out-of-range code, for example -1 or 3, shows the first label, the one for code 0.
		return code >= 0 && code < names.length ? names[code] : names[0];
	}

	/**
	 * Copies fields from userEntity into the views. With a single field type, only that field is
	 * redrawn, which lets failed updates put back the stored value.
	 */
	private void refreshViews(int updateType) {
		if (userEntity == null) {
			return;
		}
		if (updateType == typeLocation || updateType == typeNone) {
			locationView.setText(userEntity.getLocation());
		}
		if (updateType == typeSex || updateType == typeNone) {
			sexView.setText(getSexName(userEntity.getSex()));
		}
		if (updateType == typeAvatar || updateType == typeNone) {
			AvatarLoader.setAvatarWithSize(avatarView,
					userEntity.getUserLogo(),
					R.drawable.dk_pub_label_icon_head2_160x160,
					R.drawable.dk_pub_label_icon_head3_160x160,
					"85x85");
		}

		if (updateType == typeNone) {
			// Concatenation with an empty string turns the numeric ID into text.
			idView.setText(userEntity.getKugouId() + "");
			nicknameView.setText(userEntity.getNickName());
			SVMineHomeEntity svMineHomeEntity = UserInfoManager.getMineHomeEntity();
			// The signature comes from the cached home entity, not from userEntity; a missing
			// entity or empty sign shows an empty field.
			String sign = "";
			if (svMineHomeEntity != null
					&& !TextUtils.isEmpty(svMineHomeEntity.sign)) {
				sign = svMineHomeEntity.sign;
			}
			mottoView.setText(sign);
		}
	}

	/**
	 * True only between onResume and onPause; showProgress reads it.
	 */
	private boolean resumed = false;

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		StatisticsReporter.onEvent("dk_sv_info_detail_exp", "1");
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		resumed = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a crop result from the photo chooser is handled; a cancelled pick leaves the avatar
		// unchanged.
		if (requestCode == PhotoSelectActivity.REQUEST_PHOTO
				&& resultCode == PhotoSelectActivity.RESULT_CROP) {
			handlePhotoResult(intent);
		}
	}

	private void handlePhotoResult(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		Bitmap bitmap = null;
		// The crop result arrives in one of two forms. It is either an inline bitmap in the "data"
		// extra, marked by the action "inline-data", or a content URI carried in the action string
		// itself.
		if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
			bitmap = (Bitmap) intent.getExtras().get("data");
		} else {
			Uri data = Uri.parse(action);
			try {
				bitmap = MediaStore.Images.Media.getBitmap(getActivity()
						.getContentResolver(), data);
			} catch (Exception e) {
				// Read errors are logged and the picked image is dropped.
				Logger.debug(e.getMessage());
				return;
			}
		}
		// The new picture is shown before the upload finishes; onUploadFail redraws the stored
		// avatar from userEntity.
		avatarView.setImageDrawable(new RecyclingBitmapDrawable(
				getResources(), bitmap));

		// This activity is the upload callback: success goes to onUploadSuccess and then a profile
		// submission, and failure goes to onUploadFail.
		new ImageUploader(this).upload("fxuserlogo", bitmap, true, true,
				this);
	}

	@Override
	public void onUploadSuccess(String localPath, String remotePath,
			long photoId) {
		// Stored before submitUpdate because the avatar branch reads this field rather than a
		// parameter.
		this.uploadedLogoName = remotePath;
		submitUpdate(typeAvatar);
	}

	@Override
	public void onUploadFail(Integer errCode, String errMsg) {
		refreshViews(typeAvatar);
		toast = ToastUtils.showToast(this, "修改头像失败");
	}

	private void submitUpdate(int operation) {
		// Each call builds one request. The avatar and location requests pass null, or -1 for sex,
		// for every field other than the one being changed. The sex request instead resends the
		// current nickname text, uploadedLogoName and location text.
		UpdateUserInfoProtocol updateUserInfoProtocol = new UpdateUserInfoProtocol(
				this);
		// The dialog opens before the request; each UpdateCallback method hides it when the
		// activity is still valid.
		showProgress();
		String nickname = null, handpic = null;
		Integer sex = -1;
		String address = null;
		UpdateCallback callback = new UpdateCallback();
		if (operation == typeAvatar) {
			callback.setPendingUpdate(operation, uploadedLogoName);
			updateUserInfoProtocol.updateUserInfo(nickname, uploadedLogoName,
					sex, address, callback);
		} else if (operation == typeLocation) {
			address = locationView.getText().toString();
			callback.setPendingUpdate(operation, address);
			updateUserInfoProtocol.updateUserInfo(nickname, handpic, sex,
					address, callback);
		} else if (operation == typeSex) {
			int sexCode = getSexCode(sexView.getText().toString());
			// The sex code is stored as a string and parsed back to an int in onSuccess.
			callback.setPendingUpdate(operation, sexCode + "");
			updateUserInfoProtocol.updateUserInfo(nicknameView.getText().toString(),
					uploadedLogoName, sexCode, locationView.getText()
							.toString(), callback);
		} else if (operation == typeBirthday) {

		}
	}

	/**
	 * There is one instance per request, so each keeps its own update type, pending value and
	 * start time. Every method returns early when isActivityInvalid() is true.
	 */
	private class UpdateCallback extends FxProtocolClient.ResponseHandler {
		private int updateType;
		private String pendingValue;

		public void setPendingUpdate(int type, String value) {
			this.updateType = type;
			this.pendingValue = value;
		}

		/**
		 * Set when the callback is created in submitUpdate, so the duration reported in onFail
		 * spans from submission to failure.
		 */
		final long startTime = System.currentTimeMillis();

		@Override
		public void onSuccess(String message) {
			if (isActivityInvalid() || userEntity == null) {
				return;
			}
			hideProgress();
			if (updateType == typeSex) {
				try {
					// The local user changes only after the server accepts the update; if parsing
					// fails, the error is swallowed and the view keeps the label the user picked.
					userEntity.setSex(Integer.parseInt(pendingValue));
					sexView.setText(getSexName(userEntity.getSex()));
				} catch (Exception e) {
				}
				StatisticsReporter.onEvent("dk_setting_edit_sex_success");
			} else if (updateType == typeAvatar) {
				// The remote path is passed through ImageUrlUtils.formatUrl before it is stored
				// and loaded into the avatar view.
				userEntity.setUserLogo(ImageUrlUtils.formatUrl(pendingValue));
				AvatarLoader.setAvatar(avatarView, userEntity.getUserLogo());
				StatisticsReporter
						.onEvent("dk_setting_update_header_success");
			} else if (updateType == typeBirthday) {
			} else if (updateType == typeLocation) {
				userEntity.setLocation(pendingValue);
				locationView.setText(userEntity.getLocation());
				StatisticsReporter.onEvent("dk_setting_edit_city_success");
			}
			toast = ToastUtils.showToast(getApplicationContext(),
					"修改成功");
		}

		@Override
		public void onNetworkError() {
			if (isActivityInvalid()) {
				return;
			}
			hideProgress();
			// Redraws the field from userEntity, replacing the text the picker callback set before
			// the request.
			refreshViews(updateType);
			toast = ToastUtils.showToast(getApplicationContext(),
					R.string.fx_common_no_network);
		}

		@Override
		public void onFail(Integer statusCode, String error) {
			if (isActivityInvalid()) {
				return;
			}
			hideProgress();
			refreshViews(updateType);
			DialogUtils.showInfoDialog(getActivity(), true, null);
			// An empty server message falls back to a generic failure text.
			if (TextUtils.isEmpty(error)) {
				error = "修改失败";
			}
			toast = ToastUtils.showToast(getApplicationContext(),
					error);
			// Reports the failure with the milliseconds elapsed since startTime and the status
			// code.
			Monitor.report(60009, 0,
					System.currentTimeMillis() - startTime, statusCode, error);
		}
	}

	private void showProgress() {
		if (isActivityInvalid() && !resumed) {
			return;
		}
		// The dialog is created on first use and reused by later requests.
		if (progressDialog == null) {
			progressDialog = DialogUtils.showLoadingDefault(getActivity());
		}
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
