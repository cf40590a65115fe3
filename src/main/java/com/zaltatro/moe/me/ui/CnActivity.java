/*
 * Runs the cosplayer certification form: phone, coser name, real name, social nickname, active
 * city, a post link and three photos. CertificateLogic does the loading and submitting, and its
 * replies arrive in onLogicCallback as integer codes; code 5 fills the form from a
 * CnCertificateInfoEntity. The `editable` flag gates every edit, pick and submit handler. It
 * starts false, so nothing responds until a load reply (code 5) or a network error (code 6)
 * arrives. Each photo is picked, compressed with Luban where possible and uploaded with
 * ImageUploader. The returned URLs fill three fields, which submitCertificate joins with "|", the
 * same format parsePhotoUrls splits when loading.
 */
package com.zaltatro.moe.me.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.luban.Luban;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.UserTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.ActivityLauncher;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.city.CityDataLoader;
import com.zaltatro.moe.base.utils.city.entity.ChooseCityBean;
import com.zaltatro.moe.community.MyPostActivity;
import com.zaltatro.moe.me.dialog.NicknameDialog;
import com.zaltatro.moe.me.entity.BindInfoEntity;
import com.zaltatro.moe.me.entity.CnCertificateInfoEntity;
import com.zaltatro.moe.me.entity.UpdateUserInfo;
import com.zaltatro.moe.me.logic.CertificateLogic;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.utils.DialogDismisser;
import com.zaltatro.moe.utils.ImageUploader;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Coser认证界面
 */

public class CnActivity extends SingBaseCompatActivity implements EmptyTipsHelper.OnRetryListener {
    private LinearLayout phoneLayout;
    private TextView phoneText;
    private LinearLayout cnNameLayout;
    private TextView cnNameText;
    private LinearLayout realNameLayout;
    private TextView realNameText;
    private LinearLayout weiboNameLayout;
    private TextView weiboNameText;
    private LinearLayout cityLayout;
    private TextView cityText;

    private FrescoDraweeView photoOne;
    private FrescoDraweeView photoTwo;
    private FrescoDraweeView photoThree;
    private ImageView addOneIcon;
    private ImageView addTwoIcon;
    private ImageView addThreeIcon;

    private TextView submitText;
    private View progressView;
    private ImageView postUrlEnterIcon;
    private TextView postUrlEnterText;
    private TextView postUrlText;

