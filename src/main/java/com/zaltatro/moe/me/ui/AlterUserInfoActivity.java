/*
 * Lets the user edit a profile (avatar, background image, nickname, gender, birthday, school,
 * province and city, signature) and submit only the fields they changed. Each editor writes its
 * new value into the shared changedFields map through saveField or saveLocation, which also
 * enables or greys out the save button. Images go pick → crop → upload, and only the returned URL
 * is recorded as a pending field. Save sends the whole map through MoeProfileLogic, and the result
 * comes back in onLogicCallback, where success clears the map. While the map is non-empty, leaving
 * the screen asks the user to confirm discarding the edits.
 */
package com.zaltatro.moe.me.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.TimeUtils;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.city.CityDataLoader;
import com.zaltatro.moe.base.utils.city.entity.ChooseCityBean;
import com.zaltatro.moe.me.entity.UpdateUserInfo;
import com.zaltatro.moe.me.logic.MoeProfileLogic;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.utils.ImageUploader;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.me.dialog.NicknameDialog;
import com.zaltatro.moe.me.dialog.SexDialog;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.yalantis.ucrop.UCrop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public class AlterUserInfoActivity extends SingBaseCompatActivity {

    /**
     * Request codes that tell avatar picks apart from background picks in onActivityResult; both
     * differ from UCrop.REQUEST_CROP, which handles the crop result.
     */
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_IMG = 3;
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_BG_IMG = 4;

    com.bigkoo.pickerview.view.TimePickerView timePicker;

    LoadingDialog2 loadingDialog;

    protected String province, city;

    private FrescoDraweeView userBg;
    /**
     * File names handed to the cropper; onActivityResult tells the two crop outputs apart by
     * checking whether the output path contains one of these names, and "user_bg.png" does not
     * contain "user.png", so the two checks never both match.
     */
    public String USER_TEMP_HEAD_PATH = "user.png";
    public String USER_TEMP_HEAD_PATH_BG = "user_bg.png";


    private FrescoDraweeView avatar;
    private RelativeLayout photoLayout;
    private BoldTextView accountTv;
    private LinearLayout bgEditLayout;
    private RelativeLayout nicLayout;
    private TextView nicknameTv;
    private RelativeLayout sexLayout;
    private TextView sexTv;
    private RelativeLayout birthdayLayout;
    private TextView birthdayTv;
    private RelativeLayout schoolLayout;
    private TextView schoolTv;
    private RelativeLayout localLayout;
    private TextView cityTv;
    private TextView provinceTv;
    private RelativeLayout memoLayout;
    private TextView tvMemo;

    private TextView tvSave;
    private MoeUserEntity userEntity;
    private String avatarUrl;
    private String bgUrl;
    /**
     * Pending edits keyed by the server field name ("nickname", "gender", "birth", "school",
     * "province", "city", "avatar", "bg_img", "signature"); editing the same field again
     * overwrites its entry, so each key is sent at most once, with its latest value.
     */
    private LinkedHashMap<String, String> changedFields = new LinkedHashMap<>();

    @Override
    protected int createContetntView() {
        return R.layout.activity_moe_alter_user_info;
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

    @Override
    protected void beginAction() {

    }


    /**
     * The logic object built here is the one addListeners casts back to MoeProfileLogic to send
     * the save request.
     */
    @Override
    protected BaseLogic creatLogic() {
        return createPresenter();
    }

    /**
     * Passes the user as a Parcelable extra under AppConstants.USER_KEY, which getCreateData reads
     * back.
     */
    public static void startActivity(Context context, MoeUserEntity userEntity) {
        final Intent intent = new Intent();
        intent.setClass(context, AlterUserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AppConstants.USER_KEY, userEntity);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    protected MoeProfileLogic createPresenter() {
        return new MoeProfileLogic(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            this.userEntity = intent.getExtras().getParcelable(AppConstants.USER_KEY);
        }
        // Without a user the screen finishes at once; the rest of the setup guards against a null
        // userEntity in initViews.
        if (userEntity == null) {
            finish();
            showToast("数据有误!");
        }
    }

    @Override
    protected void findViews() {

        initTitleBar();

        userBg = (FrescoDraweeView) findViewById(R.id.userBg);
        avatar = (FrescoDraweeView) findViewById(R.id.photo);
        photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
        accountTv = (BoldTextView) findViewById(R.id.account_tv);
        bgEditLayout = (LinearLayout) findViewById(R.id.bg_edit_layout);
        nicLayout = (RelativeLayout) findViewById(R.id.up_nic);
        nicknameTv = (TextView) findViewById(R.id.tv_upload_nickname);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        sexTv = (TextView) findViewById(R.id.tv_sex);
        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday);
        birthdayTv = (TextView) findViewById(R.id.tv_birthday);
        schoolLayout = (RelativeLayout) findViewById(R.id.rl_school);
        schoolTv = (TextView) findViewById(R.id.tv_school);
        localLayout = (RelativeLayout) findViewById(R.id.rl_local);
        cityTv = (TextView) findViewById(R.id.tv_city);
        provinceTv = (TextView) findViewById(R.id.tv_province);
        memoLayout = (RelativeLayout) findViewById(R.id.rl_memo);
        tvMemo = (TextView) findViewById(R.id.tv_memo);
    }

    /**
     * Location is stored as two separate keys so that one picker selection records both province
     * and city.
     */
    private void saveLocation(String province, String city) {
        changedFields.put("province", province);
        changedFields.put("city", city);
        refreshSaveButton();
    }
    private void saveField(String key, String value) {
        changedFields.put(key, value);
        refreshSaveButton();
    }

    /**
     * The save button is enabled and fully opaque only while at least one change is pending, and
     * half transparent and disabled when the map is empty. It dereferences tvSave, which is
     * assigned only in initTitleBar, so initTitleBar must run before this is first called.
     */
    private void refreshSaveButton() {
        if (changedFields.size() > 0) {
            tvSave.setAlpha(1.0f);
            tvSave.setEnabled(true);
        } else {
            tvSave.setAlpha(0.5f);
            tvSave.setEnabled(false);
        }
    }

    /**
     * Throws if the layout lacks the title or back views, so a layout without them fails at
     * startup rather than later; the plain finish listener set here is later replaced in
     * initViews.
     */
    @Override
    protected void initTitleBar() {
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        if (titleText == null) {
            throw new RuntimeException("必须包含id为client_layer_title_text的TextView");
        }
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        if (backButton == null) {
            throw new RuntimeException("必须包含id为client_layer_back_button的ImageButton");
        }
        // The title bar's extra button serves as the save button, and initViews and addListeners
        // configure it.
        tvSave = findViewById(R.id.client_layer_more_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlterUserInfoActivity.this.finish();
            }
        });
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        tvSave.setText("保存");
        tvSave.setTextColor(getResources().getColor(R.color.b_color_c33));
        refreshSaveButton();
        titleText.setText("个人资料");

        // Fills each row from the passed user and falls back to a hint text when a value is
        // missing, so empty fields show a placeholder instead of blank text.
        if (userEntity != null) {
            userBg.setCustomImgUrl(userEntity.getBg_img());
            avatar.setImageUrlWithPixelSize(userEntity.getAvatar(), DimenUtils.getPixelSize(80), DimenUtils.getPixelSize(80));
            accountTv.setText("帐号：" + userEntity.getUserId());
            nicknameTv.setText(userEntity.getNickname());

            updateGenderText(userEntity.getGender());

            // Any exception while formatting the stored birth value leaves the row showing the
            // "unset" hint instead.
            try {
                birthdayTv.setText(TimeUtils.formatDate(userEntity.getBirth()));
            } catch (Exception e) {
                birthdayTv.setHint("未设置");
            }

            if (!TextUtils.isEmpty(userEntity.getSchool())) {
                schoolTv.setText(userEntity.getSchool());
            } else {
                schoolTv.setHint("未设置");
            }

            // Location is shown only when both province and city are non-empty, as "province
            // city" with two spaces; if either is empty, the hint is shown.
            if (!TextUtils.isEmpty(userEntity.getCity()) && !TextUtils.isEmpty(userEntity.getProvince())) {
                cityTv.setText(String.format("%s  %s", userEntity.getProvince(), userEntity.getCity()));
            } else {
                cityTv.setHint("未设置");
            }

            if (!TextUtils.isEmpty(userEntity.getSignature())) {
                tvMemo.setText(userEntity.getSignature());
            } else {
                tvMemo.setHint("说点什么吧");
            }
        }

        // Replaces the title bar's direct finish with onBackPressed, so the back button also goes
        // through the discard-changes confirmation.
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Gender code 1 shows male, 0 shows female, and any other value shows unknown.
     */
    private void updateGenderText(int gender) {
        if (gender == 1) {
            sexTv.setText("男");
        } else if (gender == 0) {
            sexTv.setText("女");
        } else {
            sexTv.setText("未知");
        }
    }

    /**
     * Memo, birthday, location, gender, avatar and background editing refuse to open without a
     * network connection; school and nickname editing open regardless.
     */
    @Override
    protected void addListeners() {
        tvSave.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                // The loading dialog is created on each save and dismissed in onLogicCallback when
                // a result task id arrives. The request carries the whole pending map plus the
                // current user id from MoeUserDao.
                if (changedFields.size() > 0) {
                    loadingDialog = new LoadingDialog2(AlterUserInfoActivity.this);
                    loadingDialog.show();
                    ((MoeProfileLogic) logic).requestWithParams(changedFields, MoeUserDao.getUserID());
                } else {
                    ToastUtils.show(AlterUserInfoActivity.this, "请修改信息!");
                }
            }
        });

        memoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ScreenUtils.isNetworkAvailable(AlterUserInfoActivity.this)) {
                    showToast(R.string.err_no_net);
                    return;
                }
                openMemoEditor();
            }
        });
        birthdayLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!ScreenUtils.isNetworkAvailable(AlterUserInfoActivity.this)) {
                    showToast(R.string.err_no_net);
                    return;
                }
                showBirthPicker();
            }
        });
        localLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!ScreenUtils.isNetworkAvailable(AlterUserInfoActivity.this)) {
                    showToast(R.string.err_no_net);
                    return;
                }
                showCityPicker();
            }
        });


        schoolLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showSchoolDialog();
            }
        });

        sexLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!ScreenUtils.isNetworkAvailable(AlterUserInfoActivity.this)) {
                    showToast(R.string.err_no_net);
                    return;
                }
                showGenderPicker();
            }
        });
        nicLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showNicknameDialog();
            }
        });
        photoLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                if (!ScreenUtils.isNetworkAvailable(AlterUserInfoActivity.this)) {
                    showToast(R.string.err_no_net);
                    return;
                }
                pickAvatarImage();
            }
        });
        bgEditLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                if (!ScreenUtils.isNetworkAvailable(AlterUserInfoActivity.this)) {
                    showToast(R.string.err_no_net);
                    return;
                }
                pickBackgroundImage();
            }
        });
    }

    /**
     * Task id 100002 is handled as success, and 40002, 33000, 33001 and 33002 only dismiss the
     * dialog and show the server message; any other id is ignored and leaves the loading dialog
     * open.
     */
    @Override
    public void onLogicCallback(UIGeter geter, int taskId) {
        switch (taskId) {
            case 100002:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                EventBus.getDefault().post(new UpdateUserInfo());
                showToast(geter.getMessage());
                // Clearing the map only on success keeps the edits pending after a failed save, so
                // the user can retry, and the back confirmation still applies.
                changedFields.clear();
                refreshSaveButton();
                break;
            case 40002:
            case 33000:
            case 33001:
            case 33002:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                showToast(geter.getMessage());
                break;
        }
    }


    /**
     * Named by the greenrobot EventBus convention for main-thread delivery. An event with a
     * non-empty memo updates the signature row and records it as a pending "signature" change;
     * null or empty memos are ignored.
     */
    public void onEventMainThread(UpdateUserInfo userInfo) {
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getMemo())) {
            tvMemo.setText(userInfo.getMemo());
            saveField("signature", userInfo.getMemo());
        }
    }

    /**
     * With no pending edits, back behaves normally; otherwise a confirm dialog appears, and only
     * confirming finishes the screen, dropping the unsaved map.
     */
    @Override
    public void onBackPressed() {
        if (changedFields.size() == 0) {
            super.onBackPressed();
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage("确定放弃修改吗?");
            dialog.setCancelText("取消");
            dialog.setConfirmText("确定");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    AlterUserInfoActivity.this.finish();
                }
            });
            dialog.show();
        }
    }


    /**
     * The current memo text is passed as the "memo" extra so the editor can start from it.
     */
    protected void openMemoEditor() {
        Intent intent = new Intent(this, ChangeMenoActivity.class);
        intent.putExtra("memo", tvMemo.getText().toString().trim());
        startActivity(intent);
    }


    /**
     * The picker range runs from the fixed start year up to the current moment, so future dates
     * cannot be chosen, and the initial selection is today.
     */
    private void showBirthPicker() {
        Calendar startDate;
        Calendar endDate;
        Calendar selectedDate = Calendar.getInstance();

        startDate = Calendar.getInstance();
        startDate.set(1920, 1, 1);
        endDate = Calendar.getInstance();

        // The picker is built once and reused, so later openings keep the first configuration,
        // including the end of the range taken at that first call.
        if (timePicker == null) {
            timePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    birthdayTv.setText(sdf.format(date));
                    // Birth is sent as whole seconds since the epoch: integer division drops the
                    // milliseconds, so 1500000000123 ms becomes "1500000000".
                    saveField("birth", String.valueOf(date.getTime() / 1000));
                }
            }).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                    .setCancelText("取消")// 取消按钮文字
                    .setSubmitText("确定")// 确认按钮文字
                    .setSubCalSize(20)
                    .setTitleText("日期选择")// 标题文字
                    .setOutSideCancelable(true)
                    .isCyclic(false)
                    .setDate(selectedDate)// 设置默认选中时间
                    .setRangDate(startDate, endDate)
                    .setTitleColor(SkinManager.getInstance().getColor(R.color.b_color_c33))
                    .setSubmitColor(SkinManager.getInstance().getColor(R.color.b_color_t3))
                    .setCancelColor(SkinManager.getInstance().getColor(R.color.b_color_c4))
                    .setContentTextSize(20)
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .isCenterLabel(true)
                    .build();
        }
        timePicker.show();
    }


    /**
     * Loads the city data through a callback and builds a new options picker on every call; the
     * three-level area list is received but not given to the picker.
     */
    private void showCityPicker() {
        CityDataLoader.loadCities(new CityDataLoader.CityDataCallback() {
            @Override
            public void onCitiesLoaded(final ArrayList<ChooseCityBean> cities,
                                       final ArrayList<ArrayList<String>> cityNames,
                                       ArrayList<ArrayList<ArrayList<String>>> areas) {
                // View.post runs the picker setup on the UI thread, whatever thread the loader
                // calls back on.
                localLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        //条件选择器初始化
                        com.bigkoo.pickerview.view.OptionsPickerView cityPicker = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(AlterUserInfoActivity.this, new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int optios2, int options3, View v) {
                                //返回的分别是三个级别的选中位置
                                province = cities.get(options1).getPickerViewText();
                                // The first index picks the province and the second indexes into
                                // that province's city list; for example options1 = 2 and optios2
                                // = 0 take cities.get(2) and cityNames.get(2).get(0).
                                city = cityNames.get(options1).get(optios2);
                                cityTv.setText(city);
                                provinceTv.setText(province);
                                saveLocation(province, city);
                            }
                        })
                                .setTitleText("城市选择")
                                .setTitleColor(SkinManager.getInstance().getColor(R.color.b_color_c33))
                                .setSubmitColor(SkinManager.getInstance().getColor(R.color.b_color_t3))
                                .setCancelColor(SkinManager.getInstance().getColor(R.color.b_color_c4))
                                .setSubCalSize(20)
                                .isCenterLabel(true)
                                .build();
                        // Only two levels are set, so the third selection index passed to the
                        // listener is not used.
                        cityPicker.setPicker(cities, cityNames);
                        cityPicker.show();
                    }
                });
            }
        });
    }


    /**
     * A selected sex code is stored as its decimal string under "gender", and the row text is
     * refreshed with the same mapping as initViews.
     */
    protected void showGenderPicker() {
        SexDialog dialog = new SexDialog(this);
        dialog.setListener(new SexDialog.OnSexSelectedListener() {
            @Override
            public void onSexSelected(int sex) {
                saveField("gender", String.valueOf(sex));
                updateGenderText(sex);
            }
        });
        dialog.showWithSex(userEntity.getGender());
    }


    /**
     * Reuses the nickname dialog for school input, starting from the row's current text; a
     * confirmed name replaces the row text and becomes a pending "school" change.
     */
    protected void showSchoolDialog() {
        NicknameDialog schoolDialog = new NicknameDialog(this);
        schoolDialog.setEmptyHint("请输入校名");
        schoolDialog.setListener(new NicknameDialog.OnNicknameChangeListener() {
            @Override
            public void onNameChanged(String newName) {
                schoolTv.setText(newName);
                saveField("school", newName);
            }
        });
        schoolDialog.setTitle("修改校名");
        schoolDialog.showWithName(schoolTv.getText().toString().trim());
    }

    /**
     * Starts the dialog from the displayed nickname, so a nickname already edited in this session
     * is what the user sees next time.
     */
    protected void showNicknameDialog() {
        NicknameDialog nicknameDialog = new NicknameDialog(this);
        nicknameDialog.setEmptyHint("请输入昵称");
        nicknameDialog.setListener(new NicknameDialog.OnNicknameChangeListener() {
            @Override
            public void onNameChanged(String newName) {
                nicknameTv.setText(newName);
                saveField("nickname", newName);
            }
        });
        nicknameDialog.setTitle("修改昵称");
        nicknameDialog.showWithName(nicknameTv.getText().toString().trim());
    }

    /**
     * Requests a single image with the background request code; the result goes to
     * onActivityResult, which starts the crop.
     */
    protected void pickBackgroundImage() {
        AppNavigator.pickImagesForResult(this, false, 1, ACTIVITY_REQUEST_CODE_CHOICE_BG_IMG, null);
    }

    protected void pickAvatarImage() {
        AppNavigator.pickImagesForResult(this, false, 1, ACTIVITY_REQUEST_CODE_CHOICE_IMG, null);
    }

    /**
     * Handles three stages: a picked image starts a crop, and a finished crop starts an upload. A
     * crop error result code shows a format toast before the RESULT_OK switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQUEST_CODE_CHOICE_IMG://选择图片
                    if (data == null) {
                        return;
                    }
                    // The picker returns paths in the "RESULT_IMG_PATH" string list, and only the
                    // first path is used; a missing or empty list ends handling silently.
                    ArrayList<String> imgs = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (imgs == null || imgs.size() == 0) {
                        return;
                    } else {
                        // Avatar crops use a square 959 by 959 target at 1:1, while background
                        // crops below use 750 by 348 at 2.15:1.
                        Uri fileUri = Uri.fromFile(new File(imgs.get(0)));
                        ImageUtils.startCrop(this, fileUri, USER_TEMP_HEAD_PATH, 959, 959, 1f, 1f);
                    }
                    break;
                case ACTIVITY_REQUEST_CODE_CHOICE_BG_IMG://选择背景图片
                    if (data == null) {
                        return;
                    }
                    ArrayList<String> bgImg = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (bgImg == null || bgImg.size() == 0) {
                        return;
                    } else {
                        Uri fileUri = Uri.fromFile(new File(bgImg.get(0)));
                        ImageUtils.startCrop(this, fileUri, USER_TEMP_HEAD_PATH_BG, 750, 348, 2.15f, 1.0f);
                    }
                    break;
                // The crop output file decides which upload runs: a path containing the avatar
                // name uploads as type 1 and one containing the background name as type 2. A
                // missing URI or non-file path shows the image-failure toast.
                case UCrop.REQUEST_CROP://裁剪回执
                    Uri fileUri = UCrop.getOutput(data);
                    if (null != fileUri) {
                        String path = fileUri.getPath();
                        File tempFile = new File(path);
                        if (tempFile.isFile()) {
                            if (path.contains(USER_TEMP_HEAD_PATH)) {//个人头像
                                uploadUserImage(tempFile, 1);
                            } else if (path.contains(USER_TEMP_HEAD_PATH_BG)) {//个人背景图
                                uploadUserImage(tempFile, 2);
                            }

                        } else {
                            showToast(R.string.modify_userinfo_get_img_fail);
                        }
                    } else {
                        showToast(R.string.modify_userinfo_get_img_fail);
                    }
                    break;
                case UCrop.RESULT_ERROR:
                    showToast(R.string.modify_userinfo_get_img_fail);
                    break;
            }
        }
    }

    /**
     * Uploads the cropped file asynchronously. On success the URL is shown at once and recorded as
     * a pending field, but nothing is saved on the server until the user presses save. On failure
     * only the message is shown.
     */
    private void uploadUserImage(File tempFile, final int type) {
        ImageUploader.getInstance().uploadImageAsync(tempFile, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                // Type 1 is the avatar and updates "avatar"; every other type is treated as the
                // background and updates "bg_img".
                if (type == 1) {
                    avatarUrl = url;
                    avatar.setImageUrlWithPixelSize(avatarUrl, DimenUtils.getPixelSize(80), DimenUtils.getPixelSize(80));
                    saveField("avatar", avatarUrl);
                } else {
                    bgUrl = url;
                    userBg.setCustomImgUrl(bgUrl);
                    saveField("bg_img", bgUrl);
                }
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    /**
     * Dismisses the cached date picker and cancels uploads on the shared ImageUploader singleton
     * when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timePicker != null) {
            timePicker.dismiss();
        }
        ImageUploader.getInstance().cancelUploads();
    }
}
