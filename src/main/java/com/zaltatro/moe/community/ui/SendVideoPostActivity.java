package com.zaltatro.moe.community.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.common.adapter.ItemCallback;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.fanxing.shortvideo.upload.listener.VideoUploadListener;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.luban.Luban;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.choiceimage.CropPathCache;
import com.zaltatro.moe.activity.choiceimage.ImageGridChoiceActivity;
import com.zaltatro.moe.activity.choiceimage.ImageMusicActivity;
import com.zaltatro.moe.activity.choiceimage.entity.MusicImgConfigEntity;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.exception.ServerException;
import com.zaltatro.moe.base.utils.ActivityLauncher;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.TimeUtils;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.common.ApiClient;
import com.zaltatro.moe.common.FileUploadThread;
import com.zaltatro.moe.common.LengthLimitFilter;
import com.zaltatro.moe.common.dialog.MessageDialogBuilder;
import com.zaltatro.moe.common.dialog.MoeDialog;
import com.zaltatro.moe.community.SearchPlateActivity;
import com.zaltatro.moe.community.adapter.ImageSelectAdapter;
import com.zaltatro.moe.community.adapter.SendPlateAdapter;
import com.zaltatro.moe.community.adapter.SendRecordAdapter;
import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;
import com.zaltatro.moe.community.entity.MoeImageFile;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.entity.PostImage;
import com.zaltatro.moe.community.entity.SendRecordEntity;
import com.zaltatro.moe.community.entity.VidoeSendEntity;
import com.zaltatro.moe.community.event.InfoDetailHolder;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.community.event.UserListWrapper;
import com.zaltatro.moe.community.logic.SendPostLogic;
import com.zaltatro.moe.community.player.RecordPlayManager2;
import com.zaltatro.moe.community.utils.PostContentUtils;
import com.zaltatro.moe.community.utils.PostDetailLoader;
import com.zaltatro.moe.community.utils.RewardCheckBinder;
import com.zaltatro.moe.community.utils.SearchHistoryManager;
import com.zaltatro.moe.community.utils.ShakeAnimHelper;
import com.zaltatro.moe.community.widget.RecordPlayStateView2;
import com.zaltatro.moe.config.AppConfig;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.me.entity.WeiboSendEntity;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.subject.ui.SubjectListActivity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.utils.CacheCleaner;
import com.zaltatro.moe.utils.DialogDismisser;
import com.zaltatro.moe.utils.MentionTopicParser;
import com.zaltatro.moe.video.util.VideoUrlUtils;
import com.zaltatro.moe.videoupload.eidtvideo.CloseEvent;
import com.zaltatro.moe.videoupload.eidtvideo.GetVideoCoverActivity;
import com.zaltatro.moe.videoupload.eidtvideo.VideoFilter;
import com.zaltatro.moe.videoupload.eidtvideo.view.LoadingProgressDialog;
import com.zaltatro.moe.videoupload.util.DialogHelper;
import com.zaltatro.moe.videoupload.util.FolderManager;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.MoeRadioButton;
import com.zaltatro.moe.widget.SpaceItemDecoration;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.richmodule.rule.AtUserRule;
import com.zaltatro.moe.widget.richmodule.rule.RichRuleManager;
import com.zaltatro.moe.widget.richmodule.rule.TopicRule;
import com.zaltatro.moe.widget.richmodule.view.RichEdittext;
import com.zaltatro.moe.widget.textview.ReplysViewForEdit;
import com.zaltatro.shortvideo.common.event.ShortVideoEvent;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.api.VideoSnapshotApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.api.MediaProcessApi;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ItemCallback so the record list's adapter can report a delete request through
 * itemCallBack, which removes the record after the user confirms.
 */
