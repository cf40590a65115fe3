/*
 * Activity screen where the user writes a post that returns a plan's work images, with a title,
 * body text, two mention lists, bank details and a protocol checkbox, then submits it.
 * getCreateData copies the incoming PublishWishPhotoEntity into fields, and the view setup,
 * listeners and beginAction read those fields later. On submit, onSubmitClick validates the form
 * and then either writes it back into the entity and opens the next screen, or starts a
 * SendPlanTask thread that uploads images, builds an image JSON array and calls
 * PostPublishLogic.publishPost. Results come back through onLogicCallback: code 1 means success
 * and code 2 means failure. requestSeq is shared by the UI thread and the worker, and bumping it
 * makes a running task stop at its next check.
 */
package com.zaltatro.moe.community.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.common.adapter.TempletItemCallback;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.luban.Luban;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.StatsReporter;
import com.zaltatro.moe.activity.choiceimage.CropPathCache;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.SpanUtils;
import com.zaltatro.moe.common.ApiClient;
import com.zaltatro.moe.common.LengthLimitFilter;
import com.zaltatro.moe.common.dialog.MessageDialogBuilder;
import com.zaltatro.moe.common.dialog.MoeDialog;
import com.zaltatro.moe.community.adapter.PlanReturnImageAdapter;
import com.zaltatro.moe.community.entity.MoeImageFile;
import com.zaltatro.moe.community.entity.MoePlanWorkImageFile;
import com.zaltatro.moe.community.entity.SendPlanPicEvent;
import com.zaltatro.moe.community.event.UserListWrapper;
import com.zaltatro.moe.community.logic.PostPublishLogic;
import com.zaltatro.moe.community.player.RecordPlayManager2;
import com.zaltatro.moe.community.utils.PostContentUtils;
import com.zaltatro.moe.community.utils.ProtocolDialogHelper;
import com.zaltatro.moe.community.utils.RewardCheckBinder;
import com.zaltatro.moe.community.utils.SearchHistoryManager;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.plan.entity.BankInfoEntity;
import com.zaltatro.moe.plan.entity.PublishWishPhotoEntity;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.utils.DialogDismisser;
import com.zaltatro.moe.videoupload.eidtvideo.CloseEvent;
import com.zaltatro.moe.widget.InterceptClickLinearLayout;
import com.zaltatro.moe.widget.MoeRadioButton;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.richmodule.rule.AtUserRule;
import com.zaltatro.moe.widget.richmodule.rule.RichRuleManager;
import com.zaltatro.moe.widget.richmodule.rule.TopicRule;
import com.zaltatro.moe.widget.richmodule.view.RichEdittext;
import com.zaltatro.moe.widget.textview.ReplysViewForEdit;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TempletItemCallback only through the empty itemCallBack at the end of the class.
 */
public class SendPlanPicsActivity extends SingBaseCompatActivity implements TempletItemCallback {
    public static final String KEY_PUBLISH_WISH_PHOTO_ENTITY = "KEY_PUBLISH_WISH_PHOTO_ENTITY";
    protected ImageView closeImage;
    protected TextView postButton;
    protected TextView hiddenView;
    private RecyclerView selectedImgRecycler;
    /**
     * Holds the images copied from the entity. The adapter displays this list, and uploadImages
     * and attachPrices walk it by index.
     */
    private ArrayList<MoePlanWorkImageFile> picList = new ArrayList<>();
    private PlanReturnImageAdapter imageAdapter;
    private CheckBox saveImgCheckBox;

    private AtUserRule richEventHandler;
    private TopicRule subjectHandler;
    /**
     * atUsers collects users inserted into the body text. mentionedUsers is shown in outBoundText
     * and sent as the entity's content. relatedUsers is shown in photoText and sent as its remark.
     */
    private ArrayList<MoeUserEntity> atUsers = new ArrayList<>();
    private ArrayList<MoeUserEntity> mentionedUsers = new ArrayList<>();
    private ArrayList<MoeUserEntity> relatedUsers = new ArrayList<>();

