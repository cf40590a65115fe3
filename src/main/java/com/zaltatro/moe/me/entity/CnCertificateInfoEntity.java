package com.zaltatro.moe.me.entity;

import java.io.Serializable;

/**
 * A coser certificate as the server returns it in data: the form fields, the pipe-joined photo
 * urls, the review status (0 pending, 1 passed, -1 rejected, -2 not submitted) and the user's
 * bindings.
 */
public class CnCertificateInfoEntity implements Serializable {

    private String coser_name;
    private String province;
    private String city;
    private String wb_nickname;
    private String real_name;
    private String pics;
    private String post_url;
    private int status;
    private String rejected_reason;
    private BindInfoEntity.BindInfoBean bind_info;

    public String getCoser_name() {
        return coser_name;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getWb_nickname() {
        return wb_nickname;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getPics() {
        return pics;
    }

    public String getPost_url() {
        return post_url;
    }

    public int getStatus() {
        return status;
    }

    public String getRejected_reason() {
        return rejected_reason;
    }

    public BindInfoEntity.BindInfoBean getBind_info() {
        return bind_info;
    }
}
