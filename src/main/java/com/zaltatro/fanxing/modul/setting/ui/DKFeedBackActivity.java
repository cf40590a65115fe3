/*
 * Collects a feedback message, a contact string and optional photos, uploads the photos, then
 * sends everything to one of two feedback endpoints chosen by the feedback type in the launching
 * intent. Tapping submit runs submit(), which validates both fields and calls uploadPhotos(). If
 * every photo is already uploaded, the photo URLs are joined at once and passed to
 * submitWithPhotos() and then sendFeedback(). Otherwise each upload callback lowers
 * uploadingCount, and onUploadFinished() submits once that count reaches zero. The photos list,
 * currentPhotoIndex, uploadingCount and the single lazily created loadingDialog are shared by the
 * picker callback, the adapter callbacks, the upload callbacks and the submit path.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.helper.PhotoPickerHelper;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.setting.adapter.FeedbackPhotoAdapter;
import com.zaltatro.fanxing.modul.setting.entity.FeedbackPhotoInfo;
import com.zaltatro.fanxing.modul.setting.helper.MobileReportUploader;
import com.zaltatro.fanxing.modul.setting.protocol.FeedbackApi;
import com.zaltatro.fanxing.modul.setting.protocol.FeedbackSubmitApi;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils.MediaPathResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
public class DKFeedBackActivity extends BaseUIActivity implements View.OnClickListener {
    /**
     * Types 1 and 2 are sent through FeedbackSubmitApi, and any other stored value also takes that
     * branch. Types 3 and 4 go through FeedbackApi, show the extra tip text and use a different
     * page title.
     */
    public static final int TYPE_FEEDBACK_ADVISE = 1;
    public static final int TYPE_FEEDBACK_QUESTION = 2;
    public static final int TYPE_FEEDBACK_UPLOAD_APPLY = 3;
    public static final int TYPE_FEEDBACK_ORIGIN_APPLY = 4;

    /**
     * Intent extra key for the type; initParams falls back to TYPE_FEEDBACK_ADVISE when it is
     * missing.
     */
    public static final String KEY_FEEDBACK_TYPE = "KEY_FEEDBACK_TYPE";

    /**
     * Both video id extras are read in initParams but sent only for TYPE_FEEDBACK_ORIGIN_APPLY.
     */
    public static final String KEY_FEEDBACK_VIDEOID = "KEY_FEEDBACK_VIDEOID";
    public static final String KEY_FEEDBACK_ORIGIN_VIDEOID = "KEY_FEEDBACK_ORIGIN_VIDEOID";

    /**
     * Read once in initParams; it picks the tip text, the title and the endpoint in sendFeedback.
     */
    private int feedbackType;
    private String videoId;
    private String originVideoId;
    /**
     * Shown as the "/200" denominator beside the live character counter; initParams sets the same
     * value again.
     */
    private int maxCount = 200;
    /**
     * Read from "KEY_FROM_SOURCE" with -1 as the default when the extra is absent.
     */
    private int fromSource;

    /**
     * Inflated only on the first successful apply submission; successView then keeps the inflated
     * view.
     */
    private ViewStub successStub;
    private View successView;

    private EditText contentEdit;
    private TextView contentCountText;
    private EditText contactEdit;
    private ImageView contactClearView;

    private Button submitButton;
    private TextView tipText;
    private TextView photoTipText;

    private RecyclerView photoRecyclerView;
    private TextView photoCountText;
    private FeedbackPhotoAdapter photoAdapter;
    private PhotoPickerHelper photoPicker;
    /** 图片 */
    private List<FeedbackPhotoInfo> photos = new ArrayList<FeedbackPhotoInfo>();
    /**
     * Position the picker result is written to: an index inside the list replaces that photo, and
     * an index equal to or past the size appends a new one.
     */
    private int currentPhotoIndex = 0;
    /** 正在上传的图片数 */
    private int uploadingCount = 0;

    /**
     * Side length in pixels of one photo cell; it is also used as the height of the photo strip.
     */
    private int photoItemSize = 0;
    /**
     * Created on first use by showLoading and reused afterwards, so only its text changes between
     * the upload and submit phases.
     */
    private Dialog loadingDialog;

    /**
     * Only builds the intent; the caller must start it. toFeedbackQuestion below works the same
     * way with the question type.
     */
    public static Intent toFeedbackAdvise(Context context, int fromSource) {
        Intent intent = new Intent(context, DKFeedBackActivity.class);

        intent.putExtra("KEY_FROM_SOURCE", fromSource);
        intent.putExtra(KEY_FEEDBACK_TYPE, TYPE_FEEDBACK_ADVISE);
        return intent;
    }

    public static Intent toFeedbackQuestion(Context context, int fromSource) {
        Intent intent = new Intent(context, DKFeedBackActivity.class);

        intent.putExtra("KEY_FROM_SOURCE", fromSource);
        intent.putExtra(KEY_FEEDBACK_TYPE, TYPE_FEEDBACK_QUESTION);
        return intent;
    }

    /**
     * Unlike the two builders above, this starts the activity itself. It adds
     * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android rejects starting
     * an activity from such a context without that flag.
     */
    public static void toOriginVideoApply(Context context, int fromSource, String videoId, String originVideoId) {
        Intent intent = new Intent(context, DKFeedBackActivity.class);

        intent.putExtra("KEY_FROM_SOURCE", fromSource);
        intent.putExtra(KEY_FEEDBACK_TYPE, TYPE_FEEDBACK_ORIGIN_APPLY);
        intent.putExtra(KEY_FEEDBACK_VIDEOID, videoId);
        intent.putExtra(KEY_FEEDBACK_ORIGIN_VIDEOID, originVideoId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.dk_feedback_activity);

        setDisplayHomeAsUpEnabled(true);

        // initParams must run before initViews, which reads maxCount and feedbackType.
        initParams();

        initViews();

        // Needs photoCountText and photoAdapter from initViews; with an empty list it sets the
        // count text to "0".
        this.refreshPhotoList();

        photoPicker = new PhotoPickerHelper(this);
        // Receives the photo chosen after onActivityResult forwards request code 16, then stores
        // it at currentPhotoIndex. Example: with two photos, index 2 appends a third and index 0
        // replaces the first.
        photoPicker.setListener(new PhotoPickerHelper.OnPhotoReadyListener() {
            @Override
            public void onSelectPhotoReady(Bitmap bitmap, Uri uri) {
                initTopBar();

                // The selection counts as failed only when there is no usable bitmap and also no
                // URI; either one alone is enough to build a FeedbackPhotoInfo.
                if ((bitmap == null || bitmap.isRecycled()) && uri == null) {
                    ToastUtils.showToast(getActivity(), "选择图片失败");
                    return;
                }

                // A negative index drops the result, but the list is still refreshed below.
                if (currentPhotoIndex >= 0) {
                    if (currentPhotoIndex >= 0 && currentPhotoIndex < photos.size()) {
                        photos.set(currentPhotoIndex, new FeedbackPhotoInfo(uri, bitmap));

                    } else {
                        photos.add(new FeedbackPhotoInfo(uri, bitmap));
                    }
                }

                refreshPhotoList();
            }
        });
    }

    /**
     * Hides the keyboard before the default back handling closes the page.
     */
    @Override
    public void onBackPressed() {
        DisplayUtils.hideSoftInput(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes away, since Android reports a leaked window
        // for a dialog still showing at destroy.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        // The narrow 0.5–0.6 band makes this fire about halfway through a swipe. Taking the
        // absolute value covers offsets of either sign.
        float absOffset = Math.abs(positionOffset);
        if (absOffset > 0.5f && absOffset < 0.6f) {
            initTopBar();
        }
    }

    /**
     * Drops focus from both input fields and hides the keyboard. The null check allows calls
     * before initViews has found the fields.
     */
    private void initTopBar() {
        if (contentEdit != null) {
            contentEdit.clearFocus();
            contactEdit.clearFocus();
        }

        DisplayUtils.hideSoftInput(getActivity());
    }

    private void initParams() {
        feedbackType = getIntent().getIntExtra(KEY_FEEDBACK_TYPE, TYPE_FEEDBACK_ADVISE);
        fromSource = getIntent().getIntExtra("KEY_FROM_SOURCE", -1);
        originVideoId = getIntent().getStringExtra(KEY_FEEDBACK_ORIGIN_VIDEOID);
        videoId = getIntent().getStringExtra(KEY_FEEDBACK_VIDEOID);
        maxCount = 200;
    }

    private void initViews() {
        // The listener only watches touches: it returns false, so events still reach the children.
        // Raw coordinates are used because isTouchInView compares them with on-screen positions.
        InterceptLayout rootView = findView(R.id.root_layout);
        rootView.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {
            @Override
            public boolean onIntercept(MotionEvent ev) {
                // Only a press that starts outside both edit fields hides the keyboard, so tapping
                // from one field into the other keeps it open.
                if (ev.getAction() == MotionEvent.ACTION_DOWN
                        && !isTouchInView(ev.getRawX(), ev.getRawY(), contentEdit)
                        && !isTouchInView(ev.getRawX(), ev.getRawY(), contactEdit)) {
                    DisplayUtils.hideSoftInput(getActivity());
                }

                return false;
            }
        });

        contentEdit = findView(R.id.dk_feedback_content_edit);
        contentCountText = findView(R.id.dk_feedback_count_text);

        TextView maxCountText = findView(R.id.dk_feedback_max_count_text);
        maxCountText.setText("/" + maxCount);

        contactClearView = findView(R.id.dk_feedback_contact_clear_iv);

        contactEdit = findView(R.id.dk_feedback_contact_edit);

        photoCountText = findView(R.id.dk_feedback_count_photo);

        submitButton = findView(R.id.dk_feedback_submit_btn);
        submitButton.setOnClickListener(this);

        photoRecyclerView = findView(R.id.dk_feedback_photo_rv);

        // Four cells fit the screen width after three 8dp gaps and two 15dp side margins. Example:
        // on a 1080px screen where dip2px returns 24 and 45, (1080 − 72 − 90) / 4 = 229.5,
        // truncated to 229.
        photoItemSize = (int) ((DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dip2px(getActivity(), 8.0f) * 3
                -  DisplayUtils.dip2px(getActivity(), 15f) * 2) / 4f);
        photoRecyclerView.getLayoutParams().height = photoItemSize;

        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.setLayoutManager(new FixLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        photoAdapter = new FeedbackPhotoAdapter(getActivity());
        photoRecyclerView.setAdapter(photoAdapter);

        // The adapter reports item positions. These callbacks change photos directly and then call
        // refreshPhotoList to push the new state back.
        photoAdapter.setPhotoItemListener(new FeedbackPhotoAdapter.PhotoItemListener() {
            @Override
            public void onPhotoClick(FeedbackPhotoInfo photoInfo, int index) {
                initTopBar();

                // A retry item starts the upload again for every photo that is not yet uploaded,
                // not only the one tapped. Any other tap opens the picker to fill or replace this
                // slot.
                if (photoInfo != null && photoInfo.isRetry()) {
                    showLoading("正在上传图片");

                    // False means some photo still needed uploading. An uploadingCount of zero
                    // then means none of those uploads could even start.
                    if (!uploadPhotos()) {
                        if (uploadingCount == 0) {
                            dismissLoading();
                            ToastUtils.showToast(getActivity(), "有图片上传失败了");

                        } else {
                            showLoading("正在上传图片");
                        }
                    }

                } else {
                    currentPhotoIndex = index;

                    // Request code 16 has to match the check in onActivityResult so the result
                    // reaches photoPicker.
                    ActivityHelper.openPhotoSelectNoCrop(getActivity(), 16, TakingUserImageUtil.getImageOutput());
                }

            }

            @Override
            public void onPhotoDelete(FeedbackPhotoInfo photoInfo, int index) {
                // Removes the photo only when the index is inside the list; the refresh runs in
                // either case.
                currentPhotoIndex = index;
                if (currentPhotoIndex >= 0 && currentPhotoIndex < photos.size()) {
                    photos.remove(currentPhotoIndex);
                }

                refreshPhotoList();
            }
        });

        initTextWatchers();

        contentEdit.setFocusable(true);
        contentEdit.requestFocus();

        tipText = (TextView)findViewById(R.id.dk_feedback_tip_tv);
        photoTipText = (TextView)findViewById(R.id.dk_feedback_photo_tip);

        // The two apply types show the tip text, mark the photo section as proof screenshots and
        // use the question-feedback title. All other types use the advice title.
        if (feedbackType == TYPE_FEEDBACK_UPLOAD_APPLY || feedbackType == TYPE_FEEDBACK_ORIGIN_APPLY) {
            tipText.setVisibility(View.VISIBLE);

            photoTipText.setText("上传图片（证明截图，可不填）");

            setTitle("问题反馈");

        } else {
            tipText.setVisibility(View.GONE);

            photoTipText.setText(R.string.dk_feedback_photo_hint_text);

            setTitle("意见反馈");
        }

        successStub = (ViewStub) findViewById(R.id.dk_feedback_success_vs);


        // Opens the keyboard on the content field, which has just requested focus.
        DisplayUtils.showSoftInput(getActivity(), contentEdit);
    }

    /**
     * Inclusive bounds test in screen pixels. Returns false for a null view so a missing field
     * never blocks hiding the keyboard.
     */
    private boolean isTouchInView(float x, float y, View view) {
        boolean inView = false;

        if (view == null) {
            return inView;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        inView = x >= location[0] && x <= (location[0] + view.getWidth())
                && y >= location[1] && y <= (location[1] + view.getHeight());

        return inView;
    }

    private void initTextWatchers() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the trimmed length, so leading or trailing spaces are not
                // counted; it switches to the highlight colour when non-zero.
                int countNum = s.toString().trim().length();

                if (countNum == 0) {
                    contentCountText.setTextColor(getResources().getColor(R.color.skin_basic_widget));

                } else {
                    contentCountText.setTextColor(getResources().getColor(R.color.dk_hint_highlight_color));
                }

                contentCountText.setText(String.valueOf(countNum));
            }
        });

        // Follows the number written by refreshPhotoList. Text that does not parse as an integer
        // is treated as 0 and gets the plain colour.
        photoCountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = s.toString().trim();

                int num = 0;
                try {
                    num = Integer.valueOf(val);
                } catch (NumberFormatException e) {
                }

                if (num == 0) {
                    photoCountText.setTextColor(getResources().getColor(R.color.skin_basic_widget));

                } else {
                    photoCountText.setTextColor(getResources().getColor(R.color.dk_hint_highlight_color));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The success button exists only after showSuccessView has inflated the stub and
        // registered this listener.
        if (id == R.id.dk_feedback_submit_btn) {
            submit();

        } else if (id == R.id.dk_feedback_success_btn) {
            finish();
        }
    }

    private void refreshPhotoList() {
        int count = this.photos.size();

        // The adapter receives the same list object every time, so changes to photos elsewhere
        // only show after this call.
        photoCountText.setText(String.valueOf(count));

        photoAdapter.setPhotos(photos);
    }

    /**
     * 提交反馈
     */
    private void submit() {
        // Both fields are checked again in submitWithPhotos, because that method can also be
        // reached later from onUploadFinished.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, R.string.fx_report_advise);
            return;
        }

        String contactWay = contactEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contactWay)) {
            ToastUtils.showToast(this, "请输入您的手机/QQ/邮箱");
            return;
        }

        // An empty message keeps whatever text the dialog showed last; see showLoading.
        showLoading("");

        // True only when no photo needed uploading. In the other case this method returns, and
        // onUploadFinished does the submit once the uploads it started have all called back.
        boolean noUpload = uploadPhotos();
        if (!noUpload) {
            if (uploadingCount == 0) {
                dismissLoading();
                ToastUtils.showToast(getActivity(), "有图片上传失败了");

            } else {
                showLoading("正在上传图片");
            }

            return;
        }

        // Joins the remote paths with commas and skips null entries. Example: two photos with
        // paths a and b give "a,b", and no photos give an empty string.
        StringBuilder builder = new StringBuilder();
        FeedbackPhotoInfo photoInfo;
        for (int i = 0; i < photos.size(); i++) {
            photoInfo = photos.get(i);
            if (photoInfo == null) {
                continue;
            }

            if (!TextUtils.isEmpty(builder.toString())) {
                builder.append(",");
            }
            builder.append(photoInfo.getPhotoUrl());
        }

        submitWithPhotos(builder.toString());
    }

    /**
     * Starts an upload for each photo whose status is not 1 and counts the ones actually started
     * in uploadingCount. A photo that has neither a live bitmap nor a resolvable local path is
     * marked 0 at once without uploading.
     */
    private boolean uploadPhotos() {
        boolean noUpload = true;
        FeedbackPhotoInfo photoInfo;
        MobileReportUploader uploader;
        // Reset for each round so that only uploads started in this call are counted against the
        // callbacks.
        uploadingCount = 0;

        for (int i = 0, count = photos.size(); i < count; i++) {
            photoInfo = photos.get(i);
            if (photoInfo == null) {
                continue;
            }

            // 1 表示已上传成功
            if (photoInfo.getUploadStatus() != 1) {
                noUpload = false;

                // The list index is passed as the tag. The callbacks update the photo captured
                // here.
                final FeedbackPhotoInfo uploadingPhoto = photoInfo;
                // The loop index i is passed as the tag, but both callbacks act on the captured
                // uploadingPhoto.
                uploader = new MobileReportUploader(i, getActivity(), new MobileReportUploader.UploadListener() {

                    @Override
                    public void onUploadSuccess(int tag, String bucket, String remotePath,
                            long fileSize) {
                        // Every callback lowers the counter before calling onUploadFinished, which
                        // acts only when the count has reached zero.
                        uploadingCount--;

                        // The captured photo is used instead of the tag because a photo can be
                        // deleted while its upload is still running, which shifts the indexes.
                        if (uploadingPhoto != null) {
                            FeedbackPhotoInfo photoInfo = uploadingPhoto;
                            photoInfo.setUploadStatus(1);
                            photoInfo.setPhotoUrl(remotePath);

                        }

                        onUploadFinished();
                    }

                    @Override
                    public void onUploadFail(int tag, Integer errorCode, String message) {
                        uploadingCount--;

                        if (uploadingPhoto != null) {
                            FeedbackPhotoInfo photoInfo = uploadingPhoto;
                            // Status 0 makes the photo count as not uploaded, so it blocks
                            // submission in onUploadFinished and is uploaded again on the next
                            // round.
                            photoInfo.setUploadStatus(0);
                        }

                        onUploadFinished();
                    }
                });

                if (photoInfo.getBitmap() != null && !photoInfo.getBitmap().isRecycled()) {
                    // The upload is counted before it is started, so a callback never finds
                    // uploadingCount lower than the number of uploads still running.
                    uploadingCount++;

                    uploader.uploadBitmap(photoInfo.getBitmap());

                } else if (photoInfo.getLocalUri() != null) {
                    // A URI that cannot be turned into a file path marks the photo as failed
                    // instead of starting an upload.
                    String filePath = MediaPathResolver.resolvePath(getActivity(), photoInfo.getLocalUri());
                    if (TextUtils.isEmpty(filePath)) {
                        photoInfo.setUploadStatus(0);

                    } else {
                        uploadingCount++;

                        uploader.uploadFile(filePath);
                    }

                } else {
                    photoInfo.setUploadStatus(0);
                }
            }
        }

        // Refreshes only when something changed, so the adapter can show the new upload states.
        if (!noUpload) {
            refreshPhotoList();
        }

        return noUpload;
    }

    /**
     * Runs after each upload callback but continues only for the last one still pending. A single
     * photo whose status is not 1 clears the builder and stops the loop. Example: with three
     * photos where the second failed, nothing is submitted and the failure toast appears.
     */
    private void onUploadFinished() {
        if (uploadingCount != 0) {
            return;
        }

        refreshPhotoList();

        StringBuilder builder = new StringBuilder();
        FeedbackPhotoInfo photoInfo;
        for (int i = 0; i < photos.size(); i++) {
            photoInfo = photos.get(i);
            if (photoInfo == null) {
                continue;
            }

            // The comma is added before the status check; on a failure the whole builder is
            // cleared anyway.
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.append(",");
            }

            if (photoInfo.getUploadStatus() != 1) {
                builder.setLength(0);
                break;

            } else {
                builder.append(photoInfo.getPhotoUrl());
            }
        }

        if (TextUtils.isEmpty(builder.toString())) {
            initTopBar();

            dismissLoading();
            ToastUtils.showToast(getActivity(), "有图片上传失败了");

        } else {
            submitWithPhotos(builder.toString());
        }
    }

    /**
     * Both fields are checked again because the user may have edited them while the photos were
     * uploading.
     */
    private void submitWithPhotos(String urls) {
        showLoading("正在提交...");
        initTopBar();

        // A user who is not logged in is sent as id 0.
        long kugouId = UserInfoManager.isLogin() ? UserInfoManager.getKugouId() : 0;

        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            dismissLoading();
            ToastUtils.showToast(this, R.string.fx_report_advise);
            return;
        }

        String contactWay = contactEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contactWay)) {
            dismissLoading();
            ToastUtils.showToast(this, "请输入您的手机/QQ/邮箱");
            return;
        }

        sendFeedback(kugouId, content, contactWay, urls);
    }

    /**
     * Picks the endpoint from feedbackType. The origin apply adds both video ids and a fixed 2.
     * The upload apply sends only the common fields. Any other type goes to FeedbackSubmitApi with
     * type 2. Each handler returns early when the activity is invalid, so it does not touch a page
     * that has already been torn down.
     */
    private void sendFeedback(long kugouId, String content, String contactWay, String photoUrls) {
        if (feedbackType == TYPE_FEEDBACK_ORIGIN_APPLY) {
            FeedbackApi api = new FeedbackApi(getActivity());
            api.requestOriginApply(kugouId, 2, content, contactWay, photoUrls, videoId, originVideoId, new FxProtocolClient.ResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    if (isActivityInvalid()) {
                        return;
                    }

                    dismissLoading();
                    // Apply types stay on the page and show the success panel; the general
                    // feedback path below closes the page instead.
                    showSuccessView();
                }

                @Override
                public void onNetworkError() {
                    if (isActivityInvalid()) {
                        return;
                    }

                    dismissLoading();
                    ToastUtils.showToast(getActivity(), R.string.no_network_tip_toast);
                }

                @Override
                public void onFail(Integer code, String msg) {
                    if (isActivityInvalid()) {
                        return;
                    }

                    dismissLoading();
                    // A server message, when present, replaces the generic retry text.
                    String errorMsg = TextUtils.isEmpty(msg) ? "提交失败,请重试!" : msg;
                    ToastUtils.showToast(getActivity(), errorMsg);
                }
            });

        } else if (feedbackType == TYPE_FEEDBACK_UPLOAD_APPLY) {
            FeedbackApi api = new FeedbackApi(getActivity());
            api.requestUploadApply(kugouId, content, contactWay, photoUrls, new FxProtocolClient.ResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    if (isActivityInvalid()) {
                        return;
                    }

                    dismissLoading();
                    showSuccessView();
                }

                @Override
                public void onNetworkError() {
                    if (isActivityInvalid()) {
                        return;
                    }

                    dismissLoading();
                    ToastUtils.showToast(getActivity(), R.string.no_network_tip_toast);
                }

                @Override
                public void onFail(Integer code, String msg) {
                    if (isActivityInvalid()) {
                        return;
                    }

                    dismissLoading();
                    String errorMsg = TextUtils.isEmpty(msg) ? "提交失败,请重试!" : msg;
                    ToastUtils.showToast(getActivity(), errorMsg);
                }
            });

        } else {
            FeedbackSubmitApi api = new FeedbackSubmitApi(getActivity());
            int type = 2;

            api.requestFeedback(kugouId, content, contactWay, photoUrls, type, new FxProtocolClient.ResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    if (isActivityInvalid()) {
                        return;
                    }

                    // The statistics event is sent only on the general feedback path.
                    StatisticsReporter.onEvent("dk_setting_report_click_success");

                    dismissLoading();
                    ToastUtils.showToast(getActivity(), "发送反馈成功");

                    getActivity().finish();
                }

                @Override
                public void onNetworkError() {
                    if (isActivityInvalid()) {
                        return;
                    }

                    dismissLoading();
                    ToastUtils.showToast(getActivity(), R.string.no_network_tip_toast);
                }

                @Override
                public void onFail(Integer code, String msg) {
                    if (isActivityInvalid()) {
                        return;
                    }

                    dismissLoading();
                    String errorMsg = TextUtils.isEmpty(msg) ? "发送反馈失败，请重试！" : msg;
                    ToastUtils.showToast(getActivity(), errorMsg);
                }
            });
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached in successView and the
     * button listener is set a single time.
     */
    private void showSuccessView() {
        if (successView == null) {
            successView = successStub.inflate();

            successView.findViewById(R.id.dk_feedback_success_btn).setOnClickListener(DKFeedBackActivity.this);
        }

        successView.setVisibility(View.VISIBLE);

        setTitle("提交成功");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 16, used to open the photo picker, is forwarded to photoPicker.
        if (requestCode == 16) {
            if (photoPicker != null) {
                photoPicker.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Creates the dialog on first use and then only updates it. An empty msg leaves the current
     * text unchanged, and show() is skipped when the dialog is already visible.
     */
    private void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDefault(getActivity());
        }

        if (loadingDialog != null) {
            TextView msgText = (TextView) loadingDialog.findViewById(R.id.tvLoad);
            if (!TextUtils.isEmpty(msg)) {
                msgText.setText(msg);
            }

            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Safe to call when no dialog was ever created; the dialog object is kept for the next
     * showLoading.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
