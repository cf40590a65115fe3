package com.zaltatro.moe.promise_shoot.entity;

import com.zaltatro.moe.user.IdentityEntity;

import java.util.ArrayList;

/**
 * One coser or photographer in the promise-shoot lists, read by Gson from the list responses
 * (field names as the server sends them).
 */
public class CoserListEntity {

    private int user_id;
    private String nickname;
    private String avatar;
    private String post_img_url;
    private String city;
    private String signature;
    private String fans;
    private String likes;
    private String active_str;
    private ArrayList<String> work;
    private IdentityEntity identity;

    public int getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPost_img_url() {
        return post_img_url;
    }

    public String getCity() {
        return city;
    }

    public String getSignature() {
        return signature;
    }

    public String getFans() {
        return fans;
    }

    public String getLikes() {
        return likes;
    }

    public String getActive_str() {
        return active_str;
    }

    /**
     * The work photo urls; never null, so the rows can take the first three.
     */
    public ArrayList<String> getWork() {
        if (work == null) {
            work = new ArrayList<>();
        }
        return work;
    }

    public IdentityEntity getIdentity() {
        return identity;
    }
}
