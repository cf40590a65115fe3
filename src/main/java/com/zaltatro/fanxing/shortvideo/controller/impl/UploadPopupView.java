/*
 * Shows a floating upload-progress card inside a given RelativeLayout and drives it from numeric
 * step codes that arrive through updateStatus. Each update is dropped unless the card is showing;
 * otherwise it is posted to a main-looper Handler, which refreshes the progress ring and cover and
 * then routes the step to a handler. Failure steps open a give-up/retry dialog. The
 * publish-success step switches the card to a success layout, reports statistics events and clears
 * the recording session. show must run before updateStatus has any effect, and dismiss detaches
 * the card through the same Handler; the showing flag, the cached thumbnail and the error dialog
 * are the state these paths share.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.error.ErrorUtils;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.adapter.ShareAdapter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.UploadView;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.repository.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.fanxing.shortvideo.info.OpusInfoHolder;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.fanxing.shortvideo.widget.RoundProgressBar;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.atuser.cache.UsualListCache;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.videoedit.dynamicpic.SvPictureDynamicParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvTranslateParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.video.utils.AudioFileUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传进度悬浮框
 */

public class UploadPopupView implements UploadView {
    private RelativeLayout parentLayout;
    private View rootView;
    private View uploadProgressLayout;
    private View statusLayout;
    private RoundProgressBar progressCircle;
    private TextView progressDesc;
    private TextView statusText;
    private ImageView succeedIcon;
    private View succeedLayout;
    private TextView publishSucceedText;
    private TextView publishSucceedSubText;
    private ImageView coverImage;
    private ImageView exitButton;
    private RecyclerView shareRecyclerView;
    private ShareAdapter shareAdapter;
    /**
     * Thumbnail taken from the first bundle that carries "thum_bitmap"; loadThumb and loadCover
     * reuse it instead of reading later bundles.
     */
    private Bitmap thumbBitmap;
    private String filePath;
    /**
     * Main-looper handler: every view change triggered by updateStatus or dismiss is posted here,
     * so callers may report progress from any thread.
     */
    private Handler handler;
    /**
     * Set true in showUploadView and false inside the runnable posted by dismiss; updateStatus
     * reads it on the caller's thread, hence the atomic.
     */
    private AtomicBoolean showing;
    private Context appContext;

    /**
     * Dialog currently shown for a failure; showErrorDialog checks it so repeated failure steps do
     * not stack a second dialog.
     */
    private Dialog errorDialog;

    public UploadPopupView(RelativeLayout parentLayout) {
        this.parentLayout = parentLayout;
        this.showing = new AtomicBoolean(false);
        this.handler = new Handler(Looper.getMainLooper());
        // Inflated with a null root and not attached; showUploadView supplies its own
        // RelativeLayout params when it adds the view to parentLayout.
        View view = LayoutInflater.from(parentLayout.getContext()).inflate(R.layout.fx_sv_upload_popupwindow_layout, null, false);
        initViews(view);
    }

