/*
 * Shows a form for creating a new topic or editing an existing one, with a title field and a
 * description field. The static launchers put the mode, an optional topic and an optional origin
 * into the intent, and onCreate reads these before building the views. Submitting checks both
 * fields, shows a loading dialog and sends the text through TopicSaveRequest. On success the saved
 * topic goes back to the caller as a RESULT_OK intent under KEY_TOPIC_ENTITY and the screen
 * finishes. On failure the form stays open with a toast.
 */
package com.zaltatro.fanxing.shortvideo.topic.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicSaveRequest;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.common.event.ForceRefreshTopic;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class CreateTopicActivity extends com.zaltatro.shortvideoapp.common.BaseUIActivity implements View.OnClickListener {

    /**
     * Values stored under KEY_TYPE. Any value other than TYPE_CREATE_TOPIC takes the edit branch,
     * both for the screen title and in the success handler.
     */
    public static final int TYPE_CREATE_TOPIC = 0;
    public static final int TYPE_EDIT_TOPIC = 1;

    /**
     * 来源
     */
    public static final String KEY_FROM = "key_from";

    /**
     * The only KEY_FROM value the success handler checks. When the extra is absent, from reads as
     * 0, so the create flow just returns its result and finishes.
     */
    public static final int FROM_TOPIC_LIST = 1;


    public static final String KEY_TYPE = "key_type";
    /**
     * Used both ways: editTopic passes the topic in under this key, and a successful save returns
     * the saved topic under the same key.
     */
    public static final String KEY_TOPIC_ENTITY = "key_topic_entity";
    private EditText contentEdit;
    private EditText titleEdit;
    private TextView contentCountText;
    private TextView titleCountText;
    private int type;
    /**
     * Null when creating, so submit sends a null id. When editing, it is filled in place on
     * success and returned to the caller.
     */
    private TopicEntity topicEntity;
    private Button submitButton;
    private int from;
    /**
     * Created lazily by showLoading and reused for later submits. dismissLoading hides it without
     * discarding it.
     */
    private Dialog loadingDialog;

    public static void createNewTopic(Activity context,int requestCode,int from){
        Intent intent = new Intent(context,CreateTopicActivity.class);
        intent.putExtra(KEY_TYPE,TYPE_CREATE_TOPIC);
        intent.putExtra(KEY_FROM,from);
        context.startActivityForResult(intent,requestCode);
    }
    /**
     * Sets no KEY_FROM extra, so after a successful create no topic detail page is opened and no
     * refresh event is posted.
     */
    public static void createNewTopic(Activity context,int requestCode){
        Intent intent = new Intent(context,CreateTopicActivity.class);
        intent.putExtra(KEY_TYPE,TYPE_CREATE_TOPIC);
        context.startActivityForResult(intent,requestCode);
    }

    public static void editTopic(Activity context,TopicEntity topicEntity,int requestCode){
        Intent intent = new Intent(context,CreateTopicActivity.class);
        intent.putExtra(KEY_TYPE,TYPE_EDIT_TOPIC);
        intent.putExtra(KEY_TOPIC_ENTITY,topicEntity);
        context.startActivityForResult(intent,requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk_new_topic_activity);
        setDisplayHomeAsUpEnabled(true);
        // Must run before initTopBar, which reads type for the title and topicEntity for the
        // prefilled text.
        readIntentExtras();
        initTopBar();
    }

    private void initTopBar() {
        ((InterceptLayout)findView(R.id.root_layout)).setOnInterceptListener(new InterceptLayout.OnInterceptListener() {
            // Only watches ACTION_DOWN. A press outside both edit boxes hides the keyboard.
            @Override
            public boolean onIntercept(MotionEvent ev) {
                // 点击输入框以外的区域时收起键盘
                if (ev.getAction() == MotionEvent.ACTION_DOWN
                        && !isTouchInside(ev.getRawX(),ev.getRawY(),contentEdit)
                        && !isTouchInside(ev.getRawX(),ev.getRawY(),titleEdit)){
                    DisplayUtils.hideSoftInput(getActivity());
                }
                // Returning false never consumes the touch, so taps still reach buttons and fields
                // underneath.
                return false;
            }
        });
        if (type == TYPE_CREATE_TOPIC) {
            setTitle("创建话题");
        } else {
            setTitle("编辑话题");
        }
        contentEdit = (EditText) findView(R.id.dk_topic_audio_content_edit);
        contentCountText = (TextView) findView(R.id.dk_topic_content_count_text);
        titleEdit = (EditText) findView(R.id.dk_topic_title_edit);
        titleCountText = (TextView) findView(R.id.dk_topic_title_count_text);
        submitButton = (Button) findView(R.id.dk_topic_submit_btn);
        submitButton.setOnClickListener(this);
        // Watchers are attached before the edit text is prefilled, so the counters already show
        // the loaded topic's lengths.
        addTextWatchers();
        if (topicEntity != null) {
            contentEdit.setText(topicEntity.getMark());
            titleEdit.setText(topicEntity.getTitle());
        }
        titleEdit.setFocusable(true);
        contentEdit.setFocusable(true);
        titleEdit.requestFocus();
        DisplayUtils.showSoftInput(getActivity(), titleEdit);
    }

    private void addTextWatchers() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the trimmed length, so "  ab " shows 2 and whitespace alone shows 0 in
                // the empty colour.
                int count = s.toString().trim().length();
                if (count == 0) {
                    contentCountText.setTextColor(getResources().getColor(R.color.skin_basic_widget));
                } else {
                    contentCountText.setTextColor(getResources().getColor(R.color.dk_hint_highlight_color));
                }
                contentCountText.setText(String.valueOf(count));
            }
        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int count = s.toString().trim().length();
                if (count == 0) {
                    titleCountText.setTextColor(getResources().getColor(R.color.skin_basic_widget));
                } else {
                    titleCountText.setTextColor(getResources().getColor(R.color.dk_hint_highlight_color));
                }
                titleCountText.setText(String.valueOf(count));
            }
        });
    }


    /**
     * Compares raw screen coordinates with the view's on-screen bounds, including the edges. For
     * example, a view at (100,200) with size 300x50 accepts x from 100 to 400 and y from 200 to
     * 250. A null view counts as outside.
     */
    private boolean isTouchInside(float x,float y,View view){
        if (view == null){
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        return x >= location[0] && x <= (location[0] + view.getWidth()) && y >= location[1] && y <= (location[1] + view.getHeight());
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling runs.
        DisplayUtils.hideSoftInput(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog that may still be showing while a save request is pending.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // The absolute value makes swipes in either direction count. The keyboard is hidden while
        // the offset is between 0.5 and 0.6, roughly halfway through the swipe.
        positionOffset = Math.abs(positionOffset);
        if (positionOffset > 0.5f && positionOffset < 0.6f){
            clearFocusAndHideKeyboard();
        }
    }
    private void clearFocusAndHideKeyboard(){
        // The null check on contentEdit alone is enough because initTopBar assigns both edit boxes
        // together.
        if (contentEdit != null){
            contentEdit.clearFocus();
            titleEdit.clearFocus();
        }
        DisplayUtils.hideSoftInput(getActivity());
    }


    private void readIntentExtras() {
        // A missing type defaults to create mode, a missing origin to 0, and a missing topic to
        // null.
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_CREATE_TOPIC);
        topicEntity = getIntent().getParcelableExtra(KEY_TOPIC_ENTITY);
        from = getIntent().getIntExtra(KEY_FROM,0);
    }

    private void submit(){
        // Both fields must be non-blank after trimming. The description is checked first, so if
        // both are empty, the description gets focus and its message.
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())){
            ToastUtils.showToast(this,"请输入话题介绍");
            contentEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())){
            titleEdit.requestFocus();
            ToastUtils.showToast(this,"请输入话题主题");
            return;
        }
        showLoading("正在提交...");
        clearFocusAndHideKeyboard();
        // The trimmed text is used only for validation. The untrimmed text is what gets sent and
        // returned.
        requestSaveTopic(topicEntity == null ? null : topicEntity.getId(),titleEdit.getText().toString(),contentEdit.getText().toString());
    }

    private void requestSaveTopic(String id, final String title, final String content){
        new TopicSaveRequest(getActivity()).saveTopic(id, title, content, new FxProtocolClient.JsonObjectHandler() {
            @Override
            public void onNetworkError() {
                // Each callback returns early once isActivityInvalid reports true, so nothing
                // touches a dialog or view of a screen that is already gone.
                if(isActivityInvalid()) return;
                dismissLoading();
                ToastUtils.showToast(getActivity(), R.string.no_network_tip_toast);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if(isActivityInvalid()) return;
                dismissLoading();
                if(TextUtils.isEmpty(errorMessage)){
                    // An empty server message is replaced by a retry message that matches create
                    // or edit mode.
                    errorMessage = type == TYPE_CREATE_TOPIC ? "创建话题失败，请重试！" : "修改话题失败，请重试！";
                }
                ToastUtils.showToast(getActivity(),errorMessage);
            }

            @Override
            public void onSuccess(JSONObject response) {
                if(isActivityInvalid()) return;
                dismissLoading();

                // optString yields an empty string if the response has no id.
                String topicId = response.optString("id");

                if (type == TYPE_CREATE_TOPIC) {
                    ToastUtils.showToast(getActivity(), "创建话题成功");
                    // Create mode builds a new entity from the returned id and the submitted text,
                    // passing null as the fourth argument.
                    TopicEntity topicEntity = new TopicEntity(topicId,title,content,null);
                    Intent data = new Intent();
                    data.putExtra(KEY_TOPIC_ENTITY,topicEntity);
                    getActivity().setResult(RESULT_OK, data);


                    // Only a create started from the topic list also opens the new topic's detail
                    // page and posts ForceRefreshTopic so that list reloads.
                    if (from == FROM_TOPIC_LIST){
                        //来自话题列表，跳转话题详情页
                        ActivityHelper.openTopicDetail(CreateTopicActivity.this,topicId);
                        //强制刷新话题列表
                        EventBus.getDefault().post(new ForceRefreshTopic());
                    }
                } else {
                    ToastUtils.showToast(getActivity(), "修改话题成功");
                    // Edit mode updates the received entity in place and returns it, so the id
                    // stays as it was passed in.
                    topicEntity.setTitle(title);
                    topicEntity.setMark(content);
                    Intent data = new Intent();
                    data.putExtra(KEY_TOPIC_ENTITY,topicEntity);
                    getActivity().setResult(RESULT_OK, data);
                }
                // Runs after either branch, so every successful save closes the form.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dk_topic_submit_btn){
            submit();
        }
    }

    /**
     * Builds the dialog only the first time. The label is replaced only when tip is non-empty, and
     * show is skipped if the dialog is already visible. If DialogUtils returns null, nothing is
     * shown.
     */
    private void showLoading(String tip) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDefault(getActivity());
        }
        if (loadingDialog != null) {
            TextView tvLoad = (TextView) loadingDialog.findViewById(R.id.tvLoad);
            if (!TextUtils.isEmpty(tip)) {
                tvLoad.setText(tip);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