    /**
     * Created lazily by getHttpClient, and finish cancels its running calls tagged with TAG.
     */
    private OkHttpClient httpClient;
    /**
     * Shared limit for the body-length counter and for the checks in addSubject and addAt.
     */
    private int maxContentLength = 3000;
    public RichEdittext edit_msg;
    public TextView tv_content_count;
    public ReplysViewForEdit post_content_re;
    public EditText titleEdit;
    private LoadingDialog2 loadingDialog;
    /**
     * Set when the entity arrives with a non-empty style. It makes beginAction prefill the form
     * and changes the exit-confirmation message.
     */
    private boolean isEditing = false;
    /**
     * While this is false, finish posts a CloseEvent.
     */
    private boolean isSubmitted = false;
    // Incremented to invalidate a running send task
    private volatile int requestSeq = 100;

    /**
     * Updated by the reward checkbox binder and sent as the reward flag or the entity's
     * voteEnabled.
     */
    private boolean isRewardChecked = false;
    /**
     * Mirrors the save-image checkbox, which starts checked. The task sends it as 1 or 0.
     */
    private boolean saveImage = true;
    /**
     * Replaced by the entity's classId in getCreateData, and passed to publishPost as the plan id.
     */
    private String planId = "-1";
    private String planKey = "";
    /**
     * Taken from the entity's voteEnabled. The submit paths invert it into autoBuyStatus, so
     * isPaid false sends 1.
     */
    private boolean isPaid = false;

    /**
     * Nearly every step reads this entity, and onSubmitClick dereferences it without a null check.
     */
    private PublishWishPhotoEntity wishPhotoEntity;

    private NestedScrollView scrollView;

    private MoeRadioButton rewardRadio;
    private View rewardLayout;
    private TextView submitText;
    private InterceptClickLinearLayout protocolLayout;
    private CheckBox protocolCheckBox;

    private View outBoundLayout;

    private View photoLayout;
    private TextView outBoundText;
    private TextView photoText;
    private TextView editBankInfoText;

    private TextView editedInfoText;

    private TextView protocolText;

    /**
     * The logic returned here is cast back to PostPublishLogic in SendPlanTask, so an override of
     * createSendLogic must still return that type.
     */
    @Override
    protected BaseLogic creatLogic() {
        return createSendLogic();
    }


    protected PostPublishLogic createSendLogic() {
        return new PostPublishLogic(TAG, this);
    }


    @Override
    protected int createContetntView() {
        return R.layout.activity_send_plan_pics;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    /**
     * Accepts the extras only when the entity is present and has a non-empty description.
     * Otherwise it shows a toast and finishes. If there are no extras at all, nothing is read.
     * Mention lists are parsed from remark and content, and a non-empty style such as "abc"
     * switches the screen into editing mode.
     */
    @Override
    protected void getCreateData(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            wishPhotoEntity = bundle.getParcelable(KEY_PUBLISH_WISH_PHOTO_ENTITY);
            if (wishPhotoEntity != null && !TextUtils.isEmpty(wishPhotoEntity.getDescription())) {

                if (wishPhotoEntity != null) {
                    isPaid = wishPhotoEntity.getVoteEnabled();
                    planId = wishPhotoEntity.getClassId();
                    relatedUsers = PostContentUtils.INSTANCE.parseAtUsers(wishPhotoEntity.getRemark());
                    mentionedUsers = PostContentUtils.INSTANCE.parseAtUsers(wishPhotoEntity.getContent());
                    planKey = wishPhotoEntity.getDescription();
                    if (!TextUtils.isEmpty(wishPhotoEntity.getStyle())) {
                        isEditing = true;
                    }
                    // Copies the images into picList rather than keeping the entity's list, so the
                    // adapter and the uploads share this copy.
                    if (wishPhotoEntity.getWorkImages() != null && wishPhotoEntity.getWorkImages().size() > 0) {
                        picList.addAll(wishPhotoEntity.getWorkImages());
                    }
                }
            } else {
                showToast("数据有误");
                finish();
            }

        }

    }

    /**
     * Starts uploading the images in advance with the shared client. uploadImages later calls
     * cancelUpload before its loop and tries appendCachedImage for each local file before
     * compressing it.
     */
    @Override
    protected void initClass() {
        richEventHandler = new AtUserRule();
        subjectHandler = new TopicRule();
        ArrayList<MoeImageFile> moeImageFiles = new ArrayList<>();
        moeImageFiles.addAll(picList);
        PostContentUtils.INSTANCE.uploadImagesWithPath(moeImageFiles, null, getHttpClient());
    }