    /**
     * These start as "" rather than null, so the isEmpty checks in onBackPressed and
     * submitCertificate treat an untouched slot as missing. They are set from the loaded "pics"
     * string or from a finished upload.
     */
    private String photoOneUrl = "";
    private String photoTwoUrl = "";
    private String photoThreeUrl = "";
    private String postUrl = "";
    /**
     * Sent as the "province" and "city" params. Only fillCertificateInfo and the city picker set
     * them, and those paths also fill cityText, which is what submit validates.
     */
    private String city;
    private String province;
    private EmptyTipsHelper stateHelper;
    /**
     * Stays false until a load reply or load error arrives. Status 0 (pending) and 1 (approved)
     * set it back to false, locking the form.
     */
    private boolean editable = false;
    /**
     * Set in onDestroy; the upload callbacks check it so a late reply does not touch views of a
     * finished activity.
     */
    private boolean destroyed = false;
    /**
     * Null until callback code 5 delivers data; onBackPressed reads its status to decide whether
     * to skip the discard prompt.
     */
    private CnCertificateInfoEntity certificateInfo;
    public static void startActivity(Context ctx) {
        Intent intent = new Intent(ctx, CnActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Request codes 1, 2 and 3 name the three photo slots. They are passed to the picker and come
     * back to onActivityResult, then to uploadPhoto, which uses them to pick the slot to fill.
     */
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_ONE=1;
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_TWO=ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_ONE+1;
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_THREE=ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_TWO+1;

    public static void startActivity(Context ctx, int requestCode) {
        Intent intent = new Intent(ctx, CnActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Returns the CertificateLogic from createLogic; code elsewhere in this class casts `logic` to
     * CertificateLogic.
     */
    @Override
    protected BaseLogic creatLogic() {
        return createLogic();
    }

    protected CertificateLogic createLogic() {
        return new CertificateLogic(TAG, this);
    }

    @Override
    protected void findViews() {
        initTitleBar();
        phoneLayout = findViewById(R.id.phone_layout);
        phoneText = findViewById(R.id.tv_phone);
        postUrlText = findViewById(R.id.post_url_tv);
        postUrlEnterText = findViewById(R.id.post_url_enter_tv);
        postUrlEnterIcon = findViewById(R.id.post_url_enter_iv);

        cnNameLayout = findViewById(R.id.rl_cn_name);
        cnNameText = findViewById(R.id.tv_cn_name);
        realNameLayout = findViewById(R.id.rl_real_name);
        realNameText = findViewById(R.id.tv_real_name);
        weiboNameLayout = findViewById(R.id.rl_weibo_name);
        weiboNameText = findViewById(R.id.tv_weibo_name);
        cityLayout = findViewById(R.id.rl_city);
        cityText = findViewById(R.id.tv_city);
        submitText = findViewById(R.id.tv_submit);

        photoOne = findViewById(R.id.photo_one);
        photoTwo = findViewById(R.id.photo_two);
        photoThree = findViewById(R.id.photo_three);
        addOneIcon = findViewById(R.id.add_one);
        addTwoIcon = findViewById(R.id.add_two);
        addThreeIcon = findViewById(R.id.add_three);

        progressView = findViewById(R.id.progress);
        // Routes the title-bar back button through onBackPressed, so the discard prompt also
        // applies to it.
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initViews() {
        titleText.setText("Coser认证");
        // Wraps root_fl so a load failure (code 6) can show the network-error state; this activity
        // is passed as its retry listener.
        stateHelper = new EmptyTipsHelper(findViewById(R.id.root_fl), this);
    }

    @Override
    public void onLogicCallback(UIGeter geter, int m) {
        // Code 9 opens phone binding with the returned entity. Code 2 is a submit success, which
        // toasts and closes the screen. Code 3 only toasts, so the form stays as it is. Code 6 is
        // a load error: it unlocks the form and shows the error state.
        switch (m) {
            case 9:
                startChangePhone((BindInfoEntity)geter.getReturnObject());
                break;
            case 5: // 加载Cn信息
                progressView.setVisibility(View.GONE);
                stateHelper.hide();
                fillCertificateInfo(geter);
                break;
            case 2: // 提交认证信息
                showToast(geter.getMessage());
                finish();
                break;
            case 3:
                showToast(geter.getMessage());
                break;
            case 6:
                progressView.setVisibility(View.GONE);
                editable = true;
                stateHelper.showNetError();
                break;
        }
    }

    /**
     * The phone is shown whenever bind info has a mobile number. The rest is filled only when
     * coser_name is non-empty, which is read as an existing application. Without one, the else
     * branch just opens the form.
     */
    private void fillCertificateInfo(UIGeter geter) {
        certificateInfo = (CnCertificateInfoEntity)geter.getReturnObject();
        if (certificateInfo != null && certificateInfo.getBind_info() != null && !TextUtils.isEmpty(certificateInfo.getBind_info().getMobile())) {
            phoneText.setText(certificateInfo.getBind_info().getMobile());
        }
        if (certificateInfo != null && !TextUtils.isEmpty(certificateInfo.getCoser_name())) {
            province = certificateInfo.getProvince();
            city = certificateInfo.getCity();
            // Shows both parts separated by a space; for example, province "A" and city "B" give
            // "A B".
            cityText.setText(String.format("%s %s", province, city));
            cnNameText.setText(certificateInfo.getCoser_name());
            weiboNameText.setText(certificateInfo.getWb_nickname());
            realNameText.setText(certificateInfo.getReal_name());
            // Must run before setImageUrlWithPixelSize, which reads the three URL fields it sets.
            parsePhotoUrls(certificateInfo.getPics());
            photoOne.setImageUrlWithPixelSize(photoOneUrl, 200, 200);
            photoTwo.setImageUrlWithPixelSize(photoTwoUrl, 200, 200);
            photoThree.setImageUrlWithPixelSize(photoThreeUrl, 200, 200);
            postUrl = certificateInfo.getPost_url();
            postUrlText.setText(postUrl);
            // 加载成功之后，全部隐藏添加按钮
            addOneIcon.setVisibility(View.GONE);
            addTwoIcon.setVisibility(View.GONE);
            addThreeIcon.setVisibility(View.GONE);
            // Status 0 (pending) greys the post-link entry and locks the form. Status -1
            // (rejected) shows the reason and reopens editing. Status 1 (approved) locks the form,
            // dims the button and posts UpdateUserInfo on EventBus. Status -2 reopens editing with
            // a plain submit label. Any other value leaves `editable` as it was.
            if (certificateInfo.getStatus() == 0) { // 待审核
                postUrlEnterText.setTextColor(getResources().getColor(R.color.b_color_t3));
                postUrlEnterIcon.setImageResource(R.drawable.rightmore_a0a0a0_icon);
                submitText.setText("审核中");
                editable = false;
                submitText.setBackground(getResources().getDrawable(R.drawable.b_shape_circle_t10));
            } else if (certificateInfo.getStatus() == -1) { // 驳回
                showRejectDialog(certificateInfo.getRejected_reason());
                submitText.setText("重新提交");
                editable = true;
            } else if (certificateInfo.getStatus() == 1) { // 通过
                editable = false;
                submitText.setText("已通过");
                submitText.setAlpha(0.5f);
                EventBus.getDefault().post(new UpdateUserInfo());
            } else if (certificateInfo.getStatus() == -2) {
                editable = true;
                submitText.setText("提交");
            }
        } else {
            editable = true;
        }
    }

    /**
     * With no phone shown, a confirm dialog opens binding with an empty BindInfoBean. Otherwise
     * the logic is asked to send a code for the current user ID. Either way it does nothing while
     * the form is locked.
     */
    protected void onPhoneBindClick() {
        if (!editable) {
            return;
        }
        UserTracker.reportUserVipClick();
        if (TextUtils.isEmpty(phoneText.getText().toString().trim())) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage("进行认证请绑定手机号");
            dialog.setConfirmText("确定");
            dialog.setCancelText("取消");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    BindInfoEntity bindInfoEntity = new BindInfoEntity();
                    BindInfoEntity.BindInfoBean bindInfoBean = new BindInfoEntity.BindInfoBean();
                    bindInfoEntity.setBind_info(bindInfoBean);
                    startChangePhone(bindInfoEntity);
                }
            });
            dialog.show();
        } else {
            ((CertificateLogic) logic).sendCode(MoeUserDao.getUserID());
        }
    }

    private void startChangePhone(BindInfoEntity bindInfoEntity) {
        ChangeBindPhoneActivity.startActivity(this, bindInfoEntity); // 绑定手机号码
    }

    /**
     * Uses greenrobot EventBus's main-thread handler naming. It masks the middle four digits of an
     * 11-digit number, so "13812345678" shows as "138****5678". A string that does not match the
     * pattern is shown unchanged.
     */
    public void onEventMainThread(BindInfoEntity bindInfoEntity) {
        if (bindInfoEntity != null && bindInfoEntity.getBind_info() != null) {
            phoneText.setText(bindInfoEntity.getBind_info().getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }
    }

    private void showRejectDialog(String rejectReason) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(rejectReason);
        dialog.setSingleButton(true);
        dialog.setConfirmText("知道了");
        // Turning off outside-touch dismissal means the rejection reason needs a tap on the single
        // button to close.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // A pending or approved form is locked, so there is nothing to lose and the screen closes
        // without asking.
        if (certificateInfo != null && (certificateInfo.getStatus() == 0 || certificateInfo.getStatus() == 1)) { // 审核中或者已通过，返回直接finish
            finish();
            return;
        }
        String cnName = cnNameText.getText().toString().trim();
        String realName = realNameText.getText().toString().trim();
        String weiboName = weiboNameText.getText().toString().trim();
        // This local shadows the city field and reads the displayed text instead.
        String city = cityText.getText().toString().trim();
        // 全部为空，直接finish
        if (TextUtils.isEmpty(cnName) && TextUtils.isEmpty(realName) && TextUtils.isEmpty(weiboName) && TextUtils.isEmpty(photoOneUrl) && TextUtils.isEmpty(city) && TextUtils.isEmpty(photoThreeUrl) && TextUtils.isEmpty(photoTwoUrl)) {
            finish();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage("是否放弃已填写的内容？");
            dialog.setCancelText("取消");
            dialog.setConfirmText("确定");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
            dialog.show();
        }

    }

    /**
     * Split uses a regex, so the pipe is escaped. Only the first three pieces are used, and slots
     * with no piece keep their old value. Java's split drops trailing empty pieces: "a|b" sets
     * slots one and two, while "a||" yields just ["a"]. An empty or null string changes nothing.
     */
    private void parsePhotoUrls(String pics) {
        if (TextUtils.isEmpty(pics)) {
            return;
        }
        String[] picsArray = pics.split("\\|");
        if (picsArray != null && picsArray.length > 0) {
            for (int i = 0; i < picsArray.length; i++) {
                if (i == 0) {
                    photoOneUrl = picsArray[0];
                }
                if (i == 1) {
                    photoTwoUrl = picsArray[1];
                }
                if (i == 2) {
                    photoThreeUrl = picsArray[2];
                }
            }
        }
    }

    @Override
    protected void addListeners() {
        phoneLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onPhoneBindClick();
            }
        });
        postUrlEnterText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!editable) {
                    return;
                }
                Intent intent = new Intent(v.getContext(), MyPostActivity.class);
                // FROM_KEY 1 is passed to MyPostActivity; the chosen link comes back as the
                // "post_url" extra.
                intent.putExtra(AppConstants.FROM_KEY, 1);
                ActivityLauncher.from(CnActivity.this).startActivityForResult(intent,new ActivityLauncher.ActivityResultCallback(){
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        // The result code is not checked; any returned Intent replaces postUrl,
                        // even one without the extra, which leaves it null.
                        if (data != null){
                            postUrl = data.getStringExtra("post_url");
                            postUrlText.setText(postUrl);
                        }
                    }
                });

            }
        });
        submitText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submitCertificate();
            }
        });
        cnNameLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                editCoserName();
            }
        });
        realNameLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                editRealName();
            }
        });
        weiboNameLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                editWeiboName();
            }
        });
        cityLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                chooseCity();
            }
        });
        photoOne.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                choosePhoto(ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_ONE);
            }
        });
        photoTwo.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                choosePhoto(ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_TWO);
            }
        });
        photoThree.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                choosePhoto(ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_THREE);
            }
        });
    }

    /**
     * Checks run in a fixed order and the first empty field toasts and stops. That order is coser
     * name, real name, nickname, city, phone, post link, then photos one to three. Only when all
     * pass is the request built and sent.
     */
    private void submitCertificate() {
        if (!editable) {
            return;
        }
        String cnName = cnNameText.getText().toString().trim();
        if (TextUtils.isEmpty(cnName)) {
            showToast("请输入CoserName");
            return;
        }
        String realName = realNameText.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            showToast("请输入真实姓名");
            return;
        }
        String weiboName = weiboNameText.getText().toString().trim();
        if (TextUtils.isEmpty(weiboName)) {
            showToast("请输入昵称");
            return;
        }
        if (TextUtils.isEmpty(cityText.getText().toString().trim())) {
            showToast("请选择活跃城市");
            return;
        }
        String phone = phoneText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(postUrl)) {
            showToast("贴子链接不能为空哦");
            return;
        }
        if (TextUtils.isEmpty(photoOneUrl)) {
            showToast("请上传定妆照1");
            return;
        }
        if (TextUtils.isEmpty(photoTwoUrl)) {
            showToast("请上传定妆照2");
            return;
        }
        if (TextUtils.isEmpty(photoThreeUrl)) {
            showToast("请上传社交平台主页截图");
            return;
        }
        UserTracker.reportUserEditClick();
        // LinkedHashMap keeps the params in insertion order.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("user_id", MoeUserDao.getUserID());
        params.put("nickname", MoeUserDao.getMoeUserEntity().getNickname());
        params.put("coser_name", cnName);
        params.put("real_name", realName);
        params.put("post_url", postUrl);
        params.put("cell_number", phone);
        params.put("wb_nickname", weiboName);
        // Joins the three URLs with "|", so "u1", "u2" and "u3" become "u1|u2|u3", the format
        // parsePhotoUrls reads back.
        params.put("pics", String.format("%s|%s|%s", photoOneUrl, photoTwoUrl, photoThreeUrl));
        // Province and city come from the fields set by loading or the picker, not from parsing
        // cityText.
        params.put("province", province);
        params.put("city", city);
        ((CertificateLogic) logic).submitCertificate(params);
    }

    @Override
    public void requestData() {
        // Loading goes through beginAction, so both entry points ask the logic for the current
        // user's info the same way.
        beginAction();
    }

    @Override
    protected void beginAction() {
        ((CertificateLogic) logic).loadBindInfo(MoeUserDao.getUserID());
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_cn;
    }

    @Override
    protected void getCreateData(Intent intent) {

    }

    @Override
    protected void initClass() {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * Opens the image picker for a single image, using the slot's request code. The result comes
     * back through onActivityResult.
     */
    protected void choosePhoto(int requestImageCode) {
        if (!editable) {
            return;
        }
        AppNavigator.pickImagesForResult(
                CnActivity.this, false, 1,
                requestImageCode, null
        );
    }

    protected void editCoserName() {
        if (!editable) {
            return;
        }
        NicknameDialog dialog = new NicknameDialog(this);
        dialog.setListener(new NicknameDialog.OnNicknameChangeListener() {
            @Override
            public void onNameChanged(String cName) {
                cnNameText.setText(cName);
            }
        });
        dialog.setTitle("Coser Name");
        dialog.setInputHint("限制输入12个汉字或24个英文字符");
        // The hint speaks of 12 Chinese or 24 Latin characters under a limit value of 24. The
        // dialog opens prefilled with the current text.
        dialog.limitInputLength(24, "输入超过长度限制");
        dialog.showWithName(cnNameText.getText().toString().trim());
    }

    protected void editRealName() {
        if (!editable) {
            return;
        }
        NicknameDialog dialog = new NicknameDialog(this);
        dialog.setListener(new NicknameDialog.OnNicknameChangeListener() {
            @Override
            public void onNameChanged(String cName) {
                realNameText.setText(cName);
            }
        });
        dialog.setTitle("真实名字");
        dialog.setInputHint("限制输入9个汉字或18个英文字符");
        // Same pattern as the coser name, with a limit of 18 and a hint of 9 Chinese or 18 Latin
        // characters.
        dialog.limitInputLength(18, "输入超过长度限制");
        dialog.showWithName(realNameText.getText().toString().trim());
    }

    protected void editWeiboName() {
        if (!editable) {
            return;
        }
        NicknameDialog dialog = new NicknameDialog(this);
        dialog.setListener(new NicknameDialog.OnNicknameChangeListener() {
            @Override
            public void onNameChanged(String cName) {
                weiboNameText.setText(cName);
            }
        });
        dialog.setTitle("社交平台昵称");
        dialog.setInputHint("限制输入12个汉字或24个英文字符");
        // Same limits as the coser name: 24, with a hint of 12 Chinese or 24 Latin characters.
        dialog.limitInputLength(24, "输入超过长度限制");
        dialog.showWithName(weiboNameText.getText().toString().trim());
    }

    /**
     * City data loads through a callback. The picker is built inside cityLayout.post so it is
     * created and shown on the UI thread.
     */
    private void chooseCity() {
        if (!editable) {
            return;
        }
        CityDataLoader.loadCities(new CityDataLoader.CityDataCallback() {
            @Override
            public void onCitiesLoaded(final ArrayList<ChooseCityBean> cities, final ArrayList<ArrayList<String>> cityNames, ArrayList<ArrayList<ArrayList<String>>> areaNames) {
                cityLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        com.bigkoo.pickerview.view.OptionsPickerView pvOptions = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(CnActivity.this, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                                // The picker has two levels only, so option3 and areaNames go
                                // unused. Index option1 picks the province and option2 picks a
                                // city within it.
                                province = cities.get(option1).getPickerViewText();
                                city = cityNames.get(option1).get(option2);
                                cityText.setText(String.format("%s %s", province, city));
                            }
                        })
                                .setTitleText("活跃城市")
                                .setTitleColor(SkinManager.getInstance().getColor(R.color.b_color_c33))
                                .setSubmitColor(SkinManager.getInstance().getColor(R.color.b_color_t3))
                                .setCancelColor(SkinManager.getInstance().getColor(R.color.b_color_c4))
                                .setSubCalSize(20)
                                .isCenterLabel(true)
                                .build();
                        pvOptions.setPicker(cities, cityNames);
                        pvOptions.show();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 96 is reported as a crop failure with an unsupported format, whatever the
        // request code.
        switch (resultCode) {
            case 96:
                showToast("裁剪失败：不支持的格式");
                break;
        }

        if (resultCode == RESULT_OK) {

            // Only the three photo request codes are handled, and only the first path of the
            // "RESULT_IMG_PATH" list is used.
            if (
                    requestCode == ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_ONE ||
                            requestCode == ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_TWO ||
                            requestCode == ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_THREE
                    ) {
                if(data==null){
                    return;
                }
                ArrayList<String> files = data.getStringArrayListExtra("RESULT_IMG_PATH");
                if (files == null || files.size() == 0) {
                    return;
                }
                File file;
                try {
                    // Files under COMPRESS_IGNORE_SIZE are passed over by Luban. If compression
                    // throws, the original file is uploaded instead.
                    file = Luban.with(this)
                            .ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE).get(files.get(0));
                } catch (Exception e) {
                    if (KGLog.isDebug()) {
                        e.printStackTrace();
                    }
                    file = new File(files.get(0));
                }
                uploadPhoto(file,requestCode);
            }
        }
    }

    /**
     * A loading dialog stays up for the whole upload. On success the request code routes the URL
     * to one slot: it sets that URL field, shows the image and hides the slot's add icon. On
     * failure the error text is toasted.
     */
    private void uploadPhoto(File file,final int requestcode) {
        showLoading();
        ImageUploader.getInstance().uploadImageAsync(file, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                if (destroyed) {
                    // Activity已销毁，忽略掉回调
                    return;
                }
                // The codes are distinct, so only one of these independent ifs matches.
                if(requestcode==ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_ONE){
                    photoOneUrl=url;
                    photoOne.setImageUrlWithPixelSize(url, 200, 200);
                    addOneIcon.setVisibility(View.GONE);
                }if(requestcode==ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_TWO){
                    photoTwoUrl=url;
                    photoTwo.setImageUrlWithPixelSize(url, 200, 200);
                    addTwoIcon.setVisibility(View.GONE);
                }if(requestcode==ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_THREE){
                    photoThreeUrl=url;
                    photoThree.setImageUrlWithPixelSize(url, 200, 200);
                    addThreeIcon.setVisibility(View.GONE);
                }
                dismissLoading();
            }

            @Override
            public void onFailure(String error_message) {
                // After destruction the toast and dismiss are skipped.
                if (destroyed) {
                    return;
                }
                showToast(error_message);
                dismissLoading();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Set before super so any upload reply arriving during teardown already sees it.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Only one loading dialog is tracked at a time.
     */
    LoadingDialog2 loadingDialog;

    private void showLoading() {
        if (isDestroyed()) {
            return;
        }
        // Closes any dialog still open from an earlier upload before the reference is replaced, so
        // it is not left showing.
        dismissLoading();
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.show();
    }

    private void dismissLoading() {
        DialogDismisser.dismiss(loadingDialog);
    }
}
