/*
 * Shows the shared selection as a row of "@name" labels between the search field and the lists.
 * addUser and removeUser edit the manager's list in place, matching users by kugou_id so a user is
 * not added twice, then redraw the whole row. A tap on a label sends that user to the activity as
 * a remove event rather than removing it here.
 */
package com.zaltatro.shortvideoapp.module.atuser.panel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserAction;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContract;
import com.zaltatro.shortvideoapp.module.atuser.selection.SelectedUserManager;

import java.util.List;

/**
 * The users picked so far, in a row above the lists. It keeps the shared selection up to date; a
 * tap on a picked user takes them out again.
 */
public class UserSelectPanel implements AtUserContract.UserSelectView {

    private final SelectedUserManager selectedUserManager;
    /**
     * Null until initView; edits before then change the list but draw nothing until initView shows
     * it.
     */
    private LinearLayout selectedLayout;

    public UserSelectPanel(Context context, AtUserContract.UserPickListener pickListener, SelectedUserManager selectedUserManager) {
        this.selectedUserManager = selectedUserManager;
    }

    @Override
    public void initView(View rootView) {
        Context context = rootView.getContext();
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        selectedLayout = new LinearLayout(context);
        scrollView.addView(selectedLayout);
        UserListPanel.addInOrder(rootView, scrollView, UserListPanel.ORDER_SELECTED, 0f);
        // Draws users that were selected before the view existed.
        showSelectedUsers();
    }

    @Override
    public void addUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users = selectedUserManager.getSelectedUsers();
        // A user already present by kugou_id changes nothing, so the row is not redrawn.
        if (indexOf(users, data) < 0) {
            users.add(data);
            showSelectedUsers();
        }
    }

    @Override
    public void removeUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users = selectedUserManager.getSelectedUsers();
        // Matching by kugou_id lets a different object for the same user remove the stored one.
        int index = indexOf(users, data);
        if (index >= 0) {
            users.remove(index);
            showSelectedUsers();
        }
    }

    private static int indexOf(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users,
                               SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).kugou_id == user.kugou_id) {
                return i;
            }
        }
        return -1;
    }

    private void showSelectedUsers() {
        if (selectedLayout == null) {
            return;
        }
        selectedLayout.removeAllViews();
        // The row's context is cast to Activity here and to FacadeHolder on tap, so the host must
        // be both.
        final Activity activity = (Activity) selectedLayout.getContext();
        int padding = DisplayUtils.dip2px(activity, 8);
        for (final SVMineFansFollowListEntity.SVMineFansFollowEntity user : selectedUserManager.getSelectedUsers()) {
            TextView nameView = new TextView(activity);
            nameView.setText("@" + user.nick_name);
            nameView.setPadding(padding, padding, padding, padding);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    // Same key as the add events use, so one handler can read both.
                    data.putParcelable("extra_key_object", user);
                    ((FacadeHolder) activity).dispatchEvent(AtUserAction.ACTION_REMOVE, data);
                }
            });
            selectedLayout.addView(nameView);
        }
    }
}
