/*
 * Base for support fragments that mirrors the activity base: logic is created and EventBus
 * registered in onCreate, the layout from getLayoutId is inflated, and after the host activity is
 * created a fixed hook sequence runs. The source path is built by prefixing the parent fragment's
 * or activity's path to the class name. onDestroy releases logic, unregisters and cancels requests
 * tagged with the class's simple name. Login and logout notifications arriving through update are
 * routed to overridable hooks.
 */
package com.jalratia.wsing.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.EventMessage;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.event.EventCallback;
import com.zaltatro.moe.event.EventListener;

import de.greenrobot.event.EventBus;

public abstract class SingBaseSupportFragment extends Fragment implements BaseLogic.LogicCallback, SourcePath, EventListener {

    public final String tag = getClass().getSimpleName();

    protected BaseLogic logic;

    /**
     * 表示是否可见
     */
    public boolean visible;
    /**
     * Written by onResume, onPause and setUserVisibleHint; whichever ran last decides the value.
     */
    protected boolean isFragment = false;

    protected TextView titleText;// 标题TextView
    protected ImageView backButton, helpButton;

    @Override
    public String getSourcePath() {
        // For example, an activity path "MainActivity" and a fragment "SongFragment" give
        // "MainActivity-SongFragment", with one more segment per nesting level. A parent fragment
        // wins over the activity; if neither implements SourcePath only tag is returned.
        StringBuilder res = new StringBuilder();
        if (getParentFragment() instanceof SourcePath) {
            res.append(((SourcePath) getParentFragment()).getSourcePath());
            res.append("-");
        } else if (getActivity() instanceof SourcePath) {
            res.append(((SourcePath) getActivity()).getSourcePath());
            res.append("-");
        }
        res.append(tag);
        return res.toString();
    }

    @Override
    public String getOtherName() {
        // The parent fragment is checked first; if it is a SourcePath with an empty name, "" is
        // returned without asking the activity.
        if (getParentFragment() instanceof SourcePath) {
            String other = ((SourcePath) getParentFragment()).getOtherName();
            if (!TextUtils.isEmpty(other)) {
                return other;
            }
        } else if (getActivity() instanceof SourcePath) {
            String other = ((SourcePath) getActivity()).getOtherName();
            if (!TextUtils.isEmpty(other)) {
                return other;
            }
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logic = createLogic();
        if (needsEventBus()){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses must override getLayoutId, because its default of 0 is not a layout resource.
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected boolean needsEventBus(){
        return true;
    }

    protected abstract BaseLogic createLogic();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData gets the arguments (null if none were set), bindViews gets the view from
        // onCreateView, and onReady runs after beginAction.
        super.onActivityCreated(savedInstanceState);
        initData(getArguments());
        bindViews(getView());
        initViews();
        addListeners();
        beginAction();
        onReady();
    }

    public void setIsFragment(boolean b) {
        isFragment = b;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onDestroy() {
        if (logic != null){
            logic.release();
        }
        super.onDestroy();
        // Must match the value returned in onCreate so registration is undone.
        if (needsEventBus()){
            EventBus.getDefault().unregister(this);
        }
        OkHttpClientUtil.getInstall().cancelTag(tag);
    }

    protected abstract void initData(Bundle bundle);

    protected abstract void bindViews(View view);

    protected abstract void initViews();

    protected abstract void addListeners();

    protected abstract void beginAction();

    protected abstract void onReady();

    /**
     * 获取布局id
     */
    protected int getLayoutId() {
        return 0;
    }

    protected void findViews(View v) {
        // Requires all three views inside v and throws RuntimeException if one is missing; the
        // back button finishes the whole host activity, not only the fragment.
        titleText = (TextView) v.findViewById(R.id.client_layer_title_text);
        if (titleText == null) {
            throw new RuntimeException("必须包含id为client_layer_title_text的TextView");
        }
        backButton = (ImageView) v.findViewById(R.id.client_layer_back_button);
        if (backButton == null) {
            throw new RuntimeException("必须包含id为client_layer_back_button的ImageButton");
        }
        helpButton = (ImageView) v.findViewById(R.id.client_layer_help_button);
        if (helpButton == null) {
            throw new RuntimeException("必须包含id为client_layer_help_button的ImageButton");
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    protected void hideKeyboard(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Uses the activity's focused view; with none, nothing is hidden.
        if (getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showToast(String text) {
        // A detached fragment drops the toast silently.
        if (getActivity() == null) {
            return;
        }
        AppUtils.showToast(getActivity(), text);
    }

    protected void showToast(int resId) {
        if (getActivity() == null) {
            return;
        }
        AppUtils.showToast(getActivity(), resId);
    }

    protected String getClassName() {
        return getClass().getName();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        KGLog.e("infox", "setUserVisibleHint:" + getClassName());
    }

    /**
     * Same empty handler as in the activity base, keeping EventBus registration valid for
     * subclasses with no handler of their own.
     */
    public void onEventMainThread(EventMessage eventMessage){

    }

    @Override
    public void update(EventCallback eventCallback, Object o) {
        // The payload must be a String or null; null is ignored, and only the two exact action
        // strings trigger the hooks.
        String s = (String) o;
        if (s == null) {
            return;
        }
        if (s.equals("com.sing.client.login.SUCCESS")) {
            onLoginSuccess();
        }
        if (s.equals("com.sing.client.logout.SUCCESS")) {
            onLogoutSuccess();
        }
    }

    public void onLoginSuccess() {
    }

    public void onLogoutSuccess() {
    }
}
