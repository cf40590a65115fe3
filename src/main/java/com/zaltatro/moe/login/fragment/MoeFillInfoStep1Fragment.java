/*
 * Collects a nickname and an optional avatar for phone registration, then packs them with the
 * registration values received as arguments into a GsonRegObject and hands it to the callback's
 * second step. initData reads the arguments bundle under the same five keys that newInstance and
 * setRegArguments write. Tapping the photo starts an image pick with request code 99. The picked
 * file goes to the cropper, and the cropped result is uploaded asynchronously with this fragment
 * as the upload callback. The uploading flag and the avatar field link that upload to the finish
 * button, which refuses to continue while an upload is running.
 */
package com.zaltatro.moe.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.login.BackHandleFragment;
import com.zaltatro.moe.login.LoginFragmentCallback;
import com.zaltatro.moe.login.entity.GsonRegObject;
import com.zaltatro.moe.login.presenter.RegisterRequest;
import com.zaltatro.moe.utils.ImageUploader;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class MoeFillInfoStep1Fragment extends BackHandleFragment implements ImageUploader.UploadCallback{
	
	private RelativeLayout layoutBack;
	private EditText nicknameEdit;
	private FrescoDraweeView photoView;
	private TextView finishView;

	/**
	 * Filled from the arguments in initData. mobile and check are later parsed as numbers, so they
	 * must hold digit strings by the time finish is tapped.
	 */
	private String verCode, mobile, check, regPass, password;
	private File avatarFile;
	
	private LoginFragmentCallback listener;
	/**
	 * Remote avatar value set by onSuccess. It keeps its initial empty value when no upload has
	 * succeeded and is sent as it is.
	 */
	private String avatar = "";
	
	/**
	 * True from the start of an upload until onSuccess or onFailure runs. While true, the finish
	 * button only shows a wait message.
	 */
	private boolean uploading = false;

	/**
	 * The listener is kept in a field rather than in the bundle, so an instance created any other
	 * way must get it through setListener.
	 */
	public static MoeFillInfoStep1Fragment newInstance(String regPass, String check, String mobile, String verCode, String password, LoginFragmentCallback listener) {
		
    	MoeFillInfoStep1Fragment registerFragment = new MoeFillInfoStep1Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("reg_pass", regPass);
        bundle.putString("check", check);
        bundle.putString("mobile", mobile);
        bundle.putString("ver_code", verCode);
        bundle.putString("password", password);
        registerFragment.setArguments(bundle);
        registerFragment.setListener(listener);
        return registerFragment;
    }
	
	public MoeFillInfoStep1Fragment() {
    }
	
	/**
	 * Replaces the arguments with a fresh bundle under the same keys as newInstance. The listener
	 * is left untouched.
	 */
	public void setRegArguments(String regPass, String check, String mobile, String verCode, String password) {
		 Bundle bundle = new Bundle();
	     bundle.putString("reg_pass", regPass);
	     bundle.putString("check", check);
	     bundle.putString("mobile", mobile);
	     bundle.putString("ver_code", verCode);
	     bundle.putString("password", password);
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
    	return R.layout.fragment_moe_phone_fill_info;
    }
    
    @Override
	protected void initData(Bundle bundle) {
		regPass = bundle.getString("reg_pass");
		check = bundle.getString("check");
		mobile = bundle.getString("mobile");
		verCode = bundle.getString("ver_code");
		password = bundle.getString("password");
	}
    @Override
    protected void bindViews(View view) {
    	findContentViews(view);
    }

    private void findContentViews(View view) {
    	layoutBack = (RelativeLayout) view.findViewById(com.zaltatro.moe.R.id.iv_common_back);
    	photoView = (FrescoDraweeView) view.findViewById(R.id.photo_head);
    	nicknameEdit = (EditText) view.findViewById(R.id.et_nickname);
    	finishView = (TextView) view.findViewById(R.id.tv_finish);
	}

    @Override
    protected void initViews() {
    }

    @Override
    protected void addListeners() {
    	
    }
    
    @Override
    protected void beginAction() {
    	layoutBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard(getActivity());

			}
		});
    	
    	photoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Request code 99 must match the case in onActivityResult that receives the picked
				// paths.
				AppNavigator.pickImagesFromFragment(MoeFillInfoStep1Fragment.this, false, 1, 99,null);
			}
		});
    	
    	finishView.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// The text is trimmed first, so a name made only of spaces counts as empty.
    			String nickname = nicknameEdit.getText().toString().trim();
    			if (TextUtils.isEmpty(nickname)) {
    				showToast("请输入昵称");
    				return;
    			}
    			// Checked after the nickname, so an empty name is reported before a pending
    			// upload.
    			if (uploading) {
    				showToast("正在上传头像，请稍等");
    				return;
    			}
    			GsonRegObject regObject = new GsonRegObject();
    			regObject.setMobile(Long.parseLong(mobile));
    			regObject.setVer_code(verCode);
    			regObject.setReg_pass(regPass);
    			regObject.setCheck(Integer.parseInt(check));
    			regObject.setPassword(password);
    			regObject.setNickname(nickname);
    			// Birth is filled with the current time in seconds. For example, 1,700,000,000,000
    			// ms divided by 1000 gives 1,700,000,000, which fits in an int.
    			regObject.setBirth((int) (System.currentTimeMillis() / 1000));
    			regObject.setAvatar(avatar);
    			// Hands the filled object to the callback. The listener must already be set, since
    			// there is no null check here.
    			listener.showFillInfoStep2(regObject);
    		}
    	});
    }
    
    @Override
    public void onStop() {
    	super.onStop();
        // backPressed is inherited and reset on every resume, so the nickname is cleared only if a
        // back press happened after the last resume.
        if (backPressed) {
        	nicknameEdit.setText("");
    	}
    }

    @Override
    public void onResume() {
        super.onResume();
        backPressed = false;
    }
    
    @Override
	public void onBeforePop() {
    	// Clears the nickname before the pop whatever the backPressed flag says.
    	nicknameEdit.setText("");
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A crop error is handled before the RESULT_OK switch, because its result code is not
        // RESULT_OK.
        if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case com.yalantis.ucrop.UCrop.REQUEST_CROP:
                    //裁剪完成回调
                    final Uri resultUri = com.yalantis.ucrop.UCrop.getOutput(data);

                    // The cropped image is uploaded only when the output URI exists and its path
                    // is a regular file. Otherwise a load-failure message is shown.
                    if (null != resultUri) {
                       
                        int imageHeight = data.getIntExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, -1);
                        int imageWidth = data.getIntExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, -1);
                        File file = new File(resultUri.getPath());
                        if (file.isFile()) {
							// Set before the upload starts so that a finish tap during it is
							// blocked. onSuccess or onFailure clears it.
							uploading = true;
							ImageUploader.getInstance().uploadImageAsync(file,this);
                        } else {
                            showToast(R.string.modify_userinfo_get_img_fail);
                        }

                    } else {
                        showToast(R.string.modify_userinfo_get_img_fail);
                    }
                    break;

                /*选择照片回调*/
                case 99:
                	// A missing intent or an empty path list ends handling silently. Only the
                	// first path is used.
                	if (data == null) {
						return;
					}
                	ArrayList<String> list = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (list == null || list.size()==0) {
						return;
					}
                	// The picked file is sent to the cropper, and the cropped result comes back
                	// through the REQUEST_CROP case above.
                	avatarFile = new File(list.get(0));
                	//图片剪切
					ImageUtils.startFragmentCrop(this, Uri.fromFile(avatarFile),avatarFileName,400,400,1,1);
                    break;
                case com.yalantis.ucrop.UCrop.RESULT_ERROR:
                    /*失败回调*/
                    showToast(R.string.modify_userinfo_get_img_fail);
                    break;
            }
        }
    }
    
    public String avatarFileName = "moe_user_icon.png";
    
    @Override
    protected void onReady() {
    }

    @Override
    public void onLogicCallback(UIGeter geter, int requestId) {
    	
    }

	@Override
	public void onSuccess(String avatar) {
		// Stores the uploaded avatar value for the finish step and shows it in the photo view at
		// 67 by 67 dp.
		this.avatar = avatar;
		photoView.setImageUrlWithDpSize(avatar, 67, 67);
		uploading = false;
	}

	@Override
	public void onFailure(String msg) {
		// The avatar keeps its previous value, so a failed retry leaves an earlier successful
		// upload in place.
		showToast(msg);
		uploading = false;
	}
    
}