public class SendVideoPostActivity extends SingBaseCompatActivity
        implements ItemCallback {

    /**
     * Intent and bundle keys read by getCreateData and readImageConfig. KEY_CURRENT_FILTER and
     * KEY_CURRENT_FILTER_FILE are also forwarded to the cover picker, and KEY_ImgConfigInfos is
     * also sent to the image picker and the image-music editor so they start from the current
     * config.
     */
    public static final String KEY_POST = "key_post";
    public static final String KEY_RECORD_ENTITY = "key_record_entity";
    public static final String KEY_PLATE = "key_plate";
    public static final String KEY_IMAGES = "key_images";
    public static final String KEY_WEIBO_ENTITY = "key_weibo_entity";
    public static final String KEY_SUBJECT_ENTITY = "subjectEntity";
    public static final String KEY_IS_VIDEO = "key_video";
    public static final String KEY_IS_EDIT = "key_edit";
    public static final String KEY_IS_EDIT_MANAGER = "key_edit_manager";
    public static final String KEY_CURRENT_FILTER = "currentFilter";
    public static final String KEY_CURRENT_FILTER_FILE = "currentFilterfile";
    public static final String KEY_ImgConfigInfos = "KEY_ImgConfigInfos";

    /**
     * Body editor. Its text is what PublishTask sends after MentionTopicParser rewrites mentions
     * and topics, and addSubject and addAt check its current length against maxContentLength
     * before inserting.
     */
    public RichEdittext edit_msg;//消息
    /**
     * Used only in edit mode: fillPostData renders the stored content into it, copies the rendered
     * text into edit_msg, and parses the mention users from the same content.
     */
    public ReplysViewForEdit post_content_re;
    public EditText titleEdit;
    public TextView tv_content_count;
    protected TextView postTitleText;
    protected TextView publishText;
    protected ImageView backButton7;
    private SendRecordAdapter recordAdapter;
    private RecyclerView recordRecyclerView;
    private RecyclerView selectedImageRecycler;
    private RecyclerView plateRecycler;
    private SendPlateAdapter plateAdapter;
    private MoeRadioButton originalRadio;
    private MoeRadioButton copyRadio;
    private RadioGroup radioGroup;
    /**
     * Plate passed in the extras, or taken from H5Activity when the extra is missing. When present
     * it is marked as added and becomes the first entry of plateList.
     */
    private Plate selectedPlate;
    /**
     * Recording handed in through the extras; beginAction adds it to the list 200 ms after start,
     * but only when it has a non-empty recordPath.
     */
    private SendRecordEntity recordEntity;
    private SubjectEntity subjectEntity;
    private View recordingButton;
    private View sendTipsButton;
    private View plateOtherView;
    private View addSubjectButton; //添加圈子话题
    private ViewStub loadingErrorStub;
    private PostDetailLoader postLoader;
    private ImageSelectAdapter imageAdapter;

    /**
     * Shared with plateAdapter, so any change here needs a notify on that adapter. Preselected or
     * edited plates come first, hot plates from callback type 5 are appended after them, and
     * openPlateSearch caps inserts at maxPlate.
     */
    private ArrayList<Plate> plateList;
    /**
     * Shared with imageAdapter and holds both local files and already-uploaded online images.
     * uploadImages sends them to the server in this list order.
     */
    private ArrayList<MoeImageFile> imageFiles = new ArrayList<>();
    /**
     * Users mentioned in the body. onEventMainThread(UserListWrapper) appends to it and
     * removeDuplicateAtUsers keeps one entry per user id. fillPostData replaces it with the
     * mentions parsed from the post being edited.
     */
    private ArrayList<MoeUserEntity> atUsers = new ArrayList<>();
    /**
     * Users picked through outBoundLayout. The list is turned into text by buildAtText and its ids
     * are merged into the mention ids when the post is sent.
     */
    private ArrayList<MoeUserEntity> actorUsers = new ArrayList<>(); //角色
    private ArrayList<MoeUserEntity> cameristUsers = new ArrayList<>();  //摄影

    private LoadingDialog2 loadingDialog;

    /**
     * Body length limit used by the counter, addSubject and addAt. The input filter set in
     * addListeners uses its own literal 1000, so both values have to change together.
     */
    private int maxContentLength = 1000;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<SendRecordEntity> recordEntities = new ArrayList<>();
    /**
     * Most plates kept in plateList when openPlateSearch inserts a plate that is not already
     * listed.
     */
    public static int maxPlate = 3;
    /**
     * 录音上限数目
     */
    private int maxRecordCount;
    /**
     * When set, the body is prefilled from it, its images are added as files, the post result
     * screen is not opened after success, and the activity returns its id as a result.
     */
    private WeiboSendEntity weiboEntity;
    /**
     * Sent with new posts; it is only set by fillWeiboData, so it stays null unless a weibo entity
     * was passed in.
     */
    private String weiboId;
    /**
     * Topics the user picked, plus the one passed in at launch. They are given to
     * MentionTopicParser so the #name# text in the body can be matched to topic entities.
     */
    private ArrayList<SubjectEntity> subjectList = new ArrayList<>();
    /**
     * Mirrors the two radio buttons; updated by the radio group listener and sent as-is with every
     * post.
     */
    private boolean originalChecked = false;
    private boolean copyChecked = false;
    /**
     * Video fields for the request. uploadVideoCover and uploadVideo fill it for a new video,
     * while an edited video copies it from the first video of editPost.
     */
    private VidoeSendEntity videoSendEntity;
    /**
     * Filter chosen on the edit screen. transcodeVideo applies it, and the cover picker receives
     * it so it can show the same look.
     */
    private File filterFile;
    private VideoFilter videoFilter;

    private boolean isVideo = false;//是否是视频
    /**
     * Defaults to true; getCreateData overwrites it from the "isDKVideo" extra only when the
     * intent has extras, and a true value forces isVideo.
     */
    private boolean isDkVideo = true;
    private boolean isEdit = false;//是否是编辑
    private boolean isEditManager = false; //是否是管理员
    private Post editPost;//如果是编辑状态，这个就是返回的数据

    private String editPostId;

    private boolean coverSet = false;  //封面是否设置过
    /**
     * When true, uploadVideo moves the uploaded file into the download folder and has the media
     * scanner index it.
     */
    private boolean saveToLocal;  //是否保存至本地
    /**
     * Sent to the server as 1 or 0 by both publish calls.
     */
    private boolean savePostToAlbum = true;  //是否保存至相册
    /**
     * Position in milliseconds used for cover snapshots. The cover picker result replaces it, and
     * uploadVideoCover reuses it for a local video.
     */
    private long coverTimeMs = 1000L;//封面截取时间
    /**
     * Created once on the first blocked finish() and reused for later attempts.
     */
    private ConfirmDialog discardDialog;
    /**
     * Set only when the user confirms discarding a video; it stops finish() from posting
     * CloseEvent.
     */
    private boolean skipCloseEvent = false;
    /**
     * While false, finish() for a new video shows the discard dialog instead of closing. It is set
     * on success, on a corrupt video file and on confirmed discard.
     */
    private boolean publishDone;
    /**
     * Moves upload and transcode callbacks onto the main thread before they touch flags, dialogs
     * or startPublish.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Probe result for the cut video; its duration is multiplied by 1000 both for the time label
     * and for the len sent in uploadVideo.
     */
    private MediaInfo videoMediaInfo;

    /**
     * Cancellation counter. startPublish bumps it and gives the new value to PublishTask; closing
     * either progress dialog bumps it again. Example: the token is 100, publish makes it 101 and
     * the task holds 101; the user backs out of the dialog, making it 102; at its next check the
     * task sees 101 != 102 and stops without sending.
     */
    private volatile int publishToken = 100;

    private ConfirmDialog recordDeleteDialog;

    @Override
    protected BaseLogic creatLogic() {
        return createCommunityLogic();
    }

    /**
     * Protected so a subclass can supply its own logic; every use of logic in this class casts it
     * to SendPostLogic, which this return type guarantees.
     */
    protected SendPostLogic createCommunityLogic() {
        return new SendPostLogic(TAG, this);
    }

    //视频控件
    private FrescoDraweeView coverView;
    /**
     * The video views below are looked up only when isVideo is set, so they stay null for image
     * posts and every use of them is behind an isVideo check.
     */
    private TextView videoTimeText;
    private TextView plateNameText;
    private TextView changeCoverText;
    private View morePlateIcon;
    private RadioButton saveToLocalRadio;
    private LoadingProgressDialog progressDialog;

    private View photoLayout;
    private View outBoundLayout;
    private TextView outBoundText;
    private TextView photoText;
    private CheckBox saveImgCheckBox;

    /**
     * Shared by both video paths. startPublish waits while neither flag is set, retries the
     * transcode or upload when transcodeFailed is set, and only starts PublishTask once
     * transcodeSuccess is set.
     */
    private boolean transcodeSuccess = false;
    private boolean transcodeFailed = false;
    /**
     * Holds the running local transcode started by transcodeVideo.
     */
    private MediaProcessApi mediaProcessor;
    /**
     * Listener for the UploadManager upload started by uploadRecordSession (the isDkVideo path).
     * It mirrors the local transcode: progress fills 0 to 70 and success sets transcodeSuccess.
     */
    VideoUploadListener videoUploadListener = new VideoUploadListener() {
        // Counts the one-second waits in checkStatus after an upload completes but before
        // onTranscodeReady has arrived.
        private int retryCount = 0;

        @Override
        public void onProgress(int progress) {
            // Scales upload progress into the first 70% of the bar, e.g. 50 becomes 35. Values of
            // 0 or 1 are shown as 1, so the bar never drops back to empty.
            uploadProgress = (int) (progress * 0.7);
            if (uploadProgress <= 1) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.updateProgress(1);
                }
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.updateProgress(uploadProgress);
                }
            }

        }

        @Override
        public void onComplete() {
            // Reset so each completion gets its own full set of retries.
            retryCount = 0;
            checkStatus();
        }

        // Polls transcodeReady after the upload finishes. Trace: onComplete checks with retryCount
        // 0; if not ready it checks again at 1, 2 and 3 at one-second intervals, and at 3 it gives
        // up through onError(404). That makes four checks over about three seconds.
        private void checkStatus() {
            if (retryCount > 2) {
                onError(404);
                return;
            }
            // Once ready, publishing restarts by itself only while the progress dialog is up.
            // Otherwise the flag waits until the user taps publish, and startPublish then goes
            // straight to the task.
            if (transcodeReady) {
                transcodeSuccess = true;
                if (progressDialog != null && progressDialog.isShowing()) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before publishing so a later uploadRecordSession call is not
                            // blocked by its guard.
                            uploadStarted = false;
                            startPublish(plateAdapter.getSelectedPlate());
                        }

                    }, 500L);
                }
            } else {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryCount++;
                        checkStatus();
                    }
                }, 1000L);
            }
        }

        @Override
        public void onError(int errorCode) {
            // Posted to the main thread because the flags and the dialog are read there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing uploadStarted and setting transcodeFailed makes the next publish
                    // tap call uploadRecordSession again instead of waiting.
                    uploadStarted = false;
                    transcodeFailed = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        showToast("转码失败了,请重新尝试");
                        dismissPublishProgress();
                    }
                }
            });
        }

        @Override
        public void onTranscodeReady() {
            transcodeReady = true;
        }

        @Override
        public void onThumbnail(Bundle bundle) {
            if (bundle == null) {
                return;
            }
            // The bitmap comes from the bundle key "thum_bitmap"; a missing or recycled bitmap
            // leaves the cover unchanged.
            final Bitmap thumb = bundle.getParcelable("thum_bitmap");
            if (thumb == null || thumb.isRecycled()) {
                return;
            }
            coverView.post(new Runnable() {
                @Override
                public void run() {
                    // Landscape or square thumbnails take their own width, capped at the screen
                    // width minus 16 dp on each side. Portrait thumbnails get a fixed 161 dp.
                    // Example: a 1080 px screen at density 3 gives a cap of 1080 − 96 = 984, so a
                    // 1280 px wide frame is shown 984 px wide.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
                    if (params != null) {
                        if (thumb.getWidth() >= thumb.getHeight()) {
                            int maxWidth = screenWidth - DimenUtils.dpToPx(SendVideoPostActivity.this, 16.0F) * 2;
                            params.width = thumb.getWidth() <= maxWidth ? thumb.getWidth() : maxWidth;
                        } else {
                            params.width = DimenUtils.dpToPx(SendVideoPostActivity.this, 161.0F);
                        }
                        coverView.setLayoutParams(params);
                    }
                    // The aspect ratio comes from the bitmap, e.g. 720x1280 gives 0.5625. 0.56 is
                    // used only when a dimension is zero.
                    if (thumb.getWidth() > 0 && thumb.getHeight() > 0) {
                        coverView.setAspectRatio((float) thumb.getWidth() / thumb.getHeight());
                    } else {
                        coverView.setAspectRatio(0.56f);
                    }
                    coverView.setImageBitmap(thumb);
                    // The duration comes from recordSession, so this assumes the session that
                    // started the upload is still set.
                    videoTimeText.setText(TimeUtils.formatDuration(recordSession.getVideoDuration()));
                }
            });
        }
    };

    /**
     * Set by onTranscodeReady and read by checkStatus.
     */
    boolean transcodeReady = false;
    private MoeRadioButton rewardRadio;
    private View rewardLayout;
    private View protocolLayout;
    /**
     * Created lazily by getOkHttpClient and shared by the background pre-upload and the publish
     * uploads, so finish() can cancel their calls by TAG.
     */
    private OkHttpClient okHttpClient;
    private CheckBox protocolCheckBox;
    /**
     * Recording session from SessionManager; it may be null, and the isDkVideo upload path only
     * runs when it is not.
     */
    private RecordSession recordSession;

    @Override
    protected int createContetntView() {
        return R.layout.activity_send_community_video;
    }

    /**
     * Runs before findViews and initViews, which depend on isVideo, isEdit, imagePaths and the
     * plate set here. An edit launch with no post finishes at once, and its early return also
     * skips maxRecordCount, leaving it at 0.
     */
    @Override
    protected void getCreateData(Intent args) {
        // The session is obtained even for image posts; buildRecordSession may return null.
        recordSession = buildRecordSession();
        plateList = new ArrayList<>();
        Bundle bundle = args.getExtras();
        if (bundle != null) {
            isDkVideo = bundle.getBoolean("isDKVideo", false);
            isVideo = bundle.getBoolean(KEY_IS_VIDEO, false);
            // An isDkVideo launch always counts as a video post, whatever KEY_IS_VIDEO says.
            if (isDkVideo) {
                isVideo = true;
            }
            // Reads a music config from the launch intent before initClass, so the first image
            // pre-upload uses its crop settings.
            readImageConfig(args);
            videoFilter = (VideoFilter) bundle.getSerializable(KEY_CURRENT_FILTER);
            filterFile = (File) bundle.getSerializable(KEY_CURRENT_FILTER_FILE);
            isEdit = bundle.getBoolean(KEY_IS_EDIT, false);
            isEditManager = bundle.getBoolean(KEY_IS_EDIT_MANAGER, false);
            // In edit mode only the id is used later: loadPostForEdit fetches the full post and
            // replaces editPost.
            if (isEdit) {
                editPost = (Post) bundle.getSerializable(KEY_POST);
                if (editPost == null) {
                    showToast("数据有误!");
                    finish();
                    return;
                }
                editPostId = String.valueOf(editPost.getPost_id());
                if (editPost.getViewType() == Post.VIEW_TYPE_VIDEO) {
                    isVideo = true;
                }
            }
            // Unchecked cast: the extra is expected to be an ArrayList of file paths.
            Serializable imgs = bundle.getSerializable(KEY_IMAGES);
            if (imgs != null) {
                imagePaths = (ArrayList<String>) imgs;
            }

            recordEntity = bundle.getParcelable(KEY_RECORD_ENTITY);
            // Without an explicit subject extra, the subject from H5Activity is used, which may
            // also be null.
            Serializable subject = bundle.getSerializable(KEY_SUBJECT_ENTITY);
            if (subject instanceof SubjectEntity) {
                this.subjectEntity = (SubjectEntity) subject;
            } else {
                subjectEntity = H5Activity.getJsSubjectEntity();
            }
            Serializable plate = bundle.getSerializable(KEY_PLATE);
            if (plate instanceof Plate) {
                selectedPlate = (Plate) plate;
            } else {
                selectedPlate = H5Activity.getJsPlate();
            }
            // Marked as added so plateAdapter shows it selected. It is the only entry until hot
            // plates or a search adds more.
            if (selectedPlate != null) {
                selectedPlate.setAdd(true);
                plateList.add(selectedPlate);
            }

            Serializable weibo = bundle.getSerializable(KEY_WEIBO_ENTITY);
            if (weibo instanceof WeiboSendEntity) {
                weiboEntity = (WeiboSendEntity) weibo;
            }
        }
        // Limit checked by onRecordButtonClick and updateRecordButtonState.
        maxRecordCount = AppConfig.getInstance().getConfigValue();
    }

    /**
     * Returns the session obtained from SessionManager with argument 6, or null.
     */
    private RecordSession buildRecordSession() {
        RecordSession session = SessionManager.getInstance().obtainSession(6);
        // A session with music but no DJ entity gets one built from its audio path, beats, chords
        // and tonality before it is returned.
        if (session != null && session.hasMusic()) {
            if (session.getDJEntity() == null) {
                AudioDJEntity entity = new AudioDJEntity();
                entity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(), session.getAudioTonality());
                session.setDJEntity(entity);
            }
        }
        return session;
    }

    /**
     * The rules must exist before initViews registers them with RichRuleManager.
     */
    @Override
    protected void initClass() {
        atUserRule = new AtUserRule();
        topicRule = new TopicRule();
        // Launch paths that are not regular files are skipped silently, so imageFiles may end up
        // shorter than imagePaths.
        if (imagePaths != null && imagePaths.size() != 0) {
            for (int i = 0; i < imagePaths.size(); i++) {
                File imgFile = new File(imagePaths.get(i));
                if (!imgFile.isFile()) {
                    continue;
                }
                imageFiles.add(new MoeImageFile(imgFile.getAbsolutePath()));
            }
            // Starts background uploads as soon as the screen opens. uploadImages later cancels
            // them and asks PostContentUtils for cached results for each path before compressing
            // and uploading again.
            PostContentUtils.INSTANCE.uploadImagesWithPath(imageFiles, getImageConfigJson(), getOkHttpClient());
        }
    }

    /**
     * An empty result makes uploadCoverToList skip the cover, so posts without a music config
     * carry no cover URL.
     */
    private String getChooseCoverImgPath() {
        if (imageConfig != null) {
            return imageConfig.getChooseCoverImgPath();
        }
        return "";
    }

    /**
     * Passes imageConfig, which may be null, to PostContentUtils to get the crop JSON used for
     * uploads.
     */
    private String getImageConfigJson() {
        return PostContentUtils.INSTANCE.cropCoverImage(imageConfig);
    }

    /**
     * Must run after getCreateData: the video-only views are looked up only when isVideo is
     * already set.
     */
    @Override
    protected void findViews() {
        // PostContentUtils links the upload-rules text through the AppCompat delegate.
        PostContentUtils.bindUploadRuleLink(getDelegate());
        protocolCheckBox = (CheckBox) findViewById(R.id.protocol_checkbox);
        protocolLayout = findViewById(R.id.protocol_layout);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        postTitleText = (TextView) findViewById(R.id.iv_title_string2);
        backButton7 = (ImageView) findViewById(R.id.iv_back_string2);
        publishText = (TextView) findViewById(R.id.iv_finish_bt2);

        addSubjectButton = findViewById(R.id.add_subject_btn);
        loadingErrorStub = (ViewStub) findViewById(R.id.loading_error_view_stub);
        sendTipsButton = findViewById(R.id.send_post_tips_btn);
        plateOtherView = findViewById(R.id.plateOther);
        originalRadio = (MoeRadioButton) findViewById(R.id.cb_original);
        copyRadio = (MoeRadioButton) findViewById(R.id.cb_copy);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        selectedImageRecycler = (RecyclerView) findViewById(R.id.selected_img_rv);
        plateRecycler = (RecyclerView) findViewById(R.id.rvPlate);
        recordRecyclerView = (RecyclerView) findViewById(R.id.rvRecord);
        edit_msg = (RichEdittext) findViewById(R.id.edit_msg);
        titleEdit = (EditText) findViewById(R.id.titleEdit);
        post_content_re = (ReplysViewForEdit) findViewById(R.id.post_content_re);
        tv_content_count = (TextView) findViewById(R.id.tv_content_count);
        recordingButton = findViewById(R.id.a_recording_btn);
        editPostTipsText = (TextView) findViewById(R.id.edit_post_tips_tv);

        rewardRadio = (MoeRadioButton) findViewById(R.id.cb_post_reward);
        rewardLayout = findViewById(R.id.cb_post_reward_layout);

        outBoundLayout = findViewById(R.id.out_bound_layout);
        photoLayout = findViewById(R.id.photo_layout);
        outBoundText = (TextView) findViewById(R.id.out_bound_et);
        photoText = (TextView) findViewById(R.id.photo_et);

        saveImgCheckBox = (CheckBox) findViewById(R.id.save_img_checkbox);
        // Image posts leave these fields null; fillPostData, addListeners and openPlateSearch
        // touch them only behind isVideo checks.
        if (isVideo) {
            changeCoverText = (TextView) findViewById(R.id.change_cover);
            coverView = (FrescoDraweeView) findViewById(R.id.cover_image);
            videoTimeText = (TextView) findViewById(R.id.video_time);
            plateNameText = (TextView) findViewById(R.id.plate_name);
            morePlateIcon = findViewById(R.id.more_plate_enter_icon);
            saveToLocalRadio = (RadioButton) findViewById(R.id.cb_save_to_local);
        }
    }

    private TextView editPostTipsText;
    private NestedScrollView nestedScrollView;
    /**
     * Last progress value, 0 to 70, reported by the transcode or upload; showPublishProgress
     * starts the bar from it.
     */
    private int uploadProgress;
    private boolean rewardChecked = false;

    /**
     * Guards uploadRecordSession. It is set inside the scheduled task and cleared on upload error
     * and just before publishing.
     */
    private boolean uploadStarted = false;

    /**
     * Registers the rich-text rules, sets up the adapters and fills in prefilled content. Must run
     * before addListeners and beginAction, which use imageAdapter, plateAdapter and recordAdapter.
     */
    @Override
    protected void initViews() {
        outBoundText.setText(PostContentUtils.INSTANCE.buildAtHint());
        photoText.setText(PostContentUtils.INSTANCE.buildAtHint());
        // Read later by onThumbnail to cap the cover width.
        screenWidth = ScreenUtils.getScreenWidth(getBaseContext());
        // Registered with the RichRuleManager singleton and removed in onDestroy; the two must
        // stay paired.
        RichRuleManager.getInstance().addRule(atUserRule);
        RichRuleManager.getInstance().addRule(topicRule);

        selectedImageRecycler.setNestedScrollingEnabled(false);
        selectedImageRecycler.setHasFixedSize(true);
        imageAdapter = new ImageSelectAdapter(this, imageFiles);
        // The same limit of 15 is sent to the image picker in takePicFromLibrary.
        imageAdapter.setMaxImages(15);
        imageAdapter.setMusicConfig(imageConfig);
        LinearLayoutManager imageLayoutManager = new LinearLayoutManager(this);
        imageLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedImageRecycler.setLayoutManager(imageLayoutManager);
        selectedImageRecycler.setAdapter(imageAdapter);

        postTitleText.setText("发贴");
        publishText.setText("发布");
        publishText.setTextColor(SkinManager.getInstance().getColor(R.color.b_color_c33));

        // Creates plateAdapter and recordAdapter, which fillPostData, onLogicCallback and the
        // record events rely on.
        initPlateAndRecordList();
        // Posted to titleEdit so it runs on the main thread after initViews returns. The subject
        // is added to subjectList before its #name# text is inserted, so the parser can match it.
        if (subjectEntity != null) {
            titleEdit.post(new Runnable() {
                @Override
                public void run() {
                    subjectList.add(subjectEntity);
                    addSubject(subjectEntity.getName(), true);
                }
            });
        }
        // Weibo content goes into the body here; fillWeiboData later derives the title from the
        // same content.
        if (weiboEntity != null) {
            edit_msg.setText(weiboEntity.getContent());
        }
        // Video posts focus the body and set up the preview; image posts focus the title.
        if (isVideo) {
            initVideoPreview();
        } else {
            // 默认标题获取焦点
            titleEdit.setFocusableInTouchMode(true);
            titleEdit.requestFocus();
        }
    }

    /**
     * Recording is disabled for video posts. For a new local video, the cut file is probed and the
     * preview is sized before the first cover snapshot.
     */
    private void initVideoPreview() {
        // Video posts cannot carry voice recordings, so the record button is turned off.
        recordingButton.setEnabled(false);
        // 默认内容获取焦点
        edit_msg.setFocusableInTouchMode(true);
        edit_msg.requestFocus();
        if (selectedPlate != null) {
            plateNameText.setText(selectedPlate.getTitle());
        }
        if (isDkVideo) {
            changeCoverText.setVisibility(View.INVISIBLE);
        }

        // An edited post or an isDkVideo upload has no local cut file; those covers come from the
        // post or from onThumbnail instead.
        if (!isEdit && !isDkVideo) {
            changeCoverText.setVisibility(View.VISIBLE);
            finalOutVideoPath = FolderManager.getManager().getFinalOutVideo();
            cutOutVideoPath = FolderManager.getManager().getCutOutVideo();

            // A null probe result means the cut file cannot be read. Setting publishDone first
            // lets finish() close without the discard dialog.
            videoMediaInfo = FfprobeApi.getMediaInfo(cutOutVideoPath);
            if (videoMediaInfo == null) {
                showToast("视频文件已损坏，请重试");
                publishDone = true;
                finish();
                return;
            }
            // Duration is multiplied by 1000 before formatting, the same scale uploadVideo sends
            // as len.
            videoTimeText.setText(TimeUtils.formatDuration((long) videoMediaInfo.duration * 1000L));

            // Portrait videos get a fixed 161 dp width and landscape ones keep the layout width;
            // the ratio below sets the height, e.g. 720x1280 gives 0.5625.
            if (videoMediaInfo.height > videoMediaInfo.width) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
                if (params != null) {
                    params.width = DimenUtils.dpToPx(this, 161.0F);
                }
                coverView.setLayoutParams(params);
            }
            coverView.setAspectRatio((float) videoMediaInfo.width / videoMediaInfo.height);
            snapshotCover();
        }
    }

    /**
     * Only called from beginAction when a weibo entity exists; it runs after initViews has put the
     * weibo content in the body.
     */
    private void fillWeiboData() {
        if (weiboEntity == null) {
            return;
        }
        // The title comes from the content by the getWeiBoTitle rules, and the cursor is placed at
        // its end.
        titleEdit.setText(getWeiBoTitle(weiboEntity.getContent()));
        titleEdit.setSelection(titleEdit.getText().length());
        weiboId = weiboEntity.getId();
        if (weiboEntity.getImages() != null && weiboEntity.getImages().size() > 0) {
            for (int i = 0; i < weiboEntity.getImages().size(); i++) {
                // Weibo image paths that are not regular files are skipped; the others are added
                // with the two-argument MoeImageFile constructor.
                File imgFile = new File((String) weiboEntity.getImages().get(i));
                if (!imgFile.isFile()) {
                    continue;
                }
                imageFiles.add(new MoeImageFile(imgFile.getAbsolutePath(), true));
            }
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Title for a post built from weibo content. Content with a NumberUtils width over 20 is cut
     * by NumberUtils.subString to 20; content with a width from 1 to 20 is used whole; empty
     * content, or content of width 0, gets a default text with the current user's nickname.
     */
    public static String getWeiBoTitle(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (NumberUtils.getWidth(content) > 20) {
                return NumberUtils.subString(content, 0, 20);
            } else if (NumberUtils.getWidth(content) > 0) {
                return content;
            }
        }
        return String.format("【%s】发布了贴子，快来看看吧~", MoeUserDao.getMoeUserEntity().getNickname());
    }

    /**
     * Called when loadPostForEdit has fetched the post. It rebuilds imageConfig and the user
     * lists, fills the editors, and locks the plate and topic controls for non-managers.
     */
    private void fillPostData() {
        if (editPost == null) {
            return;
        }
        // Replaces any config read from the intent with one rebuilt from the stored post.
        imageConfig = PostContentUtils.INSTANCE.buildMusicImgConfig(editPost);

        cameristUsers = PostContentUtils.INSTANCE.parseAtUsers(editPost.getCamerist());
        actorUsers = PostContentUtils.INSTANCE.parseAtUsers(editPost.getActor());

        edit_msg.setCanDelOrAddTopic(isEditManager);
        String content = editPost.getContent();
        // Puts a space before each "@{{" and after each "}}@", so mention tokens never touch
        // neighbouring text. Example: "hi@{{x}}@there" becomes "hi @{{x}}@ there".
        if (content.contains("@{{")) {
            content = content.replaceAll("@\\{\\{", " @\\{\\{");
        }
        if (content.contains("}}@")) {
            content = content.replaceAll("\\}\\}@", "\\}\\}@ ");
        }
        // The edit tip is shown only to non-managers, who cannot change the plate or topics.
        if (!isEditManager) {
            editPostTipsText.setVisibility(View.VISIBLE);
        }
        if (photoText != null) {
            PostContentUtils.INSTANCE.showAtUsers(cameristUsers, photoText);
            PostContentUtils.INSTANCE.showAtUsers(actorUsers, outBoundText);
        }
        // Stored content is first rendered by post_content_re; its displayed text is then copied
        // into the editor.
        post_content_re.setDynamicTextForEdit(content);
        edit_msg.setText(post_content_re.getText());
        titleEdit.setText(editPost.getTitle());

        // Mentions are parsed from the padded content, replacing atUsers entirely.
        atUsers = post_content_re.parseMentions(content);
        // Create type 1 checks originalRadio and type 2 checks copyRadio; any other value leaves
        // both unchecked.
        if (editPost.getCreate_type() == 1) {
            originalRadio.setChecked(true);
        } else if (editPost.getCreate_type() == 2) {
            copyRadio.setChecked(true);
        }

        // Hidden rather than gone so the layout keeps its space; the reward flag is sent only for
        // new posts anyway.
        rewardLayout.setVisibility(View.INVISIBLE);

        // Edited videos cannot change cover or local saving. Their plate, duration, size and cover
        // all come from the first entry of getVideos(), which must therefore exist.
        if (isVideo) {
            saveToLocalRadio.setVisibility(View.INVISIBLE);
            changeCoverText.setVisibility(View.INVISIBLE);
            plateNameText.setText(editPost.getBlock_name());
            // The plate is rebuilt from the post's block fields and kept in plateList, but
            // plateAdapter is not pointed at it here.
            Plate plate = new Plate();
            plate.setAdd(true);
            plate.setId(String.valueOf(editPost.getBlock_id()));
            plate.setTitle(editPost.getBlock_name());
            plate.setImage(editPost.getBlock_img_url());
            plateList.add(plate);

            // Removing the click listener stops non-managers from opening the plate search.
            if (!isEditManager) {//不是管理员，不能修改圈子,不能添加话题
                morePlateIcon.setVisibility(View.INVISIBLE);
                addSubjectButton.setVisibility(View.INVISIBLE);
                plateOtherView.setOnClickListener(null);
            }

            videoTimeText.setText(TimeUtils.formatDuration(((Post.VideoEntity) editPost.getVideos().get(0)).getLen()));
            // parseSize returns width at index 0 and height at index 1. Height greater than width
            // takes the portrait width of 161 dp.
            int[] size = VideoUrlUtils.parseSize(((Post.VideoEntity) editPost.getVideos().get(0)).getSize());
            if (size[1] > size[0]) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
                if (params != null) {
                    params.width = DimenUtils.dpToPx(this, 161.0F);
                }
                coverView.setLayoutParams(params);
            }
            coverView.setAspectRatio((float) size[0] / size[1]);
            coverView.setImageURI(((Post.VideoEntity) editPost.getVideos().get(0)).getCover_url());

        } else {
            // Image posts show plates in plateAdapter; only managers may clear the selected plate.
            if (!isEditManager) {//不是管理员，不能修改圈子,不能添加话题
                plateOtherView.setVisibility(View.INVISIBLE);
                addSubjectButton.setVisibility(View.INVISIBLE);
            }
            Plate plate = new Plate();
            plate.setAdd(true);
            plate.setId(String.valueOf(editPost.getBlock_id()));
            plate.setTitle(editPost.getBlock_name());
            plate.setImage(editPost.getBlock_img_url());
            plateList.add(plate);
            plateAdapter.setMultiSelect(true);
            plateAdapter.setCanClear(isEditManager); // 有权限才能清除分组
            plateAdapter.setSelectedPlate(plate);
            plateAdapter.notifyDataSetChanged();

            // Online images are wrapped with the PostImage constructor, so uploadImages sends
            // their existing URL and size instead of uploading again.
            if (editPost.getImages() != null && editPost.getImages().size() > 0) {
                for (PostImage image : editPost.getImages()) {
                    imageFiles.add(new MoeImageFile(image));
                }
                imageAdapter.notifyDataSetChanged();
            }
            // Existing records keep their hash, so uploadRecords skips them and sends them
            // unchanged.
            if (editPost.getRecords() != null && editPost.getRecords().size() > 0) {
                for (Post.RecordBean record : editPost.getRecords()) {
                    SendRecordEntity entity = new SendRecordEntity(record.getPath(), record.getLen());
                    entity.setRecordHash(record.getRecordHash());
                    recordEntities.add(entity);
                }
                recordAdapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * Set in initVideoPreview. cutOutVideoPath is the cut source for snapshots; finalOutVideoPath
     * is where transcodeVideo writes.
     */
    private String cutOutVideoPath;
    private String finalOutVideoPath;

    /**
     * Runs synchronously on the caller's thread: it writes the frame at coverTimeMs from the cut
     * video into the show-cover file and displays it.
     */
    private void snapshotCover() {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The same file path is reused for every snapshot.
            String coverPath = FolderManager.getManager().getShowCover();
            // 创建一张封面
            new VideoSnapshotApi(cutOutVideoPath, coverPath, coverTimeMs).snapshot();
            File file = new File(coverPath);
            // The URI never changes between snapshots, so the Fresco cache entry for that file is
            // evicted first; otherwise the previous frame could still be shown.
            if (file.isFile()) {
                //清理缓存
                Fresco.getImagePipeline().evictFromCache(Uri.parse("file://" + coverPath));
                coverView.setImageFileUri(FolderManager.getManager().getShowCover());
                coverSet = true;
            } else {
                coverSet = false;
                showToast("更换封面失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("设置图片失败");
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    /**
     * Keeps rewardChecked in step with the reward checkbox through RewardCheckBinder; the value is
     * only sent for new posts.
     */
    private void bindCoverSelector() {
        RewardCheckBinder.bindRewardCheckBox(rewardLayout, rewardRadio, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean isChecked) {
                rewardChecked = isChecked;
                return null;
            }
        });
    }

    /**
     * Wires every input. The cover picker and save-to-local listeners are attached only for new
     * video posts, since their views are hidden or null otherwise.
     */
    @Override
    protected void addListeners() {
        bindCoverSelector();

        // The album choice is stored for both publish calls; the tracker call runs on every
        // change.
        saveImgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DetailTracker.reportDetailGiftClick();
                savePostToAlbum = isChecked;
            }
        });

        // The chooser edits actorUsers in place and shows the result in outBoundText; photoLayout
        // below does the same with cameristUsers and photoText.
        outBoundLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                PostContentUtils.INSTANCE.openUserChooser(actorUsers, SendVideoPostActivity.this, outBoundText);
            }
        });

        photoLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                PostContentUtils.INSTANCE.openUserChooser(cameristUsers, SendVideoPostActivity.this, photoText);
            }
        });

        /**添加专题按钮*/
        addSubjectButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openSubjectList();
            }
        });

        // The counter shows progress toward maxContentLength, while the filter added below
        // enforces the hard limit.
        edit_msg.bindCounter(tv_content_count, maxContentLength);

        recordingButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onRecordButtonClick();
            }
        });
        // 发贴帮助
        if (sendTipsButton != null) {
            sendTipsButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    AppNavigator.navigate(v.getContext(), 11535, null, 0, -1);
                }
            });
        }
        findViewById(R.id.a_follow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAtUserPicker();
            }
        });
        // Adapter callbacks change imageFiles in place and then notify the adapter.
        imageAdapter.setActionListener(new ImageSelectAdapter.ImageActionListener() {
            @Override
            public void onAddClicked() {
                takePicFromLibrary();
            }

            @Override
            public void onItemClicked(int position) {
                // Opening the image-music editor is disabled while editing.
                if (isEdit) {
                    return;
                }
                openImageMusicEditor
                        (position);
            }

            @Override
            public void onItemDeleted(int position) {
                // Positions at or past the end are ignored, so a late click after a removal cannot
                // throw.
                if (imageFiles == null || imageFiles.size() <= position) {
                    return;
                }
                MoeImageFile imageFile = imageFiles.remove(position);
                // The crop cache is keyed by the image's real URL and cleared for the removed
                // image.
                CropPathCache.INSTANCE.removeCropPath(imageFile.getRealImagUrl());
                // Removing the last image also drops the music config, so an empty post sends no
                // image type or music JSON.
                if (imageFiles.size() == 0) {
                    imageConfig = null;
                    imageAdapter.setMusicConfig(imageConfig);
                }
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCoverDeleteClicked() {
                // Removing the cover clears every image along with the config.
                if (imageFiles == null) {
                    return;
                }
                imageFiles.clear();
                imageConfig = null;
                imageAdapter.setMusicConfig(imageConfig);
                imageAdapter.notifyDataSetChanged();
            }
        });
        backButton7.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirmDiscard();
            }

        });
        plateOtherView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openPlateSearch();
            }

        });

        // Titles are capped at 40 characters and the body at 1000; each filter shows its own
        // string resource when input is cut.
        titleEdit.setFilters(LengthLimitFilter.createFilters(40,
                getString(R.string.post_title_max_num_tips)));

        edit_msg.setFilters(LengthLimitFilter.createFilters(1000,
                getString(R.string.post_content_max_num_tips)));

        // The cover picker's result arrives in onActivityResult under request code 0x65, and the
        // two values must stay the same.
        if (isVideo && !isEdit) {
            changeCoverText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //更换封面
                    DetailTracker.reportDetailMuteClick();
                    Intent intent = new Intent(SendVideoPostActivity.this, GetVideoCoverActivity.class);
                    intent.putExtra(KEY_CURRENT_FILTER, videoFilter);
                    intent.putExtra(KEY_CURRENT_FILTER_FILE, filterFile);
                    startActivityForResult(intent, 0x65);
                }
            });
            saveToLocalRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//保存至相册
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    saveToLocal = isChecked;
                    if (isChecked) {
                        DetailTracker.reportDetailRepostClick();
                    }
                }
            });
        }
        // Both flags are re-read from the buttons on every change, so they always match the group.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                originalChecked = originalRadio.isChecked();
                copyChecked = copyRadio.isChecked();
            }
        });
        // A 1000 ms debounce keeps rapid taps from starting two publish passes.
        publishText.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                onPublishClick();
            }
        });
    }

    /**
     * The picked subject comes back under "data_kk" and is added to subjectList before its #name#
     * text is inserted.
     */
    private void openSubjectList() {
        DetailTracker.reportDetailFollowClick();
        Intent intent = new Intent(SendVideoPostActivity.this, SubjectListActivity.class);
        ActivityLauncher.from(SendVideoPostActivity.this).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                if (data == null) {
                    return;
                }
                // A non-null result is assumed to carry a subject entity.
                SubjectEntity entity = (SubjectEntity) data.getSerializableExtra("data_kk");
                subjectList.add(entity);
                addSubject(entity.getName(), false);
            }
        });
    }

    /**
     * The plate picked in the search becomes the only marked plate and is made the adapter's
     * selection.
     */
    private void openPlateSearch() {
        Intent intent = new Intent(SendVideoPostActivity.this, SearchPlateActivity.class);
        intent.putExtra("model", 1);
        ActivityLauncher.from(SendVideoPostActivity.this).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                if (data == null) {
                    return;
                }
                Serializable plateObject = data.getSerializableExtra("plate");
                if (plateObject != null && plateObject instanceof Plate) {
                    Plate plate = (Plate) plateObject;
                    if (isVideo) {
                        plateNameText.setText(plate.getTitle());
                    }
                    plate.setAdd(true);
                    // indexOf relies on Plate.equals. The flags of all listed plates are cleared
                    // first, so only the picked plate stays marked.
                    int index = plateList.indexOf(plate);
                    for (int i = 0; i < plateList.size(); ++i) {
                        plateList.get(i).setAdd(false);
                    }
                    if (index >= 0) {
                        plateList.get(index).setAdd(true);
                        plateAdapter.setSelectedPlate(plateList.get(index));
                        plateAdapter.notifyDataSetChanged();
                    } else {
                        // A new plate goes to the front. When the list is full the front entry is
                        // dropped first. Example with maxPlate 3: [A, B, C] plus D gives [D, B,
                        // C].
                        if (plateList.size() >= maxPlate) {
                            plateList.remove(0);
                        }
                        plateAdapter.setSelectedPlate(plate);
                        plateList.add(0, plate);
                        plateAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Protected so a subclass can change the list setup. It must run before anything calls the
     * plate or record adapter.
     */
    protected void initPlateAndRecordList() {
        plateAdapter = new SendPlateAdapter(this, plateList, TAG);
        plateRecycler.setLayoutManager(new LinearLayoutManager(this));
        plateRecycler.setAdapter(plateAdapter);

        int offset = DimenUtils.dpToPx(this, 12.0F);
        recordAdapter = new SendRecordAdapter(this, recordEntities, TAG);
        recordAdapter.setListener(this);

        recordRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, offset, 0));
        // Vertical scrolling is turned off so the record list lays out all of its rows inside the
        // outer NestedScrollView.
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recordRecyclerView.setAdapter(recordAdapter);

        ((SimpleItemAnimator) recordRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);  // 关闭条目变更动画
    }

    /**
     * Returns true; the onEventMainThread methods below follow the greenrobot EventBus handler
     * naming.
     */
    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    /**
     * Starts the work that follows the UI setup: the initial record, hot plates, prefill, edit
     * load and video preparation.
     */
    @Override
    protected void beginAction() {
        if (recordEntity != null && !TextUtils.isEmpty(recordEntity.recordPath)) {
            // The record handed in is added 200 ms after start through the same path as a newly
            // recorded one.
            edit_msg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SendVideoPostActivity.this.onEventMainThread(recordEntity);
                }
            }, 200L);
        }
        // Hot plates are loaded only for new posts without a preselected plate; they arrive as
        // callback type 5.
        if (selectedPlate == null && !isEdit) {
            ((SendPostLogic) logic).loadHotPlates();
        }
        if (weiboEntity != null) {
            fillWeiboData();
        }
        if (isEdit) {
            loadPostForEdit();
        }
        // The local transcode starts straight away, so it can finish while the user is still
        // typing.
        if (!isEdit && isVideo && !isDkVideo) {
            //转码一下
            transcodeVideo();
        }
        // isDkVideo sessions start uploading at once; uploadRecordSession ignores repeat calls
        // while an upload is running.
        if (recordSession != null && isDkVideo) {
            uploadRecordSession();
        }
    }

    /**
     * The loader is created once and reused. It replaces editPost with the fetched post and then
     * fills the form.
     */
    private void loadPostForEdit() {
        if (postLoader == null) {
            postLoader = new PostDetailLoader();
        }
        postLoader.bind(editPostId, this, loadingErrorStub, new PostDetailLoader.PostLoadListener() {
            @Override
            public void onPostLoaded(Post post) {
                // The full fetched post replaces the one from the intent, which was only used for
                // its id.
                editPost = post;
                fillPostData();
            }
        });
        postLoader.loadPost();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only a successful cover pick with request code 0x65 is handled here; it takes a new snapshot
     * at the returned time, defaulting to 1000 ms.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0x65) {//获取封面返回
                coverTimeMs = data.getLongExtra("cover", 1000L);
                snapshotCover();
            }
        }
    }

    /**
     * Every caller goes through here, including success paths and the back button. A new,
     * unpublished video shows the discard dialog instead of closing.
     */
    @Override
    public void finish() {
        // Edited posts and image posts close straight away; success paths set publishDone before
        // calling finish.
        if (!isEdit && !publishDone && isVideo) {
            if (discardDialog == null) {
                discardDialog = new ConfirmDialog(this);
                discardDialog.setMessage("是否放弃发布视频？")
                        .setCancelText("继续编辑")
                        .setConfirmText("就要放弃")
                        .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // After confirmation, publishDone lets the recursive finish() take
                                // the closing branch, and skipCloseEvent stops the CloseEvent.
                                publishDone = true;
                                skipCloseEvent = true;
                                finish();
                            }

                        });
            }
            discardDialog.show();
        } else {
            // CloseEvent is posted on every close except a confirmed video discard.
            super.finish();
            if (!skipCloseEvent) {//正常发贴退出
                EventBus.getDefault().post(new CloseEvent());
            }

            // Only runs if getOkHttpClient has created the client during this screen's life. The
            // calls are matched against TAG, the same tag passed to every image upload here.
            if (okHttpClient != null) {
                for (Call call : okHttpClient.dispatcher().queuedCalls()) {
                    if (TAG.equals(call.request().tag())) {
                        call.cancel();
                    }
                }
                for (Call call : okHttpClient.dispatcher().runningCalls()) {
                    if (TAG.equals(call.request().tag())) {
                        call.cancel();
                    }
                }
            }
        }
    }

    /**
     * Undoes the global state this screen set up: the online-image count in preferences, search
     * history, playback, crop cache, the two rich-text rules, the upload manager for isDkVideo,
     * and the weibo and PostContentUtils caches.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the count that takePicFromLibrary stores for the image picker.
        SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "EDIT_POST_ONLIE_IMAGE_COUNT", 0);
        SearchHistoryManager.getInstance().release();
        RecordPlayManager2.getInstance().stopPlayback();
        CropPathCache.INSTANCE.clearCropPaths();
        RichRuleManager.getInstance().removeRule(atUserRule);
        RichRuleManager.getInstance().removeRule(topicRule);
        // UploadManager is stopped and released only on the isDkVideo path, the only one that uses
        // it.
        if (isDkVideo) {
            UploadManager.getInstance().stop();
            UploadManager.getInstance().release();
        }
        if (weiboEntity != null) {
            CacheCleaner.clearWeiboImageCache();
        }
        PostContentUtils.INSTANCE.clearCache();
    }

    private boolean isTitleEmpty() {
        return TextUtils.isEmpty(titleEdit.getText().toString());
    }

    /**
     * Any image, any record, or a video post counts as content, so only a text-only post with an
     * empty body is empty.
     */
    private boolean isContentEmpty() {
        if (imageFiles != null && imageFiles.size() > 0) {
            return false;
        }
        if (recordEntities != null && recordEntities.size() > 0) {
            return false;
        }
        if (isVideo) {
            return false;
        }
        return TextUtils.isEmpty(edit_msg.getText().toString());
    }

    /**
     * Checks run in order, and the first failure scrolls, shows a toast and stops: title, content,
     * plate (new posts only), then the protocol checkbox.
     */
    private void onPublishClick() {
        if (isTitleEmpty()) {
            if (isVideo) {
                nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
            } else {
                nestedScrollView.fullScroll(NestedScrollView.FOCUS_UP);
            }
            showToast("哎呀~标题漏填了哦");
            return;
        }
        if (isContentEmpty()) {
            showToast("内容空空，无从发布~");
            return;
        }
        // Edited posts may go without a selection; PublishTask then sends plate id "0".
        Plate plate = plateAdapter.getSelectedPlate();
        if (plate == null && !isEdit) {
            nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
            showToast("发布前请先选择发往圈子~");
            return;
        }
        // An unchecked protocol box shakes its layout to draw attention.
        if (!protocolCheckBox.isChecked()) {
            nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
            //抖动一下
            ShakeAnimHelper.INSTANCE.playShakeAnimation(protocolLayout);
            showToast(R.string.send_unlock_img_protocol_tips);
            return;
        }
        startPublish(plate);
    }

    /**
     * New videos cannot be sent until their transcode or upload has finished. This method is
     * re-entered from the transcode success callback and from checkStatus once that happens.
     */
    private void startPublish(Plate plate) {
        // The progress dialog is shown first. If nothing has finished yet the method returns and
        // waits for the callback; after a failure it restarts the transcode or upload and returns.
        if (!isEdit && isVideo) {
            DetailTracker.reportDetailUnfollowClick();
            if (isDkVideo) {
                showPublishProgress();
                // On the isDkVideo path a failed upload is retried through uploadRecordSession;
                // the local path below retries through transcodeVideo.
                if (!transcodeSuccess) {
                    if (!transcodeFailed) {
                        return;
                    }
                    uploadRecordSession();
                    return;
                }
            } else {
                showPublishProgress();
                if (!transcodeSuccess) {
                    if (!transcodeFailed) {
                        return;
                    }
                    transcodeVideo();
                    return;
                }
            }
        } else {
            // Image posts and edits use the simple loading dialog, whose dismissal also bumps
            // publishToken.
            showUploadDialog();
        }

        // Bumping before the thread starts makes any earlier task stale. Example: a task holding
        // 101 stops once this sets 102.
        publishToken++;
        new Thread(new PublishTask(publishToken, plate)).start();
    }

    /**
     * Uploads everything on a plain thread, then submits through SendPostLogic. Every step reports
     * its own failure through onLogicCallback type 2; here a failure only closes the progress
     * dialog and stops.
     */
    public class PublishTask implements Runnable {
        private int requestId;
        /**
         * Shadows the activity's selectedPlate and holds the plate from the publish tap, or from
         * the adapter when a callback restarted the publish.
         */
        private Plate selectedPlate;

        public PublishTask(int requestId, Plate selectedPlate) {
            this.requestId = requestId;
            this.selectedPlate = selectedPlate;
        }

        /**
         * Order is images, cover (image posts), video cover and video (new videos), existing video
         * data (edited videos), records, then mention parsing and submission.
         */
        @Override
        public void run() {
            JSONArray imgArray = new JSONArray();
            List<String> uploadedList = new ArrayList<>();
            // Fills imgArray in imageFiles order with a url and size for each image.
            if (!uploadImages(imgArray, requestId)) {
                dismissPublishProgress();
                return;
            }

            // Only image posts upload a cover. Video posts use the video cover uploaded next.
            if (!isVideo && !uploadCoverToList(uploadedList, requestId)) {
                dismissPublishProgress();
                return;
            }

            // For a new video the cover is uploaded before the video, because uploadVideoCover
            // creates videoSendEntity and its progress of 75 precedes the video's 75 to 100.
            if (!isEdit && isVideo && !uploadVideoCover(requestId)) {
                dismissPublishProgress();
                return;
            }

            if (!isEdit && isVideo && !uploadVideo(requestId)) {
                dismissPublishProgress();
                return;
            }
            // An edited video keeps its original file: every field is copied from the first video
            // of the fetched post.
            if (isEdit && isVideo) {
                videoSendEntity = new VidoeSendEntity();
                videoSendEntity.setCover_url(((Post.VideoEntity) editPost.getVideos().get(0)).getCover_url());
                videoSendEntity.setFile_size(((Post.VideoEntity) editPost.getVideos().get(0)).getFile_size());
                videoSendEntity.setSize(((Post.VideoEntity) editPost.getVideos().get(0)).getSize());
                videoSendEntity.setHash(((Post.VideoEntity) editPost.getVideos().get(0)).getHash());
                videoSendEntity.setLen((int) ((Post.VideoEntity) editPost.getVideos().get(0)).getLen());
                videoSendEntity.setVideo_source(((Post.VideoEntity) editPost.getVideos().get(0)).getVideo_source());
            }
            // Records are uploaded after the video and images, and each uploaded hash is stored on
            // its entity so a retry skips it.
            if (!uploadRecords()) {
                dismissPublishProgress();
                return;
            }
            String contentText = getContentText();
            //匹配 @ 的用户id
            String[] atAndTopic = MentionTopicParser.parseContentAndTags(contentText, atUsers, subjectList, true);
            String mentionIds = null;
            String actorTag = "";
            // The parser returns content with mentions and topics rewritten, the mention ids, and
            // an actor tag; empty parts keep their defaults.
            if (atAndTopic != null) {
                if (!TextUtils.isEmpty(atAndTopic[0])) {
                    contentText = atAndTopic[0];
                }
                if (!TextUtils.isEmpty(atAndTopic[1])) {
                    mentionIds = atAndTopic[1];
                }
                if (!TextUtils.isEmpty(atAndTopic[2])) {
                    actorTag = atAndTopic[2];
                }
            }

            // Last cancellation check. Past it the dialogs become non-cancelable, so the back key
            // can no longer abandon the submission.
            if (requestId != publishToken) {
                dismissPublishProgress();
                return;
            }

            if (progressDialog != null) {
                progressDialog.setCancelable(false);
            }
            if (loadingDialog != null) {
                loadingDialog.setCancelable(false);
            }
            // The cover is sent as the JSON string produced by uploadCoverToList, or as an empty
            // string.
            String coverUrl = "";
            if (uploadedList.size() > 0) {
                coverUrl = uploadedList.get(0);
            }
            // Without a music config, imageType is sent as -1 and the music JSON as empty.
            String imageMusicJson = "";
            int imageType = -1;
            if (imageConfig != null) {
                if (imageConfig.getMusicInfoEntity() != null) {
                    imageMusicJson = imageConfig.getMusicInfoEntity().toSendPostJson();
                }
                imageType = imageConfig.getImage_type();
            }
            // Camerist and actor texts are built separately, and their user ids are merged into
            // the mention ids.
            String cames = PostContentUtils.INSTANCE.buildAtText(cameristUsers); // 摄影
            String actors = PostContentUtils.INSTANCE.buildAtText(actorUsers); // 角色
            mentionIds = PostContentUtils.INSTANCE.mergeUserIds(mentionIds, cameristUsers, actorUsers);
            // Edits send plate id "0" when no plate is selected or the plate is unchanged.
            // Example: a post in block 12 with selected id "12" sends "0".
            if (isEdit) {
                String plateId = selectedPlate != null ? selectedPlate.getId() : "0";
                if (TextUtils.equals(String.valueOf(editPost.getBlock_id()), plateId)) {
                    plateId = "0";//不修改分组
                }
                ((SendPostLogic) logic).sendVideoPost(
                        plateId,
                        String.valueOf(editPost.getPost_id()),
                        imgArray,
                        recordEntities,
                        titleEdit.getText().toString(),
                        contentText,
                        mentionIds,
                        actorTag,
                        originalChecked,
                        copyChecked,
                        videoSendEntity,
                        imageMusicJson,
                        imageType,
                        coverUrl,
                        cames,
                        actors, savePostToAlbum ? 1 : 0, 0);
            } else {
                ((SendPostLogic) logic).sendPostWithStats(
                        weiboId,
                        selectedPlate.getId(),
                        imgArray,
                        recordEntities,
                        titleEdit.getText().toString(),
                        contentText,
                        mentionIds,
                        actorTag,
                        originalChecked,
                        copyChecked,
                        rewardChecked,
                        videoSendEntity,
                        imageMusicJson,
                        imageType,
                        coverUrl,
                        cames,
                        actors, savePostToAlbum ? 1 : 0, 0);
            }
        }
    }

    /**
     * Adds at most one JSON string to uploadedList and returns false on cancellation or failure.
     * Empty paths return true at once with nothing added.
     */
    private boolean uploadCoverToList(List<String> uploadedList, int requestId) {
        String coverPath = getChooseCoverImgPath();
        // 如果封面图为空，直接返回
        if (TextUtils.isEmpty(coverPath)) {
            return true;
        }
        // Checked before any work, so a stale task does no compression at all.
        if (requestId != publishToken) {
            return false;
        }

        // An http path on an edited post reuses the post's stored cover, serialised with Gson.
        if (coverPath.startsWith("http") && editPost != null) {
            uploadedList.add(GsonUtils.getGson().toJson(editPost.getCover()));
            return true;
        }

        // A cached upload result for this path is reused as-is.
        JSONObject uploadedImage = PostContentUtils.INSTANCE.getCachedImage(coverPath);
        if (uploadedImage != null) {
            uploadedList.add(uploadedImage.toString());
            return true;
        }

        try {
            File zipFile;
            // Luban compresses the image, skipping files under COMPRESS_IGNORE_SIZE, and the token
            // is checked again after this slow step.
            zipFile = Luban.with(SendVideoPostActivity.this)
                    .setFocusAlpha(false).ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE).get(coverPath);
            // 文件压缩完成
            if (requestId != publishToken) {
                return false;
            }
            // 图片压缩完成发起上传请求
            final UIGeter uiGeter = ApiClient.getInstance().uploadImage(getOkHttpClient(), zipFile, TAG);
            // A success with an empty URL is treated as failure, like a failed upload; the
            // callback is skipped while the activity is finishing.
            if (uiGeter.isSuccess()) {
                String imgUrl = (String) uiGeter.getReturnObject();
                if (TextUtils.isEmpty(imgUrl)) {
                    if (isFinishing()) {
                        return false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLogicCallback(uiGeter, 2);
                        }
                    });
                    return false;
                } else {
                    // The cover is stored as {"url": ..., "size": "WxH"}, with the size measured
                    // from the compressed file.
                    JSONObject cover = new JSONObject();
                    cover.put("url", imgUrl);
                    cover.put("size", getImageSize(zipFile));
                    uploadedList.add(cover.toString());
                    return true;
                }
            } else {
                if (isFinishing()) {
                    return false;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLogicCallback(uiGeter, 2);
                    }
                });
                return false;
            }
        } catch (Exception e) {
            // Any exception, including JSON errors, is reported with a generic failure message.
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
            if (isFinishing()) {
                return false;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIGeter uiGeter = new UIGeter();
                    uiGeter.setSuccess(false);
                    uiGeter.setMessage("发送失败，请稍候再试");
                    onLogicCallback(uiGeter, 2);
                }
            });
            return false;
        }
    }

    /**
     * Fills imgArray in imageFiles order. Returns false when the token changes, an upload fails,
     * or anything throws; true when every image is added or there are none.
     */
    private boolean uploadImages(JSONArray imgArray, int requestId) {
        try {
            if (imageFiles != null && imageFiles.size() > 0) {
                // Background uploads started by initClass or handleImageResult are cancelled
                // before the cache is read.
                PostContentUtils.INSTANCE.cancelUpload();
                for (int i = 0; i < imageFiles.size(); i++) {
                    // Checked for every image, so cancelling mid-list stops before the next
                    // upload.
                    if (requestId != publishToken) {
                        return false;
                    }
                    // Online images send their stored path and size without uploading.
                    if (!imageFiles.get(i).isLoaclFile()) {
                        JSONObject image = new JSONObject();
                        image.put("url", imageFiles.get(i).getPostImage().getPath());
                        image.put("size", imageFiles.get(i).getPostImage().getSize());
                        imgArray.put(image);

                    } else {//本地图片
                        // Local images come from the cache when appendCachedImage finds them;
                        // otherwise they are compressed and uploaded.
                        String path = imageFiles.get(i).getRealImagUrl();
                        if (!PostContentUtils.INSTANCE.appendCachedImage(imgArray, path)) {
                            File zipFile = Luban.with(SendVideoPostActivity.this)
                                    .setFocusAlpha(false).ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE).get(path);
                            // 文件压缩完成
                            if (requestId != publishToken) {
                                return false;
                            }
                            // 图片压缩完成发起上传请求
                            final UIGeter uiGeter = ApiClient.getInstance().uploadImage(getOkHttpClient(), zipFile, TAG);

                            if (uiGeter.isSuccess()) {
                                String imgUrl = (String) uiGeter.getReturnObject();
                                // As in uploadCoverToList, an empty URL counts as failure and
                                // aborts the whole publish.
                                if (TextUtils.isEmpty(imgUrl)) {
                                    if (isFinishing()) {
                                        return false;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onLogicCallback(uiGeter, 2);
                                        }
                                    });
                                    return false;
                                } else {
                                    JSONObject image = new JSONObject();
                                    image.put("url", imgUrl);
                                    image.put("size", getImageSize(zipFile));
                                    imgArray.put(image);
                                }
                            } else {
                                if (isFinishing()) {
                                    return false;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onLogicCallback(uiGeter, 2);
                                    }
                                });
                                return false;
                            }
                        }
                    }
                }
            }
            // Also true for an empty image list.
            return true;
        } catch (Exception e) {
            if (isFinishing()) {
                return false;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIGeter uiGeter = new UIGeter();
                    uiGeter.setSuccess(false);
                    uiGeter.setMessage("发送失败，请稍候再试");
                    onLogicCallback(uiGeter, 2);
                }
            });
            return false;
        }
    }

    /**
     * Decodes only the bounds and returns "WxH", e.g. "1080x1920". When decoding fails
     * BitmapFactory leaves the dimensions at -1, giving "-1x-1".
     */
    private String getImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Width and height are joined with "x".
        return String.valueOf(options.outWidth) + "x" + options.outHeight;
    }

    /**
     * Uploads the new video's cover and stores its URL and size in videoSendEntity, creating it if
     * needed.
     */
    private boolean uploadVideoCover(int requestId) {
        try {
            // isDkVideo uses the session's cover; a local video snapshots the transcoded file at
            // coverTimeMs into the upload-cover path first.
            final String originCover = isDkVideo ? recordSession.getVideoCover() : FolderManager
                    .getManager().getUploadCover();
            File cover = new File(originCover);
            // 视频关键帧封面文件
            if (!isDkVideo) {
                new VideoSnapshotApi(FolderManager.getManager().getFinalOutVideo(),
                        FolderManager.getManager().getUploadCover(), coverTimeMs).snapshot();
            }

            // The file is checked only after the snapshot, so a failed snapshot ends up in the
            // missing-cover branch.
            if (cover.isFile()) {
                // The cover is cropped to PostContentUtils' small-picture size, and the size sent
                // is measured from that cropped file.
                String coverPath = PostContentUtils.cropImage(originCover, PostContentUtils.smallPicWidth,
                        PostContentUtils.smallPicHeight);
                File zipCover = new File(coverPath);
                int[] imageSize = ImageUtils.getImageBounds(zipCover.getAbsolutePath());
                if (videoSendEntity == null) {
                    videoSendEntity = new VidoeSendEntity();
                }
                // "720x1280" is used only when the bounds array holds fewer than two values.
                if (imageSize.length > 1) {
                    videoSendEntity.setSize(String.format("%sx%s", imageSize[0], imageSize[1]));
                } else {
                    videoSendEntity.setSize("720x1280");
                }

                final UIGeter coverUiGeter = ApiClient.getInstance().uploadImage(getOkHttpClient(), zipCover, TAG);
                // Checked after the upload returns, so a cancelled task still finishes this one
                // upload but stops before the video.
                if (requestId != publishToken) {
                    return false;
                }
                if (coverUiGeter.isSuccess()) {
                    String cover_url = (String) coverUiGeter.getReturnObject();
                    if (TextUtils.isEmpty(cover_url)) {
                        if (isFinishing()) {
                            return false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLogicCallback(coverUiGeter, 2);
                            }
                        });
                        return false;
                    } else {
                        // Success moves the bar to 75, where the video upload's range begins.
                        videoSendEntity.setCover_url(cover_url);
                        progressDialog.updateProgress(75);
                        return true;
                    }
                } else {
                    if (isFinishing()) {
                        return false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLogicCallback(coverUiGeter, 2);
                        }
                    });
                    return false;
                }
            } else {
                // A missing cover is reported even while the activity is finishing, unlike the
                // other failures here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIGeter uiGeter = new UIGeter();
                        uiGeter.setMessage("保存封面失败");
                        onLogicCallback(uiGeter, 2);
                    }
                });
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isFinishing()) {
                return false;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIGeter uiGeter = new UIGeter();
                    uiGeter.setSuccess(false);
                    uiGeter.setMessage("发送失败，请稍候再试");
                    onLogicCallback(uiGeter, 2);
                }
            });
            return false;
        }
    }

    /**
     * Makes the saved video visible to the media store.
     */
    private void scanMediaFile(Context context, String savePath) {
        // Below API 19 a media-mounted broadcast on the file URI is sent; otherwise
        // MediaScannerConnection scans the single path and logs the result in debug builds.
        if (Build.VERSION.SDK_INT < 19) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + savePath)));
        } else {
            MediaScannerConnection.scanFile(context,
                    new String[]{savePath},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (KGLog.isDebug()) {
                                KGLog.i("ExternalStorage", "Scanned " + path + ":");
                                KGLog.i("ExternalStorage", "-> uri=" + uri);
                            }
                        }
                    });
        }
    }

    /**
     * Uploads the final video file and fills hash, source, length and size in videoSendEntity.
     * Returns false on a missing file, a cancellation or any exception.
     */
    private boolean uploadVideo(final int requestId) {
        // isDkVideo uses the session's converted file; otherwise the transcode output.
        String finalOutVideoPath = isDkVideo ? recordSession.getConvertPath() : FolderManager.getManager().getFinalOutVideo();
        File finalOutFile = new File(finalOutVideoPath);
        if (!finalOutFile.isFile()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIGeter uiGeter = new UIGeter();
                    uiGeter.setSuccess(false);
                    uiGeter.setMessage("视频文件不存在");
                    onLogicCallback(uiGeter, 2);
                }
            });
            return false;
        }
        try {
            // FileUploadThread uploads the file in chunks and returns the hash that the post
            // refers to.
            String hash = new FileUploadThread(null).uploadFileWithProgress(finalOutFile, new FileUploadThread.UploadProgressAdapter(1) {
                @Override
                public void onChunkProgress(int type, int chunkIndex, int progress) {
                    if (KGLog.isDebug()) {
                        KGLog.d("上传视频", "进度:" + progress);
                    }
                    // Progress from a cancelled task is ignored so it cannot move a newer dialog.
                    if (requestId != publishToken) {
                        return;
                    }
                    // Chunk progress maps into 75 to 100, e.g. 40 becomes 85.
                    progressDialog.updateProgress((int) (progress * 0.25 + 75.0));
                }
            });
            // The hash is discarded when the publish was cancelled during the upload.
            if (requestId != publishToken) {
                return false;
            }
            if (videoSendEntity == null) {
                videoSendEntity = new VidoeSendEntity();
            }
            videoSendEntity.setHash(hash);
            // Source is 1 with the session's duration for isDkVideo, and 0 with the probed
            // duration times 1000 otherwise.
            if (isDkVideo) {
                videoSendEntity.setVideo_source(1);
                videoSendEntity.setLen((int) recordSession.getVideoDuration());
            } else {
                videoSendEntity.setVideo_source(0);
                videoSendEntity.setLen((int) videoMediaInfo.duration * 1000);
            }

            // Size is read before the optional rename below moves the file.
            videoSendEntity.setFile_size(finalOutFile.length());

            // Saving happens only after a successful upload: the file is moved under a name made
            // from the current time in milliseconds, then scanned.
            if (saveToLocal) {
                //保存到本地
                String finalFilePath = FolderManager.getManager().getDownloadDir() + File.separator + System.currentTimeMillis() + ".mp4";
                finalOutFile.renameTo(new File(finalFilePath));
                scanMediaFile(this, finalFilePath);
            }
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIGeter uiGeter = new UIGeter();
                        uiGeter.setSuccess(false);
                        uiGeter.setMessage(e instanceof ServerException ? e.getMessage() : "¯\\\\_(ツ)_/¯网络不给力，请稍后再试");
                        onLogicCallback(uiGeter, 2);
                    }
                });
            }
            return false;
        }
    }

    /**
     * Lazily creates the one client used for this screen's image uploads, passing 60000 to
     * OkHttpClientUtil.
     */
    private OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = OkHttpClientUtil.getInstall().getOkHttpClient(60000);
        }
        return okHttpClient;
    }

    /**
     * Uploads every record that has no hash yet, in list order. The first missing file or upload
     * error reports and returns false.
     */
    private boolean uploadRecords() {
        if (recordEntities != null && recordEntities.size() > 0) {
            for (int i = 0; i < recordEntities.size(); i++) {
                final SendRecordEntity recordEntity = recordEntities.get(i);
                // Records with a hash, from an edited post or an earlier attempt, are not uploaded
                // again.
                if (TextUtils.isEmpty(recordEntity.recordHash)) {
                    File finalOutFile = new File(recordEntity.recordPath);
                    if (!finalOutFile.isFile()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIGeter uiGeter = new UIGeter();
                                uiGeter.setSuccess(false);
                                uiGeter.setMessage("录音文件不存在");
                                onLogicCallback(uiGeter, 2);
                            }
                        });
                        return false;
                    }
                    try {
                        String recordHash = new FileUploadThread(null).uploadFileWithProgress(finalOutFile, new FileUploadThread.UploadProgressAdapter(1) {
                            @Override
                            public void onChunkProgress(int type, int chunkIndex, int progress) {
                            }
                        });
                        // Storing the hash on the entity lets a retry skip this record.
                        recordEntity.recordHash = recordHash;
                    } catch (final Exception e) {
                        e.printStackTrace();
                        if (isFinishing()) {
                            return false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIGeter uiGeter = new UIGeter();
                                uiGeter.setSuccess(false);
                                uiGeter.setMessage(e instanceof ServerException ? e.getMessage() : "¯\\\\_(ツ)_/¯网络不给力，请稍后再试");
                                onLogicCallback(uiGeter, 2);
                            }
                        });
                        return false;
                    }
                } else {
                    if (KGLog.isDebug()) {
                        KGLog.d(TAG, "包含了recordHash");
                    }

                }
            }
        }
        return true;
    }

    /**
     * Raw body text; PublishTask rewrites it through MentionTopicParser before sending.
     */
    private String getContentText() {
        return edit_msg.getText().toString();
    }

    /**
     * Opens the recorder only while the button is not dimmed and the count is under
     * maxRecordCount. Example: with a limit of 3 and 3 records, a toast naming 3 is shown.
     */
    private void onRecordButtonClick() {
        //添加录音
        DetailTracker.reportDetailTabTwoClick("3");
        // Alpha 0.5 is the marker that updateRecordButtonState sets at the limit.
        if (recordingButton.getAlpha() != 0.5f
                && recordEntities.size() < maxRecordCount) {
            openRecordPage();
        } else {
            showToast(String.format("最多只能添加%s个录音哦", maxRecordCount));
        }
    }

    private void openRecordPage() {
        Intent intent = new Intent(SendVideoPostActivity.this, RecordCommunityActivity.class);
        ActivityLauncher.from(this).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                if (data == null) {
                    return;
                }
                // The recorder returns a SendRecordEntity under "record_file_path", which goes
                // through the same handler as EventBus records.
                SendRecordEntity recordEntity = data.getParcelableExtra("record_file_path");
                if (recordEntity == null) {
                    return;
                }
                onEventMainThread(recordEntity);
            }
        });
    }

    /**
     * Only users whose mention text fitted in the body are kept, and duplicates by user id are
     * removed afterwards.
     */
    public void onEventMainThread(UserListWrapper wrapper) {
        List<MoeUserEntity> users = addAt(wrapper.users);
        atUsers.addAll(users);
        removeDuplicateAtUsers();
    }

    /**
     * Adds a record from the recorder, from the launch extras, or from EventBus, and stores its
     * path in search history so the delete path can remove it.
     */
    public void onEventMainThread(SendRecordEntity entity) {
        recordEntities.add(entity);
        recordAdapter.notifyDataSetChanged();
        SearchHistoryManager.getInstance().addHistory(entity.recordPath);
        // Posted so the list has been laid out with the new row before its height is used as the
        // scroll target.
        recordRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int y = recordRecyclerView.getHeight();
                nestedScrollView.scrollTo(0, y);
            }
        });
        // Dims the button once the limit is reached.
        updateRecordButtonState();
    }

    /**
     * Alpha is the state read by onRecordButtonClick: 0.5 at or over maxRecordCount, 1 otherwise.
     */
    private void updateRecordButtonState() {
        if (recordEntities.size() >= maxRecordCount) {
            recordingButton.setAlpha(0.5f);
        } else {
            recordingButton.setAlpha(1f);
        }

    }

    /**
     * Keeps the first entry for each user id in its original order. Example: [a, b, a] becomes [a,
     * b].
     */
    private void removeDuplicateAtUsers() {
        List<MoeUserEntity> temp = new ArrayList<>();
        Set<String> userIds = new HashSet<>();
        for (MoeUserEntity user : atUsers) {
            if (userIds.add(user.getUserId())) {
                temp.add(user);
            }
        }
        atUsers.clear();
        atUsers.addAll(temp);
    }

    /**
     * Inserts the topic as a rich item unless "#name#" would push the body past maxContentLength;
     * b is passed through to insertRichItem.
     */
    public void addSubject(String name, boolean b) {
        String text = "#" + name + "#";
        // Example: with 995 characters in the body, "#abcd#" adds 6 for 1001 and is rejected.
        if (edit_msg.getText() != null && (text.length() + edit_msg.getText().toString().length()) > maxContentLength) {
            ToastUtils.show(this, "客官，人家只能容纳1000个字呢");
            return;
        }
        edit_msg.insertRichItem(name, new TopicRule(), b);
    }

    /**
     * Inserts a mention for each user while it fits and returns those inserted. The first user
     * that does not fit stops the loop, dropping everyone after it.
     */
    public List<MoeUserEntity> addAt(List<MoeUserEntity> users) {
        List<MoeUserEntity> noExceedUsers = new ArrayList<>();
        for (MoeUserEntity user : users) {
            String text = " @" + user.getNickname() + " ";
            // Each mention costs the nickname length plus 3 for " @" and the trailing space. The
            // body length is read again each time, so earlier insertions count.
            if (text.length() + edit_msg.getText().toString().length() > maxContentLength) {
                ToastUtils.show(this, "客官，人家只能容纳1000个字呢");
                return noExceedUsers;
            } else {
                noExceedUsers.add(user);
                edit_msg.insertRichItem(user.getNickname(), new AtUserRule(), false);
            }
        }
        return noExceedUsers;
    }

    /**
     * Opens the user chooser with the current mentions while fewer than 10 are listed; otherwise
     * shows the limit toast.
     */
    private void openAtUserPicker() {
        DetailTracker.reportDetailTabTwoClick("2");
        // The body is parsed against atUsers and subjectList first; its return value is not used
        // here.
        MentionTopicParser.parseContentAndTags(getContentText(), atUsers, subjectList, true);
        if (atUsers != null && atUsers.size() < 10) {
            Intent intent = new Intent(SendVideoPostActivity.this, ChooseUserActivity.class);
            intent.putExtra("source", atUsers);
            startActivity(intent);
        } else {
            ToastUtils.show(SendVideoPostActivity.this, "客官，最多只能@10个用户呢");
        }
    }

    /**
     * Registered with RichRuleManager in initViews and removed in onDestroy.
     */
    private AtUserRule atUserRule;

    private TopicRule topicRule;

    /**
     * 从图库选择
     */
    public void takePicFromLibrary() {
        // The static path list in ImageUtils is rebuilt from every current image, online or local,
        // before the picker opens.
        if (imageFiles.size() > 0) {
            ImageUtils.clearImagePaths();
            for (int i = 0; i < imageFiles.size(); ++i) {
                ImageUtils.addImagePath(imageFiles.get(i).getRealImagUrl());
            }
        } else {
            ImageUtils.clearImagePaths();
        }
        //图片选择
        DetailTracker.reportDetailTabTwoClick("1");
        // Stores the online-image count in preferences. With a weibo entity the weibo image count
        // overwrites it; onDestroy resets it to 0.
        SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "EDIT_POST_ONLIE_IMAGE_COUNT",
                MoeImageFile.getOnlineImgSize(imageFiles));
        // Same limit of 15 as the adapter.
        int maxImg = 15;
        if (weiboEntity != null) {
            SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "EDIT_POST_ONLIE_IMAGE_COUNT",
                    MoeImageFile.getWeiBoImgSize(imageFiles));
        }
        Intent intent = new Intent(SendVideoPostActivity.this, ImageGridChoiceActivity.class);
        if (imageConfig != null) {
            intent.putExtra(KEY_ImgConfigInfos, imageConfig);
        }
        // An edit that already holds online images sends "from" with the value "FROM_COMMENT".
        if (isEdit && MoeImageFile.haveOnlineImg(imageFiles)) {
            intent.putExtra("from", "FROM_COMMENT");
        }
        intent.putExtra("MULTI_SELECT", true).putExtra("UPLOAD_IMG_SIZE", maxImg);
        ActivityLauncher.from(SendVideoPostActivity.this).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                handleImageResult(data);
            }
        });
    }

    /**
     * Replaces the local images with the returned paths and restarts their background upload. An
     * empty or missing result leaves everything unchanged.
     */
    private void handleImageResult(Intent data) {
        if (data == null) {
            return;
        }
        ArrayList<String> path = data.getStringArrayListExtra("RESULT_IMG_PATH");
        if (path == null || path.size() == 0) {
            return;
        }
        if (KGLog.isDebug()) {
            KGLog.d("多选图集  " + Arrays.toString(path.toArray()));
        }
        // Reads the returned music config; a result without one keeps the previous config.
        readImageConfig(data);
        // MoeImageFile.clearLoaclFiles clears the local entries before the new paths are added;
        // returned paths that are not regular files are skipped.
        MoeImageFile.clearLoaclFiles(imageFiles);
        for (int i = 0; i < path.size(); i++) {
            File imgFile = new File(path.get(i));
            if (!imgFile.isFile()) {
                continue;
            }
            imageFiles.add(new MoeImageFile(imgFile.getAbsolutePath()));
        }
        // Starts uploading the new set with the updated crop JSON, so publish can take results
        // from the cache.
        PostContentUtils.INSTANCE.uploadImagesWithPath(imageFiles, getImageConfigJson(), getOkHttpClient()); //上传图片
        imageAdapter.setMusicConfig(imageConfig);
        imageAdapter.notifyDataSetChanged();
    }

    /*
     * 获取图片配置信息
     * */
    private void readImageConfig(Intent data) {
        // Only a MusicImgConfigEntity replaces imageConfig; any other value leaves it as it was.
        Serializable serializable = data.getSerializableExtra(KEY_ImgConfigInfos);
        if (serializable instanceof MusicImgConfigEntity) {
            imageConfig = (MusicImgConfigEntity) serializable;
            if (KGLog.isDebug()) {
                KGLog.d("KKKK mImageConfig  ：" + GsonUtils.getGson().toJson(imageConfig));
            }
        }
    }

    /**
     * Music and crop config for the images. It is set from the launch intent, the picker, the
     * editor or an edited post, and cleared when the images are removed.
     */
    private MusicImgConfigEntity imageConfig;

    /**
     * Sends the real path of every image, the config and the clicked position to the editor; its
     * result goes through handleImageResult like the picker's.
     */
    private void openImageMusicEditor(int indexOfClickItem) {//进入图片编辑
        Intent intent = new Intent(SendVideoPostActivity.this, ImageMusicActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<String> imageFilePaths = new ArrayList<>();
        for (MoeImageFile imageFile : imageFiles) {
            imageFilePaths.add(imageFile.getRealImagUrl());
        }
        if (imageConfig != null) {
            bundle.putSerializable(KEY_ImgConfigInfos, imageConfig);
        }
        bundle.putStringArrayList("RESULT_IMG_PATH", imageFilePaths);
        // A position outside the list is left out of the bundle.
        if (indexOfClickItem >= 0 && indexOfClickItem < imageFiles.size()) {
            bundle.putInt("image_position", indexOfClickItem);
        }
        intent.putExtras(bundle);
        ActivityLauncher.from(SendVideoPostActivity.this).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                handleImageResult(data);
            }
        });
    }

    /**
     * Replaces any open loading dialog; dismissing an old one here also bumps publishToken.
     */
    private void showUploadDialog() {
        dismissUploadDialog();
        loadingDialog = new LoadingDialog2(this);
        // Any dismissal, including the one after a result, bumps the token so a task still running
        // stops at its next check.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                publishToken++;
            }
        });
        loadingDialog.show();
    }

    /**
     * Nulls the field so the dismiss listener of a closed dialog is not reached again.
     */
    private void dismissUploadDialog() {
        DialogDismisser.dismiss(loadingDialog);
        loadingDialog = null;
    }

    /**
     * Closes at once when nothing was entered. New videos go to finish(), which shows its own
     * discard dialog; other posts ask through a message dialog.
     */
    private void confirmDiscard() {
        if (isTitleEmpty() && isContentEmpty()) {
            finish();
        } else {
            if (!isEdit && isVideo) {
                finish();
            } else {
                // One listener serves both buttons and finishes only when which is 0.
                Function2<MoeDialog, Integer, Unit> listener =
                        new Function2<MoeDialog, Integer, Unit>() {
                            @Override
                            public Unit invoke(MoeDialog moeDialog, Integer which) {
                                moeDialog.dismiss();
                                if (which == 0) {
                                    finish();
                                }
                                return null;
                            }
                        };
                new MessageDialogBuilder(this)
                        .setTitle("提示")
                        .setMessage(isEdit ? "确定放弃重新编辑吗？更新的内容会丢失噢" : "确定放弃发贴吗，编辑的内容会丢失哦")
                        .addPositiveAction("确定", listener)
                        .addNegativeAction("取消", listener)
                        .show();
            }
        }
    }

    /**
     * Sends the back key to confirmDiscard and consumes it, so back always goes through the same
     * checks as the back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            confirmDiscard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles logic and upload results on the main thread: type 5 adds plates, 1 and 2 end a new
     * post, 10 and 11 end an edit. Failures from the upload steps arrive as type 2.
     */
    @Override
    public void onLogicCallback(UIGeter uiGeter, int callbackType) {
        switch (callbackType) {
            // Hot plates are appended after any preselected plate.
            case 5:
                // 获取圈子列表
                ArrayList<Plate> list = (ArrayList<Plate>) uiGeter.getReturnObject();
                plateList.addAll(list);
                plateAdapter.notifyDataSetChanged();
                break;
            // Type 1 sets the bar to 100 and publishDone, then falls through into the type 2
            // cleanup; the success-only steps follow under the callbackType == 1 check.
            case 1:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.updateProgress(100);
                }
                publishDone = true;
            // Both types close both dialogs and show any message from the result.
            case 2:
                dismissPublishProgress();
                dismissUploadDialog();
                if (!TextUtils.isEmpty(uiGeter.getMessage())) {
                    showToast(uiGeter.getMessage());
                }
                if (callbackType == 1) {
                    // When the selected plate's is_attend is not 1, an InfoDetailHolder event
                    // carries a copy with is_attend set to 1.
                    if (plateAdapter.getSelectedPlate() != null && plateAdapter.getSelectedPlate().getIs_attend() != 1) {
                        CmyInfoListDetailEntity detailEntity = new CmyInfoListDetailEntity(plateAdapter.getSelectedPlate());
                        detailEntity.setIs_attend(1);
                        EventBus.getDefault().post(new InfoDetailHolder(detailEntity, 2));
                    }
                    Post sendPost = (Post) uiGeter.getReturnObject();
                    // A PostWithIndex event is posted only when the returned post's getIsNull() is
                    // 0.
                    if (sendPost != null && sendPost.getIsNull() == 0) {
                        EventBus.getDefault().post(new PostWithIndex(6, sendPost));
                    }
                    // Weibo-based posts skip the result screen and instead return the weibo id as
                    // RESULT_OK.
                    if (sendPost != null && weiboEntity == null) {
                        openPostResult(sendPost, uiGeter.getMessage());
                    }
                    if (isDkVideo) {
                        ShortVideoEvent event = new ShortVideoEvent(261, null);
                        EventBus.getDefault().post(event);
                    }
                    if (weiboEntity != null) {
                        Intent intent = new Intent();
                        intent.putExtra("KEY_MOVE_DATA_ID", weiboEntity.getId());
                        setResult(RESULT_OK, intent);
                    }
                    // publishDone is already set, so finish() closes instead of showing the
                    // discard dialog.
                    finish();
                }
                break;
            // Type 10 marks the edit done, stamps the old post id on the returned post and posts a
            // PostWithIndex event; type 11 only cleans up. Both assume editPost is set.
            case 10:
            case 11:
                dismissPublishProgress();
                dismissUploadDialog();
                if (!TextUtils.isEmpty(uiGeter.getMessage())) {
                    showToast(uiGeter.getMessage());
                }
                if (callbackType == 10) {
                    publishDone = true;
                    Post sendPost = (Post) uiGeter.getReturnObject();
                    if (sendPost != null) {
                        sendPost.setOld_post_id(editPost.getPost_id());//设置老的帖子id
                    }
                    EventBus.getDefault().post(new PostWithIndex(7, sendPost));
                    if (sendPost != null && weiboEntity == null) {
                        openPostResult(sendPost, uiGeter.getMessage());
                    }
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Status 1 opens the success screen; any other status opens the review screen with the post's
     * audit message.
     */
    private void openPostResult(Post sloce, String message) {
        if (sloce == null) return;
        if (sloce.getStatus() == 1) {
            SendPostOKActivity.Companion.start(this, sloce);
        } else {
            SendPostCheckingActivity.Companion.start(this, sloce.getAudit_msg());
        }
    }


    /**
     * The record adapter reports a delete request with view type 2 and the row index in
     * getItemWidth(); other view types are ignored.
     */
    @Override
    public void itemCallBack(final TempletItemState itemState) {
        // The index is captured when the dialog is built, so a list change before confirming would
        // remove a different record.
        final int index = itemState.getItemWidth();
        if (itemState.getViewType() == 2) {
            recordDeleteDialog = new ConfirmDialog(this);
            recordDeleteDialog.setMessage("是否确定放弃编辑中的录音？");
            recordDeleteDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // The payload is the row's play-state view, which must be a
                    // RecordPlayStateView2; its entity is released before the record is removed.
                    RecordPlayStateView2 recordPlayStateView2 = (RecordPlayStateView2) itemState.getPayload();
                    recordPlayStateView2.releaseEntity();
                    // The record's path is also removed from search history, and the button is
                    // re-enabled below the limit.
                    SendRecordEntity entity = recordEntities.remove(index);
                    if (entity != null) {
                        SearchHistoryManager.getInstance().removeHistory(entity.recordPath);
                    }
                    recordAdapter.notifyDataSetChanged();
                    updateRecordButtonState();
                }

            });
            recordDeleteDialog.show();
        }
    }

    /**
     * Dismiss listener for the publish progress dialog. It bumps publishToken through a soft
     * reference, so the dialog does not hold the activity strongly.
     */
    private static class ActivityDismissListener implements DialogInterface.OnDismissListener {
        private SoftReference<SendVideoPostActivity> activityRef;

        public ActivityDismissListener(SendVideoPostActivity activity) {
            this.activityRef = new SoftReference<>(activity);

        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().publishToken++;
            }
        }
    }

    /**
     * Creates the progress dialog once and reuses it. The back key can cancel it but an outside
     * touch cannot, and any dismissal bumps publishToken.
     */
    private void showPublishProgress() {
        if (progressDialog == null) {
            progressDialog = DialogHelper.showProgressDialog(this, "正在发布");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnDismissListener(new ActivityDismissListener(this));
        }
        // Calling again while shown has no effect, so repeated taps do not reset the bar.
        if (progressDialog.isShowing()) {
            return;
        }
        // A reopened dialog resumes from the last transcode or upload progress instead of 0.
        progressDialog.updateProgress(uploadProgress);
        progressDialog.show();
    }

    /**
     * Posted to the UI thread so PublishTask and the callbacks can call it from any thread.
     */
    private void dismissPublishProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Set in initViews from ScreenUtils; onThumbnail uses it to cap the cover width.
     */
    private int screenWidth;

    /**
     * Transcodes the cut video into finalOutVideoPath with the chosen filter, if any. Progress
     * fills 0 to 70. Success restarts the publish only if the dialog is showing. Exceptions and
     * Errors are caught so the screen stays open, and the transcode is flagged as failed.
     */
    private void transcodeVideo() {
        try {
            // The local variable shadows the field with the same value. The output goes to the
            // finalOutVideoPath field, which initVideoPreview sets under the same conditions that
            // let beginAction call this method.
            String cutOutVideoPath = FolderManager.getManager().getCutOutVideo();

            TranscodingEffectParam mEffectParam = new TranscodingEffectParam();
            // A filter is applied only when it has an identity; filterFile must then be non-null.
            if (videoFilter != null && !TextUtils.isEmpty(videoFilter.getIdentity())) {
                mEffectParam.filterStyle = filterFile.getAbsolutePath();
                mEffectParam.filterStrength = videoFilter.getStrength();
            }
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.mSourcePath = cutOutVideoPath;
            List<SourceInfo> sourceInfoList = new ArrayList<>();
            sourceInfoList.add(sourceInfo);
            // A single source, with the processor's first argument set to false, is transcoded
            // into finalOutVideoPath.
            mediaProcessor = new MediaProcessApi(false, sourceInfoList,
                    finalOutVideoPath);
            mediaProcessor.init(mEffectParam, new VideoProcessParam(), null);
            mediaProcessor.setCallback(new IProcessCallback() {
                @Override
                public void onProgress(int progress) {
                    // Example: 100% transcode progress shows 70; the remaining 30% belongs to the
                    // cover and video uploads.
                    uploadProgress = (int) (progress * 0.7);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.updateProgress(uploadProgress);
                    }
                }

                @Override
                public void onFail() {
                    // Posted to the main thread; the next publish tap sees transcodeFailed and
                    // starts a new transcode.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            transcodeFailed = true;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                showToast("转码失败了,请重新尝试");
                                dismissPublishProgress();
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    // A cancelled transcode only closes the dialog; neither flag changes, so the
                    // next publish tap waits again.
                    dismissPublishProgress();
                }

                @Override
                public void onSuccess() {
                    // The flag is set on the callback thread before any restart is posted.
                    transcodeSuccess = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startPublish(plateAdapter.getSelectedPlate());
                            }
                        });
                    }
                }
            });
            mediaProcessor.start();
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
            transcodeFailed = true;
            dismissPublishProgress();
        } catch (Error e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
            transcodeFailed = true;
            dismissPublishProgress();
        }
    }

    /**
     * Starts the UploadManager upload of recordSession for the isDkVideo path after a 200 ms delay
     * on ThreadExecutor.ASYNC.
     */
    private void uploadRecordSession() {
        // Returns while a scheduled upload has already set the flag; onError and the success path
        // clear it.
        if (uploadStarted) {
            return;
        }
        ThreadExecutor.ASYNC.schedule(new Runnable() {
            @Override
            public void run() {
                if (recordSession != null) {
                    // The listener is attached before upload starts so no progress or thumbnail
                    // callback is missed.
                    uploadStarted = true;
                    UploadManager.getInstance().setUploadListener(videoUploadListener);
                    UploadManager.getInstance().upload(recordSession, false);
                }
            }
        }, 200L);

    }

}