    /**
     * Looks up and caches every child view once; later handlers only toggle visibility and content
     * on these references.
     */
    private void initViews(View view) {
        this.appContext = view.getContext().getApplicationContext();
        this.rootView = view;
        uploadProgressLayout = view.findViewById(R.id.fx_sv_upload_status_progress_layout);
        statusLayout = view.findViewById(R.id.sv_publish_status_rl);
        progressCircle = (RoundProgressBar) view.findViewById(R.id.fx_sv_upload_progress_circle);
        progressDesc = (TextView) view.findViewById(R.id.fx_sv_progress_desc);
        statusText = (TextView) view.findViewById(R.id.fx_sv_upload_status_txt);
        succeedIcon = (ImageView) view.findViewById(R.id.fx_sv_upload_succeed_igv);

        succeedLayout = view.findViewById(R.id.fx_sv_upload_succeed_layout);
        publishSucceedText = (TextView) view.findViewById(R.id.fx_sv_publish_succeed_txt);
        publishSucceedSubText = (TextView) view.findViewById(R.id.fx_sv_publish_succeed_little_txt);
        coverImage = (ImageView) view.findViewById(R.id.fx_sv_publish_alum);
        exitButton = (ImageView) view.findViewById(R.id.fx_sv_publish_succeed_exit);
        // Hidden during upload; onPublishSucceed makes it visible so the user can close the
        // success card.
        exitButton.setVisibility(View.GONE);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        shareRecyclerView = (RecyclerView) view.findViewById(R.id.share_rv);
        shareRecyclerView.setLayoutManager(new FixLinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The cast requires parentLayout's context to be an Activity; any other context makes
        // construction throw ClassCastException.
        shareAdapter = new ShareAdapter((Activity) view.getContext());
        shareRecyclerView.setAdapter(shareAdapter);
        // Gives each share item a right-hand gap of 12 dp, converted to pixels with
        // DisplayUtils.dip2px, and no other offset.
        shareRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int left = 0;
                int right = DisplayUtils.dip2px(view.getContext(), 12);
                int top = 0;
                int bottom = 0;
                outRect.set(left, top, right, bottom);
            }
        });
    }

    @Override
    public void updateStatus(final int step, final int progress, final Bundle bundle) {
        if (!showing.get()) {
            return;
        }
        Logger.debug("IUploadView", "update Status step:" + step + " progress:" + progress + " bundle:" + bundle);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(step, progress, bundle);
            }
        });
    }

    /**
     * Runs on the main thread. It refreshes the thumbnail and progress for every step, failures
     * and success included, then dispatches on the exact step value, and finally tests the failure
     * bit separately. Because the bit test is independent of the switch, a failure code with extra
     * bits still reaches the dialog.
     */
    private void handleMessage(final int step, final int progress, final Bundle bundle) {
        Logger.debug("IUploadView", "handleMsg step:" + step + " progress:" + progress);

        // The bundle must be non-null here, since updateProgress reads a flag from it without a
        // null check.
        loadThumb(bundle);
        updateProgress(step, progress, bundle);
        switch (step) {
            case 1:
                onStepOne(step, progress, bundle);
                break;
            case 2:
                onMergingEffect(step, progress, bundle);
                break;
            case 3:
                // The cover is set again before the step handler runs, using the cached thumbnail
                // when one exists, otherwise the file path.
                loadCover();
                onStepThree(step, progress, bundle);
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                onStepSix(step, progress, bundle);
                break;
            case 7:
                onStepSeven(step, progress, bundle);
                break;
            case 8:
                onStepEight(step, progress, bundle);
                break;
            case 16:
                onStepSixteen(step, progress, bundle);
                break;
            // Step 9 opens the error dialog directly; if another path opens it too,
            // showErrorDialog returns early because a dialog is already showing.
            case 9:
                showErrorDialog(step, progress, bundle);
                break;
            case 0x8008:
                onPublishSucceed(step, progress, bundle);
                break;
            case 19:
                onMergingEffect(step, progress, bundle);
                break;
            case 0x8001:
                onBundleEvent(bundle);
                break;
            case 0x8003:
                showGifCover(step, progress, bundle);
                break;
            case 0x8010:
            case 0x8013:
                break;
            default:
                break;
        }
        // 0x4000 标志位表示失败
        if ((step & 0x4000) == 0x4000) {
            showErrorDialog(step, progress, bundle);
        }
    }

    @Override
    public boolean isShowing() {
        return showing.get();
    }

    /**
     * 获取上传视频相关的进度
     */
    private int getUploadProgress() {
        return UploadManager.getInstance().getProgress();
    }

    private void onBundleEvent(Bundle bundle) {
    }

    private void onStepOne(int step, int progress, Bundle data) {
    }

    private void onStepThree(int step, int progress, Bundle data) {
    }

    private void onStepSix(int step, int progress, Bundle data) {
    }

    private void onStepSeven(int step, int progress, Bundle data) {
    }

    private void onStepEight(int step, int progress, Bundle data) {
    }

    private void onStepSixteen(int step, int progress, Bundle data) {
    }

    /**
     * Shared by steps 2 and 19; it only logs, because the ring and percent text were already
     * updated by updateProgress.
     */
    private void onMergingEffect(int step, int progress, Bundle data) {
        Logger.debug("IUploadView", "mergingEffect: mCurProgress=" + progress);
    }

    /**
     * Shows the ring, percent text and cover on every call, so the card returns to its progress
     * state even after a success layout. For example, progress 42 sets the ring to 42 and the text
     * to "42%". A bundle with "Failed" true opens the error dialog whatever the step is; when the
     * key is absent, getBoolean yields false.
     */
    public void updateProgress(int step, int progress, Bundle data) {
        uploadProgressLayout.setVisibility(View.VISIBLE);
        progressCircle.setVisibility(View.VISIBLE);
        progressCircle.setProgress(progress);
        progressDesc.setVisibility(View.VISIBLE);
        progressDesc.setText(progress + "%");
        coverImage.setVisibility(View.VISIBLE);
        final boolean failed = data.getBoolean("Failed");
        if (failed) {
            showErrorDialog(step, progress, data);
        }
    }

    /**
     * Only the first bundle containing a thumbnail fills the cache. Once the cover holds any
     * drawable it is not replaced here. With null data, as onPublishSucceed passes, it only sets
     * the placeholder when the cover is still empty.
     */
    private void loadThumb(Bundle data) {
        if (thumbBitmap == null && data != null) {
            thumbBitmap = data.getParcelable("thum_bitmap");
        }
        if (coverImage.getDrawable() == null && thumbBitmap != null) {
            coverImage.setImageBitmap(thumbBitmap);
        } else if (coverImage.getDrawable() == null) {
            coverImage.setImageResource(R.drawable.fx_pub_label_img_cover);
        }
    }

    /**
     * Prefers the cached bitmap. Otherwise it asks the image loader for the local file at filePath
     * with the cover placeholder as fallback. Any exception is printed and swallowed, so a cover
     * problem cannot interrupt step handling.
     */
    private void loadCover() {
        try {
            if (thumbBitmap != null) {
                coverImage.setImageBitmap(thumbBitmap);
            } else {
                String locURI = "";
                if (AudioFileUtil.exists(filePath)) {
                    locURI = Uri.fromFile(new File(filePath)).toString();
                }
                AppContext.getImageLoader().displayImage(locURI, coverImage, R.drawable.fx_pub_label_img_cover);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * gif封面准备完成，显示gif封面
     */
    private void showGifCover(int step, int progress, Bundle data) {
        coverImage.setVisibility(View.VISIBLE);
        Bitmap thumb = data.getParcelable("thum_bitmap");
        String gifLocalPath = data.getString("gifLocalPath");
        if (thumb != null) {
            coverImage.setImageBitmap(thumb);
        } else {
            if (TextUtils.isEmpty(gifLocalPath)) {
                return;
            }
            Uri locURI = Uri.fromFile(new File(gifLocalPath));
            if (locURI == null) {
                return;
            }
            AppContext.getImageLoader().displayImage(locURI.toString(), coverImage, R.drawable.fx_pub_label_img_cover);
        }
    }

    /**
     * Maps a failure code to dialog text. Code 0 and codes 400 through 599 mean a network error,
     * so 503 gives the network message while 600 falls through to the switch. Unlisted codes,
     * including Integer.MIN_VALUE when the bundle has none, end in default, which checks
     * connectivity at the moment the dialog is built.
     */
    private String getErrorMessage(int errorCode) {
        if (errorCode == 0 || (errorCode >= 400 && errorCode < 600)) {
            return parentLayout.getContext().getString(R.string.fx_sv_publish_network_error);
        }
        switch (errorCode) {
            case 7:
                return parentLayout.getContext().getString(R.string.fx_sv_publish_relogin);
            case 1100001: {
                return parentLayout.getContext().getString(R.string.fx_sv_publish_relogin);
            }
            case 1100005: {
                return parentLayout.getContext().getString(R.string.fx_sv_publish_relogin);
            }
            case 80016: {
                return parentLayout.getContext().getString(R.string.fx_sv_publish_upload_limit);
            }
            case 80001:
            case 80002:
            case 80003:
            case 80004://鉴权失败
                return parentLayout.getContext().getString(R.string.fx_sv_publish_auth_failed);
            case 880001://gif上传失败
                return parentLayout.getContext().getString(R.string.fx_sv_publish_gif_failed);
            case 881000: {//合并失败
                return parentLayout.getContext().getString(R.string.fx_sv_publish_merge_failed);
            }
            default:
                if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
                    return parentLayout.getContext().getString(R.string.fx_network_error_off);
                } else {
                    return parentLayout.getContext().getString(R.string.fx_sv_publish_failed_dialog);
                }
        }
    }

    /**
     * Codes 7, 1100001 and 1100005 label the positive button as a login action; every other code
     * labels it as retry.
     */
    private String getRetryButtonText(int errorCode) {
        switch (errorCode) {
            case 1100001:
            case 7: {//登录
                return parentLayout.getContext().getString(R.string.fx_sv_publish_to_login);
            }
            case 1100005: {
                return parentLayout.getContext().getString(R.string.fx_sv_publish_to_login);
            }
            default: {
                return parentLayout.getContext().getString(R.string.fx_sv_retry_publish);
            }
        }
    }

    private String getGiveUpButtonText(int errorCode) {
        return parentLayout.getContext().getString(R.string.fx_sv_giveup_publish);
    }

    /**
     * Reads session slot 0; a missing session counts as not beat mode.
     */
    private boolean isBeatMode() {
        RecordSession session = SessionManager.getInstance().obtainSession(0);
        return session != null && session.isBeatMode();
    }

    /**
     * Builds the button handlers to match the labels from getRetryButtonText. Login codes stop
     * auto-save and open login on the positive button. The default case re-uploads the session
     * carried in the failure bundle. Every negative button releases the upload manager, saves the
     * session as a draft with no callback and closes the card.
     */
    private DialogUtils.ButtonListener createDialogListener(final Bundle data, final int errorCode) {
        switch (errorCode) {
            case 7:
            case 1100001: {
                return new DialogUtils.ButtonListener() {

                    @Override
                    public void onPositive(DialogInterface dialog) {//登录
                        // Auto-save is stopped before leaving for login; the static
                        // MainFrameActivity flag is cleared after login is started.
                        SessionManager.getInstance().stopAutoSave();
                        ActivityHelper.startLogin(parentLayout.getContext());

                        MainFrameActivity.hasLoadSession = false;
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        UploadManager.getInstance().release();
                        SessionManager.getInstance().saveDraftWithCallback(null);
                        dismissAfterAction();
                    }
                };
            }
            case 1100005: {
                return new DialogUtils.ButtonListener() {

                    @Override
                    public void onPositive(DialogInterface dialog) {//重新登录
                        SessionManager.getInstance().stopAutoSave();
                        ActivityHelper.startLogin(parentLayout.getContext());

                        MainFrameActivity.hasLoadSession = false;
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        UploadManager.getInstance().release();
                        SessionManager.getInstance().saveDraftWithCallback(null);
                        dismissAfterAction();
                    }
                };
            }
            default: {
                return new DialogUtils.ButtonListener() {

                    @Override
                    public void onPositive(DialogInterface dialog) {
                        SessionManager.getInstance().stopAutoSave();
                        // Retry depends on the "session" parcelable in the failure bundle; without
                        // it the dialog just closes and nothing is re-uploaded.
                        RecordSession session = data.getParcelable("session");
                        if (session != null) {
                            Logger.debug("IUploadView", "reUpload session :" + session);
                            UploadManager.getInstance().upload(session, true);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        RecordSession session = SessionManager.getInstance().obtainSession(0);
                        if (session != null) {
                            // The synthesis time is added into the process timer before that timer
                            // is read, so the "oneprocess" report includes synthesis;
                            // onPublishSucceed reports the same pair with the "publishsuccess"
                            // label.
                            long synthesisDuration = UploadManager.getInstance().synthesisTimer.takeElapsed(true);//合成耗时
                            BeatPointStatistics.reportBeatpointAverageDuration("publishfail", session.getEditType(), synthesisDuration);
                            UploadManager.getInstance().processTimer.addTime(synthesisDuration);
                            long synthesisRatio = UploadManager.getInstance().processTimer.takeElapsed(true);
                            BeatPointStatistics.reportBeatpointAverageDuration("oneprocess", session.getEditType(), synthesisRatio);
                        }
                        UploadManager.getInstance().release();
                        SessionManager.getInstance().saveDraftWithCallback(null);
                        dismissAfterAction();
                    }
                };
            }
        }
    }

    /**
     * Synchronized and stops the upload first, even when a dialog is already up. A missing
     * errorCode becomes Integer.MIN_VALUE and gets the generic message. A system ban or code
     * 1100005 closes the whole card instead of showing a dialog.
     */
    private synchronized void showErrorDialog(final int step, int progress, final Bundle data) {
        Logger.debug("IUploadView", "fail " + step);
        UploadManager.getInstance().stop();
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        dismissErrorDialog();
        //失败原因
        final int errorCode = data.getInt("errorCode", Integer.MIN_VALUE);

        if (ErrorUtils.isSystemBan(errorCode) || errorCode == 1100005) {
            Logger.debug("IUploadView", "fail isSystemBan");
            dismissErrorDialog();
            dismiss();
        } else {
            Logger.debug("IUploadView", "fail show mErrorDialog");
            errorDialog = DialogUtils.showNormalTipDialog(
                    parentLayout.getContext(),
                    null,
                    getErrorMessage(errorCode),
                    "问题反馈>",
                    parentLayout.getContext().getResources().getColor(R.color.skin_headline_text),
                    getGiveUpButtonText(errorCode),
                    getRetryButtonText(errorCode),
                    true,
                    parentLayout.getContext().getResources().getColor(R.color.dk_c_bb9999),
                    parentLayout.getContext().getResources().getColor(R.color.skin_headline_text),
                    createDialogListener(data, errorCode), new DialogUtils.ItemListener() {
                        @Override
                        public void onItemClick(DialogInterface dialog) {
                            // Feedback opens only when the login check passes; otherwise the tap
                            // does nothing.
                            if (!LoginChecker.check())
                                return;
                            ActivityHelper.openFeedback(parentLayout.getContext());
                        }
                    });
            // Touching outside does not close it, so the user must pick give up or retry, and each
            // choice has a defined cleanup.
            errorDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Acts only on a dialog that is showing. The reference is cleared only after a successful
     * dismiss; an exception from dismiss, for example when the window is already gone, is printed
     * and the reference kept.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            try {
                errorDialog.dismiss();
                errorDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status 1 in the bundle marks a first publish: the cover grows to 107 dp, the share row and
     * headline are shown and the card stays until closed. Any other status shows the checking
     * texts and schedules an automatic dismiss after 5000 ms. Statistics are reported from the
     * session before it is cleared, then the card switches to its success layout.
     */
    private void onPublishSucceed(int step, int progress, Bundle data) {
        Logger.debug("IUploadView", "publishSucceed: progress=" + getUploadProgress());
        String opusId = "";
        String gif = "";
        boolean isFirstPublish = false;
        if (data != null) {
            opusId = data.getString("id");
            gif = data.getString("gif");
        }
        int status = data.getInt("status");
        isFirstPublish = 1 == status;
        if (!isFirstPublish) {
            dismissDelayed(5000);
        } else {
            coverImage.getLayoutParams().height = DisplayUtils.dip2px(coverImage.getContext(), 107);
            loadThumb(null);
        }
        publishSucceedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, isFirstPublish ? 0 : R.drawable.dk_pub_label_icon_link_32x32, 0);
        publishSucceedSubText.setText(isFirstPublish ? R.string.fx_sv_publish_succeed : R.string.fx_sv_publish_succeed_invalid);
        publishSucceedText.setText(isFirstPublish ? R.string.fx_sv_publish_succeed_tips : R.string.fx_sv_publish_succeed_checking);
        shareRecyclerView.setVisibility(isFirstPublish ? View.VISIBLE : View.GONE);

        // Everything that reads the session must stay above clearSession further down, which
        // discards it.
        final RecordSession session = SessionManager.getInstance().obtainSession(0);
        if (session != null) {
            // The audio name is shared only when the audio id is positive, and the topic title is
            // null when the session has no topic.
            if (shareAdapter != null && UserInfoManager.getCurrentUser() != null) {
                shareAdapter.prepareShare(
                        UserInfoManager.getCurrentUser().getNickName(),
                        session.getVideoTitle(),
                        session.getAudioId() > 0 ? session.getAudioName() : "",
                        session.getTopicInfo() != null ? session.getTopicInfo().getTitle() : null,
                        opusId,
                        gif);
            }
            /***发布成功打点*/
            BeatEntity beatEntity = session.getBeatEntity();

            String h5Source = session.getH5Source();

            // Defaults when there is no canvas: id "-1" and background 0. Item types 1 or 3 give
            // 1, type 2 gives 2, type 4 gives 3, and any other type keeps 0.
            String canvasId = "-1";
            int backgroundValue = 0;

            VideoCanvasEntity canvasEntity = session.getCanvasEntity();
            if (canvasEntity != null) {
                canvasId = canvasEntity.canvasId;

                if (canvasEntity.itemType == 1 || canvasEntity.itemType == 3) {
                    backgroundValue = 1;
                } else if (canvasEntity.itemType == 2) {
                    backgroundValue = 2;
                } else if (canvasEntity.itemType == 4) {
                    backgroundValue = 3;
                }
            }
            long synthesisDuration = UploadManager.getInstance().synthesisTimer.takeElapsed(true);//合成耗时
            BeatPointStatistics.reportBeatpointAverageDuration("publishsuccess", session.getEditType(), synthesisDuration);
            UploadManager.getInstance().processTimer.addTime(synthesisDuration);
            long synthesisRatio = UploadManager.getInstance().processTimer.takeElapsed(true);
            BeatPointStatistics.reportBeatpointAverageDuration("oneprocess", session.getEditType(), synthesisRatio);
            // Upload or beat sessions report the detailed "2" event set; recorded sessions go to
            // the else branch with the "1" event.
            if (session.isUploadMode() || isBeatMode()) {
                int type = 0;

                // A beat template gives 4. Otherwise each play param updates the type: all images
                // give 3, all videos give 2, and a mix gives 1, which then sticks. For example,
                // [video, image] gives 2 and then 1, while [image, image] stays 3. A type still 0
                // after this is reported as 2.
                if (isBeatMode() && beatEntity != null) {
                    if (session.isBeatTemplate()) {
                        type = 4;
                    } else {
                        for (VideoEditPlayParam playParam : beatEntity.mEditPlayParamList) {
                            if (type != 1) {
                                if (playParam.isImageType && type != 2) {
                                    type = 3;
                                } else if (!playParam.isImageType && type != 3) {
                                    type = 2;
                                } else {
                                    type = 1;
                                }
                            }
                        }
                    }
                }
                if (type == 0) {
                    type = 2;
                }

                // Only nodes with 2 or 3 parts are counted. The value is "1" for twos only, "2"
                // for threes only, "3" for both, and stays empty when neither occurs.
                List<SplitScreenParamNode> params = session.getSplitScreenParamNode();
                int twoParts = 0;
                int threeParts = 0;

                if (params != null) {
                    for (SplitScreenParamNode param : params) {
                        if (param.partCount == 2) {
                            twoParts++;
                        } else if (param.partCount == 3) {
                            threeParts++;
                        }
                    }
                }
                String spiltscreenValue = "";//分屏个数类型，1-二分屏，2-三分屏，3-二三分屏
                if (twoParts > 0 && threeParts == 0) {
                    spiltscreenValue = "1";
                } else if (twoParts == 0 && threeParts > 0) {
                    spiltscreenValue = "2";
                } else if (twoParts > 0 && threeParts > 0) {
                    spiltscreenValue = "3";
                }


                JSONObject attr = new JSONObject();

                int effects = countPictureDynamicNodes(session);

                try {
                    // The duration is divided by 1000 as a float, so 15300 is reported as "15.3".
                    attr.put("duration", "" + session.getVideoDuration() / 1000f + "");//视频时长
                    attr.put("type", "" + type + "");
                    attr.put("background", "" + backgroundValue + "");
                    attr.put("videoCanvasId", "" + canvasId + "");//动态背景素材id
                    attr.put("userflag", AppContextHolder.getProcessFlag());
                    attr.put("effects", effects > 0 ? "1" : "0");//是否存在动态模板特效：存在-1  不存在-0
                    attr.put("music", session.getAudioHash());//音乐hash
                    attr.put("splitscreen", spiltscreenValue);//分屏模式
                    attr.put("source", spiltscreenValue);
                    if (session.getAudioEntity() != null) {
                        attr.put("bpm", session.getAudioEntity().getBpm_type());//bpm类型
                    }

                    // The source is "2" for a template entity, "1" for a non-upload entity, and
                    // "3" for an upload entity or when there is no beat entity. This put replaces
                    // the "source" value written above.
                    String source = "3";
                    if (beatEntity != null) {
                        if (beatEntity.isTemplateType()) {
                            source = "2";
                        } else if (!beatEntity.isUploadType()) {
                            source = "1";
                        } else {
                            source = "3";
                        }
                    }
                    attr.put("source", source);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON text is passed through escapeQuotes before reporting; the material type
                // is empty when there is no beat entity.
                StatisticsReporter.onEvent("dk_opus_publish_success2", beatEntity != null ? beatEntity.mMaterialType + "" : "", opusId, BeatPointStatistics.escapeQuotes(attr.toString()));

                // The value stays empty unless the translate list exists and holds at least one
                // rotation (filterType 0), zoom (1) or speed (2) entry, or a dynamic picture node
                // exists. Other filter types are not counted.
                String value = "";
                List<SvTranslateParam> svTranslateParams = session.getTranslateData();

                if (svTranslateParams != null) {
                    int rotationCount = 0;//旋转
                    int zoomCount = 0;//缩放
                    int speedCount = 0;
                    for (SvTranslateParam param : svTranslateParams) {
                        if (param.filterType == 0) {
                            rotationCount++;
                        } else if (param.filterType == 1) {
                            zoomCount++;
                        } else if (param.filterType == 2) {
                            speedCount++;
                        }
                    }
                    if (rotationCount > 0 || zoomCount > 0 || speedCount > 0 || effects > 0) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("xuanzhuan", rotationCount + "");//旋转
                            obj.put("suofang", zoomCount + "");//缩放
                            obj.put("chouchu", speedCount + "");
                            obj.put("donggantupian", effects + "");//动图片
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        value = obj.toString();
                    }
                }

                StatisticsReporter.onEvent("dk_beat_edit_effects_publish_success", beatEntity != null ? beatEntity.mMaterialType + "" : "", opusId, BeatPointStatistics.escapeQuotes(value));

                // Which H5-source event is sent depends on whether the session is in beat mode.
                if (!TextUtils.isEmpty(h5Source)) {
                    if (session.isBeatMode()) {
                        StatisticsReporter.onEvent("dk_kadian_ok_from_h5_source", h5Source);
                    } else {
                        StatisticsReporter.onEvent("dk_upload_ok_from_h5_source", h5Source);
                    }
                }

            } else {
                StatisticsReporter.onEvent("dk_opus_publish_success1", "", opusId, StatisticsParams.create()
                        .put("userflag", AppContextHolder.getProcessFlag())
                        .build());
                if (!TextUtils.isEmpty(h5Source)) {
                    StatisticsReporter.onEvent("dk_record_ok_from_h5_source", h5Source);
                }
            }

            if (session.hasDJSource()) {
                StatisticsReporter.onEvent("dk_record_tab_dj", session.isAddDJAudio() ? "0" : "1");
            }

            if (session.hasAccompany()) {
                StatisticsReporter.onEvent(session.isOpenAccompany() ? "dk_publish_success_showstate_vod" : "dk_publish_success_showstate_show");
            }
            if (session.isShowLyric()) {
                StatisticsReporter.onEvent("dk_record_krc_record_success");
            }

            List<EffectParam> effectParams = session.getAEParams();

            // Only the first effect param decides the reverb event, which is sent when its effect
            // type is not -1. The voice-change event fires when that first param is not reverb or
            // when more than one param exists. For example, [reverb of type 2, pitch] sends both
            // events.
            if (!ListUtils.isEmpty(effectParams)) {
                EffectParam effectParam = effectParams.get(0);
                boolean isReverbParam = effectParam.isReverbMode();
                if (isReverbParam && effectParam.getmEffectType() != -1) {
                    StatisticsReporter.onEvent("dk_publish_hun_success");
                }

                if (!isReverbParam || effectParams.size() > 1) {
                    StatisticsReporter.onEvent("dk_publish_biansheng_success");
                }
            }

            // Reported when either the accompaniment or the voice track volume differs from 5.
            if (session.getAccompanyTrackVolume() != 5 || session.getVoiceTrackVolume() != 5) {
                StatisticsReporter.onEvent("dk_publish_volumeset_success");
            }

            if (session.getAudioEntity() != null && session.getAudioEntity().mUgcMediaEntity != null) {
                StatisticsReporter.onEvent("dk_publish_success_local_video");
            }

            String materialIdsNames = session.getMaterialIds();
            if (!TextUtils.isEmpty(materialIdsNames)) {
                StatisticsReporter.onEvent("dk_record_material_ids", materialIdsNames);
            }

            AudioEntity audioEntity = session.getAudioEntity();

            if (audioEntity != null) {
                if (audioEntity.isSameStyle()) {
                    StatisticsReporter.onEvent("dk_audio_tab_record_same_success");
                }
            }
            if (session.isMultiShowMode()) {
                StatisticsReporter.onEvent("dk_costar_record_success");
            }

            if (session.isBeautyEffect()) {
                StatisticsReporter.onEvent("dk_record_beautybody_publish");
            }

            if (session.isChangeVolume) {
                StatisticsReporter.onEvent("dk_change_volume_publish_success");
            }

            if (session.isChangeCameraFocus) {
                StatisticsReporter.onEvent("dk_change_camera_focus_publish");
            }
            if (session.isChangeCameraZoom) {
                StatisticsReporter.onEvent("dk_change_camera_zoom_publish");
            }

            // The filter id stays empty when the session has no filter data or the data has no
            // Android identity, and then no filter event is sent.
            String filterId = "";

            SVFilterDataEntity filterData = session.getFilterData();
            if (filterData != null && filterData.getAndroid_identity() != null) {
                filterId = filterData.getAndroid_identity();
            }

            String audioId = audioEntity != null ? audioEntity.hash : "";

            // Reports the number of play params and the source of the beat entity, with type "2"
            // for a template and "1" otherwise.
            if (session.isBeatMode() && beatEntity != null) {
                String type = session.isBeatTemplate() ? "2" : "1";
                StatisticsReporter.onEvent("dk_beatpoint_publish_success", ListUtils.size(beatEntity.mEditPlayParamList) + "", beatEntity.mFrom + "",
                        StatisticsParams.create().put("hash", audioId).put("type", type).build());
                if (!TextUtils.isEmpty(filterId)) {
                    StatisticsReporter.onEvent("dk_beat_edit_filter_publish_success", filterId);
                }
            } else {
                if (!TextUtils.isEmpty(filterId)) {
                    StatisticsReporter.onEvent("dk_record_edit_filter_publish_success", filterId);
                }
            }

            //设置了封面文字的作品发布成功后打点
            int id = session.mStackerId;
            String coverStickerID = session.getCoverText();
            // Requires a sticker id above -1 and non-empty cover text.
            if (id > -1 && !TextUtils.isEmpty(coverStickerID)) {
                StatisticsReporter.onEvent("dk_publish_success_cover_sticker", String.valueOf(id));
            }

            UsualListCache.getInstance().recordUsage(UserInfoManager.getKugouId(), session.getAtUsers());
        }

        // The session is cleared and the upload stopped only after all statistics have read the
        // session.
        SessionManager.getInstance().clearSession();
        UploadManager.getInstance().stop();
        // A tap on the success card opens the player for the published id, with a GIF address
        // built by appending the bundle's "gif" value to a fixed prefix. Pending handler
        // callbacks, including the delayed auto-dismiss, are removed before dismissing.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    ActivityHelper.openPlayerForOpus(uploadProgressLayout.getContext(), data.getString("id"), "http://video-cdn.example/" + data.getString("gif"), "", 126);
                }
                handler.removeCallbacksAndMessages(null);
                dismiss();
            }
        });

        rootView.setBackgroundResource(R.drawable.sv_common_round_rect_skin_msg_bg);
        statusLayout.setVisibility(View.GONE);

        progressCircle.setProgress(100);
        exitButton.setVisibility(View.VISIBLE);
        succeedLayout.setVisibility(View.VISIBLE);
        publishSucceedText.setVisibility(isFirstPublish ? View.VISIBLE : View.GONE);
        coverImage.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.VISIBLE);

        // Posts the new opus id and GIF on the default EventBus for subscribers that refresh the
        // home page, then releases the upload manager.
        OpusInfo info = new OpusInfo();
        info.id = opusId;
        info.setGif(gif);

        //更新首页
        EventBus.getDefault().post(new OpusInfoHolder(info));
        UploadManager.getInstance().release();
    }

    /**
     * Negative delays are clamped to 0, so the card is removed on the next main-loop pass.
     */
    private void dismissDelayed(int delay) {
        if (delay < 0) {
            delay = 0;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delay);
    }

    @Override
    public void dismiss() {
        Logger.debug("IUploadView", "dismissUploadView");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shareAdapter != null) {
                    shareAdapter.release();
                }
                parentLayout.removeView(rootView);
                dismissErrorDialog();
                showing.getAndSet(false);
            }
        });
    }

    private void dismissAfterAction() {
        dismiss();
    }

    @Override
    public void show() {
        showUploadView();
    }

    /**
     * 显示上传进度框
     */
    private void showUploadView() {
        Logger.debug("IUploadView", "showUploadView");
        RecordSession session = SessionManager.getInstance().obtainSession(0);
        if (session != null) {
            VideoDraft draft = new VideoDraft();
            draft.setSession(session);
            draft.setUserId(UserInfoManager.getUserId());
            DraftManager.getInstance().removeFromCache(draft);
        }
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(rootView);
        }
        // Set before the view is added, so status updates that arrive from now on are accepted.
        showing.getAndSet(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, parentLayout.getId());
        layoutParams.addRule(RelativeLayout.BELOW, parentLayout.getId());
        layoutParams.topMargin = DisplayUtils.getStatusBarHeight(parentLayout.getContext());
        layoutParams.leftMargin = DisplayUtils.dip2px(parentLayout.getContext(), 10);
        layoutParams.rightMargin = DisplayUtils.dip2px(parentLayout.getContext(), 10);
        parentLayout.addView(rootView, layoutParams);
        /** 发布开始统计*/
        StatisticsReporter.onEvent("dk_opus_publish_start");
    }

    /**
     * Counts enabled nodes whose type is 0 or above. The list is untyped, so entries that are not
     * SvPictureDynamicParamNode are skipped, and a null session or a null list gives 0.
     */
    private int countPictureDynamicNodes(RecordSession session) {
        int count = 0;
        if (session == null) {
            return count;
        }
        List pictureNodeList = session.getPictureDynamicParamNodeList();
        if (pictureNodeList != null) {
            for (Object obj : pictureNodeList) {
                if (obj instanceof SvPictureDynamicParamNode) {
                    SvPictureDynamicParamNode node = (SvPictureDynamicParamNode) obj;
                    if (node.enable && node.type >= 0) {
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
