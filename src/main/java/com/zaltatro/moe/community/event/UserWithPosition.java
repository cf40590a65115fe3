/*
 * Pairs a user with an int position; both fields are public and can change after construction.
 */
package com.zaltatro.moe.community.event;

import com.zaltatro.moe.user.MoeUserEntity;

public class UserWithPosition {
    public MoeUserEntity user;
    public int position;
    public UserWithPosition(MoeUserEntity user,int position){
        this.user=user;
        this.position=position;
    }
}
