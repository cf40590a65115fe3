/*
 * Collects a real name, an identity document type and number, and uploaded document photos, then
 * submits them as one real-name authentication request. The picker passes the type list, and later
 * each choice, to applyIdType. That method inflates either the ID-card or the passport photo panel
 * on first use and clears every upload whenever the type code changes. Each photo result from
 * onActivityResult is uploaded, and the returned URL is stored in a field. updateSubmitState
 * checks those fields together with both text inputs to enable the submit button. submit validates
 * the inputs and sends all URL fields, the type code and the phone number from the launching
 * intent.
 */
package com.zaltatro.fanxing.modul.auth.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateRule;
import com.zaltatro.fanxing.core.modul.user.helper.IdCardValidator;
import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.realname.OtherAuthenProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.auth.dialog.IdentityTypePicker;
import com.zaltatro.fanxing.modul.auth.entity.IdentityTypeEntity;
import com.zaltatro.shortvideo.common.c.RecyclingBitmapDrawable;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

/**
 * 认证资料填写
 */

public class AuthOtherActivity extends com.zaltatro.shortvideoapp.common.BaseUIActivity implements TextWatcher, View.OnClickListener, IdentityTypePicker.IdentityTypeListener {
    /**
     * Not read within this class; a successful submit finishes with RESULT_OK, which is what a
     * caller that launched this screen with a request code receives.
     */
    public static final int REQUEST_CODE = 0x7771;
    // 手机号
    private long phoneNum;

    private IdentityTypePicker picker;
    /**
     * 真实姓名输入框
     */
    private FXInputEditText realNameInput;

    /**
     * 证件号码输入框
     */
    private FXInputEditText idNumberInput;

    /**
     * 提交按钮
     */
    private Button submitButton;

    /**
     * 证件类型
     */
    private List<IdentityTypeEntity> identityTypes;
    /**
     * Type code currently applied; it starts at 0, so the ID-card branches run until the picker
     * delivers its list. Codes 0, 2 and 3 use the ID-card panel, and any other code uses the
     * passport panel.
     */
    private int idType;

    private TextView idTypeView;

    /**
     * 身份证组件容器
     */
    private LinearLayout idLayout;

    /**
     * 护照组件容器
     */
    private LinearLayout passportLayout;

    /**
     * 身份证组件
     */
    private IdHolder idHolder;

    /**
     * 护照组件
     */
    private PassportHolder passportHolder;

    /**
     * URLs returned by the uploader for each photo slot; null means not yet uploaded. holdingUrl
     * is shared by the ID-card and passport panels, and all four are cleared on any type change.
     */
    private String frontUrl;
    private String backUrl;
    private String holdingUrl;
    private String passportFrontUrl;

    /**
     * Holds the intent extra until submit overwrites it with the trimmed input text.
     */
    private String realName;
    private IdCardValidator idNumberValidator;

    /**
     * The phone number is read back with a default of -1 when the extra is absent, and that value
     * is sent unchanged with the submission.
     */
    public static Intent createIntent(Context context, String realName, long phoneNumber) {
        Intent intent = new Intent(context, AuthOtherActivity.class);
        intent.putExtra("realName", realName);
        intent.putExtra("phoneNum", phoneNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fx_auth_other_activity);

        realNameInput = (FXInputEditText) findView(R.id.fx_auth_edt_realname);
        realNameInput.getEditText().addTextChangedListener(this);
        findViewAndClick(R.id.fx_auth_id_type_layout, this);
        idTypeView = (TextView) findViewById(R.id.fx_auth_id_type);
        idNumberInput = (FXInputEditText) findView(R.id.fx_auth_edt_id);
        idNumberInput.addTextWatcher(this);
        submitButton = (Button) findViewAndClick(R.id.fx_btn_confirm, this);
        // Stays disabled until updateSubmitState finds every required field filled.
        submitButton.setEnabled(false);

        // The picker reports back through onGetIDTypeList and onChangeIDType on this activity.
        picker = new IdentityTypePicker(this, this);

        realName = getIntent().getStringExtra("realName");
        if (!TextUtils.isEmpty(realName))
            realNameInput.setText(realName);

        phoneNum = getIntent().getLongExtra("phoneNum", -1);
        idNumberValidator = new IdCardValidator();
    }

