/*
 * Collects a shoot request (date, city, a description of at least ten characters and one to three
 * uploaded photos) and submits it through a ShootOrderRequest held as the base class's logic. It
 * is started either with a type and other id, which creates a new order, or with a datingId, which
 * first fetches that record to prefill the form and later sends the edit through
 * submitOrderRecord. Results of every request come back through onLogicCallback, keyed by message
 * id, and each one first dismisses the loading dialog. Photos go through three steps: a picker
 * result, optional compression, then an async upload. The upload stores a URL and measured size in
 * per-slot fields, and submitOrder reads those fields to build its JSON array.
 */
package com.zaltatro.moe.promise_shoot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.luban.Luban;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.HomeTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.TimeUtils;
import com.zaltatro.moe.base.utils.city.CityDataLoader;
import com.zaltatro.moe.base.utils.city.entity.ChooseCityBean;
import com.zaltatro.moe.community.entity.PostImage;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.me.dialog.NicknameDialog;
import com.zaltatro.moe.promise_shoot.entity.ShootOrderEntity;
import com.zaltatro.moe.promise_shoot.request.ShootOrderRequest;
import com.zaltatro.moe.promise_shoot.view.EmptyViewHolder;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.utils.DialogDismisser;
import com.zaltatro.moe.utils.ImageUploader;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.common.skin.SkinManager;
import com.yalantis.ucrop.UCrop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShootSendActivity extends SingBaseCompatActivity implements EmptyTipsHelper.OnRetryListener {

    /**
     * The request codes double as slot indexes: the code passed to the picker comes back in
     * onActivityResult and tells uploadPhoto which slot to fill.
     */
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_ONE = 1;
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_TWO = 2;
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_THREE = 3;

    public static final int SHOOE_SEND_TYPE_ONE = 0;
    public static final int SHOOE_SEND_TYPE_TWO = 1;

    private LinearLayout demandLayout;
    private TextView demandText;
    private LinearLayout timeLayout;
    private TextView timeText;
    private LinearLayout cityLayout;
    private TextView cityText;
    private EditText descEdit;
    private FrescoDraweeView photoOne, photoTwo, photoThree;
    private ImageView addOne, addTwo, addThree;
    private TextView submitButton;
    private LinearLayout imgTwoLayout;
    private LinearLayout imgThreeLayout;
    private ViewGroup progressContainer;
    private EmptyTipsHelper stateView;

    private LoadingDialog2 loadingDialog;
    private boolean destroyed = false;
    /**
     * An empty path means the slot holds no photo. onBackPressed and submitOrder both test this,
     * and showImages or a successful upload set it.
     */
    private String pathOne = "";
    private String pathTwo = "";
    private String pathThree = "";
    /**
     * Each size is a "WIDTHxHEIGHT" string paired with the path in the same slot and sent with it
     * as the "size" field.
     */
    private String sizeOne = "";
    private String sizeTwo = "";
    private String sizeThree = "";
    private String selectedCity;

    /**
     * The value stays -1 for a new order; any positive value switches beginAction and submitOrder
     * to the existing-record requests.
     */
    private long datingId = -1;
    private int datingType;
    private int otherId;
    private ShootOrderEntity shootOrder;

    /**
     * Entry for a new order; getCreateData requires the type not to be -1 and otherId to be
     * nonzero.
     */
    public static void toStartActivity(Context context, int type, int otherId) {
        Intent intent = new Intent(context, ShootSendActivity.class);
        intent.putExtra("dating_type", type);
        intent.putExtra("other_id", otherId);
        context.startActivity(intent);
    }

    /**
     * Entry for an existing record; with only this extra, the type reads as -1 and otherId as 0,
     * so getCreateData keeps the screen open only because datingId is set.
     */
    public static void toStartActivity(Context context, long datingId) {
        Intent intent = new Intent(context, ShootSendActivity.class);
        intent.putExtra("datingId", datingId);
        context.startActivity(intent);
    }

    @Override
    protected BaseLogic creatLogic() {
        return newPresenter();
    }

    /**
     * submitOrder and beginAction cast logic to ShootOrderRequest, so any override must keep
     * returning that type.
     */
    protected ShootOrderRequest newPresenter() {
        return new ShootOrderRequest(TAG, this);
    }

    @Override
    protected void getCreateData(Intent extras) {
        // Without extras the fields keep their defaults (type 0, otherId 0, datingId -1), which
        // fails both checks below and closes the screen.
        if (extras != null && extras.getExtras() != null) {
            datingType = extras.getExtras().getInt("dating_type", -1);
            otherId = extras.getExtras().getInt("other_id", 0);
            datingId = extras.getExtras().getLong("datingId", -1);
        }
        // The screen closes only when both start forms are incomplete. For example, type 1 with
        // otherId 5 passes the first check, and datingId 42 alone passes the second.
        if (datingType == -1 || otherId == 0) {
            if (datingId == -1) {
                showToast("数据有误!");
                finish();
            }
        }
    }

    @Override
    public void requestData() {
        beginAction();
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_shoot_send;
    }

    @Override
    protected void findViews() {
        initTitleBar();
        demandLayout = (LinearLayout) findViewById(R.id.rl_shoot_demand);
        demandText = (TextView) findViewById(R.id.tv_shoot_demand);
        timeLayout = (LinearLayout) findViewById(R.id.rl_shoot_time);
        timeText = (TextView) findViewById(R.id.tv_shoot_time);
        descEdit = (EditText) findViewById(R.id.shoot_desc_edit);
        cityLayout = (LinearLayout) findViewById(R.id.rl_city);
        cityText = (TextView) findViewById(R.id.tv_city);
        submitButton = (TextView) findViewById(R.id.shoot_send_btn);
        photoOne = (FrescoDraweeView) findViewById(R.id.photo_one);
        photoTwo = (FrescoDraweeView) findViewById(R.id.photo_two);
        photoThree = (FrescoDraweeView) findViewById(R.id.photo_three);
        addOne = (ImageView) findViewById(R.id.add_one);
        addTwo = (ImageView) findViewById(R.id.add_two);
        addThree = (ImageView) findViewById(R.id.add_three);
        progressContainer = (ViewGroup) findViewById(R.id.progress_container);
        imgTwoLayout = (LinearLayout) findViewById(R.id.shoot_send_img_two_layout);
        imgThreeLayout = (LinearLayout) findViewById(R.id.shoot_send_img_three_layout);
        // Routing the title-bar back button through onBackPressed gives it the same discard
        // confirmation as the system back key.
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initViews() {
        titleText.setText("发起心愿");
        stateView = new EmptyTipsHelper(findViewById(R.id.empty_view), this);
    }

    /**
     * Message ids with no branch below still dismiss the loading dialog and otherwise do nothing.
     */
    @Override
    public void onLogicCallback(UIGeter geter, int msgId) {
        hideLoading();
        // order submitted: open the follow-up page and leave
        if (msgId == 2) {
            H5Activity.startActivity(this, AppConstants.WISH_URL, "", true);
            showToast(geter.getMessage());
            finish();
            return;
        }
        if (msgId == 3) {
            showToast(geter.getMessage());
            return;
        }
        // This is the failure path for the initial fetch: the progress overlay is replaced by the
        // network-error state view.
        if (msgId == 6) {
            progressContainer.setVisibility(View.GONE);
            stateView.showNetError();
            showToast(geter.getMessage());
            return;
        }
        // existing order loaded for editing
        if (msgId == 5) {
            progressContainer.setVisibility(View.GONE);
            stateView.hide();
            showOrder(geter);
            return;
        }
        // Before closing, the screen posts an EmptyViewHolder event on the default EventBus so
        // that subscribers elsewhere can react.
        if (msgId == 8) {
            showToast(geter.getMessage());
            EventBus.getDefault().post(new EmptyViewHolder());
            finish();
            return;
        }
        if (msgId == 9) {
            showToast(geter.getMessage());
        }
    }


    /**
     * Fills the form from the returned entity and adopts its dating type. A null return leaves the
     * form blank and the type unchanged.
     */
    private void showOrder(UIGeter geter) {
        shootOrder = (ShootOrderEntity) geter.getReturnObject();
        if (shootOrder == null) {
            return;
        }
        if (shootOrder.getContent() != null) {
            descEdit.setText(shootOrder.getContent());
            // The caret is moved to the end of the prefilled text; this is skipped for empty
            // content.
            if (shootOrder.getContent().length() > 0) {
                descEdit.setSelection(shootOrder.getContent().length());
            }
        }
        timeText.setText(TimeUtils.formatDate(shootOrder.getDating_time()));
        cityText.setText(shootOrder.getCity());
        datingType = shootOrder.getDating_type();
        showImages(shootOrder.getImages());
    }

    /**
     * Reveals one more slot layout than the number of images, capped at three. For example, one
     * image shows slot two so another can be added, and two or more images show all three slots.
     * Entries past index 2 are ignored.
     */
    private void showImages(List<PostImage> images) {
        if (images == null || images.size() == 0) {
            return;
        }
        if (images.size() == 1) {
            imgTwoLayout.setVisibility(View.VISIBLE);
        } else {
            imgTwoLayout.setVisibility(View.VISIBLE);
            imgThreeLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < images.size(); i++) {
            if (i == 0) {
                addOne.setVisibility(View.GONE);
                pathOne = images.get(0).getPath();
                sizeOne = images.get(0).getSize();
                // Prefilled images are sized in dp here, while fresh uploads use a pixel size in
                // uploadPhoto.
                photoOne.setImageUrlWithDpSize(pathOne, 100, 100);
            }
            if (i == 1) {
                addTwo.setVisibility(View.GONE);
                pathTwo = images.get(1).getPath();
                sizeTwo = images.get(1).getSize();
                photoTwo.setImageUrlWithDpSize(pathTwo, 100, 100);
            }
            if (i == 2) {
                addThree.setVisibility(View.GONE);
                pathThree = images.get(2).getPath();
                sizeThree = images.get(2).getSize();
                photoThree.setImageUrlWithDpSize(pathThree, 100, 100);
            }
        }

    }

    /**
     * The form counts as untouched only when the demand text, date, city and all three photo paths
     * are empty; anything else asks for confirmation before the screen closes.
     */
    @Override
    public void onBackPressed() {
        String demandStr = demandText.getText().toString().trim();
        String timeStr = timeText.getText().toString().trim();
        String placeStr = cityText.getText().toString().trim();
        if (TextUtils.isEmpty(demandStr) && TextUtils.isEmpty(timeStr) && TextUtils.isEmpty(pathOne)
                && TextUtils.isEmpty(placeStr) && TextUtils.isEmpty(pathThree) && TextUtils.isEmpty(pathTwo)) {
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

    @Override
    protected void addListeners() {
        // Only the submit button passes an explicit debounce argument (1000), which limits
        // repeated submissions while a request is starting.
        submitButton.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                submitOrder();
            }
        });
        demandLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                editDemand();
            }
        });
        timeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The date picker opens only when ScreenUtils reports a network connection;
                // otherwise a toast is shown.
                if (!ScreenUtils.isNetworkConnected(ShootSendActivity.this)) {
                    showToast(R.string.err_no_net);
                    return;
                }
                showDatePicker();
            }
        });
        cityLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showCityPicker();
            }
        });
        photoOne.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                pickPhoto(ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_ONE);
            }
        });
        photoTwo.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                pickPhoto(ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_TWO);
            }
        });
        photoThree.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                pickPhoto(ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_THREE);
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: date, city, non-empty
     * description, description of at least ten characters after trimming, then at least one photo.
     */
    private void submitOrder() {
        String time = timeText.getText().toString().trim();
        if (TextUtils.isEmpty(time)) {
            showToast("请填写约拍时间");
            return;
        }
        String place = cityText.getText().toString().trim();
        if (TextUtils.isEmpty(place)) {
            showToast("请填写约拍地点");
            return;
        }
        String descStr = descEdit.getText().toString().trim();
        if (TextUtils.isEmpty(descStr)) {
            showToast("请填写约拍需求");
            return;
        }
        if (descStr.length() < 10) {
            showToast("需求至少需要10个字");
            return;
        }
        if (TextUtils.isEmpty(pathOne) && TextUtils.isEmpty(pathTwo) && TextUtils.isEmpty(pathThree)) {
            showToast("请上传图片");
            return;
        }
        // Only filled slots are added, in slot order. For example, photos in slots one and three
        // give an array of two objects, each holding a url and a size.
        JSONArray jsonArray = new JSONArray();
        try {
            if (!TextUtils.isEmpty(pathOne)) {
                JSONObject j1 = new JSONObject();
                j1.put("url", pathOne);
                j1.put("size", sizeOne);
                jsonArray.put(j1);
            }
            if (!TextUtils.isEmpty(pathTwo)) {
                JSONObject j2 = new JSONObject();
                j2.put("url", pathTwo);
                j2.put("size", sizeTwo);
                jsonArray.put(j2);
            }
            if (!TextUtils.isEmpty(pathThree)) {
                JSONObject j3 = new JSONObject();
                j3.put("url", pathThree);
                j3.put("size", sizeThree);
                jsonArray.put(j3);
            }
        } catch (JSONException e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
        // On the first submit the tips dialog is shown and the submission stops, so the user has
        // to tap submit again after reading it.
        if (shouldShowTips()) {
            return;
        }
        showLoading();
        HomeTracker.reportHomeVipClick();
        // A positive datingId sends the edit for that record. Otherwise a new order is created
        // from the type and otherId, with an empty string as the second argument.
        if (datingId > 0) {
            ((ShootOrderRequest) logic).submitOrderRecord(datingId, descStr, jsonArray.toString(), place, time);
        } else {
            ((ShootOrderRequest) logic).submitOrder(datingType, "", descStr, jsonArray.toString(), place, time, otherId);
        }
    }

    /**
     * Returns true while the preference (default true) is still set. The preference is cleared
     * only inside the confirm listener, so the tips keep appearing until the user confirms.
     */
    private boolean shouldShowTips() {
        boolean firstShow = SharedPrefsUtil.getSharedBoolean(this, "KEY_SHOOT_SEND_TIPS", true);
        if (firstShow) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage("受邀人同意后，大家即可浏览约拍心愿，进行预约看片，请再次检查文案~");
            dialog.setConfirmText("确定");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    SharedPrefsUtil.putSharedBoolean(ShootSendActivity.this, "KEY_SHOOT_SEND_TIPS", false);
                }
            });
            dialog.setSingleButton(true);
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * For an existing record, this shows the progress overlay and issues the logic's cancelOrder
     * request with that id. Its result is handled in onLogicCallback, where message 5 hides the
     * overlay and fills the form.
     */
    @Override
    protected void beginAction() {
        if (datingId > 0) {
            progressContainer.setVisibility(View.VISIBLE);
            ((ShootOrderRequest) logic).cancelOrder(datingId);
        }
        HomeTracker.reportHomeAdExposure();
    }

    /**
     * Asks the navigator for a single image and passes the slot's request code through, so the
     * result can be routed to that slot.
     */
    protected void pickPhoto(int index) {
        AppNavigator.pickImagesForResult(this, false, 1, index, null);
    }

    /**
     * Reuses the nickname dialog as a single-line editor capped at 30 characters; the confirmed
     * text replaces the demand label.
     */
    protected void editDemand() {
        NicknameDialog nameEdit = new NicknameDialog(this);
        nameEdit.setListener(new NicknameDialog.OnNicknameChangeListener() {
            @Override
            public void onNameChanged(String newName) {
                demandText.setText(newName);
            }
        });
        nameEdit.setTitle("需求");
        nameEdit.setInputHint("限制输入15个汉字或30个英文字符");
        nameEdit.limitInputLength(30, "输入超过长度限制");
        nameEdit.showWithName(demandText.getText().toString().trim());
    }

    /**
     * The default selection and the lower bound are both tomorrow, so today and earlier dates
     * cannot be picked; the upper bound is fixed.
     */
    private void showDatePicker() {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.add(Calendar.DATE, +1);
        // earliest selectable date is tomorrow
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.DATE, +1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2030, 1, 1);
        new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The stored text is date-only (four-digit year, then month and day), matching the
                // picker type, which shows only year, month and day columns.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                timeText.setText(simpleDateFormat.format(date));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubCalSize(20)
                .setTitleText("日期选择")//标题文字
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setTitleColor(SkinManager.getInstance().getColor(R.color.b_color_c33))
                .setSubmitColor(SkinManager.getInstance().getColor(R.color.b_color_t3))
                .setCancelColor(SkinManager.getInstance().getColor(R.color.b_color_c4))
                .setContentTextSize(20)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(true)
                .build()
                .show();
    }


    /**
     * Reads only the image header, because inJustDecodeBounds skips pixel allocation. A 1080 by
     * 1920 file gives "1080x1920"; if decoding fails, BitmapFactory leaves the bounds at -1, which
     * gives "-1x-1".
     */
    private String getImageSize(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        KGLog.d("opts.outWidth :" + opts.outWidth + "   " + "opts.outHeight :" + opts.outHeight);
        return opts.outWidth + "x" + opts.outHeight;
    }

    private void showCityPicker() {
        CityDataLoader.loadCities(new CityDataLoader.CityDataCallback() {
            @Override
            public void onCitiesLoaded(ArrayList<ChooseCityBean> cityList, ArrayList<ArrayList<String>> provinceList,
                                       ArrayList<ArrayList<ArrayList<String>>> cityAreaList) {
                // Posting to cityLayout builds and shows the picker on that view's UI thread,
                // whichever thread delivers the loaded city data.
                cityLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // 选择器
                        com.bigkoo.pickerview.view.OptionsPickerView build = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(ShootSendActivity.this, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                // The picker has two levels, so only the first two indexes are
                                // used and the city name is taken from the nested list.
                                selectedCity = provinceList.get(options1).get(options2);
                                cityText.setText(String.format("%s", selectedCity));
                            }

                        })
                                .setTitleText("约拍城市")
                                .setTitleColor(SkinManager.getInstance().getColor(R.color.b_color_c33))
                                .setSubmitColor(SkinManager.getInstance().getColor(R.color.b_color_t3))
                                .setCancelColor(SkinManager.getInstance().getColor(R.color.b_color_c4))
                                .setSubCalSize(20)
                                .isCenterLabel(true)
                                .build();
                        build.setPicker(cityList, provinceList);//二级选择器
                        build.show();
                    }
                });
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This check is separate from the RESULT_OK branch; a crop error only produces a toast.
        if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_ONE
                    || requestCode == ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_TWO
                    || requestCode == ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_THREE) {
                if (data == null) {
                    return;
                }
                // Although the picker may return a list, only the first path is used, matching the
                // single-image request in pickPhoto.
                List<String> images = data.getStringArrayListExtra("RESULT_IMG_PATH");
                if (images == null || images.size() == 0) {
                    return;
                }

                File tmpFile = null;
                try {
                    // The image is compressed before upload unless it falls under the ignore
                    // threshold. Any compression exception falls back to uploading the original
                    // file.
                    tmpFile = Luban.with(this).ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE).get(images.get(0));
                } catch (Exception e) {
                    tmpFile = new File(images.get(0));
                    if (KGLog.isDebug()) {
                        e.printStackTrace();
                    }
                }
                uploadPhoto(tmpFile, requestCode);
            }
        }
    }


    /**
     * 上传图片
     *
     * @param file      图片路径
     * @param pickIndex 上传的第几张照片
     */
    private void uploadPhoto(File file, final int pickIndex) {
        showLoading();
        ImageUploader.getInstance().uploadImageAsync(file, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                // Callbacks can arrive after the screen is gone; this flag stops them from
                // touching views or dialogs of a destroyed activity.
                if (destroyed) {
                    return;
                }
                if (pickIndex == ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_ONE) {
                    pathOne = url;
                    sizeOne = getImageSize(file);
                    photoOne.setImageUrlWithPixelSize(url, 200, 200);
                    addOne.setVisibility(View.GONE);
                    imgTwoLayout.setVisibility(View.VISIBLE);
                } else if (pickIndex == ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_TWO) {
                    pathTwo = url;
                    sizeTwo = getImageSize(file);
                    photoTwo.setImageUrlWithPixelSize(url, 200, 200);
                    addTwo.setVisibility(View.GONE);
                    imgThreeLayout.setVisibility(View.VISIBLE);
                } else if (pickIndex == ACTIVITY_REQUEST_CODE_CHOICE_PHOTO_THREE) {
                    pathThree = url;
                    sizeThree = getImageSize(file);
                    photoThree.setImageUrlWithPixelSize(url, 200, 200);
                    addThree.setVisibility(View.GONE);
                }
                hideLoading();
            }

            @Override
            public void onFailure(String errorMsg) {
                if (destroyed) {
                    return;
                }
                showToast(errorMsg);
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the base teardown runs, so any later upload callback sees it.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Any existing dialog is dismissed first so that at most one loading dialog is tracked, and
     * nothing is shown once the activity is destroyed.
     */
    private void showLoading() {
        if (this.isDestroyed()) {
            return;
        }
        hideLoading();
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.show();
    }

    private void hideLoading() {
        DialogDismisser.dismiss(loadingDialog);
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
