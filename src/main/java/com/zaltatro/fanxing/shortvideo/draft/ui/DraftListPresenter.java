/*
 * Drives the draft list screen: it reads drafts on an IO thread, groups them by the audio path of
 * their recording session, and hands the view a flat list of group headers and drafts on the main
 * thread. The delete, clear, edit and record actions each return early on a fast click. Edit and
 * record continue only in the granted callback of the record permission request. Before reopening
 * or re-recording a draft, they may fetch its audio or beat material through the download manager.
 * They then open the session through SessionManager, show the invalid-draft dialog, or start
 * recording. destroy stops downloads and releases the entrance helper.
 */
package com.zaltatro.fanxing.shortvideo.draft.ui;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.audio.AudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.audio.BeatProgressListener;
import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.fanxing.shortvideo.draft.adapter.VideoDraftAdapter;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.repository.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;
import com.zaltatro.shortvideo.common.utils.ClickUtil;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.video.route.module.shortvideo.DraftListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 草稿箱页面控制器
 */
public class DraftListPresenter extends BaseCommonPresenter<DraftListContract.DraftListView> implements DraftListContract.Presenter {

    private DraftManager draftRepository;
    private RecordMaterialDownloadManager audioController;
    private SvRecordEntranceHelper audioAuthHelper;

    public DraftListPresenter(DraftListContract.DraftListView view) {
        super(view);
        draftRepository = DraftManager.getInstance();
        audioController = new RecordMaterialDownloadManager(0);
        // The view is cast to Activity, so a view that is not an Activity fails here with a
        // ClassCastException.
        audioAuthHelper = new SvRecordEntranceHelper((Activity) view);
    }

