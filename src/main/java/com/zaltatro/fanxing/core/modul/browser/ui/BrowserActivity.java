/*
 * Shows a web page in a WebView, loading the URI passed as the activity's intent data, and
 * connects that page to the app's JavaScript bridge, sharing, downloads, file picking and login
 * flows. BrowserChromeClient, BrowserWebViewClient and the helper objects post numbered Message
 * codes to UiHandler, which does the matching UI work on the main thread. Special URL schemes pass
 * through the static handleUrl before the WebView may load them. The onEventMainThread methods
 * feed share results, auth messages, skip-URL redirects and login callbacks back into the page.
 * onCreate must create the views and helpers before any message is handled, since UiHandler uses
 * progressBar, jsMessageHelper and shareHelper without null checks.
 */
package com.zaltatro.fanxing.core.modul.browser.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.liveroom.FxCoreLiveActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.browser.event.SkipUrlEvent;
import com.zaltatro.fanxing.core.modul.browser.helper.BrowserHandler;
import com.zaltatro.fanxing.core.modul.browser.helper.BrowserHost;
import com.zaltatro.fanxing.core.modul.browser.helper.DownloadHelper;
import com.zaltatro.fanxing.core.modul.browser.helper.JavascriptMessageHelper;
import com.zaltatro.fanxing.core.modul.browser.helper.ShareHelper;
import com.zaltatro.fanxing.core.widget.crop.BitmapCropper;
import com.zaltatro.fanxing.modul.auth.verify.RealNameAuthController;
import com.zaltatro.fanxing.modul.capture.ImageCompressor;
import com.zaltatro.fanxing.modul.mainframe.helper.AppInstallHelper;
import com.zaltatro.fanxing.modul.me.entity.BrowserLoginEvent;
import com.zaltatro.fanxing.shortvideo.info.AuthEvent;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.c.ImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.StreamUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.shortvideoapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements BrowserHost so the helpers can reach the WebView, post messages to UiHandler through
 * sendMessage, and read the first image URL the page loaded.
 */
public class BrowserActivity extends BaseUIActivity implements BrowserHost {

    /**
     * Intent extra read by needCustomTransition and onCreate; when true, the exit uses the
     * slide-to-bottom animation and a back arrow is shown at top left.
     */
    public static final String KEY_IS_GIRL_TEAM_PAGE = "KEY_IS_GIRL_TEAM_PAGE";
    /**
     * Read once in onCreate, default true; it gates both onReceivedTitle and handler code 6, so
     * false keeps whatever title the activity already has.
     */
    public static final String KEY_IS_CAN_UPDATE_TITLE = "KEY_IS_CAN_UPDATE_TITLE";// 页面是否可以修改标题


    private ViewGroup rootLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private FrameLayout customViewContainer;
    /**
     * Non-null only while a full-screen custom view from the page is shown; the back key and
     * onStop use it to leave full screen first.
     */
    private View customView = null;

    private WebSettings webSettings;
    private BrowserChromeClient chromeClient;
    private ImageView moreButton;
    private PopupWindow morePopup;

    /**
     * Set true in onPageStarted and false in onPageFinished; shareCurrentPage ignores taps while
     * it is true.
     */
    private boolean pageLoading = false;// 页面是否正在加载

    private DownloadHelper downloadHelper;
    private ShareHelper shareHelper;
    private JavascriptMessageHelper jsMessageHelper;

    /**
     * Single-Uri file callback; onActivityResult answers it for request 300 only when
     * fileChooserCallback is null, then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Set by onShowFileChooser and answered, then cleared, by handleFileChooserResult once the
     * picker returns.
     */
    private ValueCallback<Uri[]> fileChooserCallback;

    /**
     * True only until the first onPageStarted, so handleUrl is tried on the starting URL exactly
     * once; if it consumes that URL, the activity finishes.
     */
    private boolean handleFirstUrl = true;

    /**
     * Reset to null at each page start and filled by onLoadResource with the first .png or .jpg
     * URL; exposed through getFirstLoadImageUrl.
     */
    private String firstImageUrl = null;//第一张图片

    private boolean canUpdateTitle = true;//是否可以修改页面标题
    /**
     * Set by the SkipUrlEvent handler after it redirects; if the WebView later starts loading this
     * same URL, onPageStarted finishes the activity.
     */
    private String skipUrl;//跳过加载的url

