/*
 * Lets the user pick a topic: a search box sits above a content area that shows either
 * SubjectRecHotFragment or SubjectSearchResultFragment. Both fragments are created once in
 * initClass and swapped in by switchFragment. Typing schedules a search two seconds after the last
 * edit, Enter searches at once, and clearing the text brings back the hot list. The fragments
 * return the chosen topic to the caller by setting the result under CALLBACK_KEY and finishing
 * this activity. initViews needs the fragments from initClass and the views from findViews to
 * exist first.
 */
package com.zaltatro.moe.subject.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.base.BaseCompatActivity;
import com.zaltatro.moe.base.utils.StringUtils;
import com.zaltatro.moe.widget.WarpLinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubjectListActivity extends BaseCompatActivity {

    /**
     * Intent extra key under which both fragments put the chosen SubjectEntity when they set
     * RESULT_OK.
     */
    public static final String CALLBACK_KEY = "data_kk";

    private FragmentManager fragmentManager;

    private SubjectRecHotFragment hotFragment;
    private SubjectSearchResultFragment searchResultFragment;

    private EditText searchEdit;

    // 0是hot fragment,1是result fragment
    private int fragmentType = 0;
    private ImageView clearButton;
    private ImageView searchIcon;
    private View contentLayout;
    private WarpLinearLayout selectWarpLayout;

    protected TextView confirmButton;

    /**
     * Debounced search: afterTextChanged removes this runnable and posts it again on searchEdit
     * with a 2000 ms delay, so it runs only after two quiet seconds following an edit.
     * switchFragment sets fragmentType to 1 first, so performSearch does not switch a second time.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            switchFragment(searchResultFragment);
            performSearch();

        }
    };

    @Override
    protected BaseLogic creatLogic() {
        // createAppLogic returns null, so this activity has no logic object of its own; the
        // fragments do the loading.
        return createAppLogic();
    }

    @Override
    protected void initClass() {
        fragmentManager = getSupportFragmentManager();

        // Both fragments are kept for the life of the activity, and switchFragment reuses these
        // same instances.
        hotFragment = SubjectRecHotFragment.newInstance();
        searchResultFragment = SubjectSearchResultFragment.newInstance();

    }

    @Override
    protected void findViews() {
        initTitleBar();
        searchIcon = (ImageView) findViewById(R.id.icon_search);

        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        searchEdit = (EditText) findViewById(R.id.et_search);
        contentLayout = findViewById(R.id.layout_content);
    }

    @Override
    protected void initTitleBar() {
        titleText = (TextView) findViewById(R.id.title_bar_title);
        backButton = (ImageView) findViewById(R.id.title_bar_back_button);
        confirmButton = (TextView) findViewById(R.id.hall_title_bar_add);
        resumed = true;

        selectWarpLayout = (WarpLinearLayout) findViewById(R.id.select_subject_warp_layout);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {

        titleText.setText("添加话题");
        confirmButton.setText("确定");
        confirmButton.setTextColor(SkinManager.getInstance().getColor(R.color.b_color_c8));

        // Starts on the hot list, which needs hotFragment from initClass.
        switchFragment(hotFragment);

        InputFilter inputFilter = new InputFilter() {
            // 不支持的字符将被替换为空字符串
            private Pattern pattern = Pattern.compile("^[a-zA-Z0-9_\\u4e00-\\u9fa5\\s]*$");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher matcher = pattern.matcher(source);
                if (matcher.find()) {
                    return null;
                } else {
                    ToastUtils.show(MyApplication.getContext(), "不支持该字符！");
                    // 替换字符

                    return "";
                }
            }
        };
        searchEdit.setFilters(new InputFilter[] {inputFilter});
    }

    @Override
    protected void addListeners() {
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reports only when focus is gained, not when it is lost.
                if (hasFocus) {
                    DetailTracker.reportDetailBlockClick();
                }

            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {// input 的keylistener
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only ACTION_DOWN is handled, so one key press searches once rather than
                        // once for down and once for up.
                        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                            return performSearch();

                        }
                        return false;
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
                // Empty text cancels any pending search and goes back to the hot list.
                if (s.length() == 0) {
                    searchEdit.removeCallbacks(searchRunnable);
                    switchFragment(hotFragment);
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    // The pending search is cancelled on every change, so the delay restarts from
                    // the latest edit.
                    searchEdit.removeCallbacks(searchRunnable);
                    // The limit is 24 as counted by StringUtils.displayWidth. setText re-enters this
                    // watcher with the shortened text, and that second pass schedules the search.
                    if (StringUtils.displayWidth(s) > 24) {
                        // For example, pasted text with a displayWidth of 30 is replaced by its
                        // truncated form, the cursor moves to its end, and a warning is shown.
                        searchEdit.setText(truncateToLimit(s));
                        searchEdit.setSelection(searchEdit.length());
                        showToast("已超过话题长度限制");
                    } else if (s.toString().trim().length() > 0) {
                        // Whitespace-only text shows the clear button but schedules no search.
                        searchEdit.postDelayed(searchRunnable, 2000L);
                    }
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs afterTextChanged, which hides this button and shows the
                // hot list.
                searchEdit.setText("");
            }
        });

    }

    /**
     * Returns true on every path, so the Enter key event counts as handled.
     */
    private boolean performSearch() {// 执行搜索
        DetailTracker.reportDetailBlockClick();

        // Blank or whitespace-only input only shows a toast.
        if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            ToastUtils.show(this, "请输入话题");
            return true;
        }
        if (fragmentType != 1) {
            switchFragment(searchResultFragment);

        }
        // When the result fragment's matchFound flag is set, no new request is made.
        if (searchResultFragment.matchFound) {
            return true;
        }
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            searchResultFragment.search(searchEdit.getText().toString().trim());
        }

        return true;
    }

    /**
     * 从末尾逐个字符删除，直到长度小于等于限制
     */
    private String truncateToLimit(Editable s) {
        // Works on a String copy. Each pass cuts result to its first len characters and then
        // lowers len, so characters come off the end one at a time until StringUtils.displayWidth
        // is at most 24. That width is not necessarily the character count.
        String result = String.valueOf(s);
        int len = s.length();
        while (StringUtils.displayWidth((CharSequence) result) > 24) {
            result = result.substring(0, len);
            len--;
        }
        return result;
    }


    @Override
    protected ListJsonParser createAppLogic() {
        return null;
    }

    @Override
    protected void getCreateData(Intent data) {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_subject_search;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    private void switchFragment(Fragment fragment) {

        // fragmentType records which fragment was last requested; performSearch reads it to avoid
        // replacing the result fragment with itself.
        if (fragment instanceof SubjectRecHotFragment) {
            fragmentType = 0;
        }
        if (fragment instanceof SubjectSearchResultFragment) {
            fragmentType = 1;

        }

        // The transaction is committed even when the same fragment is already shown.
        // commitAllowingStateLoss lets it run after state has been saved, for example from the
        // delayed searchRunnable, but the change is then not kept in saved state.
        fragmentManager.beginTransaction().replace(R.id.layout_content, fragment).commitAllowingStateLoss();
    }
}