    @Override
    public void loadDrafts() {
        Observable.create(new Observable.OnSubscribe<List<VideoDraft>>() {
            @Override
            public void call(Subscriber<? super List<VideoDraft>> subscriber) {
                List<VideoDraft> list = draftRepository.getDrafts();
                if (!ListUtils.isEmpty(list)) {
                    subscriber.onNext(list);
                    subscriber.onCompleted();
                } else {
                    // A null or empty repository list is turned into an error, so the view then
                    // gets showDrafts(null) instead of an empty list.
                    subscriber.onError(new Exception("无数据"));
                }
            }
        }).map(new Func1<List<VideoDraft>, List<VideoDraft>>() {

            @Override
            public List<VideoDraft> call(List<VideoDraft> srcDrafts) {
                List<VideoDraft> drafts = new ArrayList<>();
                if (srcDrafts == null || srcDrafts.size() <= 0) {
                    return drafts;
                }
                Map<String, List<VideoDraft>> groupDraftMap = new HashMap<>();

                //分成多组  每组按照创建的时间进行倒序排
                for (int i = 0; i < srcDrafts.size(); i++) {
                    VideoDraft video = srcDrafts.get(i);
                    RecordSession session = video.getSession();
                    // A draft with a null session is put in no group, so it never shows in the
                    // list. This also keeps the getSession calls on group members below from
                    // returning null.
                    if (session != null) {

                        // Drafts whose session has no audio entity all share the group keyed by
                        // this initial value.
                        String audioPath = "";
                        if (session.getAudioEntity() != null) {
                            audioPath = session.getAudioEntity().path;
                        }

                        if (groupDraftMap.containsKey(audioPath)) {
                            groupDraftMap.get(audioPath).add(video);
                        } else {
                            List<VideoDraft> newGroup = new ArrayList<>();
                            newGroup.add(video);
                            groupDraftMap.put(audioPath, newGroup);
                        }
                    }
                }

                for (Map.Entry<String, List<VideoDraft>> entry : groupDraftMap.entrySet()) {
                    // Sorts each group by createTime, newest first, because the comparator returns
                    // 1 when lhs is older. For example, times 5, 9, 7 become 9, 7, 5.
                    Collections.sort(entry.getValue(), new Comparator<VideoDraft>() {
                        @Override
                        public int compare(VideoDraft lhs, VideoDraft rhs) {

                            if (lhs.getCreateTime() < rhs.getCreateTime()) {
                                return 1;
                            } else if (lhs.getCreateTime() == rhs.getCreateTime()) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    });
                }

                // Orders the groups by their first draft, which after the sort above is the newest
                // one. The newest group comes first. get(0) cannot fail, because every group is
                // created holding one draft.
                List<Map.Entry<String, List<VideoDraft>>> list = new ArrayList<Map.Entry<String, List<VideoDraft>>>(groupDraftMap.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<String, List<VideoDraft>>>() {
                    @Override
                    public int compare(Map.Entry<String, List<VideoDraft>> o1, Map.Entry<String, List<VideoDraft>> o2) {
                        VideoDraft lhs = o1.getValue().get(0);
                        VideoDraft rhs = o2.getValue().get(0);
                        if (lhs.getCreateTime() < rhs.getCreateTime()) {
                            return 1;
                        } else if (lhs.getCreateTime() == rhs.getCreateTime()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });

                for (int i = 0; i < list.size(); i++) {

                    // Each group turns into a GroupInfo header of type 2 followed by its drafts.
                    // Groups A {9, 5} and B {7} give [header A, 9, 5, header B, 7]. The header
                    // takes its session and title from the group's newest draft.
                    VideoDraftAdapter.GroupInfo groupInfo = new VideoDraftAdapter.GroupInfo();
                    Map.Entry<String, List<VideoDraft>> entry = list.get(i);
                    List<VideoDraft> groupDrafts = entry.getValue();
                    groupInfo.setSession(groupDrafts.get(0).getSession());
                    groupInfo.setGroupTitle(groupDrafts.get(0).getSession().getAudioName());// 设置分组名字
                    groupInfo.setType(2);
                    drafts.add(groupInfo);

                    drafts.addAll(groupDrafts);
                }

                return drafts;
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<VideoDraft>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached on the empty-list error from the source, and on any exception
                        // thrown in the grouping step.
                        getView().showDrafts(null);
                    }

                    @Override
                    public void onNext(List<VideoDraft> drafts) {
                        showDraftList(drafts);
                    }
                });
    }

    @Override
    public void deleteDraft(final VideoDraft draft) {
        // Repeated taps that ClickUtil counts as fast are dropped before any dialog opens.
        if (ClickUtil.isFastClick()) {
            return;
        }
        getView().showDialog("正在删除");
        draftRepository.deleteDraftAsync(draft, new DraftListener.DraftSaveResultCallback() {

            @Override
            public void onDeleted(boolean success, VideoDraft draft) {
                super.onDeleted(success, draft);
                // The progress dialog is closed whatever the result, but the delete result is
                // shown only on success.
                getView().dismissDialog();
                if (success) {
                    getView().showDeleteResult();
                }
            }
        });
    }

    @Override
    public void editDraft(final Context context, final VideoDraft draft) {
        if (ClickUtil.isFastClick()) {
            return;
        }

        // Editing is refused while UploadManager reports an upload in progress.
        if (UploadManager.getInstance().isUploading()) {
            ToastUtils.showToast(context, "请等待当前视频上传完成再编辑哦");
            return;
        }
        // The body runs only once permissions are granted. The denied callback in
        // requestRecordPermission is empty, so a denial ends the edit here.
        requestRecordPermission(context, new Runnable() {
            @Override
            public void run() {
                RecordSession session = draft.getSession();
                // The event value is 1 for record mode and 2 for upload mode. Record mode is
                // checked first. Any other session gives 0.
                StatisticsReporter.onEvent("dk_draft_list_edit_click", "" + (session.isRecordMode() ? 1 : session.isUploadMode() ? 2 : 0));
                AudioEntity audioEntity = session.getAudioEntity();
                if (audioEntity != null) {
                    // If the audio file is already on disk, the else branch below opens the
                    // session at once. Otherwise the material is downloaded first.
                    if (!FileUtils.exists(audioEntity.path)) {
                        //如果文件不存在时候 需要进行下载
                        if (audioController != null) {

                            BeatEntity beatEntity = session.getBeatEntity();

                            // Beat-mode sessions that carry a beat entity download the beat
                            // material. All others download the audio entity itself.
                            if (session.isBeatMode() && beatEntity != null) {
                                audioController.downloadBeat(context, beatEntity, new BeatProgressListener(beatEntity) {
                                    @Override
                                    public void onBeatProgress(BeatEntity entity, int status, int errorCode) {
                                        super.onBeatProgress(entity, status, errorCode);
                                        // Status 1 goes on to the recoverability check. Any other
                                        // status is passed with its error code to showRecordError,
                                        // and the session is not opened.
                                        if (status == 1) {
                                            if (audioController != null) {
                                                // A recoverable session is reopened in the editor.
                                                // Otherwise the view shows its invalid-draft dialog
                                                // for this draft.
                                                if (SessionManager.getInstance().isSessionRecoverable(session)) {
                                                    SessionManager.getInstance().openSession((Activity) context, session);
                                                } else {
                                                    getView().showValidDialog(draft);
                                                }
                                            }
                                        } else {
                                            if (audioController != null) {
                                                audioController.showRecordError(context, status, errorCode, null);
                                            }

                                        }
                                    }
                                });

                            } else {
                                audioController.downloadAudio(context, audioEntity, new AudioDownloadCallback() {

                                    @Override
                                    public void onProgress(AudioEntity entity, int status, int errorCode) {
                                        // Same status handling as the beat download: 1 goes on to
                                        // open or reject the session, and anything else goes to
                                        // showRecordError.
                                        if (status == 1) {
                                            if (audioController != null) {

                                                if (SessionManager.getInstance().isSessionRecoverable(session)) {
                                                    SessionManager.getInstance().openSession((Activity) context, session);
                                                } else {
                                                    getView().showValidDialog(draft);
                                                }
                                            }
                                        } else {
                                            if (audioController != null) {
                                                audioController.showRecordError(context, status, errorCode, null);
                                            }

                                        }
                                    }

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onError(int errorCode) {

                                    }
                                });
                            }

                        }
                    } else {
                        // The audio file exists, so no download is needed.
                        if (SessionManager.getInstance().isSessionRecoverable(session)) {
                            SessionManager.getInstance().openSession((Activity) context, session);
                        } else {
                            getView().showValidDialog(draft);
                        }
                    }
                } else {
                    // Sessions without an audio entity skip any download and go straight to the
                    // recoverability check.
                    if (SessionManager.getInstance().isSessionRecoverable(session)) {
                        SessionManager.getInstance().openSession((Activity) context, session);
                    } else {
                        getView().showValidDialog(draft);
                    }
                }
            }
        });
    }

    private void showDraftList(List<VideoDraft> drafts) {
        getView().showDrafts(drafts);
    }


    @Override
    public void clearDrafts() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        getView().showDialog("正在清除");
        // The dialog is closed and the list reloaded whether or not the delete succeeded, since
        // the success flag is not checked.
        draftRepository.deleteAllDraftsAsync(new DraftListener.DraftSaveResultCallback() {
            @Override
            public void onAllDraftsDeleted(boolean success) {
                super.onAllDraftsDeleted(success);
                getView().dismissDialog();
                getView().refreshList();
            }
        });
    }

    @Override
    public void recordDraft(final Activity activity, final VideoDraft draft) {
        if (ClickUtil.isFastClick()) {
            return;
        }

        // A null draft is ignored silently, after the fast-click check.
        if (draft == null) {
            return;
        }

        // If a recording is already running, its record page is reopened and this draft is not
        // used.
        if (RecordController.getInstance().isRecording()) {
            RecordController.getInstance().openRecordPage(activity);
            return;
        }

        if (!RecordController.getInstance().isEnabled()) {
            ToastUtils.showToast(activity, "暂不支持录制功能");
            return;
        }

        requestRecordPermission(activity, new Runnable() {
            @Override
            public void run() {
                // Recording is checked again after permission is granted, and the flow stops
                // silently if ShortVideoPermissionHelper refuses.
                if (!ShortVideoPermissionHelper.checkRecordingAllowed(activity)) {
                    return;
                }
                RecordSession session = draft.getSession();
                if (session == null) {
                    return;
                }
                AudioEntity audioEntity = session.getAudioEntity();
                if (audioEntity != null) {
                    // Audio of type 3 whose file exists opens recording straight through the
                    // entrance helper. Its start is reset to 0 and isBeatPointTab and h5Source are
                    // set first. Every other case downloads the audio, even when a file is
                    // present.
                    if (audioEntity.audio_type == 3 && FileUtils.exists(audioEntity
                            .path)) {
                        audioEntity.start = 0;
                        audioEntity.isBeatPointTab = true;
                        audioEntity.h5Source = "4";
                        if (audioAuthHelper != null) {
                            audioAuthHelper.openRecord(0, null, audioEntity, null, 0);
                        }
                        return;
                    }
                    if (audioController != null) {
                        audioController.downloadAudio(activity, audioEntity, new AudioDownloadCallback() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onProgress(AudioEntity entity, int status, int errorCode) {
                                if (status == 1) {
                                    if (audioController != null) {
                                        // The same two flags are set on the entity returned by the
                                        // download before requestRecord, but start is left as it
                                        // is.
                                        entity.isBeatPointTab = true;
                                        entity.h5Source = "4";
                                        audioController.requestRecord(activity, entity);
                                    }
                                } else {
                                    if (audioController != null) {
                                        audioController.showRecordError(activity, status, errorCode, null);
                                    }

                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                            }
                        });
                    }
                } else {
                    // A session with no audio entity cannot be re-recorded, so the draft is
                    // reported as damaged.
                    ToastUtils.showToast(AppContext.getContext(), "该草稿已损坏");
                }
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // Stops the downloads that editDraft and recordDraft may have started. It runs after the
        // base teardown.
        if (audioController != null) {
            audioController.stopDownloads();
        }
        if(audioAuthHelper != null){
            audioAuthHelper.release();
        }
    }

    /**
     * 请求录像权限
     */
    private void requestRecordPermission(Context context, Runnable onGranted) {
        // The denial message is read from the string resources through the given context. The
        // denied runnable does nothing, so callers only act in onGranted.
        ShortVideoPermissionHelper.requestRecordPermissions(context, context.getString(R.string.permission_denied_record), onGranted, new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
