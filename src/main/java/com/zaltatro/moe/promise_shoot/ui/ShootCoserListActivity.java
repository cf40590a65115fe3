/*
 * Lists coser entries with a keyword search by switching one container between a list fragment
 * (page 1) and a search fragment (page 2). beginAction creates both fragments and shows page 1.
 * Pressing the keyboard's search key with a non-empty trimmed keyword moves to page 2 and passes
 * the keyword on. Emptying the search box shows the static header again and returns to page 1.
 * Back on page 2 empties the box to take that same path, so only back on page 1 leaves the screen.
 */
package com.zaltatro.moe.promise_shoot.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.promise_shoot.fragment.ShootCoserListFragment;
import com.zaltatro.moe.promise_shoot.fragment.ShootCoserListSearchFragment;

/**
 * 类描述： 入驻coser列表，支持搜索
 */

public class ShootCoserListActivity extends SingBaseCompatActivity {
    private EditText searchEdit;

    private ShootCoserListFragment coserListFragment;
    private ShootCoserListSearchFragment searchFragment;
    private ViewGroup staticLayout;

    /**
     * Page now shown, 1 for the list and 2 for search; starting at -1 keeps the first
     * switchPage(1) from being skipped as a repeat.
     */
    private int currentPage = -1;

    @Override
    protected BaseLogic creatLogic() {
        return createMoeLogic();
    }
    public static void toStartActivity(Context context) {
        context.startActivity(new Intent(context, ShootCoserListActivity.class));
    }

    protected ListJsonParser createMoeLogic() {
        return new ListJsonParser(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intent) {

    }

    @Override
    protected void initClass() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_shoot_coser_list;
    }

    @Override
    protected void findViews() {
        initTitleBar();
        staticLayout = (ViewGroup) findViewById(R.id.static_layout);
        searchEdit = (EditText) findViewById(R.id.search_edit);
    }

    @Override
    protected void initViews() {
        titleText.setText("入驻coser");
    }

    @Override
    protected void addListeners() {


        // Returning false leaves the action unconsumed, so the editor's own handling of the search
        // key still runs after this listener.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        // 当按了搜索之后关闭软键盘
                        hideKeyboard(v.getContext());
                        searchKeyword(keyword);
                    } else {
                        showToast("请输入搜索内容");
                    }
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typed text only hides the static layout and keeps the current page; only the
                // search key moves to page 2. INVISIBLE keeps the layout's space reserved.
                if (s.length() > 0) {
                    staticLayout.setVisibility(View.INVISIBLE);
                } else {
                    staticLayout.setVisibility(View.VISIBLE);
                    // Clearing the box is how the screen returns from search to the list,
                    // including after a back press.
                    switchPage(1);
                }
            }
        });
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int logicresponsecallback) {

    }

    @Override
    public void onBackPressed() {
        // On page 1 the screen closes; on page 2 clearing the text fires afterTextChanged, which
        // shows the list again.
        if (currentPage == 1) {
            back();
        } else {
            searchEdit.setText("");
        }
    }

    /**
     * Shows the fragment for page 1 or 2 in content_fragment. The first time, it adds the fragment
     * under a tag; later it hides and shows by that tag, so each fragment keeps its state. Any
     * page other than 2 means the list. Both fragment fields must already be set, which
     * beginAction does before its first call.
     */
    private void switchPage(int page) {
        if (currentPage == page) {
            return;
        }
        if (page == 2) {
            if (getSupportFragmentManager().findFragmentByTag("searchFragment") != null) {
                if (getSupportFragmentManager().findFragmentByTag("shootCoserListFragment") != null) {
                    getSupportFragmentManager().beginTransaction().hide(coserListFragment).commitAllowingStateLoss();
                }
                getSupportFragmentManager().beginTransaction().show(searchFragment).commitAllowingStateLoss();
            } else {
                // On the first search the search fragment is added and the list hidden in one
                // transaction, so both stay attached from then on.
                getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, searchFragment, "searchFragment")
                        .hide(coserListFragment).commitAllowingStateLoss();
            }

        } else {
            if (getSupportFragmentManager().findFragmentByTag("shootCoserListFragment") != null) {
                if (getSupportFragmentManager().findFragmentByTag("searchFragment") != null) {
                    getSupportFragmentManager().beginTransaction().hide(searchFragment).commitAllowingStateLoss();
                }
                getSupportFragmentManager().beginTransaction().show(coserListFragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, coserListFragment, "shootCoserListFragment")
                        .commitAllowingStateLoss();
            }
        }
        currentPage = page;
    }

    @Override
    protected void beginAction() {
        // The fragments are made here, before switchPage, because switchPage uses both fields.
        coserListFragment = ShootCoserListFragment.newInstance();
        searchFragment = ShootCoserListSearchFragment.newInstance();

        switchPage(1);
    }

    private void searchKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            switchPage(2);
            // Runs for every search, also when page 2 already shows; switchPage then returns early
            // and only the keyword is passed on.
            searchFragment.setKeyword(keyword);
        } else {
            showToast("请输入搜索内容");
        }
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
