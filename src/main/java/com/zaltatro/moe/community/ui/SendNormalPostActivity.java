/*
 * Runs the screen for composing a new community post or editing an existing one. It collects a
 * title, rich text with @mentions and #topics#, images with optional paid-unlock settings, audio
 * recordings, a target plate, and actor/cameraman credit lists. State comes from the launching
 * intent in getCreateData and, in edit mode, from a post fetched by PostDetailLoader. Publishing
 * runs submitPost, then startSend, then a SendTask on a background thread that uploads images,
 * cover and recordings before handing everything to SendPostLogic. Results return through
 * onLogicCallback. The shared volatile counter requestSeq lets a dismissed loading dialog abandon
 * an in-flight SendTask.
 */
package com.zaltatro.moe.community.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import android.widget.RadioGroup;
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
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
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
import com.zaltatro.moe.community.event.InfoDetailHolder;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.community.event.UserListWrapper;
import com.zaltatro.moe.community.logic.SendPostLogic;
import com.zaltatro.moe.community.player.RecordPlayManager2;
import com.zaltatro.moe.community.utils.PostContentUtils;
import com.zaltatro.moe.community.utils.PostDetailLoader;
import com.zaltatro.moe.community.utils.ProtocolDialogHelper;
import com.zaltatro.moe.community.utils.RewardCheckBinder;
import com.zaltatro.moe.community.utils.SearchHistoryManager;
import com.zaltatro.moe.community.utils.ShakeAnimHelper;
import com.zaltatro.moe.community.widget.RecordPlayStateView2;
import com.zaltatro.moe.config.AppConfig;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.me.entity.WeiboSendEntity;
import com.zaltatro.moe.plan.entity.WishPhotoSettingItem;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.subject.ui.SubjectListActivity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.utils.CacheCleaner;
import com.zaltatro.moe.utils.DialogDismisser;
import com.zaltatro.moe.utils.MentionTopicParser;
import com.zaltatro.moe.videoupload.eidtvideo.CloseEvent;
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
import com.zaltatro.shortvideo.common.utils.NumberUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SendNormalPostActivity extends SingBaseCompatActivity implements TempletItemCallback {

    public static final String KEY_WEIBO_ENTITY = "key_weibo_entity";
    /**
     * Extra key for a MusicImgConfigEntity; readImageConfig reads it from both the launching
     * intent and image picker results, and takePicFromLibrary and openImageEditor send it back
     * out.
     */
    public static final String KEY_ImgConfigInfos = "KEY_ImgConfigInfos";

    public static final String KEY_IMG_PRICE_SET_INFO = "KEY_IMG_PRICE_SET_INFO";
    /**
     * Indices below this value are the free covers: fillPrices and getCoverPrice price only
     * indices 3 and up, and the price button needs strictly more images than this.
     */
    public static final int IMG_PRICE_COVER_MAX_NUM = 3;//图片定价，封面图片数量
    /**
     * Request code passed to pickPostPhotosForResult; onActivityResult reads the returned photo
     * list only for this code with RESULT_OK.
     */
    public static final int REQ_IMG_PRICE_SET_INFO = 0x3e9;

    public static final String KEY_POST = "key_post";
    public static final String KEY_PLATE = "key_plate";
    public static final String KEY_RECORD_ENTITY = "key_record_entity";
    public static final String KEY_SUBJECT_ENTITY = "subjectEntity";
    public static final String KEY_CURRENT_FILTER = "currentFilter";
    public static final String KEY_CURRENT_FILTER_FILE = "currentFilterfile";
    public static final String KEY_IMAGES = "key_images";
    public static final String KEY_IS_VIDEO = "key_video";
    public static final String KEY_IS_EDIT = "key_edit";//是不是编辑模式
    public static final String KEY_IS_EDIT_MANAGER = "key_edit_manager";//是否为编辑他人贴模式

    /**
     * Cap on the plate list in choosePlate; when the list already holds this many, the entry at
     * index 0 is dropped before the newly chosen plate is inserted at the front.
     */
    public static int maxPlate = 3;
    /**
     * Mixed list of local files and already-online PostImage entries; its order is the order used
     * for uploading, building cover photos and assigning prices by index.
     */
    private ArrayList<MoeImageFile> imageFiles = new ArrayList<>();
    private ArrayList<MoeUserEntity> atUsers = new ArrayList<>();//@的人
    private ArrayList<MoeUserEntity> actors = new ArrayList<>();//出镜
    private ArrayList<MoeUserEntity> cameramen = new ArrayList<>();//摄影师
    /**
     * Limit used by the content counter, addSubject and addAt; the input filter set in
     * addListeners uses its own literal 1000.
     */
    private int maxContentLength = 1000;
    private AtUserRule atListener;
    private TopicRule topicListener;
    /**
     * Paths from the KEY_IMAGES extra; initClass turns the ones that are real files into
     * imageFiles.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Created in getCreateData and mutated in place, so plateAdapter, which is given this same
     * list, sees every add and remove.
     */
    private ArrayList<Plate> plates;
    private SendPlateAdapter plateAdapter;
    private ArrayList<SendRecordEntity> records = new ArrayList<>();
    private ArrayList<SubjectEntity> subjects = new ArrayList<>();
    /**
     * isOriginal and isCopy are refreshed from the two radio buttons whenever the radio group
     * reports a change, and are sent with the post.
     */
    private boolean isOriginal = false;
    private boolean isCopy = false;
    private boolean isEditMode = false;
    private boolean isEditManager = false;
    /**
     * Stays false throughout this class, so finish posts a CloseEvent each time it runs.
     */
    private boolean skipCloseEvent = false;
    private Plate selectedPlate;
    private SendRecordEntity recordEntity;
    private SubjectEntity subject;
    private NestedScrollView scrollView;
    private View plateOtherView;
    private MoeRadioButton originalRadio, copyRadio;
    private RadioGroup radioGroup;
    private RecyclerView imageRecyclerView, plateRecyclerView, recordRecyclerView;
    public EditText titleEdit;
    public RichEdittext edit_msg;
    public ReplysViewForEdit post_content_re;
    public TextView tv_content_count;
    private View addSubjectBtn;
    private View recordBtn;
    private TextView editPostTips;
    private SendRecordAdapter recordAdapter;
    private ConfirmDialog recordDeleteDialog;
    private PostDetailLoader postLoader;
    private ViewStub loadingErrorStub;
    private View sendTipsBtn;
    private ImageSelectAdapter imageAdapter;
    private LoadingDialog2 loadingDialog;
    /**
     * Generation counter for sends, starting at 100. startSend and every dismissal of the loading
     * dialog increment it; SendTask keeps its own id and stops at its next check once the two
     * differ. It is volatile because the background thread reads it.
     */
    private volatile int requestSeq = 100;
    /**
     * Created lazily by getHttpClient; finish cancels the queued and running calls on it that are
     * tagged with TAG.
     */
    private OkHttpClient httpClient;

    private Post post;
    private String postId;
    private WeiboSendEntity weiboEntity;
    private String weiboId;//微博id
    /**
     * Maximum number of recordings, read from AppConfig in getCreateData; addRecord and
     * updateRecordAlpha compare records.size() against it.
     */
    private int recordLimit;
    private MoeRadioButton rewardRadio;
    private View rewardLayout;
    /**
     * Set by the reward checkbox callback and passed only on the new-post path of SendTask.
     */
    private boolean isReward = false;
    private View outBoundLayout, photoLayout;//图片处理模块
    private TextView outBoundText, photoText;
    /**
     * Sent as 1 when true and 0 when false; the checkbox listener keeps it in step.
     */
    private boolean saveImage = true;
    private CheckBox saveImgCheckBox;
    /**
     * Built lazily by getCoverPhotos with one entry per image that has a path. Entries at
     * positions 0 to 2 are CoverPhoto, later ones CustomPhoto carrying a price. The list is
     * replaced wholesale by the price-setting screen's result.
     */
    private ArrayList<WishPhotoSettingItem.CoverPhoto> coverPhotos;
    private CheckBox protocolCheckBox;
    private View protocolLayout;
    private TextView setImgPriceText;//设置付费封面按钮
    /**
     * Image-set settings such as cover path, image type and music; it can come from the intent,
     * from picker results or from the edited post, and is set to null when the last image is
     * removed.
     */
    private MusicImgConfigEntity imageConfig;

    protected TextView headerTitleText, publishButton;
    protected ImageView backButton5;

    /**
     * Delegates to createPostLogic, which is protected, so a subclass can supply its own
     * SendPostLogic.
     */
    @Override
    protected BaseLogic creatLogic() {
        return createPostLogic();
    }

    protected SendPostLogic createPostLogic() {
        return new SendPostLogic(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intent) {
        // Created before the extras check so plates is never null, even when the intent carries no
        // extras.
        plates = new ArrayList<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {

            readImageConfig(intent);

            isEditMode = extras.getBoolean(KEY_IS_EDIT, false);
            isEditManager = extras.getBoolean(KEY_IS_EDIT_MANAGER, false);
            // Edit mode requires a Post extra; without one the screen toasts, finishes and returns
            // before any other extra is read.
            if (isEditMode) {
                post = (Post) extras.getSerializable(KEY_POST);
                if (post == null) {
                    showToast("数据有误!");
                    finish();
                    return;
                }
                // postId is what loadEditPost later fetches; the fetched post replaces this one.
                postId = String.valueOf(post.getPost_id());
            }
            Serializable s = extras.getSerializable(KEY_IMAGES);
            if (s != null) {
                imagePaths = (ArrayList<String>) s;
            }
            recordEntity = extras.getParcelable(KEY_RECORD_ENTITY);
            // When the subject extra is absent or of another type, the subject held by H5Activity
            // is used instead, which may itself be null.
            s = extras.getSerializable(KEY_SUBJECT_ENTITY);
            if (s instanceof SubjectEntity) {
                subject = (SubjectEntity) s;
            } else {
                SubjectEntity jssubject = H5Activity.getJsSubjectEntity();
                subject = jssubject;
            }
            // The plate follows the same fallback pattern as the subject.
            s = extras.getSerializable(KEY_PLATE);
            if (s instanceof Plate) {
                selectedPlate = (Plate) s;
            } else {
                Plate js = H5Activity.getJsPlate();
                selectedPlate = js;
            }
            // A preselected plate is flagged as added and put into plates so the adapter lists it;
            // beginAction also skips loading hot plates when a plate is present.
            if (selectedPlate != null) {
                selectedPlate.setAdd(true);
                plates.add(selectedPlate);
            }
            s = extras.getSerializable(KEY_WEIBO_ENTITY);
            if (s instanceof WeiboSendEntity) {
                weiboEntity = (WeiboSendEntity) s;
            }
        }
        // Read even when there are no extras, so addRecord always has a limit to compare against.
        recordLimit = AppConfig.getInstance().getConfigValue();
    }

    @Override
    protected void initClass() {
        // These exact instances are registered in initViews and removed in onDestroy; removeRule
        // needs the same objects, so they must not be replaced in between.
        atListener = new AtUserRule();
        topicListener = new TopicRule();

        // Only paths that exist as regular files become MoeImageFile entries; others are dropped
        // without notice.
        if (imagePaths != null && !(imagePaths.size() == 0)) {
            File file;
            for (int i = 0; i < imagePaths.size(); i++) {
                file = new File(imagePaths.get(i));
                if (file.isFile()) {
                    imageFiles.add(new MoeImageFile(file.getAbsolutePath()));
                }
            }

            // Starts uploading the chosen images early. When PostContentUtils.appendCachedImage
            // later returns true for a path, uploadImages skips compressing and uploading that
            // path.
            PostContentUtils.INSTANCE.uploadImagesWithPath(imageFiles, getImageConfigJson(), getHttpClient());
        }
    }

    /**
     * Returns an empty string when there is no config; uploadCover treats an empty path as "no
     * cover to upload".
     */
    private String getCoverImgPath() {
        return imageConfig == null ? "" : imageConfig.getChooseCoverImgPath();
    }

    private String getImageConfigJson() {
         // Passes imageConfig, possibly null, to cropCoverImage and returns its JSON text for the
         // pre-upload call.
         return PostContentUtils.INSTANCE.cropCoverImage(imageConfig);
    }

    @Override
    protected void findViews() {
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        headerTitleText = (TextView) findViewById(R.id.headerTitle);
        backButton5 = (ImageView) findViewById(R.id.backButton5);
        publishButton = (TextView) findViewById(R.id.publishButton);

        addSubjectBtn = findViewById(R.id.add_subject_btn);
        sendTipsBtn = findViewById(R.id.send_post_tips_btn);
        loadingErrorStub = (ViewStub) findViewById(R.id.loading_error_view_stub);
        plateOtherView = findViewById(R.id.plateOther);
        originalRadio = (MoeRadioButton) findViewById(R.id.cb_original);
        copyRadio = (MoeRadioButton) findViewById(R.id.cb_copy);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);

        imageRecyclerView = (RecyclerView) findViewById(R.id.selected_img_rv);
        plateRecyclerView = (RecyclerView) findViewById(R.id.rvPlate);
        recordRecyclerView = (RecyclerView) findViewById(R.id.rvRecord);
        edit_msg = (RichEdittext) findViewById(R.id.edit_msg);
        titleEdit = (EditText) findViewById(R.id.titleEdit);
        post_content_re = (ReplysViewForEdit) findViewById(R.id.post_content_re);
        tv_content_count = (TextView) findViewById(R.id.tv_content_count);
        recordBtn = findViewById(R.id.a_recording_btn);

        editPostTips = (TextView) findViewById(R.id.edit_post_tips_tv);
        rewardRadio = (MoeRadioButton) findViewById(R.id.cb_post_reward);
        rewardLayout = findViewById(R.id.cb_post_reward_layout);

        outBoundLayout = findViewById(R.id.out_bound_layout);
        photoLayout = findViewById(R.id.photo_layout);
        outBoundText = (TextView) findViewById(R.id.out_bound_et);
        photoText = (TextView) findViewById(R.id.photo_et);
        saveImgCheckBox = (CheckBox) findViewById(R.id.save_img_checkbox);
        protocolCheckBox =(CheckBox) findViewById(R.id.protocol_checkbox);
        protocolLayout = findViewById(R.id.protocol_layout);
        setImgPriceText = (TextView) findViewById(R.id.set_img_price_tv);
    }

    @Override
    protected void initViews() {
        PostContentUtils.bindUploadRuleLink(getDelegate());
        outBoundText.setText(PostContentUtils.INSTANCE.buildAtHint());
        photoText.setText(PostContentUtils.INSTANCE.buildAtHint());

        RichRuleManager.getInstance().addRule(atListener);
        RichRuleManager.getInstance().addRule(topicListener);
        imageRecyclerView.setNestedScrollingEnabled(false);
        imageRecyclerView.setHasFixedSize(true);
        imageAdapter = new ImageSelectAdapter(this, imageFiles);
        // The 15-image cap matches the UPLOAD_IMG_SIZE limit that takePicFromLibrary passes to the
        // picker.
        imageAdapter.setMaxImages(15);
        imageAdapter.setMusicConfig(imageConfig);
        // The adapter receives the price button as its status view.
        imageAdapter.setStatusView(setImgPriceText);

        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecyclerView.setLayoutManager(linearLayout);
        imageRecyclerView.setAdapter(imageAdapter);
        headerTitleText.setText("发贴");
        publishButton.setText("发布");
        publishButton.setTextColor(getResources().getColor(R.color.b_color_c8));
        initAdapters();

        // The insertion is posted to the title field's queue so it runs on the main thread after
        // the views are laid out; the subject is recorded in subjects before its #name# token goes
        // into the editor.
        if (subject != null) {
            titleEdit.post(new Runnable() {
                @Override
                public void run() {
                    subjects.add(subject);
                    addSubject(subject.getName(), true);
                }
            });
        }
        // Only the body is filled here; fillWeiboData, run from beginAction, sets the title and
        // images.
        if (weiboEntity != null) {
            edit_msg.setText(weiboEntity.getContent());
        }

        titleEdit.setFocusableInTouchMode(true);
        titleEdit.requestFocus();

    }

    /**
     * Runs from beginAction once the adapter exists. Title and weiboId come from the shared
     * entity, and its image paths that exist as files are added with the second constructor
     * argument set to true. takePicFromLibrary counts these images through getWeiBoImgSize.
     */
    private void fillWeiboData() {
        if (weiboEntity != null) {
            titleEdit.setText(getWeiBoTitle(weiboEntity.getContent()));
            titleEdit.setSelection(titleEdit.getText().length());
            weiboId = weiboEntity.getId();
            if (weiboEntity.getImages() != null && weiboEntity.getImages().size() > 0) {
                File file;
                for (int i = 0; i < weiboEntity.getImages().size(); i++) {
                    file = new File((String) weiboEntity.getImages().get(i));
                    if (file.isFile()) {
                        imageFiles.add(new MoeImageFile(file.getAbsolutePath(), true));
                    }
                }
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 微博分享过来，系统自带标题
     */
    public static String getWeiBoTitle(String weiboContent) {
        if (!TextUtils.isEmpty(weiboContent)) {
            if (NumberUtils.getWidth(weiboContent) > 20.0) {
                return NumberUtils.subString(weiboContent, 0, 20);
            } else if (NumberUtils.getWidth(weiboContent) > 0.0) {
                return weiboContent;
            }
        }
        String name = MoeUserDao.getMoeUserEntity().getNickname();
        return String.format("【%s】发布了贴子，快来看看吧~", name);
    }

    /**
     * Runs only after PostDetailLoader delivers the post, so views and adapters already exist. It
     * overwrites imageConfig and the credit lists with data from the server post.
     */
    private void fillEditData() {
        if (post == null) {
            return;
        }
        imageConfig = PostContentUtils.INSTANCE.buildMusicImgConfig(post);

        cameramen = PostContentUtils.INSTANCE.parseAtUsers(post.getCamerist());
        actors = PostContentUtils.INSTANCE.parseAtUsers(post.getActor());

        edit_msg.setCanDelOrAddTopic(isEditManager);
        String content = post.getContent();
        // Pads mention tokens with spaces so they are split from nearby text, for example
        // "hi@{{x}}@there" becomes "hi @{{x}}@ there" before rendering.
        if (content.contains("@{{"))
            content = content.replaceAll("@\\{\\{", " @\\{\\{");
        if (content.contains("}}@")) {
            content = content.replaceAll("\\}\\}@", "\\}\\}@ ");
        }

        if (!isEditManager) {
            editPostTips.setVisibility(View.VISIBLE);
        }

        if (photoText != null) {
            PostContentUtils.INSTANCE.showAtUsers(cameramen,photoText);
            PostContentUtils.INSTANCE.showAtUsers(actors,outBoundText);
        }

        // The content is rendered by post_content_re first, and the rendered text is copied into
        // the rich editor; atUsers is parsed from the same padded string.
        post_content_re.setDynamicTextForEdit(content);
        edit_msg.setText(post_content_re.getText());

        titleEdit.setText(post.getTitle());
        atUsers = post_content_re.parseMentions(content);
        // create_type 1 checks the original radio and 2 the copy radio; any other value leaves
        // both unchecked, so isOriginal and isCopy stay false.
        if (post.getCreate_type() == 1) {
            originalRadio.setChecked(true);
        } else if (post.getCreate_type() == 2) {
            copyRadio.setChecked(true);
        }
        //是否为悬赏贴 编辑后不可修改。
        rewardLayout.setVisibility(View.INVISIBLE);
        // Only managers editing someone else's post may change the plate or add subjects; for the
        // post's own author both controls are hidden.
        if (!isEditManager) {
            plateOtherView.setVisibility(View.INVISIBLE);
            addSubjectBtn.setVisibility(View.INVISIBLE);
        }

        // The post's current plate is rebuilt from its block fields and selected with multi-select
        // on. Clearing is allowed only for managers.
        Plate newPlate = new Plate();
        newPlate.setAdd(true);
        newPlate.setId(String.valueOf(post.getBlock_id()));
        newPlate.setTitle(post.getBlock_name());
        newPlate.setImage(post.getBlock_img_url());
        plates.add(newPlate);

        plateAdapter.setMultiSelect(true);
        plateAdapter.setCanClear(isEditManager);
        plateAdapter.setSelectedPlate(newPlate);
        plateAdapter.notifyDataSetChanged();
        // Online images are wrapped from PostImage. getCoverPhotos builds the cover list only if
        // it is still null, so any earlier list is kept.
        if (post.getImages() != null && post.getImages().size() > 0) {
            for (PostImage postImage : post.getImages()) {
                imageFiles.add(new MoeImageFile(postImage));
            }
            //封面图片按需要进行初始化
            getCoverPhotos();
            imageAdapter.setCoverPhotos(coverPhotos);

            imageAdapter.notifyDataSetChanged();
        }

        // Recordings from the server carry their hash, so uploadRecords skips them and does not
        // upload them again.
        if (post.getRecords() != null && post.getRecords().size() > 0) {
            for (Post.RecordBean recordBean : post.getRecords()) {
                SendRecordEntity entity = new SendRecordEntity(recordBean.getPath(), recordBean.getLen());
                entity.setRecordHash(recordBean.getRecordHash());
                records.add(entity);
            }
            recordAdapter.notifyDataSetChanged();
        }

    }

    private void initRewardLayout() {
        // The callback only mirrors the checkbox state into isReward; the value is read when a new
        // post is sent.
        RewardCheckBinder.bindRewardCheckBox(rewardLayout, rewardRadio, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean checked) {
                isReward = checked;
                return null;
            }
        });
    }

    @Override
    protected void addListeners() {
        initRewardLayout();
        // Debounced so a quick double tap does not start two SendTasks.
        publishButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                submitPost();
            }
        });

        saveImgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DetailTracker.reportDetailMuteClick();
                saveImage = isChecked;
            }
        });

        //处理图片 @列表
        outBoundLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // The actor and cameraman buttons hand their own list and label to the same
                // chooser helper.
                PostContentUtils.INSTANCE.openUserChooser(actors,SendNormalPostActivity.this, outBoundText);
            }
        });
        photoLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                PostContentUtils.INSTANCE.openUserChooser(cameramen,SendNormalPostActivity.this, photoText);
            }
        });

        addSubjectBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                chooseSubject();
            }
        });

        // Shows the live character count against maxContentLength.
        edit_msg.bindCounter(tv_content_count, maxContentLength);

        recordBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                addRecord();
            }
        });

        if (sendTipsBtn != null) {
            sendTipsBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    AppNavigator.openPostDetailFromFeed(view.getContext(), 11535, null, 0, -1);
                }
            });
        }


        // Opens @user selection; unlike most buttons here it uses a plain click listener.
        findViewById(R.id.a_follow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAtUsers();
            }
        });

        imageAdapter.setActionListener(new ImageSelectAdapter.ImageActionListener() {
            @Override
            public void onAddClicked() {
                takePicFromLibrary();
            }

            // Image editing is blocked in edit mode and after paid covers are set, so neither the
            // images nor their cover order can change through the editor then.
            @Override
            public void onItemClicked(int position) {
                //编辑模式都不可以继续选择图片
                if(isEditMode){
                   return;
                }
                if(imageAdapter.isCoverSet()){
                    return;
                }
                openImageEditor(position);
            }

            // Checks bounds before removing. It also drops the image's cached crop path, clears
            // imageConfig when the last image goes, and calls refreshCoverPhotos so prices stay
            // attached to the right images.
            @Override
            public void onItemDeleted(int position) {
                if(imageFiles!=null
                        && imageFiles.size()>position){
                    MoeImageFile moeImageFile = imageFiles.remove(position);
                    CropPathCache.INSTANCE.removeCropPath(moeImageFile.getRealImagUrl());
                    if(imageFiles.size() == 0){
                        imageConfig = null;
                        imageAdapter.setMusicConfig(imageConfig);
                    }
                    refreshCoverPhotos();
                    imageAdapter.notifyDataSetChanged();
                }
            }

            // Clears all images and the config; coverPhotos is left as it was.
            @Override
            public void onCoverDeleteClicked() {
                if(imageFiles!=null){
                    imageFiles.clear();
                    imageConfig = null;
                    imageAdapter.setMusicConfig(imageConfig);
                    imageAdapter.notifyDataSetChanged();
                }
            }
        });

        backButton5.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                showExitDialog();
            }
        });
        plateOtherView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                choosePlate();
            }
        });
        // The title is capped at 40 characters and the content at 1000, each showing its own tip
        // string when the limit is hit.
        titleEdit.setFilters(LengthLimitFilter.createFilters(40,getString(R.string.post_title_max_num_tips)));
        edit_msg.setFilters(LengthLimitFilter.createFilters(1000, getString(R.string.post_content_max_num_tips)));

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                isOriginal = originalRadio.isChecked();
                isCopy = copyRadio.isChecked();
            }
        });

        // Paid unlock works only in image-set mode and needs more than IMG_PRICE_COVER_MAX_NUM
        // images: with 3 images the toast is shown; with 4 the picker opens with the current cover
        // list.
        setImgPriceText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if(imageConfig!=null
                        && imageConfig.isLongImgType()){
                    showToast("请在图集模式下进行付费设置。");
                    return;
                }
                if(imageFiles.size() <= IMG_PRICE_COVER_MAX_NUM){
                    showToast("图片数量必须大于3张才能设置");
                    return;
                }
                DetailTracker.reportDetailTagClick();
                AppNavigator.pickPostPhotosForResult(SendNormalPostActivity.this,REQ_IMG_PRICE_SET_INFO,getCoverPhotos());
            }
        });

        ProtocolDialogHelper.bindWebProtocol(findViewById(R.id.set_img_price_tips_one),
                getSupportFragmentManager(),"图片付费解锁规则", AppConstants.buildH5Url("static/html/help/picturePayRule.html "));
    }

    /**
     * Builds the list only when it is null, so later image changes need resetCoverPhotos or
     * refreshCoverPhotos. Images that yield no entry are skipped, which shifts later entries
     * against imageFiles indices.
     */
    private ArrayList<WishPhotoSettingItem.CoverPhoto> getCoverPhotos() {
        if(coverPhotos == null){
            coverPhotos = new ArrayList<>();
            for(int i=0;i<imageFiles.size();i++){
                WishPhotoSettingItem.CoverPhoto coverPhoto = createCoverPhoto(i, imageFiles.get(i));
                if(coverPhoto!=null){
                    coverPhotos.add(coverPhoto);
                }
            }
        }
        return coverPhotos;
    }

    /**
     * Local images use their file path and online images their PostImage path and size. Positions
     * 0 to 2 become CoverPhoto and later positions CustomPhoto; an online CustomPhoto also gets
     * -1, a flag that is true when the price is at most 0, and the price. Returns null when the
     * image has neither a path nor a PostImage.
     */
    private WishPhotoSettingItem.CoverPhoto createCoverPhoto(int position, MoeImageFile moeImageFile) {
        if (!TextUtils.isEmpty(moeImageFile.getFilePath())) {
            return  position < 3 ? new WishPhotoSettingItem.CoverPhoto(moeImageFile.getFilePath()) :
                    new WishPhotoSettingItem.CustomPhoto(moeImageFile.getFilePath());
        }else{
            PostImage postImage = moeImageFile.getPostImage();
            if (postImage != null) {//进行UI显示封装
                if (position < 3) {
                    return new WishPhotoSettingItem.CoverPhoto(postImage.getPath(),postImage.getSize());
                } else {
                    return new WishPhotoSettingItem.CustomPhoto(postImage.getPath(),postImage.getSize(),-1,postImage.getPrice()<=0,postImage.getPrice());
                }
            }
        }

        return null;
    }

    /**
     * 选择话题
     */
    private void chooseSubject() {
        DetailTracker.reportDetailFollowClick();
        Intent intent = new Intent(this, SubjectListActivity.class);
        ActivityLauncher.from(this).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null) {
                    SubjectEntity selected = (SubjectEntity) data.getSerializableExtra("data_kk");
                    if (selected != null) {
                        subjects.add(selected);
                        addSubject(selected.getName(), false);
                    }
                }
            }
        });
    }

    /**
     * All list flags are cleared before one plate is marked. With plates [A,B,C] and maxPlate 3,
     * picking D gives [D,B,C] with D selected. Picking B leaves the order unchanged and selects B.
     * Whether the plate is already listed depends on Plate.equals via indexOf.
     */
    private void choosePlate() {
        Intent intent = new Intent(this, SearchPlateActivity.class);
        intent.putExtra("model", 1);
        ActivityLauncher.from(this).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null) {
                    Serializable serializable = data.getSerializableExtra("plate");
                    if (serializable != null && serializable instanceof Plate) {
                        Plate plate = (Plate) serializable;
                        // The returned plate is flagged before the clearing loop, but the loop
                        // only touches list members, so a plate not yet listed keeps its flag.
                        plate.setAdd(true);
                        int index = plates.indexOf(plate);
                        for (int i = 0; i < plates.size(); i++) {
                            plates.get(i).setAdd(false);
                        }
                        if (index >= 0) {
                            plates.get(index).setAdd(true);
                            plateAdapter.setSelectedPlate(plates.get(index));
                            plateAdapter.notifyDataSetChanged();
                            return;
                        }
                        if (plates.size() >= maxPlate) {
                            plates.remove(0);
                        }
                        plateAdapter.setSelectedPlate(plate);
                        plates.add(0,plate);
                        plateAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Protected so subclasses can change the adapters; initViews calls it, and fillEditData and
     * choosePlate rely on plateAdapter existing.
     */
    protected void initAdapters() {
        plateAdapter = new SendPlateAdapter(this, plates,
                TAG);
        plateRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        plateRecyclerView.setAdapter(plateAdapter);
        int space10 = DimenUtils.dpToPx(this, 12.0F);
        recordAdapter = new SendRecordAdapter(this, records, TAG);
        recordAdapter.setListener(this);
        recordRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, space10, 0));
        // Vertical scrolling is turned off so the outer NestedScrollView scrolls the recordings
        // together with the rest of the form.
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recordRecyclerView.setAdapter(recordAdapter);
        ((SimpleItemAnimator) recordRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected void beginAction() {
        // A recording passed in the intent is added 200 ms later through the same handler used for
        // recorder results.
        if (recordEntity != null && !TextUtils.isEmpty(recordEntity.recordPath)) {
            edit_msg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onEventMainThread(recordEntity);
                }
            }, 200);
        }

        // Hot plates are fetched only when nothing was preselected and this is not an edit; the
        // result arrives as action 5 in onLogicCallback.
        if (selectedPlate == null && !isEditMode) {
            ((SendPostLogic) logic).loadHotPlates(); // 未指定圈子时加载热门圈子
        }

        if (null != weiboEntity) {
            fillWeiboData();
        }

        if (isEditMode) {
            loadEditPost();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The loader is created once and reused. Its callback replaces the post field with the freshly
     * loaded post before fillEditData reads it.
     */
    private void loadEditPost() {
        if (postLoader == null) {
            postLoader = new PostDetailLoader();
        }

        postLoader.bind(postId, this, loadingErrorStub, new PostDetailLoader.PostLoadListener() {
            @Override
            public void onPostLoaded(Post post) {
                SendNormalPostActivity.this.post = post;
                fillEditData();
            }
        });
        postLoader.loadPost();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode == RESULT_OK){
            if(requestCode == REQ_IMG_PRICE_SET_INFO){
              coverPhotos = intent.getParcelableArrayListExtra("photos");
              imageAdapter.setCoverPhotos(coverPhotos);
              imageAdapter.notifyDataSetChanged();
              if(imageAdapter.isCoverSet()){
                  showToast("付费解锁设置成功！");
              }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!skipCloseEvent) {
            EventBus.getDefault().post(new CloseEvent());
        }
        if (null != httpClient) {
            // 取消本页面发起的请求
            for (Call call : httpClient.dispatcher().queuedCalls()) {
                if (TAG.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : httpClient.dispatcher().runningCalls()) {
                if (TAG.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "EDIT_POST_ONLIE_IMAGE_COUNT", 0);
        SearchHistoryManager.getInstance().release();
        RecordPlayManager2.getInstance().stopPlayback();
        CropPathCache.INSTANCE.clearCropPaths();
        RichRuleManager.getInstance().removeRule(atListener);
        RichRuleManager.getInstance().removeRule(topicListener);
        if(weiboEntity != null) {
            CacheCleaner.clearWeiboImageCache();
        }
        PostContentUtils.INSTANCE.clearCache();
    }

    /**
     * 标题是否为空
     */
    private boolean isTitleEmpty() {
        return TextUtils.isEmpty(titleEdit.getText().toString());
    }

    /**
     * 内容是否是为空
     */
    private boolean isContentEmpty() {
        if (null != imageFiles && imageFiles.size() > 0) {
            return false;
        }
        if (null != records && records.size() > 0) {
            return false;
        }
        return TextUtils.isEmpty(edit_msg.getText().toString());
    }

    /**
     * Checks run in a fixed order: title, content, plate (skipped in edit mode), then protocol
     * consent. Each failure scrolls toward the field and stops. The plate comes from the adapter's
     * selection, not from the field set in getCreateData.
     */
    private void submitPost() {
        hideKeyboard(this);
        if (isTitleEmpty()) {
            scrollView.fullScroll(View.FOCUS_UP);
            showToast("哎呀~标题漏填了哦");
            return;
        }
        if (isContentEmpty()) {
            showToast("内容空空，无从发布~");
            return;
        }
        Plate selectedPlate = plateAdapter.getSelectedPlate();
        if (selectedPlate == null && !isEditMode) {
            scrollView.fullScroll(View.FOCUS_DOWN);
            ShakeAnimHelper.INSTANCE.playShakeAnimation(plateRecyclerView);
            showToast("发布前请先选择发往圈子~");
            return;
        }
        if(!protocolCheckBox.isChecked()){
            scrollView.fullScroll(View.FOCUS_DOWN);
            ShakeAnimHelper.INSTANCE.playShakeAnimation(protocolLayout);
            showToast(R.string.send_unlock_img_protocol_tips);
            return;
        }
        startSend(selectedPlate);
    }


    /**
     * The dialog is shown first because showLoadingDialog dismisses any older dialog, and that
     * dismissal increments requestSeq. The counter is incremented once more and its value becomes
     * the task id; for example 100 becomes 101 and the task carries 101.
     */
    private void startSend(Plate plate) {
        showLoadingDialog();
        requestSeq++;
        new Thread(new SendTask(requestSeq, plate)).start();
    }

    /**
     * Steps run in order: image upload, price filling, cover upload, recording upload, text
     * parsing, a final generation check and the logic call. Each upload step returns false after
     * reporting its own failure, and the task then stops silently.
     */
    public class SendTask implements Runnable {

        private int requestId;
        private Plate plate;

        public SendTask(int requestId, Plate plate) {
            this.requestId = requestId;
            this.plate = plate;
        }

        @Override
        public void run() {

            JSONArray images = new JSONArray();
            List<String> coverImages = new ArrayList<>();

            if (!uploadImages(images, requestId)) {
                return;
            }
            //图片打包set封面价格
            if(imageAdapter.isCoverSet()){
                fillPrices(images);
            }

            if (!uploadCover(coverImages, requestId)) {
                return;
            }
            if (!uploadRecords()) {
                return;
            }

            String content = getContentText();
            String d_ids = null;
            String subjectName = "";

            // Element 0 replaces the content, element 1 supplies mention ids and element 2 the
            // subject names; empty elements keep the defaults.
            String[] titleAlltagsidStr = MentionTopicParser.parseContentAndTags(content, atUsers, subjects, true);
            if (titleAlltagsidStr != null) {
                if (!TextUtils.isEmpty(titleAlltagsidStr[0])) {
                    content = titleAlltagsidStr[0];
                }
                d_ids = TextUtils.isEmpty(titleAlltagsidStr[1]) ? null : titleAlltagsidStr[1];
                subjectName = TextUtils.isEmpty(titleAlltagsidStr[2]) ? "" : titleAlltagsidStr[2];
            }
            // Last point at which a dismissed dialog cancels the send; after it the dialog is made
            // non-cancelable, so the request goes out.
            if (requestId != requestSeq) {
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.setCancelable(false);
            }

            int image_type = -1;
            String music_info = "";
            String img_cover_url = "";
            // Only the first cover entry is sent; it stays empty when uploadCover skipped the
            // cover.
            if(coverImages.size() > 0 ){
               img_cover_url = coverImages.get(0);
            }
            if(imageConfig!=null){
                if(imageConfig.getMusicInfoEntity() != null){
                    music_info = imageConfig.getMusicInfoEntity().toSendPostJson();
                }
                image_type = imageConfig.getImage_type();
            }

            String camerist = PostContentUtils.INSTANCE.buildAtText(cameramen);
            String actor = PostContentUtils.INSTANCE.buildAtText(actors);
            String MentionUserIds = PostContentUtils.INSTANCE.mergeUserIds(d_ids, cameramen,actors);

            // In edit mode a block id equal to the post's current one is sent as "0". For example,
            // a post in block 12 with no plate or plate id "12" sends "0", while another plate
            // sends its own id.
            if (isEditMode) {
                String block_id = plate == null ? String.valueOf(post.getBlock_id()) : plate.getId();
                if(TextUtils.equals(String.valueOf(post.getBlock_id()),block_id)){
                    block_id="0";
                }
                ((SendPostLogic) logic).sendVideoPost(block_id, String.valueOf(post.getPost_id()), images, records, titleEdit.getText().toString(), content, MentionUserIds,
                        subjectName, isOriginal, isCopy, null ,music_info, image_type, img_cover_url,camerist,actor,saveImage ? 1 : 0, 0);
            } else {
                ((SendPostLogic) logic).sendPostWithStats(weiboId, plate.getId(), images, records, titleEdit.getText().toString(),
                        content, MentionUserIds, subjectName, isOriginal, isCopy, isReward, null, music_info, image_type, img_cover_url,camerist,actor,saveImage ? 1 : 0, 0);
            }

        }

        /**
         * Edits the image JSON objects in place. Only indices from IMG_PRICE_COVER_MAX_NUM up get
         * a price from getCoverPrice and fans_level -1; with 5 images, indices 3 and 4 are priced
         * and 0 to 2 are left unchanged.
         */
        private void fillPrices(JSONArray photos) {

            for(int i=0;i<photos.length();i++){
                JSONObject jsonObject = photos.optJSONObject(i);
                if(i >= IMG_PRICE_COVER_MAX_NUM){
                    try {
                        jsonObject.put("price",getCoverPrice(i));
                        jsonObject.put("fans_level",-1);
                    } catch (JSONException e) {
                        if(KGLog.isDebug()){
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns true without adding anything when there is no cover path or when paid covers are
     * set. An http path on an edited post reuses the post's existing cover as JSON. Otherwise a
     * cached result or a fresh compress-and-upload yields a {url,size} object. Every failure
     * reports action 2 on the UI thread unless the screen is finishing, and returns false.
     */
    private boolean uploadCover(List<String> cover, int requestId) {
        if(TextUtils.isEmpty(getCoverImgPath())){
            return true;//没有添加过图片或者视频，所以不需要上传封面
        }

        if(imageAdapter.isCoverSet()){
            return true;
        }
        if (requestId != requestSeq) {
            return false;
        }

        String coverPath = getCoverImgPath();
        if(coverPath.startsWith("http") && post!=null){//已经有图片了，上传已经存在的data
            cover.add(GsonUtils.getGson().toJson(post.getCover()));
            return true;
        }

        JSONObject cliped = PostContentUtils.INSTANCE.getCachedImage(coverPath);
        if(cliped!=null){
            cover.add(cliped.toString());
            return true;
        }else{
            try {
                // Compression runs before the generation check so the check also covers its time.
                File image = Luban.with(this).setFocusAlpha(false).ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE).get(coverPath);
                if (requestId != requestSeq) {
                    return false;
                }
                UIGeter uiGeter = ApiClient.getInstance().uploadImage(getHttpClient(), image, TAG);
                if (uiGeter.isSuccess()) {
                    String url = (String) uiGeter.getReturnObject();
                    if(!TextUtils.isEmpty(url)){
                        JSONObject coverUploaded = new JSONObject();
                        coverUploaded.put("url",url);
                        coverUploaded.put("size", getImageSize(image));
                        cover.add(coverUploaded.toString());
                    }else{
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
        return true;
    }


    /**
     * Cancels the early upload before looping, then handles images in list order. Online images go
     * out as url, size and img_id; local ones come from the cache or a compress-and-upload. The
     * generation is checked before each image and again after compression. An empty list returns
     * true with photos left empty; any exception becomes a generic failure reported as action 2.
     */
    private boolean uploadImages(JSONArray photos, int requestId) {
        try {
            if (null != imageFiles && imageFiles.size() > 0) {
                PostContentUtils.INSTANCE.cancelUpload();
                for (int i = 0; i < imageFiles.size(); i++) {
                    if (requestId != requestSeq) {
                        return false;
                    }
                    if (!imageFiles.get(i).isLoaclFile()) {
                        JSONObject photoUploaded = new JSONObject();
                        photoUploaded.put("url", imageFiles.get(i).getPostImage().getPath());
                        photoUploaded.put("size", imageFiles.get(i).getPostImage().getSize());
                        photoUploaded.put("img_id",imageFiles.get(i).getPostImage().getImgId());
                        photos.put(photoUploaded);
                        continue;
                    }

                    String path = imageFiles.get(i).getRealImagUrl();
                    if(PostContentUtils.INSTANCE.appendCachedImage(photos, path)){
                        continue;
                    }

                    File image = Luban.with(this).setFocusAlpha(false).ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE).get(path);

                    if (requestId != requestSeq) {
                        return false;
                    }
                    UIGeter uiGeter = ApiClient.getInstance().uploadImage(getHttpClient(), image, TAG);
                    if (uiGeter.isSuccess()) {
                        String url = (String) uiGeter.getReturnObject();
                        if(!TextUtils.isEmpty(url)){
                            JSONObject photoUploaded = new JSONObject();
                            photoUploaded.put("url",url);
                            photoUploaded.put("size", getImageSize(image));
                            photos.put(photoUploaded);
                        }else{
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
        } catch (Exception e) {
            e.printStackTrace();
            if (isFinishing()) {
                return false;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIGeter result = new UIGeter();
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
     * Returns -1 for indices 0 to 2, and for indices with no CustomPhoto at that position. The
     * index is matched against coverPhotos positions, which line up with imageFiles only when
     * every image produced an entry.
     */
    private float getCoverPrice(int index){
        //必须大于3张数据
        if(index < IMG_PRICE_COVER_MAX_NUM){
            return -1.0f;
        }
        if(coverPhotos!=null
                && coverPhotos.size() > 0
                && index < coverPhotos.size()
                && coverPhotos.get(index) instanceof WishPhotoSettingItem.CustomPhoto){
            WishPhotoSettingItem.CustomPhoto coverPhoto1 = (WishPhotoSettingItem.CustomPhoto) coverPhotos.get(index);
            return coverPhoto1.getPrice();
        }
        return -1.0f;
    }

    /**
     * Decodes only the bounds, not the pixels, and formats them as "widthxheight", e.g.
     * "1080x1920"; a file BitmapFactory cannot read yields "-1x-1".
     */
    private String getImageSize(File image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        return options.outWidth + "x" + options.outHeight;
    }

    /**
     * Created once with a 60000 timeout argument and shared by the early upload, the send uploads
     * and the cancellation in finish.
     */
    private OkHttpClient getHttpClient() {
        if (null == httpClient) {
            httpClient = OkHttpClientUtil.getInstall().getOkHttpClient(60 * 1000);
        }
        return httpClient;
    }

    /**
     * Recordings that already have a hash, such as those loaded in edit mode, are skipped. A new
     * upload stores its hash back into the entity, so after a later failure a retry skips the
     * recordings that already uploaded. A missing file or an upload exception reports action 2 and
     * returns false.
     */
    private boolean uploadRecords() {
        if (null != records && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                SendRecordEntity recordEntity = records.get(i);
                if (TextUtils.isEmpty(recordEntity.recordHash)) {
                    File file = new File(recordEntity.recordPath);
                    if (!file.isFile()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIGeter result = new UIGeter();
                                result.setSuccess(false);
                                result.setMessage("录音文件不存在");
                                onLogicCallback(result, 2);
                            }
                        });
                        return false;
                    }
                    try {
                        FileUploadThread thread = new FileUploadThread(null);
                        recordEntity.recordHash = thread.uploadFileWithProgress(file, new FileUploadThread.UploadProgressAdapter(1) {
                            @Override
                            public void onChunkProgress(int type, int chunkIndex, int progress) {

                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                        if (isFinishing()) {
                            return false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIGeter result = new UIGeter();
                                result.setSuccess(false);
                                // Server exceptions show their own message; any other exception
                                // shows a generic network message.
                                result.setMessage(e instanceof ServerException ? e.getMessage() : "¯\\\\_(ツ)_/¯网络不给力，请稍后再试");
                                onLogicCallback(result, 2);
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

    private String getContentText() {
        return edit_msg.getText().toString();
    }

    private void addRecord() {
        DetailTracker.reportDetailTabTwoClick("3");
        // A dimmed button (alpha 0.5, set by updateRecordAlpha) or a full list blocks adding; the
        // toast shows recordLimit.
        if (recordBtn.getAlpha() == 0.5f || records.size() >= recordLimit) {//最多添加数量
            showToast(String.format("最多只能添加%s个录音哦", recordLimit));
            return;
        }
        startRecordActivity();
    }

    private void startRecordActivity() {
        Intent intent = new Intent(this, RecordCommunityActivity.class);
        ActivityLauncher.from(this).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {

            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null) {
                    SendRecordEntity entity = (SendRecordEntity) data.getParcelableExtra("record_file_path");
                    if (entity != null) {
                        onEventMainThread(entity);
                    }
                }
            }
        });
    }

    /**
     * addAt inserts only the users that still fit the length limit; those are appended to atUsers,
     * and duplicates by user id are then removed.
     */
    public void onEventMainThread(UserListWrapper data) {
        List<MoeUserEntity> entities = addAt(data.users);
        atUsers.addAll(entities);
        removeDuplicateAtUsers();
    }

    /**
     * Reached from the recorder result and from beginAction. After the list grows, the scroll
     * waits for layout by posting, then moves to the record list's height, and the record button's
     * dimming is updated.
     */
    public void onEventMainThread(SendRecordEntity data) {
        records.add(data);
        recordAdapter.notifyDataSetChanged();
        SearchHistoryManager.getInstance().addHistory(data.recordPath);
        recordRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int h = recordRecyclerView.getHeight();
                scrollView.scrollTo(0, h);
            }
        });

        updateRecordAlpha();
    }

    /**
     * 刷新界面录音状态
     */
    private void updateRecordAlpha() {
        // At or above the limit the button is dimmed to 0.5; addRecord treats that alpha as
        // "full".
        if (records.size() >= recordLimit) {//最多添加数量
            recordBtn.setAlpha(0.5f);
        } else {
            recordBtn.setAlpha(1f);
        }
    }

    /**
     * Keeps the first user seen for each user id and preserves order: [A, B, A2] where A2 shares
     * A's id becomes [A, B].
     */
    private void removeDuplicateAtUsers() {
        List<MoeUserEntity> result = new ArrayList<>();
        Set<String> uids = new HashSet<>();
        for (MoeUserEntity atUser : atUsers) {
            if (uids.add(atUser.getUserId())) {
                result.add(atUser);
            }
        }
        atUsers.clear();
        atUsers.addAll(result);
    }

    /**
     * Counts the #name# token against the current text. For example, with 995 characters and name
     * "abcd", 6 + 995 = 1001 > 1000, so only a toast is shown; the callers have already added the
     * subject to subjects.
     */
    public void addSubject(String data, boolean focusAfter) {
        String topicText = "#" + data + "#";
        if(edit_msg.getText() != null && topicText.length()+ edit_msg.getText().toString().length() >maxContentLength){
            ToastUtils.show(this,"客官，人家只能容纳1000个字呢");
        }else {
            edit_msg.insertRichItem(data,new TopicRule(),focusAfter);
        }
    }

    public List<MoeUserEntity> addAt(List<MoeUserEntity> data) {
        List result = new ArrayList();
        for (MoeUserEntity atUser : data) {
            if((" @" + atUser.getNickname() + " ").length() + edit_msg.getText().toString().length() > maxContentLength){
                ToastUtils.show(this,"客官，人家只能容纳1000个字呢");
                return result;
            }else {
                result.add(atUser);
                edit_msg.insertRichItem(atUser.getNickname(),new AtUserRule(),false);
            }
        }
        return result;
    }

    /**
     * Re-parses the current text with the mention and subject lists before the 10-user limit
     * check; no result callback is registered for the chooser here.
     */
    private void selectAtUsers() {
        DetailTracker.reportDetailTabTwoClick("2");
        MentionTopicParser.parseContentAndTags(getContentText(), (ArrayList<MoeUserEntity>) atUsers, (List<SubjectEntity>) subjects, true);

        if (atUsers == null || atUsers.size() >= 10) {
            ToastUtils.show(this, "客官，最多只能@10个用户呢");
            return;
        }

        Intent intent = new Intent(this, ChooseUserActivity.class);
        intent.putExtra("source", atUsers);
        startActivity(intent);
    }

    /**
     * Seeds ImageUtils with the current image paths, an empty set when there are none, and stores
     * the online-image count in shared prefs; with a weibo entity that count is overwritten by the
     * weibo image count. The "from" extra depends on whether an edited post holds online images.
     */
    public void takePicFromLibrary() {
        if (imageFiles.size() > 0) {
            ImageUtils.clearImagePaths();
            for (int i = 0; i < imageFiles.size(); i++) {
                ImageUtils.addImagePath(imageFiles.get(i).getRealImagUrl());
            }
        } else {
            ImageUtils.clearImagePaths();
        }
        DetailTracker.reportDetailTabTwoClick("1");
        SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "EDIT_POST_ONLIE_IMAGE_COUNT", MoeImageFile.getOnlineImgSize(imageFiles));
        if (null != weiboEntity) {
            SharedPrefsUtil.putSharedInt(MyApplication.getContext(),
                    "EDIT_POST_ONLIE_IMAGE_COUNT", MoeImageFile.getWeiBoImgSize(imageFiles));
        }
        Intent intent = new Intent(SendNormalPostActivity.this, ImageGridChoiceActivity.class);

        // The config tells the picker whether paid covers are currently set.
        if(imageConfig!=null){
            //false：那次是混合添加，需要处理付费设置重新弹框
            imageConfig.setImgSetPriceModel(imageAdapter.isCoverSet());
            intent.putExtra(KEY_ImgConfigInfos,imageConfig);//传递图片配置参数
        }

        if (isEditMode && MoeImageFile.haveOnlineImg(imageFiles)) {
            intent.putExtra("from", "FROM_COMMENT");//有网络图片 无法选择混合添加
        } else {
            intent.putExtra("from", "FROM_SEND_POST_PICS");//本地上传图片
        }
        intent.putExtra("MULTI_SELECT", true)
                .putExtra("UPLOAD_IMG_SIZE", 15);

        ActivityLauncher.from(SendNormalPostActivity.this).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                handleImageResult(data);
            }
        });

    }

    /**
     * 处理选择图片返回的数据
     */
    private void handleImageResult(Intent data) {
        if (data != null) {
            ArrayList<String> result = data.getStringArrayListExtra("RESULT_IMG_PATH");
            if (result == null || result.size() == 0) {
                return;
            }
            if (KGLog.isDebug()) {
                KGLog.d("多选图集  " + Arrays.toString(result.toArray()));
            }

            //上次选择的图集数据。
            readImageConfig(data);
            MoeImageFile.clearLoaclFiles(imageFiles);
            File file;
            for (int i = 0; i < result.size(); i++) {
                file = new File(result.get(i));
                if (file.isFile()) {
                    imageFiles.add(new MoeImageFile(file.getAbsolutePath()));
                }
            }
            // If the returned config says the picker was not in price mode, covers are rebuilt
            // from scratch and the cover flag is cleared; otherwise the existing prices are
            // remapped through refreshCoverPhotos.
            if(imageConfig!=null
                    && !imageConfig.isImgSetPriceModel()){
                //重新选择过， 重置下原先付费封面状态设置
                resetCoverPhotos();
                imageAdapter.setCoverSet(false);
            }else{
                //当前有可能也是混排状态，需要处理
                refreshCoverPhotos();
            }
            //图片配置封面信息
            PostContentUtils.INSTANCE.uploadImagesWithPath(imageFiles, getImageConfigJson(), getHttpClient());

            imageAdapter.setMusicConfig(imageConfig);
            imageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Drops the current list so getCoverPhotos builds it again from imageFiles with default
     * prices.
     */
    private void resetCoverPhotos() {
        if(coverPhotos!=null){
            coverPhotos.clear();
            coverPhotos = null;
        }
        getCoverPhotos();
    }

    /**
     * Does nothing when there is no cover list yet. Positions 0 to 2 are always rebuilt; later
     * positions reuse an old entry with the same real image URL, keeping its price. For
     * [a,b,c,d,e] with d and e priced, deleting b gives covers a, c and d, so d loses its price,
     * while e at index 3 keeps its price.
     */
    private void refreshCoverPhotos() {

        //1）先移除所有数据
        //2）本地数据缓存没有要补充新的数据进来
        //3）如果有补充旧数据要进行列表位置调整。

        if((coverPhotos != null)
                && (coverPhotos.size() > 0) ){
            ArrayList<WishPhotoSettingItem.CoverPhoto> photosTemp = new ArrayList<>(coverPhotos);
            coverPhotos.clear();

            for(int i =0;i<imageFiles.size();i++){
                MoeImageFile moeImageFile = imageFiles.get(i);

                //先处理封面设置前三个位置。（刷新）
                if( i < 3){
                    WishPhotoSettingItem.CoverPhoto coverPhoto = createCoverPhoto(i, moeImageFile);
                    if(coverPhoto!=null){
                        coverPhotos.add(coverPhoto);
                    }
                }else{ //处理自定义数据，寻找可用item
                    WishPhotoSettingItem.CoverPhoto coverPhoto = findCoverPhoto(photosTemp,moeImageFile.getRealImagUrl());
                    if(coverPhoto!= null){//这个真实路径添加过，重新使用了。
                        coverPhotos.add(coverPhoto);
                    }else{//从来没有添加过的数据
                        WishPhotoSettingItem.CoverPhoto coverPhoto2 = createCoverPhoto(i, moeImageFile);
                        if(coverPhoto2!=null){
                            coverPhotos.add(coverPhoto2);
                        }
                    }
                }
            }
            imageAdapter.setCoverPhotos(coverPhotos);
            photosTemp.clear();
        }
    }

    /**
     * Returns the first entry whose realImgUrl equals imgUrl, or null; TextUtils.equals also
     * covers a null URL.
     */
    private WishPhotoSettingItem.CoverPhoto findCoverPhoto(ArrayList<WishPhotoSettingItem.CoverPhoto> photos, String imgUrl) {

        for(WishPhotoSettingItem.CoverPhoto photo:photos){
            if(TextUtils.equals(imgUrl,photo.realImgUrl())){
                return photo;
            }
        }

        return null;
    }

    /**
     * Only a MusicImgConfigEntity extra overwrites imageConfig; anything else leaves the earlier
     * config as it was.
     */
    private void readImageConfig(Intent data) {
        Serializable serializableExtra = data.getSerializableExtra(KEY_ImgConfigInfos);
        if(serializableExtra instanceof MusicImgConfigEntity){
            imageConfig = (MusicImgConfigEntity)serializableExtra;

            if(KGLog.isDebug()){
                KGLog.d("KKKK mImageConfig  ：" + GsonUtils.getGson().toJson(imageConfig));
            }
        }
    }

    /**
     * The editor receives every image's real path and the config; the start position is sent only
     * when it is a valid index, and the result goes through handleImageResult like a picker
     * result.
     */
    private void openImageEditor(int position) {
        Intent intent = new Intent(SendNormalPostActivity.this, ImageMusicActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<String> images = new ArrayList<>();
        for (MoeImageFile f : imageFiles) {
            images.add(f.getRealImagUrl());
        }
        if (imageConfig != null) {
            bundle.putSerializable(SendNormalPostActivity.KEY_ImgConfigInfos, imageConfig);
        }
        bundle.putStringArrayList("RESULT_IMG_PATH", images);
        if (position >= 0 && position < imageFiles.size()) {
            bundle.putInt("image_position", position);
        }
        intent.putExtras(bundle);
        ActivityLauncher.from(this).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                handleImageResult(data);
            }
        });
    }

    /**
     * Every dismissal of this dialog, including the one from dismissLoadingDialog after a
     * callback, increments requestSeq, so a running SendTask stops at its next check.
     */
    private void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog2(this);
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
     * With nothing entered the screen closes at once. Otherwise both dialog buttons share one
     * callback, which always dismisses the dialog and finishes the screen only when it receives
     * index 0.
     */
    private void showExitDialog() {
        if (isTitleEmpty() && isContentEmpty()) {
            finish();
        } else {
            Function2<MoeDialog, Integer, Unit> onButtonClick = new Function2<MoeDialog, Integer, Unit>() {
                @Override
                public Unit invoke(MoeDialog dialog, Integer which) {
                    dialog.dismiss();
                    if (which.intValue() == 0) {
                        finish();
                    }
                    return null;
                }
            };
            ((MessageDialogBuilder) new MessageDialogBuilder(this).setTitle("提示").setMessage(isEditMode ? "确定放弃重新编辑吗？更新的内容会丢失噢" : "确定放弃发贴吗，编辑的内容会丢失哦").addPositiveAction("确定", onButtonClick)).addNegativeAction("取消", onButtonClick).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLogicCallback(UIGeter result, int action) {
        switch (action) {
            case 1:
            case 2: {
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                if (action == 1) {
                    // If the selected plate's is_attend is not 1, an InfoDetailHolder event is
                    // posted with is_attend set to 1.
                    if (plateAdapter.getSelectedPlate() != null && plateAdapter.getSelectedPlate().getIs_attend() != 1) {
                        // 贴子操作板块关注
                        CmyInfoListDetailEntity caem = new CmyInfoListDetailEntity(plateAdapter.getSelectedPlate());
                        caem.setIs_attend(1);
                        EventBus.getDefault().post(new InfoDetailHolder(caem, 2));
                    }
                    Post p = (Post) result.getReturnObject();
                    // The PostWithIndex event with index 6 is posted only when the returned post's
                    // getIsNull() is 0.
                    if (p != null && p.getIsNull() == 0) {
                        EventBus.getDefault().post(new PostWithIndex(6, p));//新发帖
                    }
                    if (p != null) {
                        if(weiboEntity == null){
                            openResultPage(p, result.getMessage());
                        }
                    }
                    // With a weibo entity, no result page opens; the weibo id is returned to the
                    // caller as RESULT_OK.
                    if(weiboEntity != null) {
                        Intent intent = new Intent();
                        intent.putExtra("KEY_MOVE_DATA_ID", weiboEntity.getId());
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
            break;
            case 5: { //加载热门板块
                // Action 5 carries a plate list that is appended after any plates already listed.
                ArrayList<Plate> allPlates = (ArrayList<Plate>) result.getReturnObject();
                plates.addAll(allPlates);
                plateAdapter.notifyDataSetChanged();
            }
            break;
            case 10:
            case 11: {
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                // Action 10 tags the returned post with the old post id before posting
                // PostWithIndex with index 7; action 11 only dismisses the dialog and shows the
                // message.
                if (action == 10) { // 贴子编辑成功
                    Post nPost = (Post) result.getReturnObject();
                    if (nPost != null) {
                        nPost.setOld_post_id(post.getPost_id());
                        EventBus.getDefault().post(new PostWithIndex(7, nPost));
                    }
                    if (nPost != null && weiboEntity == null) {
                        openResultPage(nPost, result.getMessage());
                    }
                    finish();
                }
            }
            break;
        }
    }

    /**
     * 打开贴子发送结果页面 需要审核与发送成功状态不一样 弹出不同弹窗
     *
     * @param nPost  贴子实体
     * @param msg    审核回复
     */
    private void openResultPage(Post nPost, String msg) {
        if (nPost == null) {
            return;
        }
        if (nPost.getStatus() == 1) { // 发贴成功状态
            SendPostOKActivity.Companion.start(this, nPost);
        } else { // 审核中状态
            SendPostCheckingActivity.Companion.start(this, nPost.getAudit_msg());
        }
    }

    @Override
    public void itemCallBack(TempletItemState state) {
        final int index = state.getItemWidth();
        if (state.getViewType() == 2) {//删除录音
            recordDeleteDialog = new ConfirmDialog(this);
            recordDeleteDialog.setMessage("是否确定放弃编辑中的录音？");
            recordDeleteDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    RecordPlayStateView2 playbackView = (RecordPlayStateView2) state.getPayload();
                    playbackView.releaseEntity(); // 销毁录音
                    SendRecordEntity entity = records.remove(index);
                    if (entity != null) {
                        SearchHistoryManager.getInstance().removeHistory(entity.recordPath);
                    }
                    recordAdapter.notifyDataSetChanged();
                    updateRecordAlpha();
                }
            });
            recordDeleteDialog.show();
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_send_community;
    }

    @Override
    protected boolean setIsFragment() {

        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        // Returning true opts this screen into the base class's observer handling.
        return true;
    }
}
