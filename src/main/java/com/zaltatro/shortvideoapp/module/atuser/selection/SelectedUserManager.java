package com.zaltatro.shortvideoapp.module.atuser.selection;

import com.zaltatro.shortvideoapp.common.presenter.PresenterService;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The users picked in the mention picker, shared by its components; at most maxNum of them.
 */
public interface SelectedUserManager extends PresenterService {

    List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getSelectedUsers();

    void setSelectedUsers(ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> users);

    void setMaxNum(int maxNum);
}
