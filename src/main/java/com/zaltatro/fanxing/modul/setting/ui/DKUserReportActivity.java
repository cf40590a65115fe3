/*
 * Lets a user report a video with a required text description, an optional report type picked from
 * a three-column grid, and a horizontal row of photos. Photos come from a picker started with
 * request code 16. The result flows through onActivityResult into PhotoPickerHelper and back to
 * onSelectPhotoReady, which edits photoList. On submit, uploadPendingPhotos uploads each photo not
 * yet at status 1, and the upload callbacks count uploadingCount down until onPhotoUploadFinished
 * joins the remote paths into a comma list. submitWithPhotos then checks the text and type, and
 * doSubmitReport sends the report through ReportProtocol; the KEY_FROM extra decides whether a
 * video id or a parcelled OpusInfo identifies the video.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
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
import com.zaltatro.fanxing.modul.setting.adapter.FeedbackTypeAdapter;
import com.zaltatro.fanxing.modul.setting.entity.FeedbackPhotoInfo;
import com.zaltatro.fanxing.modul.setting.helper.MobileReportUploader;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils.MediaPathResolver;
import com.zaltatro.fanxing.modul.setting.protocol.ReportProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener only to receive clicks from the submit button, which registers this
 * activity in initViews.
 */
public class DKUserReportActivity extends BaseUIActivity implements View.OnClickListener {
    /** 从我的主页进入 **/
    public static final int FROM_MINE_HOME = 100;
    /**
     * Intent extra naming the caller type; initData compares it with FROM_MINE_HOME and falls back
     * to -1 when it is absent.
     */
    public static final String KEY_FROM = "key.from";
    /**
     * Intent extra whose type depends on KEY_FROM: a long video id for FROM_MINE_HOME, otherwise a
     * parcelable OpusInfo.
     */
    public static final String KEY_VIDEO_INFO = "key.video.info";