    /**
     * Empty hook, called at the end of initViews.
     */
    protected void onExtraInit() {

    }

    @Override
    protected void findViews() {
        scrollView = findViewById(R.id.nestedScrollView);
        postButton = (TextView) findViewById(R.id.send_column_btn);
        closeImage = (ImageView) findViewById(R.id.end_btn);
        hiddenView = (TextView) findViewById(R.id.hidden_view);

        selectedImgRecycler = (RecyclerView) findViewById(R.id.selected_img_rv);
        edit_msg = (RichEdittext) findViewById(R.id.edit_msg);
        titleEdit = findViewById(R.id.titleEdit);

        post_content_re = (ReplysViewForEdit) findViewById(R.id.post_content_re);
        tv_content_count = (TextView) findViewById(R.id.tv_content_count);
        rewardRadio = findViewById(R.id.cb_post_reward);
        rewardLayout = findViewById(R.id.cb_post_reward_layout);
        submitText = findViewById(R.id.submit_tv_send_plan);
        editBankInfoText = findViewById(R.id.edit_bank_info_tv);
        editedInfoText = findViewById(R.id.edited_info_tv);
        protocolCheckBox = findViewById(R.id.protocol_checkbox_tv);
        protocolLayout = findViewById(R.id.protocol_layout);
        outBoundLayout = findViewById(R.id.out_bound_layout);
        photoLayout = findViewById(R.id.photo_layout);
        outBoundText = findViewById(R.id.out_bound_et);
        photoText = findViewById(R.id.photo_et);
        saveImgCheckBox = findViewById(R.id.save_img_checkbox);
        protocolText = findViewById(R.id.send_img_protocol_tv);

    }

    /**
     * The two rules added to the RichRuleManager singleton are the same instances that onDestroy
     * removes, so both methods must use these fields. The submit label follows hasRewards, which
     * matches the branch taken in onSubmitClick.
     */
    @Override
    protected void initViews() {
        refreshBankInfo();
        outBoundText.setText(PostContentUtils.INSTANCE.buildAtHint());
        photoText.setText(PostContentUtils.INSTANCE.buildAtHint());
        RichRuleManager.getInstance().addRule(richEventHandler);
        RichRuleManager.getInstance().addRule(subjectHandler);

        // The image strip scrolls horizontally inside the NestedScrollView, so nested scrolling is
        // turned off.
        selectedImgRecycler.setNestedScrollingEnabled(false);
        selectedImgRecycler.setHasFixedSize(true);
        imageAdapter = new PlanReturnImageAdapter(picList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedImgRecycler.setLayoutManager(layoutManager);
        selectedImgRecycler.setAdapter(imageAdapter);
        postButton.setText("发贴");
        if (wishPhotoEntity != null) {
            submitText.setText(wishPhotoEntity.hasRewards() ? "下一步" : "发布");
        } else {
            submitText.setText("发布");
        }


        hiddenView.setVisibility(View.INVISIBLE);
        onExtraInit();
        // Puts the initial focus on the title field.
        titleEdit.setFocusableInTouchMode(true);
        titleEdit.requestFocus();
        setAgreementText();
    }


    /**
     * Builds the agreement line from plain text and two segments colored with b_color_c10.
     */
    private void setAgreementText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("同意")
            .append(SpanUtils.buildColorResText(R.color.b_color_c10,
                "《发起者协议》"))
            .append("和")
            .append(SpanUtils.buildColorResText(R.color.b_color_c10,
                "《用户自制内容协议》"));
        protocolText.setText(builder);
    }

    /**
     * Shows the edited marker and the "change" label only when the entity holds complete bank
     * info. Otherwise it shows the "fill in" label. This runs at init and again whenever a
     * complete BankInfoEntity event arrives.
     */
    private void refreshBankInfo() {

        if (wishPhotoEntity != null && wishPhotoEntity.getBankInfo() != null && !wishPhotoEntity.getBankInfo().isIncomplete()) {
            editedInfoText.setVisibility(View.VISIBLE);
            editBankInfoText.setText("更换");
        } else {
            editedInfoText.setVisibility(View.INVISIBLE);
            editBankInfoText.setText("请填写");
        }
    }

