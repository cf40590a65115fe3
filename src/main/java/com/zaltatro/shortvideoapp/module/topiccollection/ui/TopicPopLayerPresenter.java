/*
 * Runs the pop layer over a topic page. It shows or hides the record button from login state and
 * the state of the shared RecordController. It answers a record tap by requiring login and loading
 * the topic detail, then either opens the topic's audio list dialog or starts recording with the
 * topic attached. Topic fields live in a TopicDataModel taken from the host. Event 1005 fills that
 * model, and openPublish later reads it. Back and share taps, dialog show and dismiss, and
 * lifecycle calls are passed on as host events or to the audio dialog's playback.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicDetailRequest;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.topiccollection.dialog.AudioListDialog;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;
import com.zaltatro.shortvideoapp.module.topiccollection.model.TopicDataModel;

import java.util.ArrayList;
import java.util.List;

public class TopicPopLayerPresenter extends BasePresenter implements TopicContract.PageActions {

    /**
     * Passed to the login activity and matched in onActivityResult, so a successful login
     * continues straight into loadTopicDetail.
     */
    private static final int REQUEST_CODE_LOGIN = 2;

    private TopicContract.IPopLayerView popLayerView;
    private TopicDataModel topicModel;
    private SvRecordEntranceHelper publishHelper;
    /**
     * Set before the detail request and cleared first thing in every request callback, so repeated
     * taps start only one request at a time.
     */
    private boolean requesting;

    private boolean popLayerShown = false;
    /**
     * True means that setup step is not pending. Each step's callback refreshes the button only
     * when the other flag is also true, so the button is re-evaluated once, after both have
     * finished.
     */
    private boolean loginCheckOne = true;
    private boolean loginCheckTwo = true;
    private AudioListDialog audioDialog;
    private Dialog loadingDialog;
    /**
     * Re-read from the header view on every scroll event, so it follows header size changes.
     */
    private int contentHeight;

    public TopicPopLayerPresenter(ComponentHost host) {
        super(host);
        // The view is bound back to this presenter as its PageActions, and the model is the
        // instance the host shares with other presenters.
        popLayerView = new TopicPopLayerView(host.getActivity(), this);
        topicModel = host.getService(TopicDataModel.class);
        publishHelper = new SvRecordEntranceHelper(host.getActivity());
    }

    @Override
    public void attachView(View contentView) {
        // 绑定弹层的视图事件
        popLayerView.initView(contentView);
        // Applies record button visibility right after binding, so the button does not stay at its
        // initial invisible state.
        updatePopLayer();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActionClick() {
        // Stops if LoginChecker.check() fails or the host is no longer valid. After that, a
        // logged-in user goes straight to the request, and a guest is sent to login.
        if (!LoginChecker.check()) {
            return;
        }

        if (isHostInvalid()) {
            return;
        }

        // 检查登录
        if (UserInfoManager.isLogin()) {
            // 已登录
            loadTopicDetail();
        } else {// 未登录
            ActivityHelper.startLoginFromActivity(host.getActivity(), REQUEST_CODE_LOGIN);
        }
    }

    private void loadTopicDetail() {
        // 正在录制，跳转到编辑页面
        if (RecordController.getInstance().isRecording()) {
            RecordController.getInstance().openRecordPage(host.getActivity());
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        showLoadingDialog();
        // Uses the topic code last stored in the model, which event 1005 overwrites with the
        // loaded entity's id.
        requestTopicDetail(host.getActivity(), topicModel.getTopicCode());

    }

    @Override
    public void onBackClick() {
        // Back and share are handled by the host, signalled with event ids 4 and 5.
        host.onEvent(4, null);
    }

    @Override
    public void onShareClick() {
        host.onEvent(5, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops audio playback, releases the record entrance helper and closes any loading dialog
        // still showing.
        if (audioDialog != null) {
            audioDialog.stopPlayback();
        }

        if (publishHelper != null) {
            publishHelper.release();
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (audioDialog != null) {
            audioDialog.resumePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioDialog != null) {
            audioDialog.pausePlayback();
        }
    }

    @Override
    public void onEvent(int eventId, Bundle args) {
        switch (eventId) {
            // Event 1004 re-runs the login-dependent visibility check.
            case 1004:
                updatePopLayer();
                break;
            case 1005: // 数据加载完成事件
                // Copies the loaded detail into the shared model so openPublish and the audio
                // dialog read the same topic, and shows the title in the title bar.
                TopicDetailListEntity entity = args.getParcelable("extra_key_object");
                popLayerView.setTopicDetail(entity);
                topicModel.setAudioList(entity.getAudioList());
                topicModel.setTopicCode(entity.getId());
                topicModel.setTopicDesc(entity.getMark());
                topicModel.setTopicName(entity.getTitle());
                topicModel.setUsingCount(entity.getParticipants());
                break;
            case 1007:
                // 列表滚过头部后显示标题栏
                contentHeight = host.getPresenter(TopicContract.HeaderActions.class).getHeaderView().getMeasuredHeight();
                int titleBarHeight = popLayerView.getTitleBarHeight();
                int y = args.getInt("extra_key_int");
                // Either height is 0 before layout has measured it, so the event is ignored rather
                // than compared against a wrong threshold.
                if (contentHeight <= 0 || titleBarHeight <= 0)
                    return;
                if (y >= contentHeight - titleBarHeight) {
                    popLayerView.setTitleBarVisible(true);
                } else {
                    popLayerView.setTitleBarVisible(false);
                }
                break;
        }
    }

    private void updatePopLayer() {
        // A logged-in user goes through refreshPopLayer, which may fetch record setup. A guest
        // gets the button only when guest recording is enabled and not restricted, with no fetch.
        if (UserInfoManager.isLogin()) {
            refreshPopLayer();
        } else {
            if (RecordController.getInstance().isGuestRecordEnabled() && !RecordController.getInstance().isRestricted()) {
                popLayerShown = true;
                if (popLayerView != null) popLayerView.setRecordButtonVisible(true);
            } else {
                popLayerShown = false;
                if (popLayerView != null) popLayerView.setRecordButtonVisible(false);
            }
        }
    }

    public void refreshPopLayer() {
        // 录制按钮是否显示
        if (RecordController.getInstance().canRecord()) {
            popLayerShown = true;
            if (popLayerView != null) popLayerView.setRecordButtonVisible(true);
            return;
        }
        popLayerShown = false;
        if (popLayerView != null) popLayerView.setRecordButtonVisible(false);

        // 拉取录制配置并重新检查拍摄，或编辑配置
        if (!RecordController.getInstance().isInitialized()) {
            // Cleared before the call so the authorization callback will not refresh the button
            // until this step completes. For example, if initialization finishes first it sets its
            // flag but waits, and the later authorization callback does the refresh.
            loginCheckOne = false;
            RecordController.getInstance().initialize(AppContext.getContext(), new RecordController.AuthCallback() {
                @Override
                public void onComplete() {
                    loginCheckOne = true;
                    // 两项配置都加载完后再刷新
                    if (loginCheckTwo) {
                        if (RecordController.getInstance().canRecord()) {
                            popLayerShown = true;
                            if (popLayerView != null) popLayerView.setRecordButtonVisible(true);
                        } else {
                            popLayerShown = false;
                            if (popLayerView != null) popLayerView.setRecordButtonVisible(false);
                        }
                    }
                }
            });
        }
        if (!RecordController.getInstance().isAuthorized()) {
            loginCheckTwo = false;
            RecordController.getInstance().authorize(AppContext.getContext(), new RecordController.AuthCallback() {
                @Override
                public void onComplete() {
                    loginCheckTwo = true;
                    if (loginCheckOne) {
                        if (RecordController.getInstance().canRecord()) {
                            popLayerShown = true;
                            if (popLayerView != null) popLayerView.setRecordButtonVisible(true);
                        } else {
                            popLayerShown = false;
                            if (popLayerView != null) popLayerView.setRecordButtonVisible(false);
                        }
                    }
                }
            });
        }
    }

    private void showAudioDialog() {
        // The dialog is built once and reused on later taps. Showing it sends host event 1009, and
        // dismissing it sends 1010.
        if (audioDialog == null) {
            audioDialog = new AudioListDialog(host.getActivity(), topicModel);
            audioDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    host.onEvent(1010, null);
                }
            });
        }
        audioDialog.show();
        host.onEvent(1009, null);
    }

    private void requestTopicDetail(Context context, String topicId) {
        // Each callback clears requesting before checking the host, so a later tap can retry even
        // when the result is dropped.
        new TopicDetailRequest(context).loadCache(topicId, new FxProtocolClient.TypedObjectHandler<TopicDetailListEntity>() {

            @Override
            public void onSuccess(TopicDetailListEntity topicDetailEntity) {
                requesting = false;
                if (isHostInvalid()) {
                    return;
                }
                // Only a non-null detail closes the loading dialog and goes on to publishing.
                if (topicDetailEntity != null) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    openPublish();
                }
            }

            @Override
            public void onFail(Integer errorCode, String message) {
                requesting = false;
                if (isHostInvalid()) {
                    return;
                }
                if (loadingDialog != null) loadingDialog.dismiss();
                // The failure message from the request is shown as given.
                ToastUtils.showToast(host.getActivity(), message, Gravity.CENTER);
            }

            @Override
            public void onNetworkError() {
                requesting = false;
                if (isHostInvalid()) {
                    return;
                }
                if (loadingDialog != null) loadingDialog.dismiss();
                ToastUtils.showToast(host.getActivity(), R.string.fx_network_error_off, Gravity.CENTER);
            }
        });
    }

    private void showLoadingDialog() {
        // Built once. Touching outside does nothing, and Back cancels it, which only dismisses it.
        // The request keeps running and requesting stays set until a callback arrives.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingFlag(host.getActivity(), true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loadingDialog.dismiss();
                }
            });
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        loadingDialog.cancel();
                    }
                    // Returning false leaves the key event unconsumed, so the dialog's default key
                    // handling still runs.
                    return false;
                }
            });
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void openPublish() {
        // With a non-empty audio list the user picks audio in the dialog. Otherwise recording
        // opens directly, carrying the topic code, name, description and usage count from the
        // model.
        if (topicModel.getAudioList() != null && !topicModel.getAudioList().isEmpty()) {
            showAudioDialog();
        } else {
            List<TopicEntity.AudioInfo> audioInfos = new ArrayList<>();
            if (topicModel.getAudioList() != null && !topicModel.getAudioList().isEmpty()) {
                for (int i = 0; i < topicModel.getAudioList().size(); i++) {
                    audioInfos.add(new TopicEntity.AudioInfo(topicModel.getAudioList().get(i).audio_id, topicModel.getAudioList().get(i).hash));
                }
            }

            VideoTopicExtraInfoEntity videoTopicExtraInfo = new VideoTopicExtraInfoEntity(topicModel.getTopicCode(), topicModel.getTopicName(), topicModel.getTopicDesc(), topicModel.getUsingCount(), audioInfos);
            AudioEntity audio = new AudioEntity();
            audio.isBeatPointTab = true;
            audio.h5Source = "8";
            if (publishHelper != null) {
                publishHelper.openRecord(0, videoTopicExtraInfo, audio, null, 0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only for the login request and only if the user actually ended up logged in.
        if (REQUEST_CODE_LOGIN == requestCode && UserInfoManager.isLogin()) {
            loadTopicDetail();
        }
    }
}
