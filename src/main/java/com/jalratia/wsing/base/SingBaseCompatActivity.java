/*
 * Base for activities that run a fixed setup sequence in onCreate and pair each setup step with
 * teardown in onDestroy: EventBus registration, entry in the application's activity list, and
 * network requests tagged with the class's simple name. Subclasses supply the layout, a BaseLogic
 * and the view hooks, and get logic results through onLogicCallback. TAG also serves as the source
 * path that fragments prefix to their own. Pausing stops record playback, and the volume keys
 * drive the music stream directly.
 */
package com.jalratia.wsing.base;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.base.BaseSkinLoaderAppCompatActivity;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.EventMessage;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.community.player.RecordPlayManager2;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;

public abstract class SingBaseCompatActivity extends BaseSkinLoaderAppCompatActivity implements BaseLogic.LogicCallback, SourcePath {
    public final String TAG = getClass().getSimpleName();

    @Override
    public String getSourcePath() {
        return TAG;
    }

    protected BaseLogic logic;

    protected TextView titleText;// 标题TextView
    protected ImageView backButton, helpButton;
    /**
     * True between onResume and onPause; initTitleBar also sets it.
     */
    protected boolean resumed;
    /** Set by a screen whose visits are to be counted. */
    protected boolean needStatistics;
    private ConfirmDialog loginDialog;

    private boolean isFragment = false;//表示是否是属于fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: getCreateData reads the intent before any layout is set, logic is
        // created after setContentView so every hook from initBundle on can use it, and findViews
        // runs before initViews, addListeners and beginAction.
        super.onCreate(savedInstanceState);
        MyApplication.getMyApplication().addActivity(this);
        if (needsEventBus()){
            EventBus.getDefault().register(this);
        }

        isFragment = setIsFragment();
        getCreateData(getIntent());
        int layoutId = createContetntView();
        // A layout id of 0 skips setContentView entirely.
        if (layoutId != 0) {
            setContentView(layoutId);
        }

        logic = creatLogic();

        initBundle(savedInstanceState);
        initClass();
        findViews();
        initViews();
        addListeners();
        beginAction();
    }

    /**
     * Read in both onCreate and onDestroy; an override must return the same value both times so
     * register and unregister stay paired.
     */
    protected boolean needsEventBus() {
        return true;
    }

    protected boolean setIsFragment() {
        return false;
    }

    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * create Logic
     */
    protected abstract BaseLogic creatLogic();

    protected void initBundle(Bundle savedInstanceState) {

    }

    protected void initClass() {

    }

    protected abstract void findViews();

    protected void initTitleBar() {
        // Precondition: call after the content view is set, with all three ids in the layout; any
        // missing one throws RuntimeException.
        titleText = (TextView) this.findViewById(R.id.client_layer_title_text);
        if (titleText == null) {
            throw new RuntimeException("必须包含id为client_layer_title_text的TextView");
        }
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        if (backButton == null) {
            throw new RuntimeException("必须包含id为client_layer_back_button的ImageButton");
        }
        helpButton = (ImageView) findViewById(R.id.client_layer_help_button);
        if (helpButton == null) {
            throw new RuntimeException("必须包含id为client_layer_help_button的ImageButton");
        }
        resumed = true;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingBaseCompatActivity.this.finish();
            }
        });
    }

    protected void back() {
        finish();
    }

    public void showToast(String text) {
        AppUtils.showToast(getApplicationContext(), text);
    }

    public void showToast(int resId) {
        AppUtils.showToast(getApplicationContext(), resId);
    }

    protected void hideKeyboard(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // With no focused view nothing is hidden.
        if (this.getCurrentFocus() != null && imm != null)
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }

    protected void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    0);
        }
    }

    protected abstract void initViews();

    protected abstract void addListeners();

    protected abstract void getCreateData(Intent intent);

    /**
     * create layout; 0 means no content view is set
     */
    protected abstract int createContetntView();

    protected abstract void beginAction();

    @Override
    public abstract void onLogicCallback(UIGeter geter, int action);

    @Override
    public void finish() {
        // Logic is released here and not in onDestroy, so only activities closed through finish()
        // release their logic.
        if (logic != null){
            logic.release();
        }
        super.finish();
    }


    @Override
    protected void onDestroy() {
        if (needsEventBus()){
            EventBus.getDefault().unregister(this);
        }
        MyApplication.getMyApplication().finishActivity(this);
        // Cancels outstanding OkHttp requests tagged with this class's TAG.
        OkHttpClientUtil.getInstall().cancelTag(TAG);
        MyApplication.getMyApplication().clearMemory();
        super.onDestroy();
    }

    /**
     * greenrobot EventBus 2 refuses to register a class with no onEvent methods, so this empty
     * handler keeps register valid; subclasses override it to receive messages.
     */
    public void onEventMainThread(EventMessage eventMessage){

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        MyApplication.getMyApplication().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Playback stops whenever any screen built on this class leaves the foreground.
        RecordPlayManager2.getInstance().stopPlayback();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int mStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume keys move STREAM_MUSIC by one step with the system volume UI and consume the
        // event, whatever stream is active; every other key, back included, gets the default
        // handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume + 1, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume - 1, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void toLogin() {
        // Built once and reused on later calls; both buttons dismiss it, and confirm first starts
        // MoeLoginActivity.
        if (loginDialog == null) {
            loginDialog = new ConfirmDialog(this)
                    .setCancelText("取消")
                    .setConfirmText("登录")
                    .setMessage("该操作要登录才能使用哦!")
                    .setCancelListener(new ConfirmDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                            loginDialog.cancel();
                        }
                    })
                    .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(SingBaseCompatActivity.this, MoeLoginActivity.class);
                            startActivity(intent);
                            loginDialog.cancel();
                        }
                    });
        }
        loginDialog.show();
    }

    protected void OnLoginSuccess() {
    }

    protected void OnLogoutSuccess() {
    }

    @Override
    public String getOtherName() {
        // An empty name means none; fragments then also fall back to "".
        return "";
    }
}
