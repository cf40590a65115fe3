/*
 * Wraps a List of users in a public field and accepts any List implementation.
 */
package com.zaltatro.moe.community.event;

import com.zaltatro.moe.user.MoeUserEntity;

import java.util.List;

public class UserListWrapper {
    public List<MoeUserEntity> users;

    public UserListWrapper(List<MoeUserEntity> users) {
        this.users = users;
    }
}
