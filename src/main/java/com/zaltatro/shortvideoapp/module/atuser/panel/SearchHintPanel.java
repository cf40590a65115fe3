/*
 * Builds a search field with a column of tappable hints under it and places both as the top block
 * of the picker's shared column. Each edit clears the hints and, for non-blank text, hands the
 * trimmed text to the search listener. The answer comes back through updateCatalog, which shows
 * the titles only while they still match the field. Tapping a hint writes it into the field, which
 * searches again. Any selection or select-mode change empties the field.
 */
package com.zaltatro.shortvideoapp.module.atuser.panel;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContract;
import com.zaltatro.shortvideoapp.module.atuser.selection.SelectedUserManager;

import java.util.List;

/**
 * The search field of the @-user picker with the hints found for what is typed. A tap on a hint
 * puts it into the field.
 */
public class SearchHintPanel implements AtUserContract.AtUserView {

    private final AtUserContract.SearchListener searchListener;
    private EditText searchEdit;
    private LinearLayout hintLayout;

    public SearchHintPanel(Context context, AtUserContract.SearchListener searchListener, SelectedUserManager selectedUserManager) {
        this.searchListener = searchListener;
    }

    @Override
    public void initView(View rootView) {
        Context context = rootView.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        searchEdit = new EditText(context);
        searchEdit.setHint("搜索");
        searchEdit.setSingleLine(true);
        hintLayout = new LinearLayout(context);
        hintLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchEdit);
        layout.addView(hintLayout);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Old hints go at once, so hints for an earlier keyword never sit next to new
                // text; blank text leaves the list empty.
                hintLayout.removeAllViews();
                String keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    searchListener.onSearch(keyword);
                }
            }
        });
        // Weight 0 gives this block only the height it needs, leaving the rest of the column to
        // the lists.
        UserListPanel.addInOrder(rootView, layout, UserListPanel.ORDER_SEARCH, 0f);
    }

    /** Shows the hints for a keyword, unless the field has changed since it was searched. */
    @Override
    public void updateCatalog(String currentLetter, List<String> titleList) {
        // The first argument is compared with the trimmed field text: if "ab" then "abc" was
        // typed, a late answer for "ab" fails the check and is dropped. Before initView the field
        // is null and nothing is shown.
        if (searchEdit == null || !TextUtils.equals(currentLetter, searchEdit.getText().toString().trim())) {
            return;
        }
        hintLayout.removeAllViews();
        int padding = DisplayUtils.dip2px(hintLayout.getContext(), 10);
        for (final String title : titleList) {
            TextView hintView = new TextView(hintLayout.getContext());
            hintView.setText(title);
            hintView.setPadding(padding, padding, padding, padding);
            hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the text fires afterTextChanged, which clears these hints and
                    // searches the tapped title; the cursor then goes to its end.
                    searchEdit.setText(title);
                    searchEdit.setSelection(title.length());
                }
            });
            hintLayout.addView(hintView);
        }
    }

    /** A user picked or dropped, or a change of the select mode, ends the search. */
    @Override
    public void addUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
        endSearch();
    }

    @Override
    public void removeUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
        endSearch();
    }

    @Override
    public void setSelectMode(boolean isMultiSelect) {
        endSearch();
    }

    /**
     * Empty text also runs the watcher, which clears the hints and, the keyword being blank,
     * starts no search.
     */
    private void endSearch() {
        if (searchEdit != null) {
            searchEdit.setText("");
        }
    }
}
