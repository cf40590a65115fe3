/*
 * Builds the screen for composing a new community post or editing an existing one, with text,
 * images and voice records mixed in a rich editor. getCreateData reads the intent extras, then
 * views are bound and listeners attached. beginAction either loads suggested plates or fetches the
 * post to edit, and fillEditData fills the form from it. Submitting checks the title, content,
 * plate and protocol box, shows a loading dialog and runs SendPostTask on a new thread; that task
 * uploads local images and records, turns the editor contents into typed JSON items and hands
 * everything to SendPostLogic. The shared submitCount counter lets a dismissed dialog or a newer
 * submit make an older task stop at its next check, and results come back through onLogicCallback.
 */
package com.zaltatro.moe.community.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.luban.Luban;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.choiceimage.ImageGridChoiceActivity;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.exception.ServerException;
import com.zaltatro.moe.base.utils.ActivityLauncher;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.common.ApiClient;
import com.zaltatro.moe.common.FileUploadThread;
import com.zaltatro.moe.common.LengthLimitFilter;
import com.zaltatro.moe.common.dialog.MessageDialogBuilder;
import com.zaltatro.moe.common.dialog.MoeDialog;
import com.zaltatro.moe.community.SearchPlateActivity;
import com.zaltatro.moe.community.adapter.SendPlateAdapter;
import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;
import com.zaltatro.moe.community.entity.MoeImageFile;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.entity.PostImage;
import com.zaltatro.moe.community.entity.RecordEntity;
import com.zaltatro.moe.community.entity.SendRecordEntity;
import com.zaltatro.moe.community.entity.SendTxtImgEntity;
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
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.subject.ui.SubjectListActivity;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.utils.DialogDismisser;
import com.zaltatro.moe.utils.MentionTopicParser;
import com.zaltatro.moe.videoupload.eidtvideo.CloseEvent;
import com.zaltatro.moe.widget.MoeRadioButton;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.richmodule.rule.AtUserRule;
import com.zaltatro.moe.widget.richmodule.rule.TopicRule;
import com.zaltatro.moe.widget.richmodule.txt_img.ContentItem;
import com.zaltatro.moe.widget.richmodule.txt_img.MoeRichEditLayout;
import com.zaltatro.moe.widget.richmodule.txt_img.MoeRichImageView;
import com.zaltatro.moe.widget.textview.ReplysViewForEdit;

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
 * 发帖
 * 编辑帖子
 */
public class SendTxtImgActivity extends SingBaseCompatActivity {
    protected TextView titleText;
    protected TextView sendButton;
    protected ImageView backButton;
    private NestedScrollView scrollView;
    private View addSubjectButton;
    private ViewStub loadingErrorViewStub;
    private View sendTipsButton;
    private View plateOtherView;
    private MoeRadioButton originalRadio;
    private MoeRadioButton copyRadio;
    private RadioGroup typeRadioGroup;
    private RecyclerView plateRecyclerView;
    /**
     * Rich editor holding the ordered text, image and record items. SendPostTask walks its content
     * items to build the posted JSON, and its close listeners keep imageFiles and recordEntities
     * in step with what it shows.
     */
    public MoeRichEditLayout mMoeRichEditLayout;
    public EditText titleEdit;
    /**
     * Used by fillEditData to render stored text containing mentions and to parse the mentioned
     * users out of the joined text.
     */
    public ReplysViewForEdit post_content_re;
    public TextView tv_content_count;
    private View pictureView;
    private View recordButton;
    private View protocolLayout;
    private CheckBox protocolCheckBox;
    private CheckBox saveImgCheckBox;

    //@xxx  current edit added at bean
    private ArrayList<MoeUserEntity> userEntities = new ArrayList<>();
    private SendPlateAdapter plateAdapter;
    /**
     * Plates shown in the plate list. The adapter is built on this same list, so changes here only
     * appear after notifyDataSetChanged. openPlateSearch caps it at maxPlate when inserting a
     * plate that is not already listed.
     */
    private ArrayList<Plate> plates;
    private Plate currentPlate;
    /**
     * Images in the post: local files and online images from an edited post. uploadImages walks it
     * in order, and the position suffix it adds to uploaded URLs is the index in this list.
     */
    private ArrayList<MoeImageFile> imageFiles = new ArrayList<>();
    /**
     * Paths passed in under KEY_IMAGES; initClass turns the ones that name existing files into
     * imageFiles.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Records added from the record screen or loaded from an edited post. uploadRecords treats
     * entries that already have a recordHash as uploaded and skips them.
     */
    private ArrayList<SendRecordEntity> recordEntities = new ArrayList<>();
    /**
     * Mirrored from the two radio buttons after each change in the group and sent with the post.
     */
    private boolean isOriginal = false;
    private boolean isCopy = false;
    private TextView postTipsText;

    /**
     * Created lazily by getHttpClient for image uploads. finish() cancels its queued and running
     * calls tagged with TAG, and skips that step when no upload ever created it.
     */
    private OkHttpClient okHttpClient;
    private LoadingDialog2 loadingDialog;
    /**
     * While false, finish() posts a CloseEvent.
     */
    private boolean isPostSent;
    private View rewardLayout;
    private MoeRadioButton rewardRadio;
    private SubjectEntity subjectEntity;
    public static final String KEY_SUBJECT_ENTITY = "subjectEntity";

    //载入编辑数据
    public static final String KEY_IS_EDIT = "key_edit";
    public static final String KEY_IS_EDIT_MANAGER = "key_edit_manager";
    public static final String KEY_POST = "key_post";
    public static final String KEY_PLATE = "key_plate";
    public static final String KEY_IMAGES = "key_images";
    /**
     * Character budget of the editor; addSubject and addAt refuse an insertion that would push the
     * editor's text size past it.
     */
    public static final int MAX_ARTICLE_TXT_COUNT = 2000;
    /**
     * Created on first use in loadEditData and reused on later loads.
     */
    private PostDetailLoader editLoader;
    private boolean isEdit;
    private boolean isEditManager;
    //这条帖子的
    private Post post;
    private String postId;

