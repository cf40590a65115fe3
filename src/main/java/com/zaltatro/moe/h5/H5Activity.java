/*
 * Hosts a web page in an H5Fragment under a title bar whose refresh, back and close buttons each
 * delegate to the fragment, falling back to finishing the activity when the fragment is null. The
 * launch intent supplies the URL, title and a flag. Empty URLs close the page at once. Bus events
 * drive the title text and a lazily created community send dialog. A code-2 send event can store a
 * topic and circle in a static entity, which other screens read through getJsSubjectEntity and
 * getJsPlate until this page is destroyed. Activity results go to the dialog first, then to the
 * fragment.
 */
package com.zaltatro.moe.h5;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.dialog.CommunitySendDialog;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.event.TextCount;
import com.zaltatro.moe.h5.entity.JsSendPostEntity;
import com.zaltatro.moe.h5.event.JsSendState;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.utils.AppConstants;

public class H5Activity extends SingBaseCompatActivity {
    private String url = "";
    private String title = "";
    private boolean canRefresh;

    H5Fragment fragment;

    private View titleLayout;

    private View closeButton;

    /**
     * The hideShare argument is stored under HIDE_SHARE_KEY, which getCreateData reads back into
     * canRefresh.
     */
    public static void startActivity(Context context, String url, String title, boolean hideShare) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(AppConstants.WEB_URL_KEY, url);
        intent.putExtra(AppConstants.WEB_TITLE_KEY, title);
        intent.putExtra(AppConstants.HIDE_SHARE_KEY, hideShare);
        context.startActivity(intent);
    }

    /**
     * Passes true as the flag.
     */
    public static void startActivity(Context context, String url, String title) {
        startActivity(context, url, title, true);
    }
    @Override
    protected int createContetntView() {
        return R.layout.activity_h5;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void getCreateData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            url   = intent.getStringExtra(AppConstants.WEB_URL_KEY);
            title = intent.getStringExtra(AppConstants.WEB_TITLE_KEY);
            // Defaults to false when the intent carries no such extra.
            canRefresh = intent.getBooleanExtra(AppConstants.HIDE_SHARE_KEY, false);
        }

        if (TextUtils.isEmpty(url)) {
            showToast("数据有误");
            finish();
        }
    }

    @Override
    protected BaseLogic creatLogic() {
        return createPresenter();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected ListJsonParser createPresenter() {
        return null;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void findViews() {
        initTitleBar();
        closeButton = findViewById(R.id.webview_close_btn);
        titleLayout = findViewById(R.id.h5_title_layout);
    }

    @Override
    protected void initViews() {
        // The help button is turned into a refresh button that reloads the fragment's page.
        helpButton.setImageResource(R.drawable.web_view_refresh_icon);
        titleText.setText(title);
        // Being selected lets a long title scroll if the view is set up for marquee.
        titleText.setSelected(true);

        // The fragment is created with the URL and flag read in getCreateData, which must run
        // before this method.
        fragment = H5Fragment.newInstance(url, canRefresh);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.h5_frame, fragment)
                .commit();

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment != null) {
                    fragment.reloadPage();
                }
            }
        });

        // Back goes through the fragment so it can handle its own back navigation before the
        // activity closes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (fragment != null) {
                    fragment.handleBack();
                } else {
                    finish();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFinish();
            }
        });

    }

    /**
     * Closing is left to the fragment when one exists; otherwise super.finish() closes the
     * activity directly.
     */
    public void gotoFinish(){
        if(fragment!=null){
            fragment.finishPage();
        }else {
            super.finish();
        }
    }

    /**
     * True makes the title layout visible and false removes it from the layout with GONE. The null
     * check covers calls made before findViews.
     */
    public void hideTopTitleBar(boolean show){
        if(titleLayout != null) {
            titleLayout.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    public void onLogicCallback(UIGeter geter, int from) {

    }

    /**
     * Code 1 opens the full send dialog. Code 2 stores the entity only when it has a non-empty
     * topic or a circle, then opens the dialog for its type. Other codes are ignored.
     */
    public void onEventMainThread(JsSendState jsSendState) {
        switch (jsSendState.getCode()) {
            case 1:
                toSendCommunityActivity();
                break;
            case 2:
                if (jsSendState.getEntity() != null) {
                    if (!TextUtils.isEmpty(jsSendState.getEntity().getTopic()) ||
                            jsSendState.getEntity().getCircle() != null) {
                        jsSendPostEntity = jsSendState.getEntity();
                        ownSendPostEntity = jsSendPostEntity;
                    }
                    showSendDialog(jsSendState.getEntity().getType());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static only when it still holds the entity this page stored, so
        // another open instance keeps its own entity.
        if (jsSendPostEntity == ownSendPostEntity) {
            jsSendPostEntity = null;
        }
    }

    /**
     * The entity this instance stored, which onDestroy compares with the shared static by
     * identity.
     */
    private JsSendPostEntity ownSendPostEntity = null;

    /**
     * Shared by all instances; the last code-2 event with a topic or circle wins.
     */
    public static JsSendPostEntity jsSendPostEntity = null;

    /**
     * Builds a topic entity with id 0 and an empty description from the stored topic. Returns null
     * when nothing is stored or the topic is empty.
     */
    public static SubjectEntity getJsSubjectEntity() {
        if (jsSendPostEntity != null && !TextUtils.isEmpty(jsSendPostEntity.getTopic())) {
            SubjectEntity entity = new SubjectEntity();
            entity.setId(0);
            entity.setDesc("");
            entity.setName(jsSendPostEntity.getTopic());
            return entity;
        }
        return null;
    }

    /**
     * Converts the stored circle's numeric id to a string; for example, id 42 becomes "42".
     */
    public static Plate getJsPlate() {
        if (jsSendPostEntity != null && jsSendPostEntity.getCircle() != null) {
            Plate plate = new Plate();
            plate.setId(String.valueOf(jsSendPostEntity.getCircle().getId()));
            plate.setImage(jsSendPostEntity.getCircle().getUrl());
            plate.setTitle(jsSendPostEntity.getCircle().getName());
            return plate;
        }
        return null;
    }

    CommunitySendDialog sendDialog;

    /**
     * The dialog is created on first use and then reused here and in toSendCommunityActivity.
     */
    private void showSendDialog(int mode) {
        if (sendDialog == null) {
            sendDialog = new CommunitySendDialog(this);
        }
        sendDialog.performClickByType(mode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sendDialog != null) {
            sendDialog.handleActivityResult(requestCode, resultCode, data);
        }

        if(fragment!=null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void toSendCommunityActivity() {
        if (sendDialog == null) {
            sendDialog = new CommunitySendDialog(this);
        }
        sendDialog.show();
    }

    public void onEventMainThread(TextCount textCount) {
        // Only a count of exactly zero replaces the title text.
        if (textCount.count == 0) {
            titleText.setText(textCount.text);
        }
    }

    /**
     * Zero hides the refresh button with INVISIBLE, which keeps its space in the bar; any other
     * value shows it.
     */
    public void closeRefreshIcon(int what){
        if(what==0) {
            helpButton.setVisibility(View.INVISIBLE);
        }else {
            helpButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule for the close button: zero hides it and keeps its space, any other value shows it.
     */
    public void closeXIcon(int what){
        if(what==0) {
            closeButton.setVisibility(View.INVISIBLE);
        }else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }
}
