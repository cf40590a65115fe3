/*
 * Shows a topic picker whose list, search and lifecycle handling are handed to a
 * TopicSearchController built from the optional audio info in the launching intent. For a
 * logged-in user it asks the server whether topic creation is allowed, and only on a true answer
 * adds a top-right button that opens topic creation with request code 1. A topic coming back from
 * that screen is forwarded as this screen's own result under "topic", and the screen then
 * finishes. An EditCloseEvent saves the current draft and closes the screen.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.TopicController;
import com.zaltatro.fanxing.shortvideo.controller.impl.TopicSearchController;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.info.EditCloseEvent;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicCreateCheckRequest;
import com.zaltatro.fanxing.shortvideo.topic.ui.CreateTopicActivity;
import com.zaltatro.shortvideoapp.R;

import org.json.JSONObject;

public class SelectTopicActivity extends BaseUIActivity {
    public static final String AUDIO_INFO_EXTRA = "audio_info_extra";
    /**
     * Created in onCreate; every lifecycle callback null-checks it before forwarding to it.
     */
    private TopicController topicController;

    /**
     * Starts the picker without expecting a result; with no audio extra, onCreate passes a null
     * audioInfo to the controller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SelectTopicActivity.class);
        context.startActivity(intent);
    }

    /**
     * The caller receives the picked topic in its onActivityResult under request code 1000, in the
     * "topic" extra set by onActivityResult below.
     */
    public static void startForSelectTopic(Activity activity, TopicEntity.AudioInfo audioInfo) {
        Intent intent = new Intent(activity, SelectTopicActivity.class);
        intent.putExtra(AUDIO_INFO_EXTRA, audioInfo);
        activity.startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_sv_select_topic_activity);
        setTitle(getString(R.string.fx_sv_select_topic_title));
        Intent intent = getIntent();
        TopicEntity.AudioInfo audioInfo = intent.getParcelableExtra(AUDIO_INFO_EXTRA);
        // The controller must get its views before onStart, so these three steps keep this order.
        topicController = new TopicSearchController(this, audioInfo);
        topicController.initViews(findViewById(R.id.fx_sv_select_topic_root));
        topicController.onStart();

        checkCreateTopicPermission();
    }

    /**
     * Guests never send the request, so the create button stays hidden for them.
     */
    private void checkCreateTopicPermission() {
        boolean login = UserInfoManager.isLogin();
        if (!login) {
            return;
        }
        TopicCreateCheckRequest topicCreateCheckRequest = new TopicCreateCheckRequest(this);
        topicCreateCheckRequest.checkCreateAllowed(UserInfoManager.getUserId(), new FxProtocolClient.JsonObjectHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The reply can arrive after the screen has closed, so nothing is added to a dead
                // window.
                if (isActivityInvalid()) {
                    return;
                }
                // optBoolean gives false when the key is missing, which leaves the button hidden.
                boolean allow_create = jsonObject.optBoolean("allow_create");
                if (allow_create) {
                    addCreateTopicButton();
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorString) {
                if (isActivityInvalid()) {
                    return;
                }
            }

            @Override
            public void onNetworkError() {
                // Without an answer the create button stays hidden.
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void addCreateTopicButton() {
        TextView topRightText = new TextView(this);
        topRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        topRightText.setTextColor(getResources().getColor(R.color.dk_c_886666));
        topRightText.setPadding(0, 0, 30, 0);
        topRightText.setText("创建话题");
        topRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult waits for.
                CreateTopicActivity.createNewTopic(SelectTopicActivity.this, 1);
            }
        });
        setTopRightView(topRightText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (topicController != null) {
            // onResume also runs right after onCreate, so the list reloads on first show and again
            // each time the user comes back, for example from topic creation.
            topicController.reload();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (topicController != null) {
            topicController.onRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (topicController != null) {
            topicController.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (topicController != null) {
            topicController.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (topicController != null) {
            topicController.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from topic creation (request code 1) counts; the created entity
        // is passed on unchanged to whoever started this picker.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            TopicEntity specialTopicDetail = data.getParcelableExtra("key_topic_entity");
            Intent intent = new Intent();
            intent.putExtra("topic", specialTopicDetail);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Saves the draft before finishing so the closed editor's work is kept.
     */
    public void onEventMainThread(EditCloseEvent event) {
        SessionManager.getInstance().saveCurrentDraft();
        finish();
    }
}
