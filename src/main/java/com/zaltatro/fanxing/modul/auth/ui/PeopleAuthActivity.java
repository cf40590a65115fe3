/*
 * Collects three identity-card photos (front, back and card held in hand) for a real-name
 * verification request, then submits them together with the name, card number and token taken from
 * the launching intent. Tapping an image opens a photo picker with cropping, tagged with a request
 * code. The picked bitmap comes back through onActivityResult and is uploaded; on success it is
 * shown as a rounded preview and its URL is stored in the matching field. Submit stays disabled
 * until all three URLs are present, then sends everything through AddApplyProtocol behind a
 * loading dialog.
 */
package com.zaltatro.fanxing.modul.auth.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ImageUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader;
import com.zaltatro.fanxing.core.protocol.realname.AddApplyProtocol;
import com.zaltatro.fanxing.shortvideo.info.AuthEvent;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

/**
 * @Description: 个人实名认证
 */
public class PeopleAuthActivity extends BaseUIActivity implements View.OnClickListener {

    /**
     * Request codes go through the picker and come back to handlePickedImage, where the switch
     * uses them to choose the image slot, so the three values must stay distinct.
     */
    public static final int REQUEST_PHOTO_FRONT = 0;
    public static final int REQUEST_PHOTO_BACK = 1;
    public static final int REQUEST_PHOTO_HOLDING = 16;

    /**
     * Intent extra keys read in onCreate; any missing extra leaves its field null, and that null
     * is passed as-is to addApply.
     */
    public static final String NAME = "name";
    public static final String CARD_NO = "cardNo";
    public static final String TOKEN = "token";

    private ImageView ivIdCardFront;
    private ImageView ivIdCardBack;
    private ImageView ivIdCardHolding;

    private TextView btnSubmit;

    /**
     * Image URLs returned by the uploader; each stays null until its upload succeeds, and
     * updateSubmitState needs all three non-empty.
     */
    private String frontImageUrl;
    private String backImageUrl;
    private String holdingImageUrl;

    private String realName;
    private String cardNo;
    private String token;

