/*
 * Hosts one AuthFragment web page under a title bar. startActivity packs the URL and title into
 * the intent, getCreateData reads them back, and initViews attaches the fragment and routes the
 * refresh, back and close buttons to it. The fragment calls back into setWebTitle,
 * closeRefreshIcon and closeXIcon to change the bar, and activity results are forwarded to it. On
 * destroy the shared PageLatch is opened.
 */
package com.zaltatro.moe.h5.authenticate;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.event.TextCount;
import com.zaltatro.moe.h5.PageLatch;
import com.zaltatro.moe.utils.AppConstants;

public class AuthActivity extends SingBaseCompatActivity {

    private AuthFragment fragment;
    private String url = "";
    private String title = "";

    private View closeButton;
    private View titleLayout;

    @Override
    protected BaseLogic creatLogic() {
        // Returns whatever createPageLogic supplies, which is null here unless a subclass
        // overrides it.
        return createPageLogic();
    }

    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(AppConstants.WEB_URL_KEY, url);
        intent.putExtra(AppConstants.WEB_TITLE_KEY, title);
        context.startActivity(intent);
    }

    @Override
    protected void getCreateData(Intent intent) {

        if (intent != null && intent.getExtras() != null) {
            url = intent.getStringExtra(AppConstants.WEB_URL_KEY);
            title = intent.getStringExtra(AppConstants.WEB_TITLE_KEY);
        }

        // Covers both missing extras, where url keeps its empty default, and extras without the
        // URL key, where getStringExtra yields null; either way an error toast is shown and the
        // screen finishes.
        if (TextUtils.isEmpty(url)) {
            showToast("数据有误");
            finish();
        }
    }


    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Opening the latch after teardown lets a thread waiting in PageLatch.await continue once
        // this screen is gone.
        PageLatch.getInstance().open();
    }

    @Override
    protected void findViews() {
        initTitleBar();
        closeButton =  findViewById(R.id.webview_close_btn);
        titleLayout = findViewById(R.id.h5_title_layout);
    }

    @Override
    protected void initViews() {

        helpButton.setImageResource(R.drawable.web_view_refresh_icon);
        titleText.setText(title);
        titleText.setSelected(true);

        fragment = AuthFragment.newInstance(url);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.webview_blank_fragment, fragment).commit();

        // 设置刷新监听器
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    fragment.reloadPage();
                }
            }
        });

        // 设置返回监听器
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the fragment, which may hand it to page script or step back in
                // web history before finishing.
                if (fragment != null) {
                    fragment.goBack();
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

    public void gotoFinish(){
        // Closing goes through the fragment so that a page which has taken over closing can run
        // its own finish script; without a fragment the activity finishes directly.
        if (fragment != null) {
            fragment.finishPage();
        } else {
            super.finish();
        }
    }

    public void hideTopTitleBar(boolean show){
        if(null != titleLayout){
            // true shows the title bar, and false removes it from the layout with GONE.
            titleLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // AuthWebView starts its file picker from this activity, so picker results land here and
        // must be passed on to reach the web view.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected ListJsonParser createPageLogic() {
        return null;
    }

    public void onEventMainThread(TextCount event) {

        // Only events whose count is zero replace the title.
        if (event.count == 0) {
            titleText.setText(event.text);
        }
    }

    @Override
    protected void beginAction() {

    }

    @Override
    public void onLogicCallback(UIGeter geter, int notifyState) {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_h5;
    }

    public void setWebTitle(String title) {

        titleText.setText(title);
    }

    public void closeRefreshIcon(int status) {

        if (status == 0) {
            // 0 hides the refresh icon but keeps its space (INVISIBLE); any other value shows it.
            helpButton.setVisibility(View.INVISIBLE);
        } else {
            helpButton.setVisibility(View.VISIBLE);
        }
    }

    public void closeXIcon(int status) {

        if(status == 0){
            closeButton.setVisibility(View.INVISIBLE);
        }else{
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void initClass() {

    }
}
