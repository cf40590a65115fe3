/*
 * Hosts the video edit screen. It builds an EditContext from the draft record session and finishes
 * at once if there is none. It then creates each UI delegate, pairs it with a presenter that
 * shares that session and one EventDispatcher, and registers the presenters under contract
 * interfaces. Lifecycle callbacks drive VideoRouter's edit core: it resumes in onResume, pauses in
 * onStop and is released in onDestroy. A connectivity receiver is registered in onResume and
 * removed in onPause, and passes only changes in network state through the dispatcher. The
 * dispatcher also receives activity results, and back press opens an exit dialog that cancels the
 * edit and reports statistics.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zaltatro.app.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.helper.SVLightModeHelper;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.StubViewUtils;
import com.zaltatro.shortvideoapp.module.videoedit.contract.BeautyPanelContract;
import com.zaltatro.shortvideoapp.module.videoedit.contract.CanvasContract;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoEditContract;
import com.zaltatro.shortvideoapp.module.videoedit.contract.PlayContract;
import com.zaltatro.shortvideoapp.module.videoedit.contract.PublishContract;
import com.zaltatro.shortvideoapp.module.videoedit.contract.SplitContract;
import com.zaltatro.shortvideoapp.module.videoedit.contract.SwapFilterContract;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoClipContract;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoFilterContract;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.provider.VideoEditDataProvider;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.BeautyPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.CanvasPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.EventDispatcher;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.PlayPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.PublishPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.SpeedPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.SplitPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.TranslatePresenter;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.VideoEditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.VideoEditSortPresenter;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.model.event.BeatReportEvent;
import com.zaltatro.video.route.VideoRouter;
import com.zaltatro.video.utils.AudioFileUtil;

import java.util.List;

public class VideoEditActivity extends BaseUIActivity {
    public static final String KEY_IMPORT_BEAT = "KEY_IMPORT_BEAT";
    public static final String KEY_BEAT_FROM = "KEY_BEAT_FROM";
    public static final String KEY_IMPORT_MATERIAL_LIST = "KEY_IMPORT_MATERIAL_LIST";

    private String tag = "VideoEditActivity";
    private EditContext editSession;
    private EventDispatcher eventDispatcher;
    private Dialog exitDialog;
    /**
     * Last known network state; the receiver compares against it so repeated broadcasts with no
     * change are not passed on.
     */
    private boolean isNetworkConnected;
    private BroadcastReceiver networkReceiver;
    /**
     * Tracks registration so the receiver is never registered twice or unregistered when not
     * registered; unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;

    // 素材类型
    private int materialType = 1;

    @Override
    protected boolean isImmersiveMode() {
        return true;
    }

    @Override
    public boolean isRegisterSticky() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editSession = buildEditSession();
        // Returning before setContentView means no delegates or dispatcher exist when the session
        // is missing, which is why later callbacks check eventDispatcher for null.
        if (editSession == null) {
            finish();
            return;
        }
        // Captured before the receiver exists, so its first broadcast is passed on only if the
        // state differs from this baseline.
        isNetworkConnected = NetworkUtils.isNetworkAvailable(getApplicationContext());
        setContentView(R.layout.sv_video_edit_layout);
        // Runs after setContentView because it works on the inflated layout.
        StubViewUtils.init(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SVLightModeHelper.setLightMode(this, false);
        initPresenters();
        VideoRouter.getInstance().editModule.preload();
        VideoRouter.getInstance().editModule.prepare();
        // Edit type 2 is the template case set in buildEditSession, so template edits report an
        // extra event on open.
        if (editSession.getEditType() == 2) {
            StatisticsReporter.onEvent("dk_template_edit", "99", "",
                    editSession.getHash());
        }
        // Event code "99" is sent on open; the exit dialog sends "100" for the same event names.
        StatisticsReporter.onEvent("dk_beatpoint_edit", "99", "",
                StatisticsParams.create()
                        .put("hash", editSession.getHash())
                        .put("type", "" + editSession.getEditType())
                        .build());
    }

    private void initPresenters() {
        // One dispatcher is shared by every presenter, so an event sent by one presenter reaches
        // whichever presenter is registered for that contract.
        eventDispatcher = new EventDispatcher();
        VideoEditToolbar toolbar = new VideoEditToolbar(this);
        // Each delegate is added before its presenter is built; every presenter receives that
        // delegate, the shared session and the dispatcher.
        addDelegate(toolbar);
        PublishPresenter publishPresenter = new PublishPresenter(toolbar, editSession,
                eventDispatcher);
        VideoEditPlayDelegate playDelegate = new VideoEditPlayDelegate(this);
        addDelegate(playDelegate);
        PlayPresenter playPresenter = new PlayPresenter(playDelegate, editSession,
                eventDispatcher);
        VideoEditPanel videoEditPanel = new VideoEditPanel(this);
        addDelegate(videoEditPanel);
        VideoEditPresenter videoEditPresenter = new VideoEditPresenter(videoEditPanel,
                editSession, eventDispatcher);
        VideoFilterPanel videoFilterPanel = new VideoFilterPanel(this);
        addDelegate(videoFilterPanel);
        TranslatePresenter translatePresenter = new TranslatePresenter(videoFilterPanel,
                editSession, eventDispatcher);
        BeautyFilterPanel videoBeautyPanel = new BeautyFilterPanel(this);
        addDelegate(videoBeautyPanel);
        // The beauty-filter panel is the one passed to CanvasPresenter, which is registered below
        // under BeautyPanelContract.EffectListener.
        CanvasPresenter canvasPresenter = new CanvasPresenter(videoBeautyPanel, editSession,
                eventDispatcher);
        VideoClipPanel videoClipPanel = new VideoClipPanel(this);
        addDelegate(videoClipPanel);
        BeautyPresenter beautyPresenter = new BeautyPresenter(videoClipPanel, editSession,
                eventDispatcher);
        VideoSplitPanel videoSplitPanel = new VideoSplitPanel(this);
        addDelegate(videoSplitPanel);
        SplitPresenter splitPresenter = new SplitPresenter(videoSplitPanel, editSession,
                eventDispatcher);
        VideoCanvasPanel videoCanvasPanel = new VideoCanvasPanel(this);
        addDelegate(videoCanvasPanel);
        SpeedPresenter speedPresenter = new SpeedPresenter(videoCanvasPanel, editSession,
                eventDispatcher);
        SwapFilterPanel videoSortPanel = new SwapFilterPanel(this);
        addDelegate(videoSortPanel);
        VideoEditSortPresenter videoEditSortPresenter = new VideoEditSortPresenter(
                videoSortPanel, editSession, eventDispatcher);
        // Nine presenters are registered, one per contract class; the dispatcher uses this mapping
        // to route calls, so a presenter left unregistered gets no events.
        eventDispatcher.register(PublishContract.PublishCallback.class, publishPresenter);
        eventDispatcher.register(PlayContract.PlayCallback.class, playPresenter);
        eventDispatcher.register(VideoEditContract.EditPresenter.class, videoEditPresenter);
        eventDispatcher
                .register(VideoFilterContract.FilterPresenter.class, translatePresenter);
        eventDispatcher.register(VideoClipContract.ClipPresenter.class, beautyPresenter);
        eventDispatcher.register(SplitContract.SplitCallback.class, splitPresenter);
        eventDispatcher
                .register(SwapFilterContract.BeautyEvent.class, videoEditSortPresenter);
        eventDispatcher
                .register(BeautyPanelContract.EffectListener.class, canvasPresenter);
        eventDispatcher
                .register(CanvasContract.CanvasController.class, speedPresenter);
    }

    private EditContext buildEditSession() {
        RecordSession recordSession = VideoRouter.getInstance().draftListener.obtainSession(4);
        // Without a session or a beat entity there is nothing to edit, and the null return makes
        // onCreate finish.
        if (recordSession == null || recordSession.getBeatEntity() == null) {
            return null;
        }
        BeatEntity beatEntity = recordSession.getBeatEntity();
        // Default edit type 3 stays for upload mode; non-template beats become 1, and template
        // beats become 2 with material type 4.
        int editType = 3;
        if (recordSession.isUploadMode()) {
            materialType = 0;
        } else if (beatEntity != null) {
            beatEntity.mMaterialType = materialType;
            if (!beatEntity.isTemplateType()) {
                editType = 1;
            } else {
                // 模版编辑
                editType = 2;
                materialType = 4;
            }
        }
        EditContext editContext = new VideoEditDataProvider(editType);
        // Writes the final material type, replacing the value written above before the template
        // check.
        beatEntity.mMaterialType = materialType;
        editContext.setSession(recordSession);
        if (recordSession.getCanvasEntity() != null) {
            VideoCanvasEntity videoCanvasEntity = recordSession.getCanvasEntity();
            List<VideoCanvasEntity> canvasEntities = editContext.getCanvasEntities();
            // Looks for a canvas with the same non-empty id as the session's canvas; for ids [a,
            // b, c] and session id b, index 1 is replaced and selected.
            int canvasIndex = -1;
            for (int i = 0; i < canvasEntities.size(); i++) {
                String canvasId = canvasEntities.get(i).canvasId;
                if (!TextUtils.isEmpty(canvasId) && canvasId.equals(videoCanvasEntity.canvasId)) {
                    canvasIndex = i;
                    break;
                }
            }
            if (canvasIndex > -1) {
                editContext.setCanvasIndex(canvasIndex);
                canvasEntities.set(canvasIndex, videoCanvasEntity);
            } else {
                // 未找到时插入到第三位
                editContext.setCanvasIndex(2);
                canvasEntities.add(2, videoCanvasEntity);
            }
        }
        List<VideoEditPlayParam> playParams = recordSession.getBeatEntity().mEditPlayParamList;
        // Marks only the first play parameter as selected and clears the rest; an empty list
        // leaves none selected.
        for (int i = 0; i < playParams.size(); i++) {
            if (i == 0) {
                playParams.get(i).isSelect = true;
            } else {
                playParams.get(i).isSelect = false;
            }
        }
        // Preview transforms are built only after setSession, so they are derived from this
        // session's data.
        editContext.setPreviewTranslates(editContext.buildPreviewTranslates());
        // A value above -1 means one transform type is applied to every clip.
        if (recordSession.getTranslateApplyAllType() > -1) {
            editContext.setApplyAllTransform(true);
            editContext.setTranslateType(recordSession.getTranslateApplyAllType());
        }
        editContext.setPreviewSplitNodes(editContext.buildSplitNodes());
        boolean isSplitScreenApplyAll = recordSession.isSplitScreenApplyAll();
        editContext.setSameSplitCount(isSplitScreenApplyAll);
        int splitApplyAllType = recordSession.getSplitScreenApplyAllType();
        // The split count is set from the session's apply-all split type whether or not apply-all
        // is on.
        editContext.setSplitPartCount(splitApplyAllType);
        if (beatEntity != null && beatEntity.isTemplateType()) {
            String localPath = beatEntity.res.localPath;
            // A template's audio path is kept only if AudioFileUtil accepts it as valid.
            if (AudioFileUtil.isValid(localPath)) {
                editContext.setLocalPath(localPath);
            }
        }
        editContext.setPreviewPictureNodes(editContext.buildPictureNodes());
        return editContext;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The edit core resumes on every return to the foreground and pairs with pauseEditCore in
        // onStop.
        VideoRouter.getInstance().recordModule.resumeEditCore();
        registerNetworkReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is removed in onPause and added back in onResume, so network changes are
        // followed only while the screen is in the foreground.
        unregisterNetworkReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoRouter.getInstance().recordModule.pauseEditCore();
    }

    public void onEventMainThread(BeatReportEvent event) {
        LogUtil.debug("BeatReportEvent " + event.type);
        // The material type is replaced by the event's type only while it equals 2; any other
        // value is left unchanged.
        if (materialType != 2) {
            return;
        }
        materialType = event.type;
    }

    @Override
    protected void disableSlidingMenu() {
        super.disableSlidingMenu();
        setSlidingEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released even when onCreate finished early because of a missing session.
        VideoRouter.getInstance().recordModule.releaseEditCore(false);
    }

    @Override
    public void onBackPressed() {
        // Back press never closes the screen directly; leaving goes through the exit dialog.
        showExitTips();
    }

    public void showExitTips() {
        // The dialog is built once and kept; later back presses call show() on the same instance.
        if (exitDialog == null) {
             exitDialog = DialogUtils.showConfirmDialogOptions(this,
                    null, getString(R.string.fx_sv_exit_edit_notice_content),"退出", getString(R.string.fx_sv_cancel),
                    false, true, new DialogUtils.ButtonListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            dialog.dismiss();
                            // The edit is cancelled and the exit events are reported before
                            // finish().
                            VideoRouter.getInstance().recordModule.cancelEdit();
                            if (editSession.getEditType() == 2) {
                                StatisticsReporter.onEvent("dk_template_edit", "100", "",
                                        editSession.getHash());
                            }
                            StatisticsReporter.onEvent("dk_beatpoint_edit", "100", "",
                                    StatisticsParams.create()
                                            .put("hash", editSession.getHash())
                                            .put("type", "" + editSession.getEditType())
                                            .build());
                            finish();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        } else {
            exitDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when onCreate finished early, in which case results are dropped.
        if (eventDispatcher != null) {
            eventDispatcher.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null && receiverRegistered) {
            unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }

    private void registerNetworkReceiver() {
        // The receiver object is created once and reused on every later onResume.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean networkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
                    // Only a real change is dispatched, e.g. connected → connected does nothing,
                    // while connected → disconnected sends false.
                    if (isNetworkConnected != networkAvailable) {
                        isNetworkConnected = networkAvailable;
                        if (eventDispatcher != null) {
                            eventDispatcher.dispatchNetworkState(isNetworkConnected);
                        }
                    }
                }
            };
        }

        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
            receiverRegistered = true;
        }
    }
}