    /**
     * Created lazily by the first showLoading(true) and reused after that.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fx_people_auth_activity);
        initViews();
        realName = getIntent().getStringExtra(NAME);
        cardNo = getIntent().getStringExtra(CARD_NO);
        token = getIntent().getStringExtra(TOKEN);
    }

    private void initViews() {
        setTitle("上传证件");

        ivIdCardFront = (ImageView) findView(R.id.fx_people_auth_idcard_front);
        ivIdCardBack = (ImageView) findView(R.id.fx_people_auth_idcard_back);
        ivIdCardHolding = (ImageView) findView(R.id.fx_people_auth_idcard_p);
        btnSubmit = (TextView) findView(R.id.fx_people_auth_sure);

        // Starts disabled; only updateSubmitState enables it, after the third URL arrives.
        btnSubmit.setEnabled(false);
        ivIdCardFront.setOnClickListener(this);
        ivIdCardBack.setOnClickListener(this);
        ivIdCardHolding.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Crop options are built on every click, including the submit click, which does not use
        // them.
        TakingUserImageUtil.CropOptions options = TakingUserImageUtil.getCropOptions(this);
        int id = v.getId();
        if (id == R.id.fx_people_auth_idcard_front) {
            ActivityHelper.openPhotoSelectWithCrop(this, REQUEST_PHOTO_FRONT, false, options);
        } else if (id == R.id.fx_people_auth_idcard_back) {
            ActivityHelper.openPhotoSelectWithCrop(this, REQUEST_PHOTO_BACK, false, options);
        } else if (id == R.id.fx_people_auth_idcard_p) {
            ActivityHelper.openPhotoSelectWithCrop(this, REQUEST_PHOTO_HOLDING, false, options);
        } else if (id == R.id.fx_people_auth_sure) {
            submit();
        }
    }

    private void submit() {
        showLoading(true);
        new AddApplyProtocol(this).addApply(realName, cardNo, token, frontImageUrl, backImageUrl, holdingImageUrl, new AddApplyProtocol.AddApplyCallback() {
            @Override
            public void onApplyResult(int responseCode, String message, boolean finish) {
                // The result can arrive after the activity has begun finishing, so all UI work is
                // skipped in that case.
                if (isFinishing()) return;
                showLoading(false);
                // A code of 0 with finish true opens the report screen, posts AuthEvent(3) and
                // closes this screen. A code of 0 with finish false only shows the message, and
                // the user stays here.
                if (responseCode == 0) {
                    if (finish) {
                        ActivityHelper.openAuthReport(getActivity(), message, true, 1);
                        EventBus.getDefault().post(new AuthEvent(3));
                        finish();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), message);
                    }
                } else if (responseCode == 10002 || responseCode == 10003) {
                    // Codes 10002 and 10003 show the server message in a confirm dialog. Every
                    // other non-zero code shows it as a toast.
                    DialogUtils.showConfirmDialog(getActivity(), "提示", message, "确定", null, null);
                } else {
                    ToastUtils.showToast(getApplicationContext(), message);
                }
            }

            @Override
            public void onApplyFailure(Integer code, String severMsg, String tipLog) {
                showLoading(false);
                ToastUtils.showToast(getApplicationContext(), "提交失败");
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cropped result is handled; a cancelled or other result code leaves the slots
        // unchanged.
        if (resultCode == PhotoSelectActivity.RESULT_CROP) {
            handlePickedImage(requestCode, data);
        }
    }

    private void handlePickedImage(final int requestCode, Intent data) {
        if (data == null) {
            return;
        }
        String action = data.getAction();
        final Bitmap photo;
        // With action "inline-data" the bitmap travels in the extras under "data". Any other
        // action string is parsed as a content URI and loaded through MediaStore.
        if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
            photo = (Bitmap) data.getExtras().get("data");
        } else {
            Uri originalUri = Uri.parse(action);
            Bitmap picked = null;
            try {
                picked = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), originalUri);
            } catch (Exception e) {
                // A load error is only logged, and photo then stays null.
                Logger.error(e.getMessage());
            }
            photo = picked;
        }
        // requestCode is captured as final so the asynchronous callback still knows which slot the
        // upload belongs to.
        new ImageUploader(this).upload("fxuseralbum", photo, true, true, new ImageUploader.UploadCallback() {
            @Override
            public void onUploadSuccess(String taskId, String imgUrl, long waterId) {
                // An empty URL counts as no result: the preview and the stored URL stay as they
                // were.
                if (TextUtils.isEmpty(imgUrl)) {
                    return;
                }
                switch (requestCode) {
                    case REQUEST_PHOTO_FRONT:
                        ivIdCardFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The 5 dp corner radius is converted to pixels for the current screen
                        // density.
                        ivIdCardFront.setImageBitmap(ImageUtils.toRoundCorner(photo, DisplayUtils.dip2px(getApplicationContext(), 5.0F)));
                        frontImageUrl = imgUrl;
                        break;
                    case REQUEST_PHOTO_BACK:
                        ivIdCardBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ivIdCardBack.setImageBitmap(ImageUtils.toRoundCorner(photo, DisplayUtils.dip2px(getApplicationContext(), 5.0F)));
                        backImageUrl = imgUrl;
                        break;
                    case REQUEST_PHOTO_HOLDING:
                        ivIdCardHolding.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ivIdCardHolding.setImageBitmap(ImageUtils.toRoundCorner(photo, DisplayUtils.dip2px(getApplicationContext(), 5.0F)));
                        holdingImageUrl = imgUrl;
                        break;
                }
                // Checked after each successful upload; uploading a slot again only overwrites
                // that slot's URL.
                updateSubmitState();
            }

            @Override
            public void onUploadFail(Integer errorCode, String errorMsg) {
                // A failed upload leaves the earlier preview and URL for that slot in place.
                ToastUtils.showToast(getApplicationContext(), "上传图片失败");
            }
        });
    }

    private void updateSubmitState() {
        if (!TextUtils.isEmpty(frontImageUrl) && !TextUtils.isEmpty(backImageUrl) &&
                !TextUtils.isEmpty(holdingImageUrl)) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    /**
     * Showing reuses the existing dialog; hiding does nothing if no dialog was ever created.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.showLoadingDefault(this);
            } else {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }
}
