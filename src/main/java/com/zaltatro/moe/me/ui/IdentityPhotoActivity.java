/*
 * Runs a form where a user applies for photographer certification. It loads any earlier
 * application through IdentityPhotoLogic, fills the fields from it, and locks or unlocks them by
 * the application's status. The user edits text fields in dialogs, picks a city, links a post,
 * binds a phone and uploads three images. The shared editable flag gates every edit and the
 * submit, and only the load callbacks set it. Picked images are compressed and uploaded
 * asynchronously, and their returned URLs are kept in three fields. submitIdentity joins those
 * URLs with commas, the same format loadWorkImages splits when the data comes back.
 * IdentityPhotoLogic reports results to onLogicCallback as integer codes, and the destroyed flag
 * stops late upload callbacks from touching views.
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
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.city.CityDataLoader;
import com.zaltatro.moe.base.utils.city.entity.ChooseCityBean;
import com.zaltatro.moe.community.MyPostActivity;
import com.zaltatro.moe.me.dialog.IdentityPhotoSubmitDialog;
import com.zaltatro.moe.me.dialog.NicknameDialog;
import com.zaltatro.moe.me.entity.BindInfoEntity;
import com.zaltatro.moe.me.entity.IdentityPhotoEntity;
import com.zaltatro.moe.me.entity.UpdateUserInfo;
import com.zaltatro.moe.me.logic.IdentityPhotoLogic;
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
 * <p/>
 * 摄影师认证
 */

public class IdentityPhotoActivity extends SingBaseCompatActivity implements EmptyTipsHelper.OnRetryListener {


    private TextView rightText;
    private LinearLayout cnNameLayout;
    private TextView cnNameText, postUrlEnterText, postUrlText, realNameText, workSendText, cityText, phoneText, tipsText;
    private TextView submitButton;
    private FrescoDraweeView photoOne, photoTwo, photoThree;
    private LinearLayout realNameLayout, workSendLayout, phoneLayout, cityLayout;
    private ImageView addOne, addTwo, addThree, postUrlEnterIcon;
    /**
     * Each work image field holds the URL of an uploaded or loaded image, and an empty string
     * means that slot has nothing yet; both submitIdentity and onBackPressed test them with
     * TextUtils.isEmpty. province and city come from the loaded entity or the city picker and are
     * sent as separate parameters. postUrl comes from the entity or from MyPostActivity's result.
     */
    private String workImageOne = "", workImageTwo = "", workImageThree = "", province, city, postUrl = "";
    /**
     * editable starts false, so no field can be changed until a load succeeds or fails. destroyed
     * is set in onDestroy and read by the upload callbacks.
     */
    private boolean editable = false, destroyed;

    /**
     * Last loaded application; stays null until callback code 5 delivers one. onBackPressed and
     * the code 2 dialog both check it for null first.
     */
    private IdentityPhotoEntity entity;
    private EmptyTipsHelper statusView;
    /**
     * Replaced on every showLoading and closed through DialogDismisser, so at most one instance
     * created here is showing at a time.
     */
    LoadingDialog2 loadingDialog;
    /**
     * Covers the screen until the first load returns; callback codes 5 and 6 both hide it.
     */
    private View loadingView;

