/*
 * Runs the search screen: a text field above a content area that toggles between a search-history
 * fragment (index 0 in fragments) and a SearchTransferFragment holding the result pages (index 1).
 * The intent's subject and FROM_TAG extras choose the start. FROM_DEFAULT with a subject goes
 * straight to results and searches it. FROM_HOME with a subject shows it as the hint and uses it
 * when the field is empty. The search button, the Enter key and a SearchEvent all lead to doSearch
 * and search, which log the keyword in SearchHistory and pass it to the transfer fragment once
 * that fragment reports ready.
 */
package com.zaltatro.moe.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.base.BaseLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.search.event.SearchEvent;
import com.zaltatro.moe.search.history.SearchHistory;

import java.util.ArrayList;

public class SearchActivity extends SingBaseCompatActivity {

    /**
     * Intent extra key for the caller type; its value is compared with FROM_DEFAULT and FROM_HOME
     * here and in SearchTransferFragment to decide how the screen starts.
     */
    public static final String FROM_TAG = "FROM_TAG";

    public static final int FROM_DEFAULT = 0;

    public static final int FROM_HOME = 1;

    public static final int FROM_HOME_SEARCH_LIST = 2;

    private String subject;
    private SearchTransferFragment transferFragment;
    /**
     * Stays FROM_DEFAULT (0) when the intent has no extras or no FROM_TAG entry.
     */
    private int fromType;
    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected BaseLogic creatLogic() {
        return createSearchLogic();
    }