    public static final String KEY_SHOW_MORE_BUTTON = "show_more_button";//是否展示更多按钮
    public static final String KEY_CAN_GO_GOBACK = "can_go_back";//是否可以回退，即最开始加载的页面是否可以返回

    public static final String MESSAGE_SCHEME = "fanxing2://send.message/?";
    /**
     * onJsPrompt ignores any message that starts with this prefix.
     */
    public static final String KUOGU_SCHEME = "kugouurl://start.music/?";

    /**
     * Created at field initialization, so messages can be posted as soon as the activity object
     * exists; UiHandler holds the activity only weakly.
     */
    private UiHandler handler = new UiHandler(this);

    private Dialog loadingDialog;

    /**
     * Guard for shareWithImage: while true, new requests are dropped; it is cleared on load
     * failure and after the capture dialog is shown.
     */
    private boolean savingImage = false;

    /**
     * The weak reference lets the activity be collected while messages are still queued; once it
     * is gone or finishing, messages are dropped.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<BrowserActivity> activityRef;

        UiHandler(BrowserActivity activity) {
            this.activityRef = new WeakReference<BrowserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrowserActivity ba = activityRef.get();
            if (ba == null || ba.isFinishing()) {
                return;
            }

            // Codes: 1 shows the progress bar and resets it to 0 when a load starts; 2 hides it on
            // page finish; 3 sets progress from arg1; 4 calls a window function; 5 dispatches a
            // page command. Share codes 7, 8, 13 and 14 and auth code 210 follow; case order does
            // not affect matching.
            switch (msg.what) {
                case 1:
                    ba.progressBar.setVisibility(View.VISIBLE);
                    ba.progressBar.setProgress(0);
                    break;
                case 2:
                    ba.progressBar.setVisibility(View.GONE);
                    break;
                case 3:
                    ba.progressBar.setProgress(msg.arg1);
                    break;
                case 4:
                    ba.callJsFunction((String) msg.obj);
                    break;
                case 5:
                    ba.jsMessageHelper.dispatchCommand((String) msg.obj);
                    break;
                case 6:
                    if (ba.canUpdateTitle) {
                        // Concatenating with an empty string converts any obj to its string form,
                        // so a null obj becomes the title "null" instead of throwing.
                        ba.setTitle((String) (msg.obj + ""));
                    }
                    break;
                case 7:
                    ba.shareHelper.showShareDialog((JSONObject) msg.obj);
                    break;
                case 14:
                    ba.shareWithImage((JSONObject) msg.obj);
                    break;
                case 8:
                    ba.shareHelper.dispatchShare((JSONObject) msg.obj);
                    break;
                case 9:
                    ba.jsMessageHelper.sendResultCode(-1);
                    break;
                case 209:
                    if (msg.obj != null) {
                        ba.handleJsonMessage((JSONObject) msg.obj);
                    }
                    break;
                case 13:
                    ba.captureAndShare();
                    break;
                case 210:
                    new RealNameAuthController(ba).startAuth();
                    break;
            }
        }
    }

    /**
     * Captures the visible WebView, crops it to a centred 3:4 portrait band off the main thread,
     * saves it, and then shares it from the main thread.
     */
    private void captureAndShare() {
        final WebView view = webView;
        if (view == null || shareHelper == null) {
            return;
        }

        final Bitmap bitmap = ImageCompressor.capture(view);
        if (bitmap == null) {
            return;
        }

        loadingDialog = DialogUtils.showLoadingDefault(this);

        ThreadExecutor.IO.execute(new Runnable() {
            @Override
            public void run() {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Worked example: width 1080 gives cropHeight 1440; with height 1920, top = (1920
                // - 1440) / 2 = 240, so rows 240 to 1679 are kept.
                int cropHeight = width * 4 / 3;
                int top = (height - cropHeight) / 2;

                Bitmap cropBitmap = null;

                // When the capture is no taller than a 3:4 frame, top would be zero or negative,
                // so the whole bitmap is used uncropped.
                if (height <= cropHeight) {
                    cropBitmap = bitmap;
                } else {
                    cropBitmap = BitmapCropper.crop(bitmap, 0, top, width, cropHeight);
                    // If cropping fails, only the loading dialog is dismissed and nothing is
                    // shared.
                    if (cropBitmap == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                        return;
                    }
                }

                final String path = ImageCompressor.saveToFile(cropBitmap);
                final Bitmap finalBitmap = cropBitmap;

                // Sharing and dismissing the dialog touch views, so they go back to the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareHelper.shareBitmap(finalBitmap, path);

                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });


            }
        });
    }

    /**
     * Expects JSON whose "image" field is an image URL; it loads the image, writes it to disk
     * through saveBitmap on the IO executor, then opens the capture dialog with the original JSON.
     */
    private void shareWithImage(final JSONObject json) {

        // The network check comes first, so no loading dialog appears while offline.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getResources().getString(R.string.no_network_tips));
            return;
        }

        if (json == null) {
            return;
        }

        final String imageUrl = json.optString("image");

        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        // Drops a second request while one is in flight; both the failure and completion callbacks
        // reset the flag.
        if (savingImage) {
            return;
        }

        savingImage = true;

        loadingDialog = DialogUtils.showLoadingDefault(this);

        AppContext.getImageLoader().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, String failReason) {
                ToastUtils.showToast(BrowserActivity.this, "网络状态不佳，请重试");

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                savingImage = false;
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {

                ThreadExecutor.IO.execute(new Runnable() {
                    @Override
                    public void run() {
                        // savedPath is null when saveBitmap fails, and it is passed on as it is.
                        final String savedPath = saveBitmap(imageUrl, bitmap);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareHelper.showCaptureDialog(bitmap, savedPath, json);
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                                savingImage = false;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The file name is the md5 of the image URL, so the same URL maps to one file; an existing
     * file is returned without being rewritten.
     */
    private String saveBitmap(String imageUrl, Bitmap bitmap) {
        File dir = new File(AppConfig.IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, CacheKeyUtils.md5(imageUrl) + ".jpg");
        if (FileUtils.exists(file.getAbsolutePath())) {
            return file.getAbsolutePath();
        }

        FileOutputStream out = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            out = new FileOutputStream(file);

            // Writes JPEG at quality 100; flush runs before the media-scan broadcast so the
            // scanner sees the complete file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // The media-scanner broadcast makes the new image visible to gallery apps.
            AppContext.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, PermissionManager.getUriForFile(AppContext.getApplication(), file)));
        } catch (IOException e) {
            e.printStackTrace();
            // On any IOException, the partial file is removed and null is returned; the finally
            // block still closes the stream.
            file.delete();
            return null;
        } finally {
            StreamUtils.closeQuietly(out);
        }

        return file.getAbsolutePath();
    }

    /**
     * Uses the slide-to-bottom animation for pages opened with KEY_IS_GIRL_TEAM_PAGE; otherwise it
     * uses the base transition.
     */
    @Override
    protected void overrideExitTransition() {
        if (needCustomTransition()) {
            applyCustomTransition();
        } else {
            super.overrideExitTransition();
        }
    }

    /**
     * Protected so subclasses can change when the custom exit animation applies.
     */
    protected boolean needCustomTransition() {
        return getIntent().getBooleanExtra(KEY_IS_GIRL_TEAM_PAGE, false);
    }

    protected void applyCustomTransition() {
        overridePendingTransition(R.anim.fx_slide_bottom_in, R.anim.fx_slide_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the URL checks, so it is set even on the early-finish path.
        canUpdateTitle = getIntent().getBooleanExtra(KEY_IS_CAN_UPDATE_TITLE, true);

        Uri url = getIntent().getData();

        // With no data URI, the activity finishes at once without animation; no views, helpers or
        // receiver are created, and onDestroy skips cleanup because rootLayout stays null.
        if (url == null) {
            Logger.debug("BROWSER", "uri is null!");
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        String urlString = url.toString();
        if (TextUtils.isEmpty(urlString)) {
            Logger.debug("BROWSER", "url is null!");
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fx_browser_activity);

        rootLayout = (ViewGroup) findView(R.id.root_layout);
        webView = (WebView) findView(R.id.webview);
        progressBar = (ProgressBar) findView(R.id.progress_bar);
        customViewContainer = (FrameLayout) findView(R.id.custom_view_container);
        webSettings = webView.getSettings();
        // Must run after webView and webSettings are assigned, because it configures both.
        initWebSettings();

        downloadHelper = new DownloadHelper(this);
        shareHelper = new ShareHelper(this);
        jsMessageHelper = new JavascriptMessageHelper(this);

        // Registered only on this successful path; onDestroy unregisters it under the same
        // rootLayout != null condition.
        registerNetworkReceiver();

        boolean showMoreButton = getIntent().getBooleanExtra(KEY_SHOW_MORE_BUTTON, true);
        // Default true; when false, the back key closes the activity instead of walking web
        // history, apart from the renewal-page exception in shouldGoBackInWeb.
        canGoBack = getIntent().getBooleanExtra(KEY_CAN_GO_GOBACK, true);

        if (showMoreButton) {
            addMoreButton();
        }

        webView.setWebViewClient(new BrowserWebViewClient());

        // Exposes BrowserJsCaller to page script as hijeck_caller, tagged with this activity's
        // hashCode; onPageFinished calls its check method, and SkipUrlEvent uses the same hash to
        // target this page.
        webView.addJavascriptInterface(new BrowserHandler.BrowserJsCaller(BrowserHandler.getInstance(), this.hashCode()), "hijeck_caller");

        chromeClient = new BrowserChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadHelper.createDownloadListener());
        // The URL is loaded only after both clients are installed, so the first onPageStarted runs
        // the handleFirstUrl check.
        webView.loadUrl(urlString);

        if (getIntent().getBooleanExtra(KEY_IS_GIRL_TEAM_PAGE, false)) {
            showBackArrow();
        }
    }

    /**
     * Each connectivity-change broadcast rebuilds the user agent so its NetType tag follows the
     * current network.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.setPriority(1000);

        registerReceiver(networkReceiver, filter);
    }

    /**
     * Exceptions are swallowed, for example when the receiver was never registered.
     */
    private void unregisterNetworkReceiver() {
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {

        }
    }

    @SuppressWarnings("deprecation")
    private void initWebSettings() {
        // JavaScript is required by the hijeck_caller bridge, by the prompt-based messaging in
        // onJsPrompt, and by callJsFunction.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.requestFocus();

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);

        // On Lollipop and later, compatibility mode lets an HTTPS page load some HTTP subresources
        // instead of blocking all of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        updateUserAgent(webView);
    }

    /**
     * Removes any earlier " kgshortvideo" suffix before appending a new one, so repeated calls on
     * network changes do not stack tags. Example: "...Mobile kgshortvideo/6.1.0 NetType/WIFI" is
     * cut at the suffix and becomes "...Mobile kgshortvideo/6.<minor>.<patch> NetType/4G".
     */
    public static void updateUserAgent(WebView webview) {
        WebSettings webSettings = webview.getSettings();
        String userAgent = webSettings.getUserAgentString();
        int index = userAgent.indexOf(" kgshortvideo");
        if (index != -1) {
            userAgent = userAgent.substring(0, index);
        }

        // The major version is fixed at 6; minor and patch come from AppContext, and the network
        // label comes from getNetworkType.
        userAgent = userAgent + " kgshortvideo/" + 6 + "." + AppContext.getMinorVersion() + "." + AppContext.getPatchVersion() + " NetType/" + getNetworkType(webview.getContext());
        webSettings.setUserAgentString(userAgent);
    }

    /**
     * Maps NetworkUtils codes -1 to 3 to labels; any other code yields "UNKNWON", spelled as
     * shown.
     */
    private static String getNetworkType(Context context) {
        int netType = NetworkUtils.getNetworkType(context);
        switch (netType) {
            case -1:
                return "NONE";
            case 0:
                return "WIFI";
            case 1:
                return "2G";
            case 2:
                return "3G";
            case 3:
                return "4G";
            default:
                return "UNKNWON";
        }
    }

    /**
     * Puts the more icon in the top-right slot with a 20dp right margin, vertically centred;
     * tapping it opens the menu popup.
     */
    private void addMoreButton() {
        moreButton = new ImageView(this);
        moreButton.setImageResource(R.drawable.dk_pub_label_icon_more2_40x40);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = DisplayUtils.dip2px(this, 20.0F);
        params.gravity = Gravity.CENTER_VERTICAL;

        setTopRightView(moreButton, params);

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMorePopup(v);
            }
        });

    }

    /**
     * Skipped while the activity is paused or the name is empty; it runs
     * "javascript:window.<name>", so the caller must include the call parentheses, as the
     * BrowserLoginEvent handler does by appending "()".
     */
    private void callJsFunction(String functionName) {

        if (isPause()) {
            return;
        }

        if (functionName == null || TextUtils.isEmpty(functionName)) {
            return;
        }

        String function = "window." + functionName;
        webView.loadUrl("javascript:" + function);
    }

    /**
     * rootLayout is null when onCreate returned early, so the receiver, WebView and sockets are
     * only torn down when they were set up.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rootLayout != null) {
            unregisterNetworkReceiver();
            // The WebView is detached from its parent before destroy so it no longer sits in the
            // view tree.
            rootLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            jsMessageHelper.closeAllSockets();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.webView != null) {
            // Pauses and resumes WebView processing together with the activity on Honeycomb and
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.webView.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.webView.onResume();
            }
        }
    }

    /**
     * Leaving the activity always drops any full-screen video first, so orientation and window
     * flags are restored.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
    }

    /**
     * From KEY_CAN_GO_GOBACK; read by shouldGoBackInWeb.
     */
    private boolean canGoBack;

    /**
     * When in-web back applies, the back key first closes a full-screen custom view, then steps
     * back in web history; otherwise the base class handles it.
     */
    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shouldGoBackInWeb()) {
                // 如果打开的是视频
                if (customView != null) {
                    chromeClient.onHideCustomView();
                    return true;
                }

                if (webView.canGoBack()) {
                    Logger.debug("BROWSER", "webview 返回上一页");
                    webView.goBack();// 返回上一页面
                    return true;
                }
            }
        }
        return super.handleKeyEvent(keyCode, event);
    }

    /**
     * A renewal-page URL with history always goes back inside the WebView, whatever canGoBack
     * says; every other page follows the intent flag.
     */
    private boolean shouldGoBackInWeb() {
        if (webView != null) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("rmobile/liveMall/views/renewal") && webView.canGoBack()) {
                    return true;
                }
            }
        }

        return canGoBack;
    }

    /**
     * Request 100 retries a pending login and 200 launches a page, both returning before super;
     * 300 answers whichever file-chooser callback is pending.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == 100) {
            jsMessageHelper.retryPendingLogin();
            return;
        } else if (requestCode == 200) {
            jsMessageHelper.launchPage(this);
            return;
        } else if (requestCode == 300) {

            if (this.uploadMessage == null && fileChooserCallback == null) {
                return;
            }

            // result is null when the picker was cancelled or returned no intent, which tells the
            // page that no file was chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

            // The Uri[] callback takes priority; the single-Uri callback is answered only when no
            // Uri[] callback is pending.
            if (fileChooserCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (this.uploadMessage != null) {
                this.uploadMessage.onReceiveValue(result);
                this.uploadMessage = null;
            }

        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * >= 5.0 使用
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Re-checks the request code and the callback so that any other result is ignored.
        if (requestCode != 300) {
            return;
        }

        if (fileChooserCallback == null) {
            return;
        }

        Uri[] resultArray = null;

        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();

            // A multi-select result arrives as ClipData, and each item's URI fills the array.
            if (clipData != null) {
                resultArray = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    resultArray[i] = item.getUri();
                }
            }

            // A non-null data string takes precedence: the array becomes that single URI even if
            // ClipData held several.
            if (dataString != null) {
                resultArray = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Passes null when the user cancelled or the result failed, so the page learns that
        // nothing was chosen; the callback is then cleared so it is used once.
        fileChooserCallback.onReceiveValue(resultArray);

        fileChooserCallback = null;
    }

    /**
     * The popup is built on the first tap and reused afterwards; all four rows share
     * menuClickListener.
     */
    private void showMorePopup(View anchor) {

        if (morePopup == null) {
            View view = getLayoutInflater()
                    .inflate(R.layout.fx_browser_more_popupview_layout, null);
            int width = getResources().getDimensionPixelOffset(
                    R.dimen.fx_browser_popupwindown_width);

            View shareView = findViewAndClick(view, R.id.share_layout, menuClickListener);
            findViewAndClick(view, R.id.refresh_layout, menuClickListener);
            findViewAndClick(view, R.id.copy_layout, menuClickListener);
            findViewAndClick(view, R.id.browser_layout, menuClickListener);

            // The share row is hidden when sharing is switched off app-wide.
            if (AppContext.isShareHidden()) {
                shareView.setVisibility(View.GONE);
            }

            morePopup = new SafePopupWindow(view, width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.setFocusable(true);
            morePopup.setOutsideTouchable(true);
            // Focusable and outside-touchable with a transparent background, so a tap outside
            // dismisses it.
            morePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

        }

        // x puts the popup's right edge a margin away from the root's right edge; for root width
        // 1080, popup width 400 and margin 20, x = 660. y is the root's top on screen.
        int[] location = new int[2];
        rootLayout.getLocationOnScreen(location);
        int x = (int) (rootLayout.getWidth() - morePopup.getWidth() - getResources()
                .getDimension(R.dimen.fx_popupWindow_margin));
        morePopup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, location[1]);
    }

    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    private void reloadPage() {
        webView.reload();
    }

    /**
     * Copies the current page URL and shows a toast, stored in the base class's toast field.
     */
    private void copyUrl() {
        String url = webView.getUrl();
        ClipboardUtil.copyText(this, url);
        toast = ToastUtils.showToast(this,
                getString(R.string.fx_share_copy_url_success));
    }

    /**
     * Ignored while a page is still loading.
     */
    private void shareCurrentPage() {
        if (pageLoading) {
            return;
        }

        shareHelper.share();
    }

    /**
     * Hands the current URL to an external ACTION_VIEW handler; if starting it throws, for example
     * because no browser is installed, a toast is shown.
     */
    private void openInBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            String url = webView.getUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }

            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast = ToastUtils.showToast(this, "当前设备没有安装浏览器");
        }
    }

    /**
     * Static so it can serve both the first URL and later navigations; it returns true when the
     * URL is consumed and the WebView must not load it.
     */
    public static boolean handleUrl(WebView view, String url) {
        Context context = view.getContext();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The three live-room prefixes open FxCoreLiveActivity; if starting it throws, the method
        // falls through to false and the WebView loads the URL.
        if (url.startsWith("fanxing://live.example?action=") || url.startsWith("fanxing://live.example/?action=") || url.startsWith("http://live.example/?action=")) {

            try {
                Intent intent = FxCoreLiveActivity.getIntent(context, false, url);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("fanxing2://")) {
            int index = url.indexOf(MESSAGE_SCHEME);
            if (index != -1) {
                index += MESSAGE_SCHEME.length();
                String message = url.substring(index);

                try {
                    // If decoding fails, the raw undecoded text is used.
                    message = URLDecoder.decode(message, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Logger.info("BROWSER", "url message:" + message);

                JavascriptMessageHelper.handleLiveCommand(context, false, view.getUrl(), message);
                return true;
            }
        } else if (url.startsWith("weixin://wap/pay?")) {

            // Payment-app scheme: the URL goes to the app if its package is installed, otherwise a
            // toast is shown; it returns true either way so the WebView never loads it.
            if (AppInstallHelper.isAppInstalled(context, "com.tencent.mm")) {
                Intent localIntent = new Intent();
                localIntent.setAction("android.intent.action.VIEW");
                localIntent.setData(Uri.parse(url));
                context.startActivity(localIntent);
            } else {
                ToastUtils.showToastWithDuration(context, "还没安装微信额", 1);
            }

            return true;

        } else if (url.startsWith("alipays://")) {
            // Same handling as above for a second payment app's scheme and package.
            if (AppInstallHelper.isAppInstalled(context, "com.eg.android.AlipayGphone")) {
                Intent localIntent = new Intent();
                localIntent.setAction("android.intent.action.VIEW");
                localIntent.setData(Uri.parse(url));
                context.startActivity(localIntent);
            } else {
                ToastUtils.showToastWithDuration(context, "还没安装支付宝额", 1);
            }

            return true;
        }

        return false;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void sendMessage(Message msg) {
        // Helpers post work here, and UiHandler runs it on the main thread.
        handler.sendMessage(msg);
    }

    @Override
    public String getFirstLoadImageUrl() {
        return firstImageUrl;
    }

    /**
     * Every menu action requires a logged-in user; when LoginChecker.check fails, the popup stays
     * open and nothing runs.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!LoginChecker.check()) {
                return;
            }

            int id = v.getId();

            if (id == R.id.browser_layout) {// 用浏览器打开

                openInBrowser();

            } else if (id == R.id.share_layout) {// 分享

                shareCurrentPage();

            } else if (id == R.id.copy_layout) {// 复制

                copyUrl();

            } else if (id == R.id.refresh_layout) {// 刷新

                reloadPage();

            }

            dismissMorePopup();

        }
    };

    /**
     * Maps share status to the result code given to the page: status 0 gives 1, status 1 gives 0,
     * and anything else gives -1.
     */
    public void onEventMainThread(ShareEvent shareEvent) {
        if (shareEvent == null) {
            return;
        }
        if (shareEvent.status == 0) {
            jsMessageHelper.sendResultCode(1);
        } else if (shareEvent.status == 1) {
            jsMessageHelper.sendResultCode(0);
        } else {
            jsMessageHelper.sendResultCode(-1);
        }
    }

    /**
     * The auth result message is run as a page command, like messages from onJsPrompt.
     */
    public void onEventMainThread(AuthEvent authEvent) {
        if (authEvent == null) {
            return;
        }

        jsMessageHelper.dispatchCommand(authEvent.message);
    }

    private void handleJsonMessage(JSONObject jsonData) {

    }

    /**
     * Handles full-screen video, titles, progress, prompt-based commands, file picking and
     * geolocation prompts for the page.
     */
    class BrowserChromeClient extends WebChromeClient {

        private CustomViewCallback customViewCallback = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            Logger.verbose("BROWSER", "onShowCustomView");

            // Only one custom view is allowed; a second request is ended at once through its own
            // callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            customViewContainer.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the WebView laid out while the custom view covers it.
            webView.setVisibility(View.INVISIBLE);

            customViewContainer.addView(view);
            customView = view;
            customViewCallback = callback;

            // Full screen, forced landscape and a hidden action bar are all undone in
            // onHideCustomView.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            hideActionBar();
        }

        /**
         * Also called from the back key and onStop; it returns at once when no custom view is
         * shown, so repeated calls do nothing.
         */
        public void onHideCustomView() {
            Logger.verbose("BROWSER", "onHideCustomView");
            if (customView == null) {
                return;
            }

            webView.setVisibility(View.VISIBLE);
            customViewContainer.removeView(customView);

            customView.setVisibility(View.GONE);

            // The callback is wrapped in a try block so an exception from it cannot stop the rest
            // of the restore steps.
            if (customViewCallback != null) {
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            customView = null;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Always restores portrait, whatever orientation was in use before.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            showActionBar();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long quota,
                                             WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the space requested, for example 10 MB when 5 MB is needed.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (BrowserActivity.this.canUpdateTitle) {
                setTitle(title);
            }
        }

        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);

            // Progress 0 to 100 reaches the bar through handler code 3.
            handler.obtainMessage(3, progress, 0).sendToTarget();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            if (!TextUtils.isEmpty(message) && !message.startsWith(KUOGU_SCHEME)) {

                int index = message.indexOf(MESSAGE_SCHEME);
                if (index != -1) {
                    index += MESSAGE_SCHEME.length();
                    message = message.substring(index);
                }

                Logger.info("BROWSER", "收到网页调用信息message:" + message);

                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = message;
                sendMessage(msg);
            }

            // 要先调用result.confirm("true");，否则webview就不会继续往下执行了
            result.confirm("true");
            // Returning true after confirming tells the WebView the prompt was handled, so no
            // dialog appears.
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // The stored callback is answered in handleFileChooserResult when request 300 returns.
            fileChooserCallback = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            // Request code 300 matches the file-chooser branch in onActivityResult.
            BrowserActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), 300);
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // The dialog cannot be cancelled, so one of the two buttons always answers the
            // callback; retain is false, so the decision is not remembered.
            new AlertDialog.Builder(BrowserActivity.this)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setCancelable(false)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

    }

    class BrowserWebViewClient extends WebViewClient {

        /**
         * Runs on a WebView worker thread, so the blocking connection does not stall the UI. On
         * 4.4.3 and 4.4.4, one payment check URL is fetched with a Referer header; any exception
         * falls back to default loading.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                // 4.4.3/4.4.4 系统上自行请求微信支付校验页面并带上 Referer
                if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb") &&
                        ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE))) {
                    HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL()
                            .openConnection();
                    connection.setRequestProperty("Referer", "http://m.live.example/");
                    connection.setRequestMethod("GET");
                    InputStream inputStream = connection.getInputStream();
                    return new WebResourceResponse("text/html", "UTF-8", inputStream);
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return super.shouldInterceptRequest(view, url);
            }
        }

        /**
         * Each page start clears the first image URL, marks loading, and may end the activity for
         * a consumed first URL or the remembered skip URL.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Logger.info("BROWSER", "onPageStarted: " + url);
            firstImageUrl = null;
            pageLoading = true;

            if (handleFirstUrl) {
                handleFirstUrl = false;
                // If handleUrl consumes the first URL, loading stops and the activity closes, so
                // no empty browser stays behind.
                if (handleUrl(webView, url)) {
                    view.stopLoading();
                    finish();
                }

            }

            // Loading the URL that a SkipUrlEvent redirected away from, for example after going
            // back, closes the activity.
            if (!TextUtils.isEmpty(skipUrl) && skipUrl.equals(url)) {
                view.stopLoading();
                finish();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the progress bar through code 2 and passes the URL and page HTML to
            // hijeck_caller.check.
            super.onPageFinished(view, url);

            pageLoading = false;
            handler.sendEmptyMessage(2);
            Logger.verbose("BROWSER", "onPageFinished 加载完成：" + url);
            // 支付宝页面不注入检测脚本
            String jsFunction = "javascript:window.hijeck_caller.check(" + JSONObject.quote(url).replace("%", "%25") + ",'<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');";
            // The script above quotes the URL as a JS string and turns % into %25 so escapes
            // survive the decoding of javascript: URLs; it is not injected for pages under the
            // listed payment host.
            if (!url.startsWith("https://mclient.alipay.com")) {
                view.loadUrl(jsFunction);
            }
        }

        /**
         * Special schemes are consumed by handleUrl; every other URL is reloaded here with a
         * Referer header and the progress bar is shown, and returning true stops the WebView from
         * loading it a second time.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.verbose("BROWSER", "shouldOverrideUrlLoading 处理后的url：" + url);

            if (handleUrl(webView, url)) {
                return true;
            }

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", "http://m.live.example");
            webView.loadUrl(url, headers);
            handler.sendEmptyMessage(1);

            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            Logger.warn("BROWSER", "doUpdateVisitedHistory:isReload:" + isReload + "  -->url" + url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }


        /**
         * Records the first resource whose URL contains .png or .jpg anywhere; for example,
         * "a.jpg?x=1" counts.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if (firstImageUrl == null && !TextUtils.isEmpty(url)) {
                if (url.contains(".png") || url.contains(".jpg")) {
                    firstImageUrl = url;
                }
            }
        }

    }

    /**
     * Acts only for the page whose hashCode matches the event's pageHash, the value given to
     * BrowserJsCaller. If the decoded current URL equals skipUrl, it loads targetUrl and remembers
     * skipUrl so a later load of it closes the activity.
     */
    public void onEventMainThread(SkipUrlEvent skipUrlEvent) {
        if (skipUrlEvent == null) {
            return;
        }

        if (this.hashCode() != skipUrlEvent.pageHash) {
            return;
        }

        if (webView == null || isFinishing()) {
            return;
        }

        try {
            String url = webView.getUrl();
            // Decoding can throw, for example on a null URL or a malformed escape; the catch below
            // ignores such events.
            url = URLDecoder.decode(url, "UTF-8");
            if (!TextUtils.isEmpty(url) && url.equals(skipUrlEvent.skipUrl)) {
                webView.loadUrl(skipUrlEvent.targetUrl);
                skipUrl = skipUrlEvent.skipUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * After login, it calls the pending JS callback name with "()" through handler code 4, which
     * callJsFunction skips while the activity is paused.
     */
    public void onEventMainThread(BrowserLoginEvent browserLoginEvent) {
        if (browserLoginEvent == null) {
            return;
        }

        if (!TextUtils.isEmpty(AppContext.pendingJsCallback) && handler != null) {
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = AppContext.pendingJsCallback + "()";
            handler.sendMessage(msg);
        }
    }

    private void showBackArrow() {
        setTopLeftImage(R.drawable.fx_findpage_arrow_left);
    }

    /**
     * Refreshes only the user agent's NetType tag; it does not reload the page.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateUserAgent(webView);
        }
    };
}