    //发帖计数器 如果线程结束前 计数器+1 则不在处理
    private int submitCount = 100;
    /**
     * Read from AppConfig in getCreateData. updateRecordButtonState dims the record button once
     * this many records are held, and startRecordActivity reads the dimmed alpha as the limit.
     */
    private int maxRecordCount;
    /**
     * Bound used when openPlateSearch inserts a newly chosen plate: with 3 plates already listed,
     * the plate at index 0 is dropped and the new one takes index 0.
     */
    public static int maxPlate = 3;
    private Boolean isReward = false;//是否开启赏金榜
    /**
     * Sent as 1 or 0 with the post; it starts as true and follows the save-image checkbox.
     */
    private boolean saveImg = true;

    @Override
    protected BaseLogic creatLogic() {
        // The rest of the class casts logic to SendPostLogic, so the instance returned here must
        // be one.
        return createLogicInstance();
    }

    protected SendPostLogic createLogicInstance() {
        return new SendPostLogic(TAG, this);
    }


    @Override
    protected void getCreateData(Intent intent) {
        // Created here, before setupPlateList builds the adapter on it, so the adapter and this
        // method share one list.
        plates = new ArrayList<>();

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            isEdit = bundle.getBoolean(KEY_IS_EDIT, false);
            isEditManager = bundle.getBoolean(KEY_IS_EDIT_MANAGER, false);
            if (isEdit) {
                // 初始化帖子数据
                post = (Post) bundle.getSerializable(KEY_POST);
                if (post == null) {
                    showToast("数据有误!");
                    finish();
                    return;
                }
                postId = String.valueOf(post.getPost_id());
            }
            Serializable serializable = bundle.getSerializable(KEY_IMAGES);
            if (serializable != null) {
                imagePaths = (ArrayList<String>) serializable;
            }
            Object entity = bundle.getSerializable(KEY_SUBJECT_ENTITY);
            if (entity instanceof SubjectEntity) {
                subjectEntity = (SubjectEntity) entity;
            } else {
                subjectEntity = H5Activity.getJsSubjectEntity();
            }
            //圈子
            Serializable serializable2 = bundle.getSerializable(KEY_PLATE);
            if (serializable2 instanceof Plate) {
                currentPlate = (Plate) serializable2;
            } else {
                currentPlate = H5Activity.getJsPlate();
            }
            if (currentPlate != null) {
                currentPlate.setAdd(true);
                plates.add(currentPlate);
            }
        }