    /**
     * Reports the click to UserTracker before opening the screen. The intent carries no extras, so
     * the screen always starts by loading its data from the logic.
     */
    public static void startActivity(Context context) {
        UserTracker.reportUserBindClick();
        Intent intent = new Intent(context, IdentityPhotoActivity.class);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, int gotoPG) {
        UserTracker.reportUserBindClick();
        Intent intent = new Intent(context, IdentityPhotoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseLogic creatLogic() {
        return createPresenter();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected void getCreateData(Intent intent) {
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_identity_photo;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    protected IdentityPhotoLogic createPresenter() {
        return new IdentityPhotoLogic(TAG, this);
    }

    @Override
    protected void findViews() {
        initTitleBar();
        cnNameLayout = (LinearLayout) findViewById(R.id.rl_cn_name);
        cnNameText = (TextView) findViewById(R.id.tv_cn_name);
        realNameLayout = (LinearLayout) findViewById(R.id.rl_real_name);
        realNameText = (TextView) findViewById(R.id.tv_real_name);
        workSendLayout = (LinearLayout) findViewById(R.id.rl_work_send);
        workSendText = (TextView) findViewById(R.id.tv_work_send);
        cityLayout = (LinearLayout) findViewById(R.id.rl_city);
        cityText = (TextView) findViewById(R.id.tv_city);
        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        photoOne = (FrescoDraweeView) findViewById(R.id.photo_one);
        photoTwo = (FrescoDraweeView) findViewById(R.id.photo_two);
        photoThree = (FrescoDraweeView) findViewById(R.id.photo_three);
        addOne = (ImageView) findViewById(R.id.add_one);
        addTwo = (ImageView) findViewById(R.id.add_two);
        addThree = (ImageView) findViewById(R.id.add_three);
        loadingView = findViewById(R.id.loading_view);
        tipsText = (TextView) findViewById(R.id.tips_tv_bottom);
        postUrlEnterText = (TextView) findViewById(R.id.post_url_enter_tv);
        postUrlEnterIcon = (ImageView) findViewById(R.id.post_url_enter_iv);
        postUrlText = (TextView) findViewById(R.id.post_url_tv);
        // This debounced listener replaces the plain finish() listener set in initTitleBar just
        // above. The back arrow therefore goes through onBackPressed and its discard prompt, and
        // the hardware back key takes the same path.
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void initTitleBar() {
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.back_img);
        rightText = (TextView) findViewById(R.id.right_text);
        // The right-hand title action is hidden because this screen has no use for it.
        rightText.setVisibility(View.GONE);
        resumed = true;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        titleText.setText("摄影师认证");
        // The activity passes itself as the retry listener, so tapping retry on the net-error view
        // calls requestData, which reloads through beginAction.
        statusView = new EmptyTipsHelper(findViewById(R.id.tips_root), this);
    }


    @Override
    public void onLogicCallback(final UIGeter geter, int act) {
        switch (act) {
            case 5:
                loadingView.setVisibility(View.GONE);
                statusView.hide();
                applyIdentityData(geter);
                break;
            case 6:
                loadingView.setVisibility(View.GONE);
                // A failed load still unlocks the form, so the user can fill in a fresh
                // application while the net-error view offers a retry.
                editable = true;
                statusView.showNetError();
                break;
            case 3:
            case 10:
                showToast(geter.getMessage());
                break;
            case 2:
                IdentityPhotoSubmitDialog confirmDialog = new IdentityPhotoSubmitDialog(this);
                // entity is null when nothing was loaded before the submit, and the dialog then
                // shows without a message.
                if (entity != null)
                    confirmDialog.showMessage(entity.getQQ());
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.show();
                break;
            case 9:
                openChangeBindPhone((BindInfoEntity)geter.getReturnObject());
                break;
        }
    }

    private void openChangeBindPhone(BindInfoEntity info) {
        ChangeBindPhoneActivity.startActivity(this, info);
    }

    /**
     * EventBus handler; the onEventMainThread name makes greenrobot EventBus deliver it on the
     * main thread. Events without bind info are ignored.
     */
    public void onEventMainThread(BindInfoEntity event) {
        if (event == null || event.getBind_info() == null) {
            return;
        }
        // The regex keeps the first three and last four digits of an 11-digit run and stars out
        // the middle four. For example, 12345678901 becomes 123****8901.
        phoneText.setText(event.getBind_info().getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
    }

    /**
     * An entity with no real name counts as no earlier application, so the form stays empty and
     * editable. Otherwise every field is filled, the add icons are hidden, and the status picks
     * the lock state and the button text.
     */
    private void applyIdentityData(UIGeter itd) {
        entity = (IdentityPhotoEntity) itd.getReturnObject();
        if (entity != null && !TextUtils.isEmpty(entity.getQQ())) {
            tipsText.setText(String.format("官方摄影交流群：%s与大家交流～", entity.getQQ()));
        }
        // The phone field is filled whenever a mobile number is present, even for a blank
        // application, so the user need not bind again.
        if (entity != null && entity.getBind_info() != null && !TextUtils.isEmpty(entity.getBind_info().getMobile()))
            phoneText.setText(entity.getBind_info().getMobile());
        if (entity == null || TextUtils.isEmpty(entity.getReal_name())) {
            editable = true;
        } else {
            // The assignments inside the format arguments also set the province and city fields.
            // submitIdentity sends these fields, so resubmitting without reopening the picker
            // resends the loaded values.
            cityText.setText(String.format("%s %s", province = entity.getProvince(), city = entity.getCity()));
            cnNameText.setText(entity.getPlatform_name());
            workSendText.setText(entity.getIssue_platform());
            realNameText.setText(entity.getReal_name());
            loadWorkImages(entity.getWorks());
            addOne.setVisibility(View.GONE);
            addTwo.setVisibility(View.GONE);
            addThree.setVisibility(View.GONE);
            postUrl = entity.getPost_url();
            postUrlText.setText(postUrl);
            // Status 0 (under review) locks the form and greys the post-link arrow. -1 shows the
            // reject reason and reopens the form for resubmission. 1 locks it, shows the entity's
            // level, dims the button to half alpha and posts UpdateUserInfo on EventBus. -2
            // reopens it with a plain submit label. Any other status leaves editable at its
            // previous value.
            if (entity.getStatus() == 0) {
                postUrlEnterText.setTextColor(getResources().getColor(R.color.b_color_t3));
                postUrlEnterIcon.setImageResource(R.drawable.rightmore_a0a0a0_icon);
                submitButton.setText("审核中");
                editable = false;
                submitButton.setBackground(getResources().getDrawable(R.drawable.b_shape_circle_t10));
            } else if (entity.getStatus() == -1) {
                showRejectDialog(entity.getReject_reason());
                submitButton.setText("重新提交");
                editable = true;
            } else if (entity.getStatus() == 1) {
                editable = false;
                submitButton.setText(String.format("已通过LV%s认证", entity.getLevel()));
                submitButton.setAlpha(0.5f);
                EventBus.getDefault().post(new UpdateUserInfo());
            } else if (entity.getStatus() == -2) {
                editable = true;
                submitButton.setText("提交");
            }
        }
    }

    /**
     * No confirm listener is set, so the dialog only shows the server's reason with a single
     * button. Touching outside cannot close it.
     */
    private void showRejectDialog(String message) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(message);
        confirmDialog.setSingleButton(true);
        confirmDialog.setConfirmText("知道了");
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    @Override
    public void onBackPressed() {
        if (entity != null && (entity.getStatus() == 0 || entity.getStatus() == 1)) {
            finish();
            return;
        }
        String cn = cnNameText.getText().toString().trim();
        String real = realNameText.getText().toString().trim();
        String plantform = workSendText.getText().toString().trim();
        String city = cityText.getText().toString().trim();
        if (TextUtils.isEmpty(cn) && TextUtils.isEmpty(real) && TextUtils.isEmpty(plantform) && TextUtils.isEmpty(workImageOne) && TextUtils.isEmpty(city) && TextUtils.isEmpty(workImageThree) && TextUtils.isEmpty(workImageTwo))
            finish();
        else {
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
     * Expects exactly three comma-separated URLs, as built by submitIdentity. Any other count
     * leaves the slots untouched. For example, "a,b" gives two parts, and so does "a,b," because
     * String.split drops the trailing empty piece.
     */
    private void loadWorkImages(String name) {
        if (TextUtils.isEmpty(name))
            return;
        String[] papers = name.split(",");
        if (papers.length == 3) {
            workImageOne = papers[0];
            workImageTwo = papers[1];
            workImageThree = papers[2];
            // Each thumbnail is requested at DimenUtils.getPixelSize(104) pixels on both sides,
            // the same size uploadPhoto uses.
            photoOne.setImageUrlWithPixelSize(workImageOne, DimenUtils.getPixelSize(104), DimenUtils.getPixelSize(104));
            photoTwo.setImageUrlWithPixelSize(workImageTwo, DimenUtils.getPixelSize(104), DimenUtils.getPixelSize(104));
            photoThree.setImageUrlWithPixelSize(workImageThree, DimenUtils.getPixelSize(104), DimenUtils.getPixelSize(104));
        }
    }

    @Override
    public void requestData() {
        // Entry point for retry from EmptyTipsHelper; the load result arrives as callback code 5
        // or 6.
        beginAction();
    }

    @Override
    protected void addListeners() {
        // Every listener here is debounced, and each target method checks editable itself. This
        // handler does the same check inline before opening MyPostActivity with FROM_KEY 1.
        postUrlEnterText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(final View v) {
                if (!editable)
                    return;
                Intent intent = new Intent(v.getContext(), MyPostActivity.class);
                intent.putExtra(AppConstants.FROM_KEY, 1);
                ActivityLauncher.from(IdentityPhotoActivity.this).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        // When the result carries an intent, its post_url extra replaces postUrl
                        // and the label.
                        if (data != null) {
                            postUrl = data.getStringExtra("post_url");
                            postUrlText.setText(postUrl);
                        }
                    }
                });
            }
        });
        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submitIdentity();
            }
        });
        cnNameLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                editNickname();
            }
        });
        realNameLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                editRealName();
            }
        });
        workSendLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                editWorkPlatform();
            }
        });
        phoneLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                verifyPhoneBinding();
            }
        });
        cityLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showCityPicker();
            }
        });
        // Each photo view passes its own request code. That code comes back in onActivityResult
        // and decides which slot uploadPhoto fills.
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
     * Fields are checked in a fixed order: real name, platform, nickname, city, phone, post link,
     * then images one to three. The first empty one shows its toast and stops, so the user sees
     * one message at a time. Nothing is sent unless all nine pass.
     */
    private void submitIdentity() {
        if (!editable)
            return;
        UserTracker.reportUserLogoutClick();
        String realName = realNameText.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            showToast("请输入真实姓名");
            return;
        }
        String plantform = workSendText.getText().toString().trim();
        if (TextUtils.isEmpty(plantform)) {
            showToast("请输入常用作品发布平台");
            return;
        }
        String cn = cnNameText.getText().toString().trim();
        if (TextUtils.isEmpty(cn)) {
            showToast("请输入平台昵称");
            return;
        }
        String city = cityText.getText().toString().trim();
        if (TextUtils.isEmpty(city)) {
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

        if (TextUtils.isEmpty(workImageOne)) {
            showToast("请上传作品1");
            return;
        }

        if (TextUtils.isEmpty(workImageTwo)) {
            showToast("请上传作品2");
            return;
        }

        if (TextUtils.isEmpty(workImageThree)) {
            showToast("请上传社交平台主页截图");
            return;
        }

        // LinkedHashMap keeps the parameters in insertion order when the logic reads them.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("real_name", realName);
        params.put("issue_platform", plantform);
        params.put("platform_name", cn);
        // Sends the city field set by the picker or the loaded entity. The local string read above
        // is the combined "province city" label and serves only the emptiness check.
        params.put("city", this.city);
        params.put("cell_number", phone);
        params.put("post_url", postUrl);
        // Joins the three URLs, for example "u1,u2,u3". loadWorkImages splits this format back
        // into three slots on the next load.
        params.put("works", String.format("%s,%s,%s", workImageOne, workImageTwo, workImageThree));
        params.put("province", province);
        ((IdentityPhotoLogic) logic).submitIdentity(params);
    }


    @Override
    protected void beginAction() {
        ((IdentityPhotoLogic) logic).loadIdentityInfo();
    }


    /**
     * These request codes double as slot indexes in uploadPhoto: 1, 2 and 3 map to photoOne,
     * photoTwo and photoThree.
     */
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_ONE = 1;
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_TWO = 2;
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_THREE = 3;

    /**
     * The request code passed to the image picker comes back with the chosen path in
     * onActivityResult.
     */
    protected void choosePhoto(int request_code) {
        if (!editable)
            return;
        AppNavigator.pickImagesForResult(this, false, 1, request_code, null);
    }

    /**
     * The listener writes the confirmed text straight into the label, and submitIdentity later
     * reads it back from there. For the nickname, real name and platform, the TextViews are the
     * only place their values are stored. The dialog opens prefilled with the current trimmed
     * label and limits input to 24 characters.
     */
    protected void editNickname() {
        if (!editable)
            return;
        NicknameDialog dialog = new NicknameDialog(this);
        dialog.setListener(new NicknameDialog.OnNicknameChangeListener() {
            @Override
            public void onNameChanged(String newName) {
                cnNameText.setText(newName);
            }
        });
        dialog.setTitle("常用平台昵称");
        dialog.setInputHint("限制输入12个汉字或24个英文字符");
        dialog.limitInputLength(24, "输入超过长度限制");
        dialog.showWithName(cnNameText.getText().toString().trim());
    }

    /**
     * Same dialog pattern as the nickname, with an 18-character limit and the real-name label as
     * both source and target.
     */
    protected void editRealName() {
        if (!editable)
            return;
        NicknameDialog dialog = new NicknameDialog(this);
        dialog.setListener(new NicknameDialog.OnNicknameChangeListener() {
            @Override
            public void onNameChanged(String newName) {
                realNameText.setText(newName);
            }
        });
        dialog.setTitle("真实名字");
        dialog.setInputHint("限制输入9个汉字或18个英文字符");
        dialog.limitInputLength(18, "输入超过长度限制");
        dialog.showWithName(realNameText.getText().toString().trim());
    }

    /**
     * Same dialog pattern again, with a 24-character limit, writing into the work-platform label.
     */
    protected void editWorkPlatform() {
        if (!editable)
            return;
        NicknameDialog dialog = new NicknameDialog(this);
        dialog.setListener(new NicknameDialog.OnNicknameChangeListener() {
            @Override
            public void onNameChanged(String newName) {
                workSendText.setText(newName);
            }
        });
        dialog.setTitle("常用作品发布平台");
        dialog.setInputHint("限制输入12个汉字或24个英文字符");
        dialog.limitInputLength(24, "输入超过长度限制");
        dialog.showWithName(workSendText.getText().toString().trim());
    }


    /**
     * With no phone shown, a confirm dialog offers binding and then opens ChangeBindPhoneActivity
     * with an empty BindInfoBean. With a phone present, the logic is asked to send a code for the
     * current user, and its outcome returns through onLogicCallback.
     */
    protected void verifyPhoneBinding() {
        if (!editable)
            return;
        UserTracker.reportUserVipClick();
        if (TextUtils.isEmpty(phoneText.getText().toString().trim())) {

            ConfirmDialog confirmDialog1 = new ConfirmDialog(this);
            confirmDialog1.setMessage("进行认证请绑定手机号");
            confirmDialog1.setConfirmText("确定");
            confirmDialog1.setCancelText("取消");
            confirmDialog1.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    BindInfoEntity info = new BindInfoEntity();
                    info.setBind_info(new BindInfoEntity.BindInfoBean());
                    openChangeBindPhone(info);
                }
            });
            confirmDialog1.show();

        } else {
            ((IdentityPhotoLogic) logic).sendCode(MoeUserDao.getUserID());
        }
    }

    /**
     * Builds only a two-level province and city picker, so options3Items and the third selected
     * index go unused. Posting to cityLayout builds the picker on the UI thread, whichever thread
     * the loader calls back on.
     */
    private void showCityPicker() {
        if (!editable)
            return;
        CityDataLoader.loadCities(new CityDataLoader.CityDataCallback() {
            @Override
            public void onCitiesLoaded(final ArrayList<ChooseCityBean> options1Items, final ArrayList<ArrayList<String>> options2Items, ArrayList<ArrayList<ArrayList<String>>> options3Items) {
                cityLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        final com.bigkoo.pickerview.view.OptionsPickerView mPickerView = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(IdentityPhotoActivity.this, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                // Both indexes select from the loaded lists. For example, options1
                                // = 2 and options2 = 0 give the third province and its first city.
                                // The label then reads "province city" with a space between them.
                                province = options1Items.get(options1).getPickerViewText();
                                city = options2Items.get(options1).get(options2);
                                cityText.setText(String.format("%s %s", province, city));
                            }
                        }).setTitleText("活跃城市").setTitleColor(SkinManager.getInstance().getColor(R.color.b_color_c33))
                                .setSubmitColor(SkinManager.getInstance().getColor(R.color.b_color_t3))
                                .setCancelColor(SkinManager.getInstance().getColor(R.color.b_color_c4))
                                .setSubCalSize(20).isCenterLabel(true).build();
                        mPickerView.setPicker(options1Items, options2Items);
                        mPickerView.show();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code returned when cropping the picked image failed
        if(resultCode == 96) {
            showToast("裁剪失败：不支持的格式");
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_ONE || requestCode == ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_TWO || requestCode == ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_THREE) {
                if (data == null)
                    return;
                final ArrayList<String> imgList = data.getStringArrayListExtra("RESULT_IMG_PATH");
                if (imgList == null || imgList.size() == 0) {
                    return;
                }
                File file = null;
                // Compresses the image with Luban, leaving files under
                // AppConstants.COMPRESS_IGNORE_SIZE as they are. Any exception falls back to the
                // original file, so the upload still goes ahead. The stack trace is printed only
                // when KGLog reports a debug build.
                try {
                    file = Luban.with(IdentityPhotoActivity.this)
                            .ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE)
                            .get(imgList.get(0));
                } catch (Exception e) {
                    if (KGLog.isDebug())
                        e.printStackTrace();
                    file = new File(imgList.get(0));
                }
                uploadPhoto(file, requestCode);
            }
        }
    }

    /**
     * Shows a loading dialog, then uploads in the background. On success, index picks the slot
     * whose URL, thumbnail and add icon are updated. On failure the server's message is toasted.
     * Both callbacks return early once destroyed is set, because the views and dialog belong to a
     * finished activity.
     */
    private void uploadPhoto(File file, final int index) {
        showLoading();
        ImageUploader.getInstance().uploadImageAsync(file, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                if (destroyed)
                    return;
                if (index == ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_ONE) {
                    workImageOne = url;
                    photoOne.setImageUrlWithPixelSize(workImageOne, DimenUtils.getPixelSize(104), DimenUtils.getPixelSize(104));
                    addOne.setVisibility(View.GONE);
                } else if (ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_TWO == index) {
                    workImageTwo = url;
                    photoTwo.setImageUrlWithPixelSize(workImageTwo, DimenUtils.getPixelSize(104), DimenUtils.getPixelSize(104));
                    addTwo.setVisibility(View.GONE);
                } else if (ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_THREE == index) {
                    workImageThree = url;
                    photoThree.setImageUrlWithPixelSize(workImageThree, DimenUtils.getPixelSize(104), DimenUtils.getPixelSize(104));
                    addThree.setVisibility(View.GONE);
                }
                hideLoading();
            }

            @Override
            public void onFailure(String err) {
                if (destroyed)
                    return;
                showToast(err);
                hideLoading();
            }
        });
    }

    private void showLoading() {
        // Any earlier dialog is dismissed before the new one is created, so overlapping uploads do
        // not stack loading dialogs.
        DialogDismisser.dismiss(loadingDialog);
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.show();
    }

    private void hideLoading() {
        DialogDismisser.dismiss(loadingDialog);
    }

    @Override
    protected void onDestroy() {
        // destroyed is set before hideLoading and super.onDestroy, so upload callbacks still in
        // flight see it and skip their view updates.
        destroyed = true;
        hideLoading();
        super.onDestroy();
    }
}