    @Override
    public void onGetIDTypeList(List<IdentityTypeEntity> list) {
        identityTypes = list;
        // Expects at least one entry, since the first type becomes the default selection.
        applyIdType(identityTypes.get(0).getTypeCode());
    }

    @Override
    public void onChangeIDType(IdentityTypeEntity entity) {
        applyIdType(entity.getTypeCode());
    }

    /**
     * Does nothing until the type list has arrived. The label loop has no break, so if several
     * entries share a code the last name wins, and an unknown code leaves the label unchanged. A
     * ViewStub can be inflated only once, so each panel is inflated on first use and later calls
     * just toggle visibility. Example: switching from code 0 to 1 inflates the passport panel,
     * hides the ID panel and, because 0 != 1, clears every image and URL; applying 1 again changes
     * nothing.
     */
    private void applyIdType(int idType) {
        if (identityTypes == null) {
            return;
        }

        for (IdentityTypeEntity entity : identityTypes) {
            if (entity.getTypeCode() == idType) {
                idTypeView.setText(entity.getTypeName());
            }
        }

        if (idType == 0 || idType == 2 || idType == 3) {
            // 身份证
            if(idLayout==null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.fx_auth_viewstub_id);
                viewStub.setLayoutResource(R.layout.fx_auth_id_layout);
                idLayout = (LinearLayout) viewStub.inflate();
                idHolder = new IdHolder(idLayout);
            }else{
                idLayout.setVisibility(View.VISIBLE);
            }
            if(passportLayout!=null)
                passportLayout.setVisibility(View.GONE);
        } else {
            // 护照
            if(passportLayout==null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.fx_auth_viewstub_passport);
                viewStub.setLayoutResource(R.layout.fx_auth_passport_layout);
                passportLayout = (LinearLayout) viewStub.inflate();
                passportHolder = new PassportHolder(passportLayout);
            }else{
                passportLayout.setVisibility(View.VISIBLE);
            }
            if(idLayout!=null)
                idLayout.setVisibility(View.GONE);
        }

        // The old value is compared before it is overwritten below, so reapplying the current code
        // keeps existing uploads.
        if(this.idType!=idType){
            resetUploads();
        }
        this.idType = idType;
    }

    /**
     * Blanks the previews of whichever panels exist and clears all four URLs. Submit is disabled
     * directly because the required URLs are now missing.
     */
    private void resetUploads(){
        if(passportHolder!=null){
            passportHolder.frontImage.setImageDrawable(null);
            passportHolder.holdingImage.setImageDrawable(null);
        }
        if(idHolder!=null){
            idHolder.frontImage.setImageDrawable(null);
            idHolder.backImage.setImageDrawable(null);
            idHolder.holdingImage.setImageDrawable(null);
        }

        frontUrl = null;
        backUrl = null;
        holdingUrl = null;
        passportFrontUrl = null;
        submitButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fx_auth_id_type_layout) {
            picker.show();
        } else if (id == R.id.fx_btn_confirm) {
            submit();
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // Returns silently when not logged in; the request is built from
        // UserInfoManager.getUserId().
        if (!UserInfoManager.isLogin())
            return;

        realName = realNameInput.getText().trim();
        if (!validateRealName(realName))
            return;

        // Only type code 0 runs the ID-card number check; other codes send the trimmed number as
        // typed.
        if (idType == 0) {
            if (!validateIdNumber(idNumberInput.getText().trim()))
                return;
        }

        long user_id = UserInfoManager.getUserId();
        String id_code = idNumberInput.getText().trim();

        // Every URL field is sent, including ones the current type does not use, which are null
        // after a type change. On success the report screen opens and this activity returns
        // RESULT_OK and closes. A network error goes through onFail with the no-network string,
        // and a failure toasts only a non-empty message.
        new OtherAuthenProtocol(this).submitOtherAuthen(user_id, idType, id_code,
            frontUrl, backUrl, holdingUrl, passportFrontUrl, realName, phoneNum, new FxProtocolClient.ResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    ActivityHelper.openAuthReport(getActivity(), null, true, 0);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onNetworkError() {
                    onFail(null, getActivity().getString(R.string.fx_common_no_network));
                }

                @Override
                public void onFail(Integer code, String msg) {
                    if(!TextUtils.isEmpty(msg))
                        ToastUtils.showToast(getActivity(), msg);
                }
            });
    }

    /**
     * The validator returns an error text, or an empty value for a valid number. The length error
     * is swapped for a string resource before it is toasted; any other error is shown as returned.
     */
    private boolean validateIdNumber(String text) {
        String error = idNumberValidator.validate(text);
        if (!TextUtils.isEmpty(error)) {
            if ("身份证号码长度应该为15位或18位".equals(error)) {
                error = getString(R.string.fx_auth_enter_real_id);
            }
            ToastUtils.showToast(getActivity(), error);
        } else {
            return true;
        }

        return false;
    }

    /**
     * Rules are checked in order, and the first rule for which StringValidate.validate returns
     * true stops the loop and supplies the toast. So an empty name shows only the empty-name tip,
     * never the length tip. The length rule is given the bounds 4 and 16.
     */
    private boolean validateRealName(String text) {
        ValidateRule[] validateRules = new ValidateRule[]{
            new ValidateRule("isEmpty", R.string.fx_auth_enter_real_name, text),
            new ValidateRule(false, "validateLength", R.string.fx_auth_real_name_length, text, 4, 16),
            new ValidateRule(false, "chineseAndLetterAndNumber", R.string.fx_auth_reg_tip_not_realname, text),
        };
        boolean isValid = true;
        int tipRes = 0;
        for (ValidateRule rule : validateRules) {
            if (StringValidate.validate(rule)) {
                isValid = false;
                tipRes = (Integer) rule.tipResId;
                break;
            }
        }

        if (!isValid) {
            ToastUtils.showToast(getActivity(), tipRes);
        }
        return isValid;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    /**
     * Both inputs share this watcher, so each edit in either field re-evaluates the submit button.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSubmitState();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 17 is handled as an image result; any other result, including
        // RESULT_CANCELED, is ignored.
        if (resultCode == 17) {
            handleImageResult(requestCode, data);
        }
    }

    /**
     * The request code identifies which photo slot was asked for and is carried into the upload
     * callback.
     */
    private void handleImageResult(final int requestCode, Intent data) {
        if (data == null){
            return;
        }

        String action = data.getAction();
        Uri uri = null;
        Bitmap bitmap = null;
        final String tag = "fxuseralbum";

        // An "inline-data" result carries the camera bitmap in the "data" extra. Otherwise
        // the action string is parsed as the image URI.
        if(!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
            // 拍照的bitmap
            bitmap = (Bitmap) data.getExtras().get("data");
        } else {
            // A failed load is only logged and leaves bitmap null.
            uri = Uri.parse(action);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                    getActivity().getContentResolver(), uri);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }

        // The preview drawable is built before uploading, so the callback can show the same bitmap
        // in the slot it fills.
        final RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(getResources(), bitmap);

        new ImageUploader(this).upload(tag, bitmap, true, true, new ImageUploader.UploadCallback() {
            @Override
            public void onUploadSuccess(String tag, String url, long album_img_id) {
                // An empty URL leaves every slot and the submit state untouched.
                if(TextUtils.isEmpty(url))
                    return;

                // idType is read when the callback runs, so the result follows the type in effect
                // when the upload finishes. Request codes 0, 1 and 0x10 fill the ID front, back
                // and holding slots; 0x100 and 0x11 fill the passport holding and front slots. Any
                // other code stores nothing, but submit state is still rechecked.
                if (idType == 0 || idType == 2 || idType == 3) {
                    // 身份证
                    switch (requestCode){
                        case 0:
                            // 正面
                            idHolder.frontImage.setImageDrawable(drawable);
                            frontUrl = url;
                            break;
                        case 1:
                            // 反面
                            idHolder.backImage.setImageDrawable(drawable);
                            backUrl = url;
                            break;
                        case 0x10:
                            // 手持
                            idHolder.holdingImage.setImageDrawable(drawable);
                            holdingUrl = url;
                            break;
                    }
                } else {
                    // 护照
                    switch (requestCode){
                        case 0x100:
                            // 手持
                            passportHolder.holdingImage.setImageDrawable(drawable);
                            holdingUrl = url;
                            break;
                        case 0x11:
                            // 正面
                            passportHolder.frontImage.setImageDrawable(drawable);
                            passportFrontUrl = url;
                            break;
                    }
                }

                updateSubmitState();
            }

            @Override
            public void onUploadFail(Integer t, String msg) {
                // A failed upload keeps whatever URL that slot already had.
                ToastUtils.showToast(AuthOtherActivity.this, "上传图片失败");
            }
        });

    }

    /**
     * ID-card types need the front, back and holding URLs; other types need the passport front and
     * holding URLs. Both need a non-blank name and number after trimming. Example: on type 1 with
     * both passport photos uploaded and a name entered, a number of only spaces keeps the button
     * disabled.
     */
    private void updateSubmitState(){
        if (idType == 0 || idType == 2 || idType == 3) {
            if (!TextUtils.isEmpty(frontUrl) && !TextUtils.isEmpty(backUrl) && !TextUtils.isEmpty
                (holdingUrl) && !TextUtils.isEmpty(realNameInput.getText().trim()) && !(TextUtils
                .isEmpty(idNumberInput.getText().trim()))) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        } else {
            if (!TextUtils.isEmpty(passportFrontUrl) && !TextUtils.isEmpty(holdingUrl)
                && !TextUtils.isEmpty(realNameInput.getText().trim()) && !(TextUtils.isEmpty
                (idNumberInput.getText().trim()))) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    }

    /**
     * 护照
     */
    private class PassportHolder {
        /**
         * Previews for the passport front and holding photos, found inside the inflated passport
         * panel; resetUploads and the upload callback write to them.
         */
        private ImageView frontImage;
        private ImageView holdingImage;
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        public PassportHolder(View view) {
            this.frontImage = (ImageView) view.findViewById(R.id.fx_auth_passport_img_front);
            this.holdingImage = (ImageView) view.findViewById(R.id.fx_auth_passport_img_holding);
            frontImage.setOnClickListener(clickListener);
            holdingImage.setOnClickListener(clickListener);
        }
    }

    /**
     * 身份证
     */
    private class IdHolder {
        /**
         * Previews for the ID-card front, back and holding photos; resetUploads and the upload
         * callback write to them.
         */
        private ImageView frontImage;
        private ImageView backImage;
        private ImageView holdingImage;
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        public IdHolder(View view) {
            this.frontImage = (ImageView) view.findViewById(R.id.fx_auth_id_img_front);
            this.backImage = (ImageView) view.findViewById(R.id.fx_auth_id_img_back);
            this.holdingImage = (ImageView) view.findViewById(R.id.fx_auth_id_img_holding);
            this.frontImage.setOnClickListener(clickListener);
            this.backImage.setOnClickListener(clickListener);
            this.holdingImage.setOnClickListener(clickListener);
        }
    }
}
