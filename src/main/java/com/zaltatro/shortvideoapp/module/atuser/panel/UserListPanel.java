/*
 * Builds the picker's lower block: a scrollable row of the usual users, then a pager with the
 * follow and fans fragments, each seeded with the max count and the current shared selection. A
 * tap on a usual user is sent to the activity as an add event instead of changing the selection
 * here. Add, remove and select-mode calls reaching this panel are forwarded to both fragments.
 * addInOrder is the helper all three panels use to stack their views in one column.
 */
package com.zaltatro.shortvideoapp.module.atuser.panel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserAction;
import com.zaltatro.shortvideoapp.module.atuser.AtUserActivity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContentFragment;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContract;
import com.zaltatro.shortvideoapp.module.atuser.AtUserFansFragment;
import com.zaltatro.shortvideoapp.module.atuser.AtUserFocusFragment;
import com.zaltatro.shortvideoapp.module.atuser.selection.SelectedUserManager;

import java.util.List;

/**
 * The lists of the @-user picker: a row of the users picked most often, then the follow and fans
 * tabs. Selection changes and select mode are passed on to both tabs.
 */
public class UserListPanel implements AtUserContract.UserListView {

    /**
     * Sort keys for addInOrder: a lower value sits higher in the column.
     */
    static final int ORDER_SEARCH = 0;
    static final int ORDER_SELECTED = 1;
    static final int ORDER_LIST = 2;

    private final AtUserContract.SelectedUsersProvider usualUsers;
    private final SelectedUserManager selectedUserManager;
    /**
     * Null until initView, which is why the forwarding methods check it.
     */
    private AtUserContentFragment[] tabs;

    public UserListPanel(Context context, AtUserContract.SelectedUsersProvider usualUsers, SelectedUserManager selectedUserManager) {
        this.usualUsers = usualUsers;
        this.selectedUserManager = selectedUserManager;
    }

    @Override
    public void initView(View rootView) {
        // The root view's context must be a FragmentActivity, whose fragment manager hosts the
        // tabs and whose intent gives the limit; taps on usual users also cast it to FacadeHolder.
        final FragmentActivity activity = (FragmentActivity) rootView.getContext();
        LinearLayout listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        addUsualUsers(listLayout, activity);

        // Falls back to 10 without the extra, the same default the data module starts with.
        int maxNum = activity.getIntent().getIntExtra(AtUserActivity.KEY_MAX_NUM, 10);
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> selected = selectedUserManager.getSelectedUsers();
        tabs = new AtUserContentFragment[]{
                AtUserFocusFragment.newInstance(0, maxNum, selected),
                AtUserFansFragment.newInstance(0, maxNum, selected)};
        ViewPager pager = new ViewPager(activity);
        // FragmentPagerAdapter adds its fragments into the pager by container id, so the pager
        // needs an id; a generated one does not clash with other views.
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position].getTitle();
            }
        });
        listLayout.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Weight 1 gives this block the column's spare height under the search and selected
        // blocks.
        addInOrder(rootView, listLayout, ORDER_LIST, 1f);
    }

    /** A tap on one of the usual users adds them to the selection. */
    private void addUsualUsers(LinearLayout parent, final FragmentActivity activity) {
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users = usualUsers.getSelectedUsers();
        // No usual users means no row at all rather than an empty one.
        if (users == null || users.isEmpty()) {
            return;
        }
        HorizontalScrollView scrollView = new HorizontalScrollView(activity);
        LinearLayout row = new LinearLayout(activity);
        int padding = DisplayUtils.dip2px(activity, 10);
        for (final SVMineFansFollowListEntity.SVMineFansFollowEntity user : users) {
            TextView nameView = new TextView(activity);
            nameView.setText(user.nick_name);
            nameView.setPadding(padding, padding, padding, padding);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    // The user travels to the activity's ACTION_ADD handling in a Bundle under
                    // this key rather than being added here.
                    data.putParcelable("extra_key_object", user);
                    ((FacadeHolder) activity).dispatchEvent(AtUserAction.ACTION_ADD, data);
                }
            });
            row.addView(nameView);
        }
        scrollView.addView(row);
        parent.addView(scrollView);
    }

    @Override
    public void addUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
        if (tabs != null) {
            for (AtUserContentFragment tab : tabs) {
                tab.addUser(data);
            }
        }
    }

    @Override
    public void removeUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
        if (tabs != null) {
            for (AtUserContentFragment tab : tabs) {
                tab.removeUser(data);
            }
        }
    }

    @Override
    public void setSelectMode(boolean isMultiSelect) {
        if (tabs != null) {
            for (AtUserContentFragment tab : tabs) {
                tab.setSelectMode(isMultiSelect);
            }
        }
    }

    /**
     * The panels share one vertical column in the picker's root, ordered search, selected users,
     * lists, whatever order they are bound in.
     */
    static void addInOrder(View rootView, View panelView, int order, float weight) {
        ViewGroup root = (ViewGroup) rootView;
        // The column is found by its tag, the class object, so the first panel to bind creates it
        // and later panels reuse it.
        LinearLayout column = (LinearLayout) root.findViewWithTag(UserListPanel.class);
        if (column == null) {
            column = new LinearLayout(root.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setTag(UserListPanel.class);
            root.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Each panel view is tagged with its order for later inserts to compare against; every
        // child must carry an Integer tag for the cast below.
        panelView.setTag(order);
        int index = 0;
        // Stops at the first child with an equal or higher order: with search (0) and lists (2) in
        // place, the selected row (1) goes to index 1, between them.
        while (index < column.getChildCount() && (Integer) column.getChildAt(index).getTag() < order) {
            index++;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        column.addView(panelView, index, params);
    }
}
