/*
 * Wraps a user list; the constructor stores the given list itself, not a copy.
 */
package com.zaltatro.moe.community.event;

import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;

public class UserListHolder {
    public ArrayList<MoeUserEntity> users;

    public UserListHolder(ArrayList<MoeUserEntity> users){
        this.users=users;
    }
}