        maxRecordCount = AppConfig.getInstance().getConfigValue();
    }

    @Override
    protected void initClass() {
        if (imagePaths == null || imagePaths.size() == 0) {

        } else {
            for (int i = 0; i < imagePaths.size(); i++) {
                File file = new File(imagePaths.get(i));
                if (file.isFile()) {
                    imageFiles.add(new MoeImageFile(file.getAbsolutePath()));
                }
            }
        }
    }


    @Override
    protected void findViews() {
        protocolLayout = findViewById(R.id.protocol_layout);
        protocolCheckBox = findViewById(R.id.protocol_checkbox);
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = (ImageView) findViewById(R.id.back_button);
        sendButton = (TextView) findViewById(R.id.right_text_button);
        scrollView = findViewById(R.id.nestedScrollView);
        addSubjectButton = findViewById(R.id.add_subject_btn);
        loadingErrorViewStub = findViewById(R.id.loading_error_view_stub);
        sendTipsButton = findViewById(R.id.send_post_tips_btn);
        plateOtherView = findViewById(R.id.plateOther);
        originalRadio = findViewById(R.id.cb_original);
        copyRadio = findViewById(R.id.cb_copy);
        typeRadioGroup = findViewById(R.id.radio_group);
        plateRecyclerView = findViewById(R.id.rvPlate);
        mMoeRichEditLayout = findViewById(R.id.multi_edit_layout);

        titleEdit = findViewById(R.id.titleEdit);
        post_content_re = findViewById(R.id.post_content_re);
        tv_content_count = findViewById(R.id.tv_content_count);
        pictureView = findViewById(R.id.picture_iv);
        recordButton = findViewById(R.id.a_recording_btn);
        postTipsText = findViewById(R.id.edit_post_tips_tv);
        rewardRadio = findViewById(R.id.cb_post_reward);
        rewardLayout = findViewById(R.id.cb_post_reward_layout);
        saveImgCheckBox = findViewById(R.id.save_img_checkbox);
    }

    @Override
    protected void initViews() {
        PostContentUtils.bindUploadRuleLink(getDelegate());

        titleText.setText("发贴");
        sendButton.setText("发布");
        sendButton.setTextColor(SkinManager.getInstance().getColor(R.color.b_color_c33));

        // Must run before fillEditData and onLogicCallback, which both use plateAdapter.
        setupPlateList();

        if (subjectEntity != null) {
            // Deferred with post so the topic insertion runs from the view's message queue after
            // this setup. The subject is also recorded in subjectEntities so later topic parsing
            // can match it, and it is inserted as the first item.
            titleEdit.post(new Runnable() {
                @Override
                public void run() {
                    subjectEntities.add(subjectEntity);
                    addSubject(subjectEntity.getName(), true);
                }
            });
        }
        titleEdit.setFocusableInTouchMode(true);
        titleEdit.requestFocus();
    }


    /**
     * Fills the form from the loaded post: the title, then the rich editor from the post's JSON
     * content, then create type, plate, images and records. The content JSON is a list of typed
     * items: 1000 carries text, while 1001 and 1002 carry an index into the post's images and
     * records, which is the same shape SendPostTask writes. Without manager rights the plate
     * choice and topic button are hidden; with them, plates and topics stay editable.
     */
    private void fillEditData() {
        if (post == null) {
            return;
        }

        mMoeRichEditLayout.setCanDelOrAddTopic(isEditManager);

        String content = post.getContent();
        titleEdit.setText(post.getTitle());

        //如果无内容 忽略
        if (TextUtils.isEmpty(content) || content.length() < 5) {
        } else {
            try {
                ArrayList<SendTxtImgEntity> contentList = GsonUtils.getGson().fromJson(content
                        , new TypeToken<ArrayList<SendTxtImgEntity>>() {
                        }.getType());

                // Collects the text of every text item so that mentions can be parsed once over
                // the whole post after the loop.
                StringBuilder sb = new StringBuilder();

                for (SendTxtImgEntity item : contentList) {
                    if (item.getType() == 1000) {
                        String editContent = item.getContent();
                        sb.append(editContent).append("\n");
                        // Puts a space before each @{{ marker and after each }}@ marker before
                        // display. For example, a@{{x}}@b becomes a @{{x}}@b after the first
                        // replace and a @{{x}}@ b after the second.
                        if (editContent.contains("@{{")) {
                            editContent = editContent.replaceAll("@\\{\\{", " @\\{\\{");
                        }
                        if (editContent.contains("}}@")) {
                            editContent = editContent.replaceAll("\\}\\}@", "\\}\\}@ ");
                        }
                        post_content_re.setDynamicTextForEdit(editContent);
                        mMoeRichEditLayout.setLastEditTextContent(post_content_re.getText());
                    } else if (item.getType() == 1001) {
                        // The item index selects an entry of post.getImages(). An index past its
                        // end throws into the catch below, leaving the editor filled only up to
                        // that item.
                        mMoeRichEditLayout.insertImageAtCursor(post.getImages().get(item.getIndex()).getPath());
                    } else if (item.getType() == 1002) {
                        mMoeRichEditLayout.insertRecordAtCursor((RecordEntity) post.getRecords().get(item.getIndex()));
                    }
                }

                // Replaces userEntities with the users parsed from the joined text, so the mention
                // limit and later serialisation start from the mentions already in the post.
                userEntities = post_content_re.parseMentions(sb.toString());
            } catch (Exception e) {
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
            }
        }

            if (!isEditManager) {
                postTipsText.setVisibility(View.VISIBLE);
            }

            // Create type 1 checks the original radio and 2 checks the copy radio; any other value
            // leaves both unchecked.
            if (post.getCreate_type() == 1) {
                originalRadio.setChecked(true);
            } else if (post.getCreate_type() == 2) {
                copyRadio.setChecked(true);
            }
            rewardLayout.setVisibility(View.INVISIBLE);
            if (!isEditManager) {
                plateOtherView.setVisibility(View.INVISIBLE);
                addSubjectButton.setVisibility(View.INVISIBLE);
            }
            // Builds a plate from the post's block fields and appends it to plates as the selected
            // one. SendPostTask later sends "0" when this block id is unchanged.
            Plate plate = new Plate();
            plate.setAdd(true);
            plate.setId(String.valueOf(post.getBlock_id()));
            plate.setTitle(post.getBlock_name());
            plate.setImage(post.getBlock_img_url());
            plates.add(plate);
            plateAdapter.setMultiSelect(true);
            plateAdapter.setCanClear(isEditManager);
            plateAdapter.setSelectedPlate(plate);
            plateAdapter.notifyDataSetChanged();

            // Existing images become online MoeImageFile entries, which uploadImages sends by
            // their stored path and size instead of uploading them again.
            if (post.getImages() != null && post.getImages().size() > 0) {
                for (PostImage postImage : post.getImages()) {
                    imageFiles.add(new MoeImageFile(postImage));
                }
            }
            if (post.getRecords() != null && post.getRecords().size() > 0) {
                for (Post.RecordBean recordBean : post.getRecords()) {
                    // Carrying over the record hash makes uploadRecords skip these records.
                    SendRecordEntity sendRecordEntity = new SendRecordEntity(recordBean.getPath(), recordBean.getLen());
                    sendRecordEntity.setRecordHash(recordBean.getRecordHash());
                    recordEntities.add(sendRecordEntity);
                }
            }
            titleEdit.requestFocus();
            // Places the cursor at the end of the loaded title.
            titleEdit.setSelection(post.getTitle().length(), post.getTitle().length());
    }

    private void setupRewardListener() {
        // The binder reports each check change, and the lambda keeps isReward in step. Only the
        // new-post path of SendPostTask sends isReward.
        RewardCheckBinder.bindRewardCheckBox(rewardLayout, rewardRadio, (Function1<Boolean, Unit>) (Boolean isChecked) -> {
            isReward = isChecked;
            return null;
        });
    }

    @Override
    protected void addListeners() {
        setupRichEditCallbacks();
        setupRewardListener();
        saveImgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DetailTracker.reportDetailGiftClick();
                saveImg = isChecked;
            }
        });
        //插入图片
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicFromLibrary();
            }
        });
        addSubjectButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                openSubjectList();
            }
        });

        recordButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                startRecordActivity();
            }
        });

        // findViewById returns null when the id is absent from the layout, so the listener is only
        // attached when the view exists.
        if (sendTipsButton != null) {
            sendTipsButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    AppNavigator.openPostDetailFromFeed(view.getContext(), 11535, null, 0, -1);
                }
            });
        }

        findViewById(R.id.a_follow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserChoose();
            }
        });

        sendButton.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View view) {
                submit();
            }
        });
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                confirmExit();
            }
        });

        plateOtherView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                openPlateSearch();
            }
        });

        // Builds the title filters with a length of 40 and the over-limit tip string.
        titleEdit.setFilters(LengthLimitFilter.createFilters(40, getString(R.string.post_title_max_num_tips)));

        typeRawRadioGroup();

    }

    //打开选择话题列表
    private void openSubjectList() {
        DetailTracker.reportDetailTypeStringThreeClick("选择话题");
        Intent intent = new Intent(this, SubjectListActivity.class);
        ActivityLauncher.from(this).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null) {
                    SubjectEntity subjectEntity = (SubjectEntity) data.getSerializableExtra("data_kk");
                    subjectEntities.add(subjectEntity);
                    addSubject(subjectEntity.getName(), false);
                }
            }
        });
    }

    /**
     * Opens plate search in mode 1 and applies the returned plate. Every listed plate is unmarked
     * first. Then either the matching plate already in the list is marked and selected, or the new
     * plate is inserted at index 0. Matching uses plates.indexOf, so it depends on Plate.equals.
     * Example with maxPlate 3 and plates [A, B, C]: choosing D removes A and gives [D, B, C].
     */
    private void openPlateSearch() {
        Intent intent = new Intent(SendTxtImgActivity.this, SearchPlateActivity.class);
        intent.putExtra("model", 1);//选择圈子
        ActivityLauncher.ActivityResultCallback callback = new ActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null) {
                    Serializable serializable = data.getSerializableExtra("plate");
                    if (serializable != null && serializable instanceof Plate) {
                        Plate selectPlate = (Plate) serializable;
                        selectPlate.setAdd(true);
                        int position = plates.indexOf(selectPlate);
                        for (int i = 0; i < plates.size(); i++) {
                            plates.get(i).setAdd(false);
                        }
                        if (position >= 0) {//如果列表中已经有该圈子
                            plates.get(position).setAdd(true);
                            plateAdapter.setSelectedPlate(plates.get(position));
                            plateAdapter.notifyDataSetChanged();
                            return;
                        }
                        if (plates.size() >= maxPlate) {
                            plates.remove(0);
                        }
                        plateAdapter.setSelectedPlate(selectPlate);
                        plates.add(0, selectPlate);
                        plateAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        ActivityLauncher.from(this).startActivityForResult(intent, callback);
    }

    //设置圈子列表
    protected void setupPlateList() {
        plateAdapter = new SendPlateAdapter(SendTxtImgActivity.this, plates, TAG);
        plateRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        plateRecyclerView.setAdapter(plateAdapter);
    }

    @Override
    protected void beginAction() {
        if (currentPlate == null && !isEdit) {
            ((SendPostLogic) logic).loadHotPlates();
        }
        if (isEdit) {
            loadEditData();
        }
    }

    // 加载编辑数据
    private void loadEditData() {
        if (editLoader == null) {
            editLoader = new PostDetailLoader();
        }
        editLoader.bind(postId, this, loadingErrorViewStub, new PostDetailLoader.PostLoadListener() {
            @Override
            public void onPostLoaded(Post dataPost) {
                post = dataPost;
                fillEditData();
            }
        });
        editLoader.loadPost();
    }


    @Override
    protected int createContetntView() {
        return R.layout.activity_send_txt_msg;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        if (isPostSent == false) {//没有获得回调
            EventBus.getDefault().post(new CloseEvent());
        }
        if (null != okHttpClient) {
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


    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "EDIT_POST_ONLIE_IMAGE_COUNT", 0);
        RecordPlayManager2.getInstance().stopPlayback();
        SearchHistoryManager.getInstance().release();
        PostContentUtils.INSTANCE.clearCache();
    }

    private boolean isTitleEmpty() {
        // Only an empty title counts; TextUtils.isEmpty treats a title of spaces as filled.
        String title = titleEdit.getText().toString();
        return TextUtils.isEmpty(title);
    }

    /**
     * Treats the content as empty when the editor has no items, or has exactly one item whose
     * EditText text is empty. A single item without an EditText counts as content, and so do two
     * empty text items.
     */
    private boolean isContentEmpty() {
        ArrayList<ContentItem> contentItems = mMoeRichEditLayout.getContentItems();
        boolean isEmpty = contentItems.size() <= 0;

        if (!isEmpty && contentItems.size() == 1) {
            ContentItem firstItem = contentItems.get(0);
            EditText editText = firstItem.getEditText();
            if (editText != null && TextUtils.isEmpty(editText.getText().toString())) {
                isEmpty = true;
            }
        }

        return isEmpty;
    }


    /**
     * Checks, in order, the title, the content, the plate and the protocol box. It stops at the
     * first failure with a scroll and a toast, and shakes the plate list or the protocol row for
     * the last two. A missing plate is only an error for a new post; in edit mode a null plate is
     * passed on, and SendPostTask sends it as plate id "0".
     */
    private void submit() {
        if (isTitleEmpty()) {
            scrollView.fullScroll(View.FOCUS_UP);
            showToast("哎呀~标题漏填了哦");
            return;
        }

        if (isContentEmpty()) {
            showToast("内容空空，无从发布~");
            return;
        }
        Plate plate = plateAdapter.getSelectedPlate();
        if (plate == null && !isEdit) {
            scrollView.fullScroll(View.FOCUS_DOWN);
            ShakeAnimHelper.INSTANCE.playShakeAnimation(plateRecyclerView);
            showToast("发布前请先选择发往圈子~");
            return;
        }

        if (!protocolCheckBox.isChecked()) {
            scrollView.fullScroll(View.FOCUS_DOWN);
            ShakeAnimHelper.INSTANCE.playShakeAnimation(protocolLayout);
            showToast(R.string.send_unlock_img_protocol_tips);
            return;
        }
        submitWithPlate(plate);
    }

    /**
     * The dialog is shown before the counter is raised and captured, so the new task's expected
     * count equals the counter at launch. Any later raise, from dismissing the dialog or from
     * another submit, makes this task stop at its next check.
     */
    private void submitWithPlate(Plate plate) {
        showLoadingDialog();
        submitCount++;
        Thread thread = new Thread(new SendPostTask(submitCount, plate));
        thread.start();
    }


    /**
     * @return 执行成功
     */
    private boolean uploadImages(JSONArray imageJsonArray, int submitCount) {
        try {
            if (imageFiles != null && imageFiles.size() > 0) {
                List<MoeRichImageView> currentImagePaths = mMoeRichEditLayout.getRichEditTextAllImgs();
                // Syncs imageFiles against the image views the editor currently holds before
                // anything is uploaded.
                PostContentUtils.INSTANCE.syncImageFiles(currentImagePaths, imageFiles);
                PostContentUtils.INSTANCE.cancelUpload();
                for (int i = 0; i < imageFiles.size(); i++) {
                    // Checked before each image, so a dismissed dialog or a newer submit stops the
                    // loop between uploads.
                    if (submitCount != SendTxtImgActivity.this.submitCount) {
                        return true;
                    }
                    if (!imageFiles.get(i).isLoaclFile()) { // 在线图片不需要上传
                        JSONObject object = new JSONObject();
                        object.put("url", imageFiles.get(i).getPostImage().getPath());  //在线图片拿到图片的在线地址
                        object.put("size", imageFiles.get(i).getPostImage().getSize());
                        imageJsonArray.put(object);
                    } else {
                        String filePath = imageFiles.get(i).getRealImagUrl();
                        // When the helper reports that it appended a cached entry for this path,
                        // no compression or upload is done for it.
                        if (!PostContentUtils.INSTANCE.appendCachedImage(imageJsonArray, filePath)) {
                            // Compresses with Luban and leaves files below
                            // AppConstants.COMPRESS_IGNORE_SIZE as they are.
                            File file = Luban.with(this)
                                    .setFocusAlpha(false)
                                    .ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE)
                                    .get(filePath);

                            // Compression can take time, so the count is checked again before the
                            // network upload.
                            if (submitCount != SendTxtImgActivity.this.submitCount) {
                                return true;
                            }

                            final UIGeter result = ApiClient.getInstance().uploadImage(getHttpClient(), file, TAG);
                            if (!result.isSuccess()) {
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onLogicCallback(result, 2);
                                        }
                                    });
                                }
                                return false;
                            }
                            String url = (String) result.getReturnObject();
                            // A successful result without a URL is treated as a failure too.
                            if (TextUtils.isEmpty(url)) {
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onLogicCallback(result, 2);
                                        }
                                    });
                                }
                                return false;
                            }
                            JSONObject object = new JSONObject();
                            // The image's index in imageFiles is appended as a query; for example,
                            // index 2 gives url?position=2. Online images above carry no such
                            // suffix.
                            object.put("url", ((Object) url) + "?position=" + i);
                            object.put("size", getImageSize(file));

                            imageJsonArray.put(object);
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIGeter result = new UIGeter();
                        result.setSuccess(false);
                        result.setMessage("发送失败，请稍候再试");
                        onLogicCallback(result, 2);
                    }
                });
            }
            return false;
        }
        return true;
    }

    /**
     * Reads only the image header with inJustDecodeBounds, so no pixel memory is allocated, and
     * returns width x height, for example 1080x1920. If the file cannot be decoded, BitmapFactory
     * leaves both sizes at -1, which gives -1x-1.
     */
    private String getImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getPath(), options);

        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        return imageWidth + "x" + imageHeight;
    }

    private OkHttpClient getHttpClient() {
        // Built on the first upload and then reused, so finish() can find and cancel this screen's
        // tagged calls on it.
        if (okHttpClient == null) {
            okHttpClient = OkHttpClientUtil.getInstall().getOkHttpClient(60000);
        }
        return okHttpClient;
    }

    /**
     * @return 执行成功
     */
    private boolean uploadRecords() {
        if (recordEntities != null && recordEntities.size() > 0) {
            List<RecordPlayStateView2> currentRecordViews = mMoeRichEditLayout.getRichEditTextAllRecordView();
            // Syncs recordEntities against the record views the editor currently holds before
            // uploading.
            PostContentUtils.INSTANCE.syncRecordFiles(currentRecordViews, recordEntities);

            for (int i = 0; i < recordEntities.size(); i++) {
                SendRecordEntity record = recordEntities.get(i);
                if (!TextUtils.isEmpty(record.recordHash)) {
                    KGLog.d(TAG, "包含了recordHash");
                    continue;
                }
                String mp3FilePath = record.recordPath;
                File file = new File(mp3FilePath);
                // The recorded file may be gone from disk; the send fails with a message instead
                // of uploading.
                if (!file.isFile()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UIGeter failResult = new UIGeter();
                            failResult.setSuccess(false);
                            failResult.setMessage("录音文件不存在");
                            onLogicCallback(failResult, 2);
                        }
                    });
                    return false;
                }
                try {
                    String recordHash = new FileUploadThread(null).uploadFileWithProgress(file, new FileUploadThread.UploadProgressAdapter(1) {
                        @Override
                        public void onChunkProgress(int type, int chunkIndex, int progress) {
                        }
                    });
                    record.recordHash = recordHash;
                } catch (final Exception e) {
                    e.printStackTrace();
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIGeter failResult = new UIGeter();
                                failResult.setSuccess(false);
                                // ServerException messages are shown as they are; any other error
                                // gets a generic network message.
                                failResult.setMessage(e instanceof ServerException ? e.getMessage() : "¯\\\\_(ツ)_/¯网络不给力，请稍后再试");
                                onLogicCallback(failResult, 2);
                            }
                        });
                    }
                    return false;
                }
            }
        }
        return true;
    }

    private void startRecordActivity() {
        DetailTracker.reportDetailTabClick("3");
        // The dimmed alpha set by updateRecordButtonState serves as the limit flag: at 0.5 a toast
        // names maxRecordCount and the record screen is not opened.
        if (recordButton.getAlpha() == 0.5F) {
            showToast(String.format("最多只能添加%s个录音哦", maxRecordCount));
            return;
        }
        openRecordScreen();
    }

    private void openRecordScreen() {
        // 打开录音界面
        ActivityLauncher.from(this).startActivityForResult(new Intent(SendTxtImgActivity.this, RecordCommunityActivity.class), new ActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null) {
                    SendRecordEntity sendRecordEntity = (SendRecordEntity) data.getParcelableExtra("record_file_path");
                    if (sendRecordEntity != null) {
                        recordEntities.add(sendRecordEntity);
                        SearchHistoryManager.getInstance().addHistory(sendRecordEntity.recordPath);
                        mMoeRichEditLayout.insertRecordAtCursor(sendRecordEntity);
                        updateRecordButtonState();
                    }
                }
            }
        });
    }

    //////////////////////@写入

    public void onEventMainThread(UserListWrapper msg) {
        // EventBus delivers UserListWrapper here on the main thread. addAt inserts as many of the
        // chosen users as fit the text limit and returns them. They are added to userEntities, and
        // duplicates by user id are then removed.
        List<MoeUserEntity> moeUserEntities = addAt(msg.users);
        userEntities.addAll(moeUserEntities);
        removeDuplicateUsers();
    }

    /**
     * Example with a limit of 3: three records dim the button to 0.5, and removing one restores
     * 1.0.
     */
    private void updateRecordButtonState() {
        if (recordEntities.size() >= maxRecordCount) {
            recordButton.setAlpha(0.5F);
        } else {
            recordButton.setAlpha(1.0F);
        }
    }

    /**
     * Keeps the first entity for each user id, in the original order; for example, ids [5, 7, 5]
     * become [5, 7]. The same list object is cleared and refilled.
     */
    private void removeDuplicateUsers() {
        ArrayList<MoeUserEntity> userList = new ArrayList<>();
        Set<Object> set = new HashSet<Object>();

        for (MoeUserEntity entity : userEntities) {
            if (set.add(entity.getUserId())) {
                userList.add(entity);
            }
        }
        userEntities.clear();
        userEntities.addAll(userList);
    }

    /**
     * openUserChoose refuses to open the user picker once userEntities holds this many users.
     */
    private static final int MAX_AT_USER_COUNT = 10;


    /**
     * Topics added in this session, from the intent or the subject list. SendPostTask and
     * openUserChoose match editor text against this list when parsing topics.
     */
    private ArrayList<SubjectEntity> subjectEntities = new ArrayList<>();

    public void addSubject(String name, boolean isFirst) {
        // Counts the #name# form against the limit: a name of abc adds 5, so with 1995 characters
        // it is inserted (2000), and with 1996 it is refused (2001) with a toast. Callers add the
        // subject to subjectEntities before this check.
        if ((("#" + name + "#").length() + mMoeRichEditLayout.getTxtSize()) > MAX_ARTICLE_TXT_COUNT) {
            ToastUtils.show(this, String.format("客官，人家只能容纳%s个字呢", MAX_ARTICLE_TXT_COUNT));
            return;
        }
        mMoeRichEditLayout.insertRichItem(name, new TopicRule(), isFirst);
    }

    //处理从@列表获取到的数据列表
    public List addAt(List<MoeUserEntity> list) {
        List<MoeUserEntity> at = new ArrayList<>();
        for (MoeUserEntity entity : list) {
            if ((" @" + entity.getNickname() + " ").length() + mMoeRichEditLayout.getTxtSize() > MAX_ARTICLE_TXT_COUNT) {
                ToastUtils.show(this, String.format("客官，人家只能容纳%s个字呢", MAX_ARTICLE_TXT_COUNT));
                return at;
            } else {
                at.add(entity);
                mMoeRichEditLayout.insertRichItem(entity.getNickname(), new AtUserRule(), false);
            }
        }
        return at;
    }

    /////////////////////////////@全局@start/////////////////
    private void openUserChoose() {
        // Runs the mention parser over the full editor content with userEntities before checking
        // against MAX_AT_USER_COUNT. Below that limit, the picker opens with the current users
        // passed as source.
        DetailTracker.reportDetailTabClick("2");
        MentionTopicParser.parseContentAndTags(mMoeRichEditLayout.getRichEditTextAllContent(), userEntities, (List) subjectEntities, true);
        if (userEntities == null || userEntities.size() >= MAX_AT_USER_COUNT) {
            ToastUtils.show(this, "客官，最多只能@" + MAX_AT_USER_COUNT + "个用户呢");
        } else {
            Intent intent = new Intent(this, ChooseUserActivity.class);
            intent.putExtra("source", userEntities);
            startActivity(intent);
        }
    }


    ////////////////////@ global end//////////////////////////
    ////////////////////@图片选择////////////////////////////
    public void takePicFromLibrary() {
        // Stops at 15 images. Otherwise it rebuilds ImageUtils' path list from the current images
        // and stores the number of online images under EDIT_POST_ONLIE_IMAGE_COUNT, which
        // onDestroy resets. It then opens the picker with MULTI_SELECT false and UPLOAD_IMG_SIZE
        // 1, adding from FROM_COMMENT in edit mode when online images exist. The result goes to
        // handleImageResult.
        if (imageFiles.size() >= 15) {
            showToast("最多支持15张图片");
            return;
        }

        if (imageFiles.size() > 0) {
            ImageUtils.clearImagePaths();
            for (int i = 0; i < imageFiles.size(); i++) {
                ImageUtils.addImagePath(imageFiles.get(i).getRealImagUrl());
            }
        } else {
            ImageUtils.clearImagePaths();
        }
        //打开选择
        DetailTracker.reportDetailTabClick("1");
        SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "EDIT_POST_ONLIE_IMAGE_COUNT", MoeImageFile.getOnlineImgSize(imageFiles));
        Intent intent = new Intent(SendTxtImgActivity.this, ImageGridChoiceActivity.class);
        if (isEdit && MoeImageFile.haveOnlineImg(imageFiles)) {
            intent.putExtra("from", "FROM_COMMENT");
        }
        intent.putExtra("MULTI_SELECT", false).putExtra("UPLOAD_IMG_SIZE", 1);
        ActivityLauncher.from(this).startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, final Intent data) {
                handleImageResult(data);
            }
        });
    }

    /**
     * A null Intent or an empty path list does nothing. Only the first returned path has its
     * bounds checked and is inserted into the editor, but every returned path is added to
     * imageFiles. A first image with either bound above 8000 is refused before anything is added.
     */
    private void handleImageResult(Intent data) {
        if (data == null) {
            return;
        }
        ArrayList<String> bmps = data.getStringArrayListExtra("RESULT_IMG_PATH");
        if (bmps == null || bmps.size() == 0) {
        } else {
            if (KGLog.isDebug()) {
                KGLog.d("多选图集  " + Arrays.toString(bmps.toArray()));
            }

            int[] bounds = ImageUtils.getImageBounds(bmps.get(0));
            if (bounds.length > 1 && (bounds[0] > 8000 || bounds[1] > 8000)) {
                ToastUtils.show(this, "暂不支持该图片尺寸~");
                return;
            }

            for (int i = 0; i < bmps.size(); i++) {
                MoeImageFile moeImageFile = new MoeImageFile(bmps.get(i));
                imageFiles.add(moeImageFile);
            }
            mMoeRichEditLayout.insertImageAtCursor(bmps.get(0));
        }
    }

    /////////////////@图片选择 END/////////////////

    //////////////////dialog///////////////////////
    private void showLoadingDialog() {
        // Dismisses any earlier dialog first, so only one is held at a time. It attaches
        // DismissCounterListener, so dismissing this dialog, whether by the user or by
        // dismissLoadingDialog, raises submitCount.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setOnDismissListener(new DismissCounterListener(this));
        loadingDialog.show();
    }

    /**
     * Holds the activity only through a SoftReference and does nothing once that reference has
     * been cleared. Each dismissal raises submitCount by one, which makes a running SendPostTask
     * stop at its next check; after a completed send there is no task left for it to affect.
     */
    private static class DismissCounterListener implements DialogInterface.OnDismissListener {
        private SoftReference<SendTxtImgActivity> activityRef;

        public DismissCounterListener(SendTxtImgActivity activity) {
            activityRef = new SoftReference<SendTxtImgActivity>(activity);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().submitCount++;
            }
        }
    }

    private void dismissLoadingDialog() {
        DialogDismisser.dismiss(loadingDialog);
        // Clearing the field lets the next showLoadingDialog and the upload thread see that no
        // dialog is held.
        loadingDialog = null;
    }

    /**
     * Leaves at once when both the title and the content are empty; otherwise it asks first, with
     * a message that differs in edit mode. Both actions share one callback, which closes the
     * dialog and finishes only when the reported type is 0.
     */
    private void confirmExit() {
        if (isTitleEmpty() && isContentEmpty()) {
            finish();
        } else {
            Function2<MoeDialog, Integer, Unit> dialogCallback = (MoeDialog dialog, Integer type) -> {
                dialog.dismiss();
                if (type == 0) {
                    finish();
                }
                return null;
            };
            ((MessageDialogBuilder) new MessageDialogBuilder(this).setTitle("提示")
                    .setMessage(isEdit ? "确定放弃重新编辑吗？更新的内容会丢失噢" : "确定放弃发贴吗，编辑的内容会丢失哦")
                    .addNegativeAction("确定", dialogCallback)).addPositiveAction("取消", dialogCallback).show();
        }
    }

    private void showResultPage(Post createPost, String message) {
        // A null post shows nothing. Status 1 opens the sent page with the post; any other status
        // opens the checking page with the audit message.
        if (createPost == null) {
            return;
        }
        int status = createPost.getStatus();
        if (status == 1) {
            SendPostOKActivity.Companion.start(this, createPost);
        } else {
            SendPostCheckingActivity.Companion.start(this, createPost.getAudit_msg());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to confirmExit, the same path as the back button, so
        // a filled form gets the prompt.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onLogicCallback(UIGeter result, int type) {
        switch (type) {
            case 5:
                ArrayList<Plate> dataPlate = (ArrayList<Plate>) result.getReturnObject();
                plates.addAll(dataPlate);
                plateAdapter.notifyDataSetChanged();
                break;
            case 1:
            case 2:
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }

                if (type == 1) {
                    //回调到 外层
                    if (plateAdapter.getSelectedPlate() != null && plateAdapter.getSelectedPlate().getIs_attend() != 1) {
                        CmyInfoListDetailEntity infoDetailEntity = new CmyInfoListDetailEntity(plateAdapter.getSelectedPlate());
                        infoDetailEntity.setIs_attend(1);
                        EventBus.getDefault().post(new InfoDetailHolder(infoDetailEntity, 2));
                    }

                    Post createPost = (Post) result.getReturnObject();
                    // PostWithIndex 6 is only posted when getIsNull returns 0, while the result
                    // page opens for any non-null post.
                    if (createPost != null && createPost.getIsNull() == 0)
                        EventBus.getDefault().post(new PostWithIndex(6, createPost));
                    if (createPost != null) {
                        showResultPage(createPost, result.getMessage());
                    }
                    finish();
                }
                break;
            case 10:
            case 11:
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }

                if (type == 10) {
                    Post createPost = (Post) result.getReturnObject();
                    if (createPost != null) {
                        // post is non-null here because getCreateData finishes the activity in
                        // edit mode without one. The updated post takes the original post id
                        // before it is broadcast with index 7.
                        createPost.setOld_post_id(post.getPost_id());
                        EventBus.getDefault().post(new PostWithIndex(7, createPost));
                        showResultPage(createPost, result.getMessage());
                    }

                    finish();
                }
                break;
        }
    }

    /**
     * Runs one submit off the UI thread, tied to the submitCount value captured at launch. It
     * uploads images, then records, then walks the editor items to build the content list and the
     * mention string. It checks the captured count after the image upload and again before
     * sending, and returns silently whenever the count no longer matches. Upload failures have
     * already been reported by the upload methods, so run only returns.
     */
    public class SendPostTask implements Runnable {
        private int expectedCount;
        private Plate plate;

        public SendPostTask(int expectedCount, Plate plate) {
            this.expectedCount = expectedCount;
            this.plate = plate;
        }

        @Override
        public void run() {
            JSONArray imageJsonArray = new JSONArray();
            if (!uploadImages(imageJsonArray, expectedCount)) {
                return;
            }
            if (expectedCount != SendTxtImgActivity.this.submitCount) {
                return;
            }
            if (!uploadRecords()) {
                return;
            }

            ArrayList<SendTxtImgEntity> entityList = new ArrayList<>();
            ArrayList<ContentItem> contentItems = mMoeRichEditLayout.getContentItems();
            StringBuilder stringBuilder = new StringBuilder();
            // Images and records are numbered separately in editor order. For example, text,
            // image, text, image, record gives 1000, 1001 with index 0, 1000, 1001 with index 1,
            // and 1002 with index 0; fillEditData reads these indexes back into the post's images
            // and records.
            int imgCount = 0;
            int recordCount = 0;
            List<SubjectEntity> subjectEntityList = new ArrayList<>();
            for (ContentItem contentItem : contentItems) {
                if (contentItem != null && contentItem.getEditText() != null
                        && contentItem.getEditText().getText() != null) {
                    String contentText = contentItem.getEditText().getText().toString();
                    // An empty text item produces no entry at all.
                    if (contentText.length() == 0)
                        continue;
                    // Topics found in each text item are collected into subjectEntityList, which
                    // is sent as JSON.
                    List<SubjectEntity> subjectList = MentionTopicParser.parseTopics(contentText, (List) subjectEntities);
                    subjectEntityList.addAll(subjectList);

                    // Works on a copy of userEntities. Element 0, when non-empty, replaces the
                    // text, and element 1, when non-empty, holds this item's mention data.
                    String[] parseResult = MentionTopicParser.parseContentAndTags(contentText, new ArrayList<MoeUserEntity>(userEntities), (List) subjectEntities, true);
                    String content = contentText;
                    String atUsersBeanString = "";
                    if (parseResult != null) {
                        if (!TextUtils.isEmpty(parseResult[0])) {
                            content = parseResult[0];
                        }
                        if (!TextUtils.isEmpty(parseResult[1])) {
                            atUsersBeanString = parseResult[1];
                        }
                    }
                    //////////////////////////////@至内容end
                    entityList.add(new SendTxtImgEntity(1000, content, 0));
                    if (atUsersBeanString.length() > 0) {
                        // Mention data from the text items is joined with commas, skipping items
                        // that have none.
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(atUsersBeanString);
                    }
                } else if (contentItem != null && contentItem.getImage() != null) {
                    entityList.add(new SendTxtImgEntity(1001, "", imgCount));
                    imgCount++;
                } else if (contentItem != null && contentItem.getRecord() != null) {
                    entityList.add(new SendTxtImgEntity(1002, "", recordCount));
                    recordCount++;
                }
            }

            if (expectedCount != SendTxtImgActivity.this.submitCount) {
                return;
            }
            // From here the loading dialog can no longer be cancelled by the user, and no further
            // count check follows before sending.
            if (loadingDialog != null) {
                loadingDialog.setCancelable(false);
            }
            String activitySubjectJsonString = GsonUtils.getGson().toJson(subjectEntityList);
            String contentString = GsonUtils.getGson().toJson(entityList);
            // Edit mode sends through sendVideoPost with the post id and without the reward flag.
            // A new post sends through sendPostWithStats with plate.getId() and isReward; plate is
            // non-null on that path because submit rejects a new post without a selected plate.
            if (isEdit) {
                // When editing, "0" is sent as the plate id if the post stays in its original
                // plate or no plate is selected. Otherwise the newly selected plate's id is sent.
                String newPlateId = plate == null ? "0" : plate.getId();
                if (plate != null && TextUtils.equals(String.valueOf(post.getBlock_id()), plate.getId())) {
                    newPlateId = "0";//没改变
                }
                ((SendPostLogic) logic).sendVideoPost(newPlateId, String.valueOf(post.getPost_id()), imageJsonArray, recordEntities,
                        titleEdit.getText().toString(), contentString, stringBuilder.toString(), activitySubjectJsonString,
                        isOriginal, isCopy, null, "", -1, "", "", "", saveImg ? 1 : 0, 1);
            } else {
                ((SendPostLogic) logic).sendPostWithStats("", plate.getId(), imageJsonArray, recordEntities,
                        titleEdit.getText().toString(), contentString, stringBuilder.toString(), activitySubjectJsonString,
                        isOriginal, isCopy, isReward.booleanValue(), null, "", -1, "", "", "", saveImg ? 1 : 0, 1);
            }
        }
    }

    /**
     * Keeps the model lists in step when the editor removes an item. For an image, an out-of-range
     * index is ignored; otherwise the first entry with the same real URL is removed. For a record,
     * the first entry whose path has the same extracted hash is removed when the index is in
     * range. The record button state is then refreshed and the view's entity released either way.
     */
    private void setupRichEditCallbacks() {
        mMoeRichEditLayout.setRichEditCloseImgListener(new Function2<String, Integer, Unit>() {
            @Override
            public Unit invoke(String realImagUrl, Integer removeIndex) {
                if (removeIndex < 0 || removeIndex >= imageFiles.size()) {
                    return null;
                }
                for (int i = 0; i < imageFiles.size(); i++) {
                    if (TextUtils.equals(imageFiles.get(i).getRealImagUrl(), realImagUrl)) {
                        imageFiles.remove(i);
                        break;
                    }
                }
                return null;
            }
        });
        mMoeRichEditLayout.setRichEditCloseRecordListener(new Function2<RecordPlayStateView2, Integer, Unit>() {
            @Override
            public Unit invoke(RecordPlayStateView2 recordPlayStateView, Integer removeIndex) {
                if (KGLog.isDebug()) {
                    KGLog.d("richEditCloseRecordListener  path :" + recordPlayStateView.getEntity().getPath());
                }
                if (removeIndex >= 0 && removeIndex < recordEntities.size()) {
                    for (int i = 0; i < recordEntities.size(); i++) {
                        if (TextUtils.equals(PostContentUtils.INSTANCE.extractHash(recordEntities.get(i).recordPath),
                                PostContentUtils.INSTANCE.extractHash(recordPlayStateView.getEntity().getPath()))) {
                            recordEntities.remove(i);
                            break;
                        }
                    }
                }
                updateRecordButtonState();
                recordPlayStateView.releaseEntity();
                return null;
            }
        });
    }

    /**
     * Reads both radios after each change instead of using checkedId, so the two flags match the
     * group's current state, including when neither radio is checked.
     */
    private void typeRawRadioGroup() {
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                isOriginal = originalRadio.isChecked();
                isCopy = copyRadio.isChecked();
            }
        });
    }
}
