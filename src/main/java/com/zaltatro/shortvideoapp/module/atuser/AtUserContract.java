/*
 * Defines the view and listener contracts of the mention screen. All three view interfaces have
 * addUser and removeUser, so each can mirror a selection change. AtUserView also takes catalog
 * letter updates, and AtUserView and UserListView take the single or multi select mode. The three
 * listeners extend EventListener and carry a search keyword, supply the current selection, or pick
 * a single user.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.PresenterView;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.List;

public interface AtUserContract {
    interface AtUserView extends PresenterView {
        /**
         * Receives the letter to highlight together with the full list of catalog titles.
         */
        void updateCatalog(String currentLetter, List<String> titleList);

        void addUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data);
        void removeUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data);
        void setSelectMode(boolean isMultiSelect);
    }
    interface UserListView extends PresenterView{
        void addUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data);
        void removeUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data);
        void setSelectMode(boolean isMultiSelect);
    }
    interface UserSelectView extends PresenterView{
        void addUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data);
        void removeUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data);
    }
    interface SearchListener extends EventListener{
        void onSearch(String keyWord);
    }
    interface SelectedUsersProvider extends EventListener{
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getSelectedUsers();
    }
    interface UserPickListener extends EventListener{
        void pickUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data);
    }
}
