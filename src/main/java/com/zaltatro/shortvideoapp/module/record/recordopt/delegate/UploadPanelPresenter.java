/*
 * Drives the record screen's upload entry: checkUploadPermission checks login, closes the loading
 * dialog from initView, shows the panel and asks the server about the user's upload rights. The
 * reply picks one path: a ban or appeal prompt, a warning to confirm, or straight to
 * checkPermissionAndPick, which needs storage access and RecordController authorization before
 * openMaterialPicker runs. Picked clips become ImportMaterial items, are merged into a newly
 * obtained session's folder and passed to video editing with the current session's song when
 * usable. Result prompts live in dialog2; each new one replaces the last, and hide() closes it.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.fanxing.shortvideo.song.entity.LocalUploadEntity;
import com.zaltatro.fanxing.shortvideo.song.protocol.LocalUploadProtocol;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.ISvRecordContract;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.select.callback.AudioSelectForwarder;
import com.zaltatro.shortvideoapp.module.videotemplate.select.launcher.SelectionLauncher;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallbackAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.video.route.module.shortvideo.IClippingVideoUtil;
import com.zaltatro.video.utils.AudioFileUtil;
import com.zaltatro.fanxing.core.common.utils.VideoMaterialUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UploadPanelPresenter extends DialogPresenter<ISvRecordContract.RecordControl> {
    private Dialog dialog2;

    public UploadPanelPresenter(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        super.initView();
        // setCancelable(false) keeps the back key from closing the loading dialog.
        dialog = DialogUtils.showLoadingFlag(getContext(), false);
        dialog.setCancelable(false);
    }

    @Override
    protected View createContentView() {
        // The panel supplies no content view; what it shows comes from the dialogs in dialog and
        // dialog2.
        return null;
    }

    @Override
    public int getId() {
        return ISvRecordContract.Mode.UPLOAD_PANEL;
    }

    /**
     * Command messages are ignored by this panel.
     */
    @Override
    public void handleMessage(Message message) {

    }

    @Override
    public void hide() {
        // Closing dialog2 here keeps a result prompt from outliving the hidden panel.
        super.hide();
        dismissDialog();
    }

    /**
     * Nulling the field makes a second call a no-op; every caller runs this before assigning
     * dialog2, so a new prompt replaces the old one instead of stacking on it.
     */
    private void dismissDialog() {
        if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
        }
    }

    public void checkUploadPermission() {
        // A logged-out user gets only the entry event; no request, panel or prompt follows.
        if (!UserInfoManager.isLogin()) {
            StatisticsReporter.onEvent("dk_upload_tab_enter");
            return;
        }
        // The loading dialog is closed and dropped before show(); the callbacks below dismiss
        // dialog only if it is non-null when they run.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        show();

        final Context context = getContext();
        LocalUploadProtocol task = new LocalUploadProtocol(context);
        String kgUserId = UserInfoManager.getUserId() + "";
        // Each outcome first closes dialog if present; a network error ends with a toast, while a
        // server failure still goes on to the picker as if upload were allowed.
        task.request(kgUserId, new FxProtocolClient.TypedObjectHandler<LocalUploadEntity>() {
            @Override
            public void onSuccess(LocalUploadEntity result) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A null reply ends the flow silently: no prompt and no picker.
                if (result == null) {
                    return;
                }
                // Only forbidUpload == 1 counts as banned; any other value takes the not-banned
                // branch.
                if (result.forbidUpload == 1) { //封禁上传权限
                    // While an appeal is pending, the user gets only an acknowledgement prompt
                    // with no listener, and the picker never opens.
                    if (result.appealing == 1) { //正在申诉
                        dismissDialog();
                        dialog2 = DialogUtils.showTwoButtonDialog(context,
                                "申诉提示",
                                "你的上传权限申诉正在处理中\n我们将会在2～4个工作日完成处理",
                                "我知道了", null);

                    } else { //冻结上传权限
                        // The span runs from length - 3 to length, so on this 11-character text it
                        // colours indices 8 to 11, the last three characters.
                        SpannableString spanableInfo = new SpannableString("如有疑问点击这里申诉>");
                        spanableInfo.setSpan(
                                new ForegroundColorSpan(
                                        ContextCompat.getColor(context,
                                                R.color.dk_c_220000)),
                                spanableInfo.length() - 3, spanableInfo.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        dismissDialog();
                        dialog2 = DialogUtils.showNormalTipDialog(
                                context,
                                null,
                                "你的上传视频的权限暂时被取消",
                                spanableInfo,
                                ContextCompat.getColor(context, R.color.dk_c_886666),
                                null, "确定", true,
                                ContextCompat.getColor(context, R.color.dk_c_bb9999),
                                ContextCompat.getColor(context, R.color.skin_headline_text),
                                null,
                                new DialogUtils.ItemListener() {
                                    @Override
                                    public void onItemClick(DialogInterface dialog) {
                                        // Inside this callback dialog is the DialogInterface
                                        // parameter, which shadows the presenter's field, so the
                                        // prompt itself is what gets closed after the feedback
                                        // activity starts from the same context.
                                        Intent intent = new Intent(context, DKFeedBackActivity.class);
                                        intent.putExtra("KEY_FEEDBACK_TYPE", 3);
                                        context.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }
                        );
                    }
                } else {//没有封禁上传权限
                    // Only needWarn == 1 shows the warning; its positive button goes on to the
                    // picker, and the negative handler does nothing.
                    if (result.needWarn == 1) {//是否显示警告
                        dismissDialog();
                        dialog2 = DialogUtils.showTwoButtonDialog(
                                context,
                                null,
                                "继续上传带有其他平台标记或非原创视频，上传权限将会被取消",
                                "确定",
                                new DialogUtils.ButtonListener() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        // The picker check runs before the prompt is dismissed;
                                        // dialog here is the callback parameter, not the field.
                                        checkPermissionAndPick(false);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {
                                    }
                                });
                    } else { //都没有问题，进入上传面板
                        // Neither banned nor warned, so the picker check runs at once.
                        checkPermissionAndPick(true);
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A network error stops the flow after the toast; unlike onFail, the picker is not
                // opened.
                ToastUtils.showToast(getActivity(), R.string.no_network_tip_toast);
            }

            @Override
            public void onFail(Integer errCode, String fail) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                checkPermissionAndPick(true);
            }
        });


        // Reported once the request has been issued, so logged-in and logged-out entries both
        // count.
        StatisticsReporter.onEvent("dk_upload_tab_enter");
    }

    /**
     * Nothing happens here if the storage check fails. Without prior authorization, the picker
     * opens only from the onComplete callback.
     */
    private void checkPermissionAndPick(boolean fromSetting) {
        final Activity activity = getActivity();
        if (ShortVideoPermissionHelper.checkStorageAccess(activity)) {
            // Authorization is held by the RecordController singleton; once granted, later calls
            // open the picker directly without a second authorize step.
            if (RecordController.getInstance().isAuthorized()) {
                openMaterialPicker();
            } else {
                RecordController.getInstance().authorize(activity, new RecordController.AuthCallback() {
                    @Override
                    public void onComplete() {
                        openMaterialPicker();
                    }
                });
            }
        }
    }

    private void openMaterialPicker() {
        BeatPointStatistics.reportEntranceShootClick("3");
        SelectionLauncher.startVideoPicker(getActivity(), false, new MaterialCallbackAdapter() {
            @Override
            public void onMaterialsChosen(final List<MaterialItem> items, final Context context) {
                // Conversion keeps the picker's order and passes each item's own duration.
                final ArrayList<ImportMaterial> materials = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    MaterialItem item = items.get(i);
                    materials.add(ImportMaterial.convertMaterialItem(item, item.duration));
                }
                // This newly obtained session supplies the root folder the merged material is
                // written to, and the same session is passed on to editing.
                final RecordSession session = SessionManager.getInstance().obtainSession(10);
                // view is the bound RecordControl; its current session, if any, supplies the song
                // to carry into editing.
                final RecordSession currentSession = view.getRecordSession();
                AudioEntity audio = null;
                if (currentSession != null) {
                    audio = currentSession.getAudioEntity();
                    // TextUtils.isEmpty is true for null or "", so a song without a hash is
                    // dropped, as is any song when there is no current session.
                    if (audio != null && TextUtils.isEmpty(audio.hash)) {
                        audio = null;
                    }
                }
                // The effectively-final copy lets the anonymous listener below capture the chosen
                // song.
                final AudioEntity finalAudio = audio;
                VideoMaterialUtil.mergeMaterialsDefault(context, session.getRootFolder(), materials, 1, "加载素材", new IClippingVideoUtil.ClippingListener() {
                    @Override
                    public void onSuccess(DownloadProgressDialog progressDialog) {
                        // When the song's file is missing, an AudioSelectForwarder is posted on
                        // the default EventBus, and editing starts only when onAudioSelected is
                        // called back, using the entity given there rather than finalAudio.
                        if (finalAudio != null && !AudioFileUtil.exists(finalAudio.path)) {
                            EventBus.getDefault().post(new AudioSelectForwarder(new AudioSelectForwarder.OnAudioSelectListener() {
                                @Override
                                public void onAudioSelected(AudioEntity audioEntity) {
                                    ActivityHelper.prepareVideoEdit(context, session, materials, null, 1, audioEntity);
                                }
                            }));
                        } else {
                            // The file exists or there is no song, so editing starts at once;
                            // finalAudio may be null here.
                            ActivityHelper.prepareVideoEdit(context, session, materials, null, 1, finalAudio);
                        }
                    }

                    @Override
                    public void onFailed() {
                        // A failed merge shows only this short toast; editing is not started.
                        ToastUtils.showToastWithDuration(context, "合成失败", Toast.LENGTH_SHORT);
                    }
                }, false);
            }
        });
    }

}
