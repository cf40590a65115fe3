/*
 * Keeps one list of picked users for the mention picker and hands that same list to every caller,
 * so edits made through getSelectedUsers reach all holders. setSelectedUsers refills it in place
 * up to the current maxNum, and setMaxNum changes no users already held.
 */
package com.zaltatro.shortvideoapp.module.atuser.data;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.selection.SelectedUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the mention picker's selection for its components.
 */
public class AtUserDataModule implements SelectedUserManager {
    /**
     * Final and cleared rather than replaced, so lists returned earlier stay live.
     */
    private final ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> selectedUsers = new ArrayList<>();
    private int maxNum = 10;

    @Override
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getSelectedUsers() {
        return selectedUsers;
    }

    /** Replaces the selection; users beyond maxNum are dropped. */
    @Override
    public void setSelectedUsers(ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
        selectedUsers.clear();
        if (users != null) {
            for (SVMineFansFollowListEntity.SVMineFansFollowEntity user : users) {
                // With maxNum 10 and 15 users passed, the first 10 in order are kept.
                if (selectedUsers.size() >= maxNum) {
                    break;
                }
                selectedUsers.add(user);
            }
        }
    }

    @Override
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }
}
