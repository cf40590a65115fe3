/*
 * Hosts a TopicWebView page and bridges it to native features: image picking, cropping and upload,
 * two payment flows, sharing, a money dialog, and title-bar and icon control. The page calls into
 * the app through a SingJsInterface registered as "weblistener", which is given the
 * WeakFragmentHandler, and handleMessage switches on message.what to act on the fragment. The app
 * answers the page by loading "javascript:cosMobile.callByApp.*" URLs into the same web view. When
 * a logged-in user is ready, H5PostLogic.sendPost runs, and the logic callback with service id 2
 * supplies the web session before the page URL loads; without login the URL loads at once.
 * pageState decides whether back and close go to the page script or to native navigation.
 */
package com.zaltatro.moe.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.share.GridShareDialog;
import com.zaltatro.common.callback.CancelMsg;
import com.zaltatro.common.callback.CompleteMsg;
import com.zaltatro.common.callback.ErrorMsg;
import com.zaltatro.common.callback.ShareContent;
import com.zaltatro.common.callback.ShareListener;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.framework.luban.Luban;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.activity.choiceimage.ImageGridChoiceActivity;
import com.zaltatro.moe.analytics.ListTracker2;
import com.zaltatro.moe.base.utils.ActivityLauncher;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.community.event.TextCount;
import com.zaltatro.moe.community.utils.PostContentUtils;
import com.zaltatro.moe.h5.contentedit.H5CommandHandler;
import com.zaltatro.moe.h5.contentedit.VideoChooser;
import com.zaltatro.moe.h5.entity.SelectImgEntity;
import com.zaltatro.moe.me.entity.BindInfoEntity;
import com.zaltatro.moe.pay.alipay.AlipayPayer;
import com.zaltatro.moe.pay.alipay.PayResult;
import com.zaltatro.moe.pay.wxpay.WxPayer;
import com.zaltatro.moe.order.entity.OrderDetail;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.google.gson.JsonSyntaxException;
import com.zaltatro.moe.plan.util.MoneyDialogController;
import com.zaltatro.moe.promise_shoot.view.EmptyViewHolder;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.utils.DialogDismisser;
import com.zaltatro.moe.utils.ImageUploader;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public class H5Fragment extends SingBaseSupportFragment implements
        View.OnClickListener {

    /**
     * Output file name passed to ImageUtils.startCrop when the chosen image needs a manual crop
     * instead of an auto crop.
     */
    public String defaultImageName = "pick_vote.png";
    private H5Entity topicEntity;
    private boolean hideShare;

    private TopicWebView webView;
    private ProgressBar progressBar;

    private GridShareDialog shareDialog;
    private AlipayPayer payManager;
    private WxPayer wxPayer;
    private EmptyTipsHelper tipsHelper;

    private SingJsInterface jsInterface;
    private int touchSlop;
    private boolean refreshEnabled = true;
    /**
     * Flipped by animationListener at the end of each slide animation; slideUp and slideDown
     * return early when the bar is already in the state they would produce.
     */
    private boolean titleBarVisible;
    private String webSession;

    /**
     * When 1, handleBack and finishPage hand control to the page script (goBack or pageFinish)
     * instead of navigating natively; set from arg1 of message 65556.
     */
    private int pageState = 0;
    private H5CommandHandler commandHandler;

    LoadingDialog2 loadingDialog;

    private SelectImgEntity selectedImage;

    private MoneyDialogController moneyDialogHelper;

    private String actionName;
    private int pageType;
    /**
     * Holds the fragment only weakly, so messages that arrive after the fragment has been
     * collected are dropped instead of keeping it alive.
     */
    protected WeakFragmentHandler handler = new WeakFragmentHandler(this);

    @Override
    protected BaseLogic createLogic() {
        return buildPresenter();
    }

    public static H5Fragment newInstance(String link) {
        return newInstance(link, false);
    }

    /**
     * The link is wrapped in a fresh H5Entity under "topic" and the flag is stored as an autoboxed
     * Boolean under "hideShare"; parseArguments reads both keys back.
     */
    public static H5Fragment newInstance(String link, boolean noShare) {
        H5Fragment h5Fragment = new H5Fragment();
        Bundle bundle = new Bundle();
        H5Entity entity = new H5Entity();
        entity.setUrl(link);
        bundle.putSerializable("topic", entity);
        bundle.putSerializable("hideShare", noShare);
        h5Fragment.setArguments(bundle);
        return h5Fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // If inflation throws, a toast is shown, the host activity is finished and null is
        // returned, so no view is built.
        try {
            return inflater.inflate(R.layout.fragment_h5, container, false);
        } catch (Exception e) {
            ToastUtils.show(MyApplication.getContext(), "页面数据异常");
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        return null;
    }

    protected H5PostLogic buildPresenter() {
        return new H5PostLogic(tag, this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        parseArguments(savedInstanceState);
    }

    @Override
    protected void initViews() {

    }

    /**
     * 关闭页面
     */
    public void finishPage() {
        // In page-controlled mode the page script decides how to close; otherwise only an
        // H5Activity host is finished, and any other host is left open.
        if (pageState == 1) {
            webView.load("javascript:cosMobile.callByApp.pageFinish();");
        } else if (getActivity() instanceof H5Activity) {
            getActivity().finish();
        }
    }

    /**
     * Opens ImageGridChoiceActivity for a single image; the result callback compresses it with
     * Luban, falling back to the original path if compression throws, then either uploads it or
     * starts a crop whose result comes back through onActivityResult.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setClass(MyApplication.getContext(), ImageGridChoiceActivity.class);
        intent.putExtra("MULTI_SELECT", false);
        intent.putExtra("UPLOAD_IMG_SIZE", 1);

        ActivityLauncher
                .from(getActivity())
                .startActivityForResult(intent, new ActivityLauncher.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (data == null) {
                            return;
                        }
                        ArrayList<String> images = data.getStringArrayListExtra("RESULT_IMG_PATH");
                        // A null intent means the picker was left without a choice and is ignored
                        // silently, while an empty path list is reported as a failure.
                        if (images == null || images.size() == 0) {
                            showToast(R.string.modify_userinfo_get_img_fail);
                            return;
                        }
                        File file;
                        try {
                            file = Luban.with(getContext())
                                    .ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE)
                                    .get(images.get(0));
                        } catch (Exception e) {
                            if (KGLog.isDebug()) {
                                e.printStackTrace();
                            }
                            file = new File(images.get(0));
                        }
                        // Uploads straight away when there is no crop spec, when auto crop is on,
                        // or when either target side is not positive; for example a spec of 0 by
                        // 400 uploads directly, while 300 by 200 with auto crop off goes to the
                        // crop screen.
                        if (selectedImage == null || selectedImage.getAutoCrop() || (selectedImage.getRightImgW() <= 0 || selectedImage.getRightImgH() <= 0)) {
                            uploadImage(file );
                        } else {
                            ImageUtils.startCrop(getActivity(), Uri.fromFile(file), defaultImageName, 1080, 1920, selectedImage.getRightImgW(), selectedImage.getRightImgH());
                        }
                    }
                });
    }

    /**
     * Shows the loading dialog, applies the auto crop through PostContentUtils when requested,
     * uploads the file, and on success sends its type, URL and measured size to the page through
     * callUploadResult.
     */
    private void uploadImage(File file) {
        showLoading();
        String imgPath = file.getAbsolutePath();
        if (selectedImage != null && selectedImage.getAutoCrop()) {
            imgPath = PostContentUtils.cropImage(file.getAbsolutePath(), selectedImage.getRightImgW(), selectedImage.getRightImgH());
        }
        // The file is swapped only when cropping produced a different path, so imageFile, which is
        // used to measure the size, is the file that was actually uploaded.
        if (!TextUtils.equals(imgPath ,file.getAbsolutePath())){
            file = new File(imgPath);
        }
        final File imageFile = file;
        ImageUploader.getInstance().uploadImageAsync(file, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                if (KGLog.isDebug()) {
                    KGLog.d("img url :" + url);
                }
                hideLoading();
                String imageSize = ImageUtils.getImageSize(imageFile);
                // With no selection entity the type is null, and JSONObject.put with a null value
                // drops the key, so the page gets only url and size.
                callUploadResult(selectedImage != null ? selectedImage.getType() : null, url, imageSize);
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
                hideLoading();
            }
        });
    }

    private void showLoading() {
        // Any earlier dialog is dismissed before its reference is replaced, so a second upload
        // never leaves an unreachable dialog on screen.
        DialogDismisser.dismiss(loadingDialog);
        loadingDialog = new LoadingDialog2(getActivity());
        loadingDialog.show();
    }

    private void hideLoading() {
        DialogDismisser.dismiss(loadingDialog);
    }

    private void parseArguments(Bundle savedInstanceState) {
        // Reads the same keys that newInstance writes ("topic" and "hideShare"), plus "type"
        // (default 0) and an action name.
        Serializable serializable = savedInstanceState.getSerializable("topic");
        pageType = savedInstanceState.getInt("type", 0);
        if (serializable == null) {
            showToast("数据异常");
            // Finishing the activity does not end this method; the remaining fields are still
            // assigned from the bundle.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        actionName = savedInstanceState.getString("com.client.sing.web.to.action");
        hideShare = savedInstanceState.getBoolean("hideShare");
        topicEntity = (H5Entity) serializable;
        touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
    }

    @Override
    protected void bindViews(View view) {
        if (KGLog.isDebug()) {
            // Remote debugging of web contents is turned on only in debug builds; the setting is
            // static and covers every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView = (TopicWebView) view.findViewById(R.id.wv_topic);
        // The bridge receives the handler, so calls from page script reach handleMessage as
        // messages instead of touching views directly.
        jsInterface = new SingJsInterface(getActivity(), this, topicEntity, handler,webView);
        webView.addJavascriptInterface(jsInterface, "weblistener");
        progressBar = (ProgressBar) view.findViewById(R.id.progress1);
        // The retry action on the error view reruns onReady, which for a logged-in user fetches
        // the session again before loading.
        tipsHelper = new EmptyTipsHelper(view, new EmptyTipsHelper.OnRetryListener() {
            @Override
            public void requestData() {
                onReady();
            }
        });
    }

    @Override
    protected void addListeners() {
        // handleMessage uses these payers and the command handler without null checks, so page
        // messages must not be handled before this setup runs.
        payManager = new AlipayPayer(getActivity(), android.os.AsyncTask.SERIAL_EXECUTOR);
        wxPayer = new WxPayer(getActivity());
        commandHandler = new H5CommandHandler(this, getContext());
    }

    @Override
    protected void beginAction() {
        webView.setOnWebStateListener(new TopicWebView.OnWebStateListener() {
            @Override
            public void onReceivedError(int errorCode, String s) {
                // Called with no text, so showToast can only show the network error view, and only
                // while offline.
                showToast();
            }

            @Override
            public void onPageFinished() {
                hideProgress();
            }

            @Override
            public void onPageStarted() {
                showProgress();
            }

            @Override
            public void onProgressChanged(int newProgress) {
                progressBar.setProgress(newProgress);
                // At 80 percent or more the bar is forced to full and hidden early; for example 85
                // sets 100 and GONE, before onPageFinished hides it again.
                if (newProgress >= 80) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title already held by the entity wins; only the first non-empty page title is
                // stored and broadcast as a TextCount event on the default EventBus.
                if (!TextUtils.isEmpty(topicEntity.getTitle())) {
                    return;
                }
                if (!TextUtils.isEmpty(title)) {
                    TextCount textCount = new TextCount(0);
                    textCount.text = title;
                    EventBus.getDefault().post(textCount);
                    if (TextUtils.isEmpty(topicEntity.getTitle())) {
                        topicEntity.setTitle(title);
                    }
                }
            }
        });
    }

    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
        if (tipsHelper != null) {
            tipsHelper.hide();
        }
    }

    public void handleBack() {
        if (pageState == 1) {
            if (getActivity() != null) {
                // The keyboard is hidden first, so that it does not stay open while the page
                // handles its own back step.
                hideKeyboard(getActivity());
            }
            webView.load("javascript:cosMobile.callByApp.goBack();");
        } else {
            // Steps back through web history first and finishes the activity only when there is no
            // history left.
            if (webView.canGoBack()) {
                webView.goBack();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void onReady() {
        // Logged-in users get a session first, and the URL loads from onLogicCallback; otherwise
        // the URL loads directly without a session.
        if (MyApplication.getInstance().isLogin) {
            ((H5PostLogic) logic).sendPost();
            // A negative bindState, which is -100 at start and after any onDestroy, means no bound
            // mobile number has been seen yet, so bind info is fetched.
            if (bindState < 0) {
                commandHandler.fetchBindInfo();
            }
        } else {
            loadUrl(topicEntity.getUrl());
        }
    }

    @Override
    public void onLogicCallback(UIGeter result, int serviceId) {
        // Service id 3 sends the logic's message to the error view; service id 2 carries the
        // session string, which is handed to the bridge before the page URL loads.
        switch (serviceId) {
            case 3:
                showToast(new String[]{result.getMessage()});
                break;
            case 2:
                webSession = (String) result.getReturnObject();
                jsInterface.setWebSession(webSession);
                loadUrl(topicEntity.getUrl());
                break;
        }
    }

    @Override
    public void onLoginSuccess() {
        // A successful login repeats the session request, so the page reloads with the new session
        // through onLogicCallback.
        super.onLoginSuccess();
        ((H5PostLogic) logic).sendPost();
    }

    private static class WeakFragmentHandler extends Handler {

        WeakReference<H5Fragment> fragmentRef;

        WeakFragmentHandler(H5Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages are passed on only while the fragment is still reachable; after collection
            // they are ignored.
            if (fragmentRef != null) {
                if (fragmentRef.get() != null) {
                    fragmentRef.get().handleMessage(msg);
                }
            }
        }
    }

    /**
     * Handles page-bridge messages by code, with what choosing the action and arg1 or obj carrying
     * the payload; codes not listed here and 65542 do nothing.
     */
    protected void handleMessage(Message message) {
        switch (message.what) {
            case 65537:

                if (message.obj != null) {
                    String url = (String) message.obj;
                    topicEntity.setUrl(url);
                }
                break;
            case 65538:
                if (message.obj != null) {
                    String shareUrl = (String) message.obj;
                    topicEntity.setShareImageUrl(shareUrl);
                }
                break;
            case 65539:
                // arg1 of 1 slides up and 0 slides down; any other value is ignored.
                if (message.arg1 == 1) {
                    slideUp();
                } else if (message.arg1 == 0) {
                    slideDown();
                }
                break;
            case 65540:
                refreshEnabled = message.arg1 == 1;
                break;
            case 65541:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case 65542:
                break;
            case 65543:
                // Installation is checked first; obj must be order JSON for OrderDetail, and
                // malformed JSON is only printed, with no message shown to the user.
                if (!wxPayer.isWxInstalled()) {
                    showToast("微信客户端版本过低或未安装");
                    break;
                }
                try {
                    wxPayer.pay(GsonUtils.getGson().fromJson((String) message.obj, OrderDetail.class), null);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;
            case 65544:
                // The obj string goes straight to AlipayPayer, and the outcome comes back through
                // payCallback.
                payManager.pay((String) message.obj, payCallback);
                break;
            case 65545:
                webView.reload();
                break;
            case 65552:
                showVerifyResult(message);
                break;
            case 65553:
                // arg1 of 0 hides sharing; any other value shows it.
                hideShare = message.arg1 == 0;
                break;
            case 65554:
                if (getActivity() instanceof H5Activity) {
                    ((H5Activity) getActivity()).hideTopTitleBar(message.arg1 == 1);
                }
                break;
            case 65555:
                // obj is JSON holding id and tag, and MainActivity is opened with them as extras;
                // a null obj or bad JSON lands in the catch and is logged only in debug builds.
                String msg = (String) message.obj;
                try {
                    JSONObject json = new JSONObject(msg);
                    final String id = json.optString("id");
                    String tag = json.optString("tag");
                    KGLog.d("id  :" + id + "  tag:" + tag);
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("jump_hot_tab", tag);
                    intent.putExtra("hot_tab_id", id);
                    startActivity(intent);
                } catch (Exception e) {
                    if (KGLog.isDebug()) {
                        KGLog.d(e.getMessage());
                    }
                }
                break;
            case 65556:
                pageState = message.arg1;
                break;
            case 65557://刷新按钮
                hideRefreshIcon(message.arg1);
                break;
            case 65558://关闭按钮
                hideCloseIcon(message.arg1);
                break;
            case 65559://图片选择接口
                // The cast needs obj to be a SelectImgEntity; it is kept so that the picker
                // callback and uploadImage can read its crop spec and type.
                selectedImage = (SelectImgEntity) message.obj;
                pickImage();
                break;
            case 65560:
                commandHandler.dispatchCommand(message.arg1);
                break;
            case 65561:
                // obj is JSON text read by handleCommentAction; a null obj throws here, before
                // that method's own catch can handle it.
                handleCommentAction(message.obj.toString());
                break;
        }
    }

    /**
     * Created once and tied to the fragment's lifecycle; returns null while the fragment has no
     * context, and callers skip the dialog in that case.
     */
    private MoneyDialogController getMoneyDialogHelper() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        if (moneyDialogHelper == null) {
            moneyDialogHelper = new MoneyDialogController(context, getLifecycle());
        }
        return moneyDialogHelper;
    }

    private void handleCommentAction(String content) {
        try {
            // Missing fields default to "" or 0; when the dialog closes, refreshJsData(1) asks the
            // page to reload its data.
            JSONObject obj = new JSONObject(content);
            String objId = obj.optString("objId", "");
            int objType = obj.optInt("objType", 0);
            String tagUserId = obj.optString("toUserId", "");
            String tagUserName = obj.optString("toUserName", "");

            MoneyDialogController moneyDialogController = getMoneyDialogHelper();
            if (moneyDialogController != null) {
                moneyDialogController.setPlanInfo(objId, objType, tagUserId, tagUserName);
                moneyDialogController.setOnDismiss(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        refreshJsData(1);
                        return null;
                    }
                });
                moneyDialogController.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds an object literal rather than a quoted string; for example type 1 loads
     * "javascript:cosMobile.callByApp.refreshData({"type":1});".
     */
    public void refreshJsData(int type) {
        if (webView != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.load(String.format(Locale.getDefault(), "javascript:cosMobile.callByApp.refreshData(%s);", obj.toString()));
        }
    }

    private void hideRefreshIcon(int arg) {
        if (getActivity() instanceof H5Activity) {
            ((H5Activity) getActivity()).closeRefreshIcon(arg);
        }
    }

    private void hideCloseIcon(int arg) {
        if (getActivity() instanceof H5Activity) {
            ((H5Activity) getActivity()).closeXIcon(arg);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201) {
            webView.handleResult(resultCode, data);
        }
        if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == com.yalantis.ucrop.UCrop.REQUEST_CROP) {
            final Uri resultUri = com.yalantis.ucrop.UCrop.getOutput(data);
            if (resultUri != null) {
                // Each missing piece of the crop result (URI, path, or a real file) gets the same
                // failure message and stops before upload.
                String path = resultUri.getPath();
                if (path == null) {
                    showToast(R.string.modify_userinfo_get_img_fail);
                    return;
                }
                File file = new File(path);
                if (!file.isFile()) {
                    showToast(R.string.modify_userinfo_get_img_fail);
                    return;
                }
                uploadImage(file);
            } else {
                showToast(R.string.modify_userinfo_get_img_fail);
            }
        }
    }

    private void loadUrl(String url) {
        if (webView != null) {
            webView.load(url);
        }
    }

    private void slideDown() {
        // Each slide builds a 200 ms TranslateAnimation whose listener flips titleBarVisible when
        // it ends.
        if (titleBarVisible) {
            return;
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        translateAnimation.setAnimationListener(animationListener);
        translateAnimation.setDuration(200);
    }

    private void slideUp() {
        if (!titleBarVisible) {
            return;
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setAnimationListener(animationListener);
        translateAnimation.setDuration(200);
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Each finished slide inverts the flag, so it assumes slides alternate, which the
            // early returns in slideUp and slideDown enforce.
            titleBarVisible = !titleBarVisible;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Shows errors in the empty-tips view rather than as a toast: offline always shows the network
     * error, while online shows the first string only if it is non-empty.
     */
    private void showToast(String... strings) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!NetWorkUtil.isNetworkAvailable(activity)) {
            tipsHelper.showNetError();
        } else {
            if (strings != null && strings.length > 0 && !TextUtils.isEmpty(strings[0])) {
                tipsHelper.showError(strings[0]);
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
    public void onClick(View view) {
        // Reloads the current entity URL and hides the error view.
        loadUrl(topicEntity.getUrl());
        tipsHelper.hide();
    }

    /**
     * The JSON is wrapped in single quotes and passed to uploadImgRes as one string argument; a
     * failure to build it is printed only in debug builds.
     */
    private void callUploadResult(String type, String url, String imgSize) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", type);
            obj.put("url", url);
            obj.put("size", imgSize);
            webView.load("javascript:cosMobile.callByApp.uploadImgRes('" + obj.toString() + "');");
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only success tells the page, through callOrderFinish(2); failure and pending only show a
     * message.
     */
    private AlipayPayer.PayCallback payCallback = new AlipayPayer.PayCallback() {
        @Override
        public void onPaySuccess(PayResult result) {
            showToast("您已支付成功");
            callOrderFinish(2);
        }

        @Override
        public void onPayFailure(PayResult result) {
            showToast("支付失败");
        }

        @Override
        public void onPayPending(PayResult result) {
            showToast("支付结果确认中");
        }
    };

    private void callOrderFinish(int result) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("paybank", result);
            // The JSON is passed as a single-quoted string, for example
            // orderFinish('{"paybank":2}').
            webView.load("javascript:cosMobile.callByApp.orderFinish('" + obj.toString() + "');");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An EmptyViewHolder event from EventBus tells the page that its edit and send step has
     * finished.
     */
    public void onEventMainThread(EmptyViewHolder editEvent) {
        if (KGLog.isDebug()) {
            KGLog.d("ShootSendEditEvent.....");
        }
        webView.load("javascript:cosMobile.callByApp.editShootSendFin()");
    }

    public void share(final ShareContent content) {
        // Runs on the handler's thread; the dialog is built once and reused, so later calls only
        // replace its content before showing it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shareDialog == null) {
                    shareDialog = new GridShareDialog(getActivity(), content);
                    shareDialog.setShareListener(new ShareListener() {
                        @Override
                        public void onStart(int types) {
                            // Maps share channel codes to the index reported to the page; for
                            // example 105 gives 3, and an unknown code gives 0.
                            int index = 0;
                            switch (types) {
                                case 102:
                                    index = 1;
                                    break;
                                case 104:
                                    index = 4;
                                    break;
                                case 105:
                                    index = 3;
                                    break;
                                case 106:
                                    index = 2;
                                    break;
                                case 107:
                                    index = 5;
                                    break;
                            }
                            // the title is quoted as a JS string literal so quotes in it cannot break the call
                            String callJs = "javascript:cosMobile.callByApp.statAppShare(" + JSONObject.quote(String.valueOf(topicEntity.getTitle())) + "," + index + ");";
                            webView.load(callJs);
                            // The list-tab click is reported only for pages opened from the
                            // create-plate source.
                            if (TextUtils.equals(topicEntity.getFromType(), "FROM_TYPE_CREATE_PLATE")) {
                                ListTracker2.reportListTabTypeClick(types);
                            }
                        }

                        @Override
                        public void onCancel(int types, CancelMsg msg) {
                        }

                        @Override
                        public void onComplete(int types, CompleteMsg message) {
                        }

                        @Override
                        public void onError(int types, ErrorMsg msg) {
                        }
                    });
                }
                shareDialog.setShareContent(content);
                shareDialog.show();
            }
        });
    }

    private void showVerifyResult(Message message) {

        // arg1 of 1 means success and anything else failure; the activity finishes in both cases.
        if (message.arg1 == 1) {
            ToastUtils.show(getActivity(), "验证成功");
        } else {
            ToastUtils.show(getActivity(), "验证失败");
        }
        getActivity().finish();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The page is blanked, then the view is detached, emptied and destroyed, and the field
            // is cleared so later calls find it null.
            webView.loadData("about:blank", "text/html", "utf-8");
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // Resetting the shared bind state makes the next page fetch bind info again; any video
        // upload still running is cancelled.
        bindState = -100;
        VideoChooser.cancelUpload();
        super.onDestroy();
    }

    /**
     * Static, so it is shared by every instance: -100 means no bound mobile number has been seen
     * yet, and 1 means one was reported.
     */
    public static int bindState = -100;

    public void onEventMainThread(BindInfoEntity entity) {
        // Only raises the state to 1 when a non-empty mobile number is present; nothing here
        // lowers it except onDestroy.
        if (entity.getBind_info() != null && !TextUtils.isEmpty(entity.getBind_info().getMobile())) {
            bindState = 1;
        }
    }
}