    @Override
    protected void getCreateData(Intent intent) {
        // Extras are read only when a bundle exists; otherwise subject stays null and fromType 0,
        // which sends initFragments down the history branch.
        if(intent != null && intent.getExtras() != null){
            subject = intent.getStringExtra("subject");
            fromType = intent.getIntExtra(FROM_TAG,FROM_DEFAULT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initViews built the list.
        if(fragments != null) fragments.clear();
    }

    private LinearLayout topLayout;
    private ImageView backView;
    private ImageView searchIcon;
    private ImageView clearView;
    private EditText searchEdit;
    private TextView searchButton;
    private FrameLayout contentLayout;
    private ArrayList<Fragment> fragments;
    /**
     * Index into fragments of the one on screen; starts at 0, matching the history fragment added
     * in the usual start path.
     */
    private int currentIndex;

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter on key-down is always consumed, so it never inserts a newline. A search runs
            // only for non-empty raw text, and doSearch trims afterwards, so spaces alone end in
            // the empty-keyword toast unless the FROM_HOME subject fallback applies.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if(!searchEdit.getText().toString().equals("")) {
                    doSearch();
                }
                return true;
            }
            return false;
        }
    };

    @Override
    protected void findViews() {
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        backView = (ImageView) findViewById(R.id.iv_back);
        searchIcon = (ImageView) findViewById(R.id.icon_search);
        clearView = (ImageView) findViewById(R.id.iv_clear_et);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
        contentLayout = (FrameLayout) findViewById(R.id.layout_content);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews() {
        // Button and clear icon start off; the text watcher turns them on once the field has text.
        searchButton.setEnabled(false);
        clearView.setVisibility(View.INVISIBLE);
        initFragments();
        // Does nothing at start because currentIndex is already 0; the first fragment is added
        // inside initFragments instead.
        switchTab(0);
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        SearchHistoryFragment searchHistoryFragment = SearchHistoryFragment.newInstance();
        // fromType is set before the fragment is added, since SearchTransferFragment reads it
        // while building its pages.
        transferFragment = SearchTransferFragment.newInstance(subject);
        transferFragment.setFromType(fromType);
        fragments.add(searchHistoryFragment);
        fragments.add(transferFragment);
        searchEdit.setHint("搜索用户，贴子");
        // FROM_DEFAULT with a subject skips the history list. The transfer fragment is added
        // directly, then a posted task fills the field and clicks search so doSearch runs after
        // initViews returns. currentIndex is still 0 here, so the switchTab(1) inside search is
        // not skipped.
        if(!TextUtils.isEmpty(subject) && fromType == FROM_DEFAULT) {
            searchEdit.setHint("");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_content, transferFragment)
                    .show(transferFragment)
                    .commit();
            clearView.post(new Runnable() {
                @Override
                public void run() {
                    transferFragment.setSubject(subject);
                    searchEdit.setText(subject);
                    searchButton.performClick();
                }
            });
        }else {
            // For FROM_HOME the subject becomes the hint, and the button is enabled with an empty
            // field so doSearch can fall back to the subject.
            if(fromType == FROM_HOME && !TextUtils.isEmpty(subject)) {
                searchEdit.setHint(subject);
                searchButton.setEnabled(true);
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_content, searchHistoryFragment)
                    .show(searchHistoryFragment)
                    .commit();
        }
    }

    @Override
    protected void beginAction() {

    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening slides in from the right; finish reverses it by sliding out to the right.
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_right);
    }
    @Override
    protected void addListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips a trailing newline; deleting from the Editable fires this watcher again
                // on the cleaned text before this pass continues.
                if (s.length() > 0) {
                    int pos = s.length() - 1;
                    char c = s.charAt(pos);
                    if(c=='\n') {
                        s.delete(pos,pos+1);
                    }
                }
                // An emptied field returns to the history fragment, disables the button and hides
                // the clear icon; for FROM_HOME with a subject, the generic hint replaces the
                // subject hint.
                if(s.length() == 0){
                    switchTab(0);
                    searchButton.setEnabled(false);
                    if(!TextUtils.isEmpty(subject) && fromType == FROM_HOME)
                        searchEdit.setHint("搜索用户，贴子");
                    clearView.setVisibility(View.INVISIBLE);
                } else {
                    searchButton.setEnabled(true);
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText below runs first and already switches to history through the watcher;
                // 500 ms later the keyboard is raised and switchTab(0) runs again, doing nothing
                // unless a search switched away in between.
                clearView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(searchEdit);
                        switchTab(0);
                    }
                }, 500);
                searchEdit.setText("");
            }
        });
        searchEdit.setOnKeyListener(keyListener);
    }

    private void doSearch() {
        // Uses the trimmed text. If it is empty and the screen came from home with a subject, the
        // subject becomes the keyword and is written into the field. Example: subject "news" and
        // field "  " give the keyword "news".
        String keyword = searchEdit.getText().toString().trim();
        if(TextUtils.isEmpty(keyword)){
            if(!TextUtils.isEmpty(subject) && fromType == FROM_HOME) {
                keyword = subject;
                searchEdit.setText(keyword);
            }
        }
        search(keyword);
    }

    private void search(String keyword) {
        // An empty keyword shows a toast and stops without changing tabs; otherwise the cursor
        // moves to the end of the field.
        if(TextUtils.isEmpty(keyword)){
            showToast("搜索关键字不能为空");
            return;
        }else{
            searchEdit.setSelection(searchEdit.getText().length());
        }
        // Switching first adds the transfer fragment if it is missing, so it can reach onReady
        // while the retry below waits.
        switchTab(1);
        // Retry until the transfer fragment has finished setting up
        if(!transferFragment.isReady()){
            // Calls search again with the same keyword every 200 ms, with no limit. Logging and
            // setKeyword run only on the pass that finds the fragment ready, so one search adds
            // one history entry.
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    search(keyword);
                }
            },200);
            return;
        }
        SearchHistory.getInstance().addLog(keyword);
        transferFragment.setKeyword(keyword);
        hideKeyboard(this);
    }

    /**
     * The field is made focusable and focused first, because showSoftInput acts on the view
     * holding input focus.
     */
    private void showKeyboard(EditText edFocus) {
        edFocus.setFocusable(true);
        edFocus.setFocusableInTouchMode(true);
        edFocus.requestFocus();
        InputMethodManager imm = (InputMethodManager) edFocus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edFocus, 0);
    }

    private void switchTab(int index) {
        // The same index returns without a transaction, so repeated calls, such as every
        // empty-text change, cost nothing.
        if (currentIndex == index) {
            return;
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        switchFragment(transaction, index);
    }

    private void switchFragment(FragmentTransaction transaction, int index) {
        try {
            // Indexes past the list are ignored. The target is added with its class name as tag on
            // its first showing and is otherwise only shown. Any exception is swallowed and
            // printed only in debug, and currentIndex keeps its old value because the assignment
            // follows commit.
            if(fragments.size() <= index) return;
            if (!fragments.get(index).isAdded()) {
                transaction.hide(fragments.get(currentIndex))
                        .add(R.id.layout_content, fragments.get(index), fragments.get(index).getClass().getName())
                        .show(fragments.get(index))
                        .commit();
            } else {
                transaction.hide(fragments.get(currentIndex))
                        .show(fragments.get(index)).commit();
            }
            currentIndex = index;
        } catch (Exception e) {
            if (KGLog.isDebug()){
                e.printStackTrace();
            }
        }
    }

    protected ListJsonParser createSearchLogic() {
        return null;
    }

    /**
     * Fills the field with the event's keyword, which also updates the button and clear icon
     * through the watcher, then searches. An empty keyword behaves as an empty field does in
     * doSearch.
     */
    public void onEventMainThread(SearchEvent event) {
        searchEdit.setText(event.getKeyword());
        doSearch();
    }
}