    private void fillExistingData() {
        if (wishPhotoEntity == null) return;
        String data = wishPhotoEntity.getStyle();
        if (data != null && data.contains("@{{")) {
            data = data.replaceAll("@\\{\\{", " @\\{\\{");
        }
        if (data != null && data.contains("}}@")) {
            data = data.replaceAll("\\}\\}@", "\\}\\}@ ");
        }
        // The null check on photoText guards both mention displays.
        if (photoText != null) {
            PostContentUtils.INSTANCE.showAtUsers(relatedUsers, photoText);
            PostContentUtils.INSTANCE.showAtUsers(mentionedUsers, outBoundText);
        }
        post_content_re.setDynamicTextForEdit(data);
        edit_msg.setText(post_content_re.getText());
        titleEdit.setText(wishPhotoEntity.getTitle());
        atUsers = post_content_re.parseMentions(data);

        // Editing mode always hides the reward option.
        rewardLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The binder calls back with the new checked state. The lambda returns null in place of a
     * Kotlin Unit.
     */
    private void bindRewardCheckbox() {
        RewardCheckBinder.bindRewardCheckBox(rewardLayout, rewardRadio, rewardChecked -> {
            SendPlanPicsActivity.this.isRewardChecked = rewardChecked;
            return null;
        });
    }

    /**
     * The bank link opens an H5 page. Bank data entered there is picked up by
     * onEventMainThread(BankInfoEntity).
     */
    @Override
    protected void addListeners() {
        bindRewardCheckbox();
        editBankInfoText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                H5Activity.startActivity(v.getContext(), AppConstants.buildH5Url("static/html/withdraw/bank.html"), "", true);
            }
        });
        saveImgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatsReporter.INSTANCE.trackClick20096();
                SendPlanPicsActivity.this.saveImage = isChecked;
            }
        });
        outBoundLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                PostContentUtils.INSTANCE.openUserChooser(mentionedUsers, SendPlanPicsActivity.this, outBoundText);
            }
        });
        photoLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                PostContentUtils.INSTANCE.openUserChooser(relatedUsers, SendPlanPicsActivity.this, photoText);
            }
        });

        edit_msg.bindCounter(tv_content_count, maxContentLength);
        // Submit passes an interval of 1000 to DebouncedClickListener, while the other listeners
        // use its default.
        submitText.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                onSubmitClick();
            }
        });
        closeImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirmExit();
            }
        });
        ProtocolDialogHelper.bindProtocolLayout(protocolLayout, getSupportFragmentManager(), protocolCheckBox);

        // Title input is capped at 20 characters and body input at 3000, the same value as
        // maxContentLength.
        titleEdit.setFilters(LengthLimitFilter.createFilters(20, getString(R.string.post_title_max_num_tips)));
        edit_msg.setFilters(LengthLimitFilter.createFilters(3000, getString(R.string.post_content_max_num_tips)));
    }

    /**
     * Prefills the form only when editing.
     */
    @Override
    protected void beginAction() {
        if (isEditing) {
            fillExistingData();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cancels only calls tagged with TAG, which includes the image uploads in uploadImages.
     * Nothing is cancelled if the client was never created.
     */
    @Override
    public void finish() {
        super.finish();
        if (!isSubmitted) {
            EventBus.getDefault().post(new CloseEvent());
        }
        if (httpClient != null) {
            for (Call call : httpClient.dispatcher().runningCalls()) {
                if (TAG.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * Resets the stored image count, releases the shared managers and removes the two rules added
     * in initViews, so later screens don't keep them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "EDIT_POST_ONLIE_IMAGE_COUNT", 0);
        SearchHistoryManager.getInstance().release();
        RecordPlayManager2.getInstance().stopPlayback();
        CropPathCache.INSTANCE.clearCropPaths();
        RichRuleManager.getInstance().removeRule(richEventHandler);
        RichRuleManager.getInstance().removeRule(subjectHandler);
        PostContentUtils.INSTANCE.clearCache();
    }


    private boolean isTitleEmpty() {
        return TextUtils.isEmpty(titleEdit.getText().toString());
    }

    /**
     * Counts characters, so a 9-character body is too short and a 10-character body passes.
     */
    private boolean isContentTooShort() {
        if (edit_msg.getText() == null) {
            return true;
        }
        return edit_msg.getText().length() < 10;
    }
    /**
     * Any picture makes the content count as non-empty, whatever the text.
     */
    private boolean isContentEmpty() {
        if (picList != null && picList.size() > 0) {
            return false;
        }
        return TextUtils.isEmpty(edit_msg.getText().toString());
    }

    /**
     * Checks run in a fixed order and each stops with a toast: title, content, length, bank info,
     * protocol. With pictures and no text, the empty check passes but the length check fails (0 <
     * 10). A missing title scrolls to the top, and missing bank info scrolls to the bottom.
     */
    private void onSubmitClick() {
        if (isTitleEmpty()) {
            scrollView.fullScroll(View.FOCUS_UP);
            showToast("哎呀~标题漏填了哦");
            return;
        }
        if (isContentEmpty()) {
            showToast("内容空空，无从发布~");
            return;
        }
        if (isContentTooShort()) {
            showToast("内容长度不能小于10~");
            return;
        }
        BankInfoEntity entity = wishPhotoEntity.getBankInfo();
        if (entity == null || entity.isIncomplete()) {
            scrollView.fullScroll(View.FOCUS_DOWN);
            showToast("请填写银行信息");
            return;
        }
        if (!protocolCheckBox.isChecked()) {
            showToast(R.string.send_plan_protocol_tips);
            return;
        }
        if (wishPhotoEntity.hasRewards()) {
            submitWishPhoto();
        } else {
            uploadAndSubmit();
        }

    }

    /**
     * Uploads nothing. It writes the form into the entity and opens the next screen. setCollected
     * receives the negation of autoBuyStatus, which equals isPaid.
     */
    private void submitWishPhoto() {
        String contentText = getContentText();
        String title = titleEdit.getText().toString();
        boolean autoBuyStatus = !isPaid;
        String relateUsersStatus = PostContentUtils.INSTANCE.buildAtText(relatedUsers);
        String outPostloadStatus = PostContentUtils.INSTANCE.buildAtText(mentionedUsers);

        wishPhotoEntity.setRemark(relateUsersStatus);
        wishPhotoEntity.setContent(outPostloadStatus);
        wishPhotoEntity.setCollected(!autoBuyStatus);
        wishPhotoEntity.setTitle(title);
        wishPhotoEntity.setStyle(contentText);
        wishPhotoEntity.setCollectEnabled(saveImage);
        wishPhotoEntity.setVoteEnabled(isRewardChecked);

        AppNavigator.openWelfareImages(this, wishPhotoEntity);
    }

    /**
     * Bumps requestSeq and hands the new value to the task, so an earlier task sees a mismatch and
     * stops. showLoadingDialog runs first, because dismissing an old dialog also bumps the
     * counter.
     */
    private void uploadAndSubmit() {
        showLoadingDialog();
        ++requestSeq;
        new Thread(new SendPlanTask(requestSeq)).start();
    }

    /**
     * Runs on a plain thread. It compares its requestId with requestSeq before each image, after
     * compression and before publishing, and returns quietly on a mismatch.
     */
    public class SendPlanTask implements Runnable {

        private int requestId;

        private SendPlanTask(int requestId) {
            this.requestId = requestId;
        }

        @Override
        public void run() {
            JSONArray jsonArray = new JSONArray();

            // A false result means a failure was already reported, or the request was replaced.
            if (!uploadImages(jsonArray, requestId)) return;

            attachPrices(jsonArray);

            String contentText = getContentText();

            // This is the last cancel check. After it the dialog is made non-cancelable, so a
            // dismiss can no longer abort a request that is about to be sent.
            if (requestId != requestSeq) return;
            if (loadingDialog != null) {
                loadingDialog.setCancelable(false);
            }
            String title = titleEdit.getText().toString();
            int autoBuyStatus = !isPaid ? 1 : 0;
            String imageStr = jsonArray.toString();
            if (KGLog.isDebug()) {
                KGLog.d("Moe  imageStr:" + imageStr);
            }
            String relateUsersStatus = PostContentUtils.INSTANCE.buildAtText(relatedUsers);
            String outPostloadStatus = PostContentUtils.INSTANCE.buildAtText(mentionedUsers);

            // A missing bank entity stops here with a toast before publishPost is called.
            BankInfoEntity bankInfoEntity = wishPhotoEntity.getBankInfo();
            if (bankInfoEntity == null) {
                showToast("银行信息不完整");
                return;
            }
            ((PostPublishLogic) logic).publishPost(contentText, isRewardChecked, title, planId, relateUsersStatus, outPostloadStatus, planKey, imageStr, saveImage ? 1 : 0, autoBuyStatus, "{}", "", "", bankInfoEntity.getBank_no(), bankInfoEntity.getBank_name(), bankInfoEntity.getBank_sub_name(), bankInfoEntity.getBank_location());
        }
    }

    /**
     * Pairs array entry i with picList item i. This assumes uploadImages added one entry per
     * image, in list order.
     */
    private void attachPrices(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            try {
                object.put("price", picList.get(i).getPrice());
                object.put("fans_level", picList.get(i).getFansLevel());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one JSON object per image. Non-local images reuse their existing path and size. Local
     * images first try appendCachedImage, and otherwise are compressed with Luban, uploaded, and
     * recorded with the returned URL and a "WxH" size. An empty list returns true with an empty
     * array. Any failure reports code 2 on the UI thread, unless the activity is finishing, and
     * returns false.
     */
    private boolean uploadImages(JSONArray jsonArray, int requestId) {
        try {
            if (picList != null && picList.size() > 0) {
                PostContentUtils.INSTANCE.cancelUpload();
                for (int i = 0; i < picList.size(); i++) {
                    if (requestId != requestSeq) return false;
                    if (!picList.get(i).isLoaclFile()) {
                        JSONObject object = new JSONObject();
                        object.put("url", picList.get(i).getPostImage().getPath());
                        object.put("size", picList.get(i).getPostImage().getSize());
                        jsonArray.put(object);
                    } else {
                        String imagePath = picList.get(i).getRealImagUrl();
                        if (PostContentUtils.INSTANCE.appendCachedImage(jsonArray, imagePath)) {
                            continue;
                        }
                        File compressedFile = Luban.with(this)
                                .setFocusAlpha(false)
                                .ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE)
                                .get(imagePath);
                        if (requestId != requestSeq) return false;
                        final UIGeter result = ApiClient.getInstance().uploadImage(getHttpClient(), compressedFile, TAG);
                        // Both a failed result and a successful result with an empty URL go
                        // through onLogicCallback(result, 2).
                        if (!result.isSuccess()) {
                            if (isFinishing()) return false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onLogicCallback(result, 2);
                                }
                            });
                            return false;
                        } else {
                            String ret = (String) result.getReturnObject();
                            if (!TextUtils.isEmpty(ret)) {
                                JSONObject object = new JSONObject();
                                object.put("url", ret);
                                object.put("size", getImageSize(compressedFile));
                                jsonArray.put(object);
                            } else {
                                if (isFinishing()) return false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onLogicCallback(result, 2);
                                    }
                                });
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (isFinishing()) return false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final UIGeter result = new UIGeter();
                    result.setSuccess(false);
                    result.setMessage("发送失败，请稍候再试");
                    onLogicCallback(result, 2);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Decodes only the bounds, so no pixels are loaded. A 1080 by 1920 file gives "1080x1920", and
     * a file that can't be decoded gives "-1x-1".
     */
    private String getImageSize(File imageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        return options.outWidth + "x" + options.outHeight;
    }


    /**
     * Called from initClass and from the worker thread. It passes 60 * 1000 (60000) to the helper.
     */
    private OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = OkHttpClientUtil.getInstall().getOkHttpClient(60 * 1000);
        }
        return httpClient;
    }


    private String getContentText() {
        return edit_msg.getText().toString();
    }

    /**
     * Inserts the chosen users into the body through addAt, adds only those that fit to atUsers,
     * and then removes duplicates.
     */
    public void onEventMainThread(UserListWrapper userListEntity) {
        List<MoeUserEntity> tmpList = addAt(userListEntity.users);
        atUsers.addAll(tmpList);
        removeDuplicateUsers();
    }

    /**
     * Keeps the first user seen for each userId and preserves order, so [A(1), B(2), A'(1)]
     * becomes [A, B].
     */
    private void removeDuplicateUsers() {
        ArrayList<MoeUserEntity> newEntities = new ArrayList<>();
        Set<Object> idSet = new HashSet<>();
        for (MoeUserEntity entity : atUsers) {
            if (idSet.add(entity.getUserId())) {
                newEntities.add(entity);
            }
        }

        atUsers.clear();
        atUsers.addAll(newEntities);
    }


    /**
     * Rejects a topic whose "#name#" form would push the body past maxContentLength. For example,
     * "cat" becomes 5 characters, and 2996 existing characters would give 3001.
     */
    public void addSubject(String name, boolean isDetail) {
        String subject = "#" + name + "#";
        if (edit_msg.getText() != null) {
            int subjectLen = subject.length();
            int currentLen = edit_msg.getText().toString().length();
            if (subjectLen + currentLen > maxContentLength) {
                ToastUtils.show(SendPlanPicsActivity.this, "客官，人家只能容纳1000个字呢");
                return;
            }
        }

        edit_msg.insertRichItem(name, new TopicRule(), isDetail);
    }

    /**
     * Each user needs their nickname length plus 3 characters for " @" and the trailing space. The
     * loop stops at the first user that doesn't fit, but users already inserted stay in the text.
     * Only the inserted users are returned.
     */
    public List addAt(List<MoeUserEntity> users) {
        List<MoeUserEntity> atUsers = new ArrayList<>();
        for (MoeUserEntity user : users) {
            int userLen = (" @" + user.getNickname() + " ").length();
            int currentLen = edit_msg.getText().toString().length();

            if (userLen + currentLen > maxContentLength) {
                ToastUtils.show(SendPlanPicsActivity.this, "客官，人家只能容纳1000个字呢");
                break;
            }
            atUsers.add(user);
            edit_msg.insertRichItem(user.getNickname(), new AtUserRule(), false);
        }
        return atUsers;

    }

    /**
     * Any dismissal of this dialog bumps requestSeq, whether by the user or by
     * dismissLoadingDialog in onLogicCallback. That invalidates the running task.
     */
    private void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog2(SendPlanPicsActivity.this);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ++requestSeq;
            }
        });
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        DialogDismisser.dismiss(loadingDialog);
        loadingDialog = null;
    }


    /**
     * Leaves at once when both title and content are empty. Otherwise it asks first, and one
     * callback serves both buttons: button type 0 finishes, and any other value just closes the
     * dialog.
     */
    private void confirmExit() {
        if (isTitleEmpty() && isContentEmpty()) {
            finish();
            return;
        }

        Function2 callback = new Function2() {
            @Override
            public Object invoke(Object o, Object o2) {
                return onButtonClick((MoeDialog) o, (Integer) o2);
            }

            public Unit onButtonClick(MoeDialog moeDialog, Integer buttonType) {
                moeDialog.dismiss();
                if (buttonType == 0) {
                    finish();
                }
                return null;
            }
        };
        new MessageDialogBuilder(SendPlanPicsActivity.this)
            .setTitle("提示")
            .setMessage(isEditing ? "确定放弃重新编辑吗？更新的内容会丢失噢" : "确定放弃发贴吗，编辑的内容会丢失哦")
            .addPositiveAction("确定", callback)
            .addNegativeAction("取消", callback)
            .show();
    }

    /**
     * Consumes the back key so that leaving always goes through confirmExit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Code 1 announces success with a SendPlanPicEvent carrying planKey, opens the success screen
     * and finishes. Code 2 shows the failure message if there is one.
     */
    @Override
    public void onLogicCallback(UIGeter result, int reqCode) {
        switch (reqCode) {
            case 1:
                dismissLoadingDialog();
                EventBus.getDefault().post(new SendPlanPicEvent(1, planKey));
                AppNavigator.openSendPlanWorkSuccess(this, wishPhotoEntity.getDescription());
                finish();
                break;
            case 2:
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * An action 1 event from any sender closes this screen. The guard skips instances that are
     * already finishing or destroyed.
     */
    public void onEventMainThread(SendPlanPicEvent event) {
        if (event.getAction() == 1) {
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        }
    }

    /**
     * Accepts only complete bank info, stores it in the entity and refreshes the labels.
     */
    public void onEventMainThread(BankInfoEntity bankInfoEntity) {
        if (bankInfoEntity != null && !bankInfoEntity.isIncomplete()) {
            wishPhotoEntity.setBankInfo(bankInfoEntity);
            refreshBankInfo();
        }
    }

    /**
     * Left empty. Template item callbacks have no effect here.
     */
    @Override
    public void itemCallBack(TempletItemState itemState) {

    }
}
