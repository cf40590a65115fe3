/*
 * Loads one URL into an AuthWebView and lets page script steer the hosting screen. newInstance
 * stores the URL in an H5Entity argument. onActivityCreated reads it back, builds the web view
 * with an AuthJsBridge that posts messages to FragmentHandler, wires progress and error callbacks,
 * then loads the page. dispatchMessage turns those messages into reloads, finishing, title or icon
 * updates, or a new state value; state 1 makes goBack and finishPage call page script instead of
 * acting natively.
 */
package com.zaltatro.moe.h5.authenticate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.h5.H5Entity;
import com.tencent.smtt.sdk.WebView;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class AuthFragment extends Fragment implements View.OnClickListener {

    private AuthWebView webView;
    private ProgressBar progressBar;
    private EmptyTipsHelper emptyTipsHelper;
    private AuthJsBridge jsBridge;

    // 页面回传的状态码，为 1 时返回与关闭交给页面脚本处理
    private int state = 0;

    public static AuthFragment newInstance(String url) {

        AuthFragment fragment = new AuthFragment();
        Bundle bundle = new Bundle();
        H5Entity entity = new H5Entity();
        entity.setUrl(url);
        // The "topic" key must match the one readArguments reads back.
        bundle.putSerializable("topic", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    private H5Entity entity;

    /**
     * Passed to the JS bridge, which is how page script reaches dispatchMessage on this fragment.
     */
    protected FragmentHandler handler = new FragmentHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_h5, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters here. Arguments come first because the bridge is built with the entity,
        // and listeners are set before loadEntityUrl so the first page's start and progress events
        // reach the progress bar.
        initArguments(getArguments());
        prepareData();
        initWebView(getView());
        setupViews();
        setupWebListener();
        loadEntityUrl();
    }

    protected void initArguments(Bundle bundle) {
        readArguments(bundle);
    }

    protected void prepareData() {

    }

    protected void setupViews() {

    }

    public void finishPage() {

        // With state 1 the page's own pageFinish script decides how to close; otherwise a hosting
        // AppCompatActivity is finished.
        if (state == 1) {
            webView.loadPage("javascript:cosMobile.callByApp.pageFinish();");
        } else {
            if (getActivity() instanceof AppCompatActivity) {
                getActivity().finish();
            }
        }
    }

    private void readArguments(Bundle bundle) {

        Serializable ss = bundle.getSerializable("topic");
        if (ss == null) {
            showToast("数据异常");
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        entity = (H5Entity) ss;
    }

    protected void initWebView(View rootView) {

        webView = (AuthWebView) rootView.findViewById(R.id.wv_topic);

        jsBridge = new AuthJsBridge(getActivity(), entity, handler, webView);
        // Exposes the bridge to page script under the name external.
        webView.addJavascriptInterface(jsBridge, "external");


        progressBar = (ProgressBar) rootView.findViewById(R.id.progress1);

        // Retry from the empty-tips view reloads the entity URL given at creation, not whichever
        // page failed.
        emptyTipsHelper = new EmptyTipsHelper(rootView, new EmptyTipsHelper.OnRetryListener() {
            @Override
            public void requestData() {
                loadEntityUrl();
            }
        });
    }

    protected void setupWebListener() {

        webView.setOnWebStateListener(new AuthWebView.WebStateListener() {
            @Override
            public void onProgressChanged(int newProgress) {

                progressBar.setProgress(newProgress);

                // Anything from 80 up counts as done: at 85 the bar jumps to 100 and hides until
                // the next onPageStarted shows it again at 0.
                if (newProgress >= 80) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted() {
                showProgress();
            }

            @Override
            public void onPageFinished() {
                hideProgress();
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
                // The error description doubles as the text shown to the user when the network is
                // up.
                requestPage(description);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }
        });
    }

    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }

        // Reloading also clears any error tip covering the web view.
        if (emptyTipsHelper != null) {
            emptyTipsHelper.hide();
        }
    }

    public void goBack() {

        // State 1 hands back navigation to the page's goBack script, hiding the keyboard first;
        // otherwise web history is stepped back, and the activity finishes once history is
        // exhausted.
        if (state == 1) {

            if (getActivity() != null)
                hideKeyboard(getActivity());

            webView.loadPage("javascript:cosMobile.callByApp.goBack();");
        } else {

            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    protected void loadEntityUrl() {

        String url = entity.getUrl();
        loadUrl(url);
    }

    protected void dispatchMessage(Message msg) {
        // Codes arrive from the bridge through FragmentHandler; arg1 carries an icon status or the
        // new state, and obj carries the title string.
        switch (msg.what) {

            case 65545: {
                webView.reload();
                break;
            }

            case 65541: {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            }

            case 65559: {
                updateTitle(msg);
                break;
            }

            case 65557: {
                updateRefreshIcon(msg.arg1);
                break;
            }

            case 65558: {
                updateCloseIcon(msg.arg1);
                break;
            }

            // 回调状态码赋值
            case 65556: {
                state = msg.arg1;
                break;
            }
        }
    }

    private void updateTitle(Message msg) {

        if (getActivity() instanceof AuthActivity) {
            ((AuthActivity) getActivity()).setWebTitle((String) msg.obj);
        }
    }

    private void updateRefreshIcon(int status) {

        if (getActivity() instanceof AuthActivity) {

            ((AuthActivity) getActivity()).closeRefreshIcon(status);
        }
    }

    private void updateCloseIcon(int status) {

        if (getActivity() instanceof AuthActivity) {

            ((AuthActivity) getActivity()).closeXIcon(status);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 认证帮助类已处理时不再继续
        if(AuthSdkHelper.getInstance().handleActivityResult(requestCode, resultCode, data)){
            return;
        }

        // 201 is the request code AuthWebView's file choosers start with, so only those results
        // reach handleFileResult.
        if (requestCode == 201) {
            webView.handleFileResult(resultCode, data);
        }
    }

    private void loadUrl(String url) {

        if (TextUtils.isEmpty(url) || webView == null) {
            return;
        }

        // 身份证认证页面先交给认证帮助类处理
        if(url.contains("https://h5.app-host.example/apps/accountmanager/dist/#/idcard")){
            // For the ID card page the helper prepares the web view before the URL is loaded
            // below.
            AuthSdkHelper.getInstance().handleIdCard(webView, MyApplication.getContext());
        }

        if (webView != null) {
            webView.loadPage(url);
        }
    }

    private void requestPage(String... message) {

        // No network shows the network error view whatever the message. With a network, only a
        // non-empty first message is shown, so an empty description leaves the view unchanged.
        if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
            emptyTipsHelper.showNetError();
        } else {

            if (message != null && message.length > 0) {
                if (!TextUtils.isEmpty(message[0])) {
                    emptyTipsHelper.showError(message[0]);
                }
            }

        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        loadUrl(entity.getUrl());
        emptyTipsHelper.hide();
    }

    @Override
    public void onDestroy() {

        // Teardown runs in order: blank the content, detach from the parent, drop children, then
        // destroy. Nulling the field makes later reloadPage calls skip the web view.
        if (webView != null) {
            webView.loadData("about:blank", "text/html", "utf-8");
            ViewParent parent = webView.getParent();

            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    /**
     * Holds the fragment weakly so queued bridge messages don't keep a destroyed fragment alive;
     * messages arriving after it is collected are dropped.
     */
    private static class FragmentHandler extends Handler {

        WeakReference<AuthFragment> fragmentRef;

        FragmentHandler(AuthFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().dispatchMessage(msg);
            }
        }
    }

    protected void hideKeyboard(Context context) {
        // 隐藏软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A focused view is needed for its window token; with nothing focused no hiding is
        // attempted.
        if (inputMethodManager != null && getActivity() != null && getActivity()
                .getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity()
                            .getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showToast(String msg) {

        // Skips the toast when detached, since there is no activity to show it on.
        if (getActivity() == null) {
            return;
        }

        AppUtils.showToast(getActivity(), msg);
    }
}
