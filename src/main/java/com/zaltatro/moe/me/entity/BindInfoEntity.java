package com.zaltatro.moe.me.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The user's bindings, read from the bind_info object of the user's info; posted on the bus when a
 * phone was bound, so that the pages showing the phone reload it.
 */
public class BindInfoEntity implements Serializable {

    private BindInfoBean bind_info;

    public BindInfoBean getBind_info() {
        return bind_info;
    }

    public void setBind_info(BindInfoBean bind_info) {
        this.bind_info = bind_info;
    }

    /**
     * The bound phone number; empty when no phone is bound.
     */
    public static class BindInfoBean implements Serializable {

        private String mobile = "";

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public boolean isPhoneBound() {
            return !TextUtils.isEmpty(mobile);
        }
    }
}
