/*
 * Pairs a user list with a count; the constructor stores both as given, without checking them
 * against each other.
 */
package com.zaltatro.moe.community.event;

import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;

public class CountedUserList {
    public int count;
    public ArrayList<MoeUserEntity> users;

    public CountedUserList(int count,ArrayList<MoeUserEntity> users){
        this.count=count;
        this.users=users;
    }
}
