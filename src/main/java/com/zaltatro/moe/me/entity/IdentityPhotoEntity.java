/*
 * Holds one identity application record that Gson decodes in
 * IdentityPhotoLogic.handleIdentityInfo, which then hands it to the screen as the UIGeter return
 * object. It carries contact details, location, a numeric status with an optional reject reason,
 * platform fields and a nested BindInfo holding the bound mobile. With Gson's default field
 * naming, each snake_case field name is the JSON key it reads, so renaming a field changes which
 * key fills it. The class only stores values and has nothing beyond getters and setters.
 */
package com.zaltatro.moe.me.entity;

import com.zaltatro.moe.base.BaseEntity;

public class IdentityPhotoEntity implements BaseEntity {
    /**
     * Starts as an empty string, so getProvince returns "" rather than null when the JSON has no
     * province key.
     */
    private String province = "";
    private String city;
    private int level;
    private int user_id;
    private String QQ;
    private int create_time;
    private String works;
    private String cell_number;
    private String post_url;
    private int status;
    private String reject_reason;
    /**
     * Decoded from a nested JSON object and stays null when that key is missing.
     */
    private BindInfo bind_info;
    private String real_name;
    private String issue_platform;
    private int pid;
    private String platform_name;

    public String getPost_url() {
        return post_url;
    }

    public void setPost_url(String post_url) {
        this.post_url = post_url;
    }

    public BindInfo getBind_info() {
        return bind_info;
    }

    public void setBind_info(BindInfo bind_info) {
        this.bind_info = bind_info;
    }

    public String getReject_reason() {
        return reject_reason;
    }

    public void setReject_reason(String reject_reason) {
        this.reject_reason = reject_reason;
    }

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIssue_platform() {
        return issue_platform;
    }

    public void setIssue_platform(String issue_platform) {
        this.issue_platform = issue_platform;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCell_number() {
        return cell_number;
    }

    public void setCell_number(String cell_number) {
        this.cell_number = cell_number;
    }


    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getPlatform_name() {
        return platform_name;
    }

    public void setPlatform_name(String platform_name) {
        this.platform_name = platform_name;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public String getWorks() {
        return works;
    }

    public void setWorks(String works) {
        this.works = works;
    }

    public static class BindInfo {
        /**
         * Defaults to "" so a bind_info object without a mobile key yields an empty number rather
         * than null.
         */
        private String mobile = "";

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