    private EditText contentEdit;
    /**
     * Shows the number of entries in photoList, written by refreshPhotoViews.
     */
    private TextView contentCountTextView;
    private Button submitButton;
    /**
     * Used only as the "/200" suffix next to the text counter; initData sets it again to the same
     * value.
     */
    private int maxContentLength = 200;
    /**
     * Shows the trimmed length of the report text, written by the first watcher in
     * addTextWatchers.
     */
    private TextView photoCountTextView;
    private RecyclerView photoRecyclerView;
    /** 举报类型适配器 **/
    private FeedbackTypeAdapter typeAdapter;
    /** 图片适配器 **/
    private FeedbackPhotoAdapter photoAdapter;
    /**
     * Photos in display order: the picker callback replaces or appends, onPhotoDelete removes, and
     * the upload methods read each entry's upload status and remote path.
     */
    private List<FeedbackPhotoInfo> photoList = new ArrayList<FeedbackPhotoInfo>();
    /** 当前操作的图片索引 **/
    private int currentPhotoIndex = 0;
    /**
     * Created lazily by showLoading and reused; dismissLoading hides it without dropping the
     * reference.
     */
    private Dialog loadingDialog;
    /** 拍照/选图帮助类 **/
    private PhotoPickerHelper photoPicker;
    /** 上传中的图片数量，等图片都上传完成才可以提交 **/
    private int uploadingCount = 0;
    /**
     * Pixel size of one photo cell, computed in initViews from the screen width.
     */
    private int photoItemSize = 0;
    /** 视频id **/
    private long videoId;
    /** 从哪里来的 **/
    private int fromType;
    /** 视频信息 **/
    private OpusInfo opusInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk_user_report_activity);
        setDisplayHomeAsUpEnabled(true);
        // initData must run first because initViews reads fromType, and initViews must create
        // contentCountTextView and photoAdapter before refreshPhotoViews writes to them.
        initData();
        initViews();
        refreshPhotoViews();
        // The listener is set once here; onActivityResult forwards request 16 to this helper,
        // which then calls onSelectPhotoReady.
        photoPicker = new PhotoPickerHelper(this);
        photoPicker.setListener(new PhotoPickerHelper.OnPhotoReadyListener() {

            @Override
            public void onSelectPhotoReady(Bitmap bitmap, Uri uri) {
                initTopBar();
                // A result is usable if it has a live bitmap or a uri; FeedbackPhotoInfo keeps
                // both, and uploadPendingPhotos tries the bitmap first.
                if ((bitmap != null && !bitmap.isRecycled()) || uri != null) {
                    if (currentPhotoIndex >= 0) {
                        // currentPhotoIndex comes from onPhotoClick: an index inside the list
                        // replaces that photo, e.g. index 1 of 3 swaps the second one, while an
                        // index at or past the size, e.g. 3 of 3, appends.
                        if (currentPhotoIndex >= 0 && currentPhotoIndex < photoList.size()) {// 修改
                            photoList.set(currentPhotoIndex, new FeedbackPhotoInfo(uri, bitmap));
                        } else {// 新增
                            photoList.add(new FeedbackPhotoInfo(uri, bitmap));
                        }
                    }
                    refreshPhotoViews();
                } else {
                    ToastUtils.showToast(getActivity(), "选择图片失败");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling closes the activity.
        DisplayUtils.hideSoftInput(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the loading dialog from outliving the activity window while an
        // upload or request is still running.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Hides the keyboard during a swipe once the absolute offset falls between 0.5 and 0.6;
        // e.g. 0.55 triggers it, 0.3 or 0.8 do not.
        float fractor = Math.abs(positionOffset);
        if (fractor > 0.5f && fractor < 0.6f) {
            initTopBar();
        }
    }

    /**
     * 隐藏键盘
     */
    private void initTopBar() {
        // Also clears focus from the text field; the null check lets this run before initViews has
        // assigned contentEdit.
        if (contentEdit != null) {
            contentEdit.clearFocus();
        }
        DisplayUtils.hideSoftInput(getActivity());
    }

    private void initData() {
        // Without the extra, fromType is -1, which takes the OpusInfo branch.
        fromType = getIntent().getIntExtra(KEY_FROM, -1);
        if (fromType == FROM_MINE_HOME) {//来自个人主页
            // Only one of videoId and opusInfo is filled; doSubmitReport reads the one that
            // matches fromType.
            videoId = getIntent().getLongExtra(KEY_VIDEO_INFO, -1);
        } else {
            opusInfo = getIntent().getParcelableExtra(KEY_VIDEO_INFO);
        }
        maxContentLength = 200;
    }


    private void initViews() {
        InterceptLayout rootLayout = (InterceptLayout) findView(R.id.root_layout);
        // Sees touches before the child views do and returns false so they are never consumed; an
        // ACTION_DOWN outside contentEdit hides the keyboard.
        rootLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {

            @Override
            public boolean onIntercept(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isTouchInsideView(ev.getRawX(), ev.getRawY(), contentEdit)) {
                        DisplayUtils.hideSoftInput(getActivity());
                    }
                }
                return false;
            }
        });
        contentEdit = (EditText) findView(R.id.dk_feedback_content_edit);
        photoCountTextView = (TextView) findView(R.id.dk_feedback_count_text);
        TextView maxCountTextView = (TextView) findView(R.id.dk_feedback_max_count_text);
        maxCountTextView.setText("/" + maxContentLength);
        contentCountTextView = (TextView) findView(R.id.dk_feedback_count_photo);
        submitButton = (Button) findView(R.id.dk_feedback_submit_btn);
        submitButton.setOnClickListener(this);
        RecyclerView typeGridView = (RecyclerView) findView(R.id.dk_user_report_type_rv);
        typeAdapter = new FeedbackTypeAdapter();
        // No type is offered from the personal home page, so the grid is hidden; typeAdapter is
        // still created because submitWithPhotos asks it for the selected type.
        if (fromType == FROM_MINE_HOME) {
            typeGridView.setVisibility(View.GONE);
        } else {
            FixGridLayoutManager manager = new FixGridLayoutManager(getActivity(), 3);
            typeGridView.setLayoutManager(manager);
            typeGridView.setHasFixedSize(true);
            typeGridView.setAdapter(typeAdapter);
        }
        photoRecyclerView = (RecyclerView) findView(R.id.dk_feedback_photo_rv);
        // One cell is a quarter of the width left after three 8dp gaps and two 15dp side margins;
        // on a 1080px screen where these come to 24px and 45px, (1080 - 72 - 90) / 4 = 229.5,
        // truncated to 229.
        photoItemSize = (int) ((DisplayUtils.getScreenWidth(getActivity())
                - DisplayUtils.dip2px(getActivity(), 8f) * 3 - DisplayUtils.dip2px(getActivity(), 15f) * 2) / 4.0f);
        // The row height is fixed to one cell so the horizontal list stays on a single line.
        photoRecyclerView.getLayoutParams().height = photoItemSize;
        photoRecyclerView.setHasFixedSize(true);
        FixLinearLayoutManager photoLayoutManager = new FixLinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        photoRecyclerView.setLayoutManager(photoLayoutManager);
        photoAdapter = new FeedbackPhotoAdapter(getActivity());
        photoRecyclerView.setAdapter(photoAdapter);
        photoAdapter.setPhotoItemListener(new FeedbackPhotoAdapter.PhotoItemListener() {

            @Override
            public void onPhotoClick(FeedbackPhotoInfo photo, int position) {
                initTopBar();
                // A photo flagged for retry restarts uploads of every unfinished photo, not just
                // this one; if none could start, uploadingCount stays 0 and the failure toast
                // shows at once.
                if (photo != null && photo.isRetry()) {//重试上传
                    showLoading("正在上传图片");
                    if (!uploadPendingPhotos()) {
                        if (uploadingCount == 0) {
                            dismissLoading();
                            ToastUtils.showToast(getActivity(), "有图片上传失败了");
                        } else {
                            showLoading("正在上传图片");
                        }
                    }
                } else {
                    // Remembers which slot to fill; the picked photo arrives later in
                    // onSelectPhotoReady, through onActivityResult with the same request code 16.
                    currentPhotoIndex = position;
                    ActivityHelper.openPhotoSelectNoCrop(getActivity(),
                            16
                            , TakingUserImageUtil.getImageOutput());
                }
            }

            @Override
            public void onPhotoDelete(FeedbackPhotoInfo photo, int position) {
                currentPhotoIndex = position;
                // Out-of-range positions remove nothing, but the views are refreshed either way.
                if (currentPhotoIndex >= 0 && currentPhotoIndex < photoList.size()) {
                    photoList.remove(currentPhotoIndex);
                }
                refreshPhotoViews();
            }
        });
        addTextWatchers();
        // Opens with the text field focused and the keyboard shown.
        contentEdit.setFocusable(true);
        contentEdit.requestFocus();
        DisplayUtils.showSoftInput(getActivity(), contentEdit);
    }

    /**
     * 判断屏幕坐标是否落在target范围内
     */
    private boolean isTouchInsideView(float x, float y, View target) {
        // Compares raw screen coordinates with the view's on-screen position, edges included; a
        // view at (100, 200) sized 300 by 50 contains (400, 250) but not (401, 250).
        if (target == null) {
            return false;
        }
        boolean inside = false;
        int viewCoords[] = new int[2];
        target.getLocationOnScreen(viewCoords);
        if (x >= viewCoords[0] && x <= (viewCoords[0] + target.getWidth())
                && y >= viewCoords[1] && y <= (viewCoords[1] + target.getHeight())) {
            inside = true;
        }
        return inside;
    }

    private void addTextWatchers() {
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Counts the trimmed text, so "  ab " shows 2; zero gets the basic colour,
                // anything else the highlight colour.
                int count = s.toString().trim().length();

                if (count == 0) {
                    photoCountTextView.setTextColor(getResources().getColor(
                            R.color.skin_basic_widget));
                } else {
                    photoCountTextView.setTextColor(getResources().getColor(
                            R.color.dk_hint_highlight_color));
                }
                photoCountTextView.setText(String.valueOf(count));
            }
        });



        // Colours the photo counter, whose text refreshPhotoViews sets to the photo count; text
        // that is not a number is treated as 0.
        contentCountTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                int count = 0;
                try {
                    count = Integer.valueOf(text);
                } catch (NumberFormatException e) {

                }
                if (count == 0) {
                    contentCountTextView.setTextColor(getResources().getColor(
                            R.color.skin_basic_widget));
                } else {
                    contentCountTextView.setTextColor(getResources().getColor(
                            R.color.dk_hint_highlight_color));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dk_feedback_submit_btn) {
            submitReport();
        }
    }

    private void refreshPhotoViews() {
        // Setting this text also fires the colour watcher on the same view before the list is
        // handed to the adapter.
        int count = photoList.size();
        contentCountTextView.setText(String.valueOf(count));
        photoAdapter.setPhotos(photoList);
    }

    private void submitReport() {
        String text = contentEdit.getText().toString().trim();
        // Empty or whitespace-only text stops here before any upload starts.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(this, R.string.fx_report_advise);
            return;
        }
        // An empty message keeps whatever text the dialog already shows.
        showLoading("");
        // false means uploads were started or some photo could not be uploaded; the submit then
        // resumes from onPhotoUploadFinished once uploadingCount reaches zero, or stops here if
        // nothing started.
        if (!uploadPendingPhotos()) {
            if (uploadingCount == 0) {
                dismissLoading();
                ToastUtils.showToast(getActivity(), "有图片上传失败了");
            } else {
                showLoading("正在上传图片");
            }
            return;
        }
        // Every photo is uploaded at this point, so the remote paths are joined with commas, e.g.
        // "a,b"; null entries are skipped and an empty list gives an empty string.
        StringBuilder photoBuilder = new StringBuilder();
        for (int i = 0; i < photoList.size(); i++) {
            FeedbackPhotoInfo info = photoList.get(i);
            if (info != null) {
                if (!TextUtils.isEmpty(photoBuilder.toString())) {
                    photoBuilder.append(",");
                }
                photoBuilder.append(info.getPhotoUrl());
            }
        }
        submitWithPhotos(photoBuilder.toString());
    }

    /**
     * 开始上传尚未上传成功的图片；没有待上传的图片时返回true
     */
    private boolean uploadPendingPhotos() {
        // Reset first, so the count reflects only the uploads this call starts.
        uploadingCount = 0;
        int allCount = photoList.size();
        if (allCount == 0) {
            return true;
        }
        // success stays true only if every entry is null or already at status 1; a photo that
        // needs uploading sets it false even when its upload cannot start.
        boolean success = true;
        for (int i = 0; i < allCount; i++) {
            FeedbackPhotoInfo info = photoList.get(i);
            if (info != null && info.getUploadStatus() != 1) {
                // The list index is passed as the uploader flag. The callbacks update the photo
                // of this loop, as a photo deleted meanwhile shifts the indexes.
                MobileReportUploader uploader = new MobileReportUploader(i, getActivity(), new MobileReportUploader.UploadListener() {
                    @Override
                    public void onUploadSuccess(int flag, String bucket, String remotePath, long fileSize) {
                        uploadingCount--;
                        info.setUploadStatus(1);
                        info.setPhotoUrl(remotePath);
                        onPhotoUploadFinished();
                    }

                    @Override
                    public void onUploadFail(int flag, Integer code, String msg) {
                        uploadingCount--;
                        info.setUploadStatus(0);
                        onPhotoUploadFinished();
                    }
                });
                // The bitmap is used when it is live; otherwise the uri is resolved to a file
                // path, and an unresolvable path or a missing source marks the photo with status 0
                // without counting it.
                if (info.getBitmap() != null && !info.getBitmap().isRecycled()){
                    uploadingCount += 1;
                    uploader.uploadBitmap(info.getBitmap());
                } else if (info.getLocalUri() != null) {
                    String path = MediaPathResolver.resolvePath(getActivity(), info.getLocalUri());
                    if (TextUtils.isEmpty(path)) {
                        info.setUploadStatus(0);
                    } else {
                        uploadingCount += 1;
                        uploader.uploadFile(path);
                    }
                }else {
                    info.setUploadStatus(0);
                }
                success = false;
            }
        }
        // Refreshes so the adapter shows the statuses set above.
        if (!success) {
            refreshPhotoViews();
        }
        return success;
    }

    private void onPhotoUploadFinished() {
        // Called after each callback, but it goes on only once the last running upload has
        // reported back.
        if (uploadingCount != 0) {
            return;
        }
        final StringBuffer photoBuilder = new StringBuffer();
        refreshPhotoViews();
        // Any non-null photo without status 1 clears the result and stops the loop, so one failure
        // blocks the whole submit; with statuses [1, 1] and paths a, b the result is "a,b".
        for (int i = 0; i < photoList.size(); i++) {
            FeedbackPhotoInfo info = photoList.get(i);
            if (info != null) {
                if (!TextUtils.isEmpty(photoBuilder.toString())){
                    photoBuilder.append(",");
                }
                if (info.getUploadStatus() == 1) {
                    photoBuilder.append(info.getPhotoUrl());
                } else {
                    photoBuilder.setLength(0);
                    break;
                }
            }
        }
        // An empty result also comes from a list with no non-null photo, which gets the same
        // failure message.
        if (TextUtils.isEmpty(photoBuilder.toString())) {
            initTopBar();
            dismissLoading();
            ToastUtils.showToast(getActivity(), "有图片上传失败了");
        } else {
            submitWithPhotos(photoBuilder.toString());
        }
    }

    private void submitWithPhotos(String photoIds) {
        // The text is checked again because this method is also reached from the upload callbacks,
        // after the field may have changed.
        showLoading("正在提交...");
        initTopBar();
        // A logged-out user is sent as id 0.
        long userId = UserInfoManager.isLogin() ? UserInfoManager.getUserId() : 0;

        final String userContent = contentEdit.getText().toString().trim();

        if (TextUtils.isEmpty(userContent)) {
            dismissLoading();
            ToastUtils.showToast(this, R.string.fx_report_advise);
            return;
        }
        final int flag = typeAdapter.getSelectedType();

        // A type must be picked, where -1 means none, unless the grid was hidden on the personal
        // home page path.
        if (flag == -1 && fromType != FROM_MINE_HOME) {
            dismissLoading();
            ToastUtils.showToast(this, "请选择举报类型");
            return;
        }

        doSubmitReport(userId, userContent, photoIds, flag);
    }

    private void doSubmitReport(long userId, String userContent, String photoIds, int flag) {
        final ReportProtocol reportProtocol = new ReportProtocol(getActivity());
        // The personal home page path reports videoId as a string with the fixed type 6; the other
        // path reports opusInfo.id with the type read again from the adapter rather than from
        // flag.
        if (fromType == FROM_MINE_HOME) {
            reportProtocol.report(userId, videoId + "", userContent, photoIds, 6, new FxProtocolClient.ResponseHandler() {
                @Override
                public void onSuccess(String jsonData) {
                    // A response that comes back while isActivityInvalid() is true is dropped, so no
                    // dialog or toast is touched.
                    if (isActivityInvalid()) {
                        return;
                    }
                    dismissLoading();
                    ToastUtils.showToast(getActivity(), "举报成功");
                    // The success event carries the current user id and the video id, then the
                    // activity closes.
                    StatisticsReporter.onEvent("dk_user_report_success", UserInfoManager.getUserId() + "",
                            videoId + "", "");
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
                public void onFail(Integer errorCode, String errorMsg) {
                    if (isActivityInvalid()) {
                        return;
                    }
                    dismissLoading();
                    // Falls back to a generic message when the server sends none.
                    String msg = errorMsg;
                    if (TextUtils.isEmpty(msg)) {
                        msg = "发送举报信息失败，请重试！";
                    }
                    ToastUtils.showToast(getActivity(), msg);
                }

            });
        }  else {
            reportProtocol.report(userId, opusInfo.id, userContent, photoIds, typeAdapter.getSelectedType(),
                    new FxProtocolClient.ResponseHandler() {
                        @Override
                        public void onSuccess(String jsonData) {
                            if (isActivityInvalid()) {
                                return;
                            }
                            dismissLoading();
                            ToastUtils.showToast(getActivity(), "举报成功");
                            // The success event carries the video id, the selected type and the
                            // video details built from opusInfo.
                            StatisticsReporter.onEvent("dk_video_play_share_report_success", opusInfo.id,
                                    typeAdapter.getSelectedType() + "",
                                    BeatPointStatistics.buildVideoInfo(opusInfo));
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
                        public void onFail(Integer errorCode, String errorMsg) {
                            if (isActivityInvalid()) {
                                return;
                            }
                            dismissLoading();
                            String msg = errorMsg;
                            if (TextUtils.isEmpty(msg)) {
                                msg = "发送举报信息失败，请重试！";
                            }
                            ToastUtils.showToast(getActivity(), msg);
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 16, the one used in onPhotoClick, goes to the picker helper.
        if (requestCode == 16) {
            if (photoPicker != null) {
                photoPicker.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void showLoading(String content) {
        // The dialog is built once and kept; later calls only change its text and show it again if
        // it is hidden.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDefault(getActivity());
        }
        if (loadingDialog != null) {
            TextView tvLoad = (TextView) loadingDialog.findViewById(R.id.tvLoad);
            if (!TextUtils.isEmpty(content)) {
                tvLoad.setText(content);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    private void dismissLoading() {
        // Hides the dialog but keeps the field set, so the next showLoading reuses the same
        // dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}
