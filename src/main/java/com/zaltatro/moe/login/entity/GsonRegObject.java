/*
 * A plain holder for one phone registration. Callers fill it field by field through the setters as
 * each step completes, then read it back whole through the getters to build the request. Being
 * Serializable, it can travel between screens in an Intent or a Bundle while the steps go on.
 */
package com.zaltatro.moe.login.entity;

import java.io.Serializable;

/**
 * The fields of a registration by phone, gathered over the fill-in steps and sent by
 * LoginApi.mobileRegister. birth is in seconds since the epoch.
 */
public class GsonRegObject implements Serializable {

    /**
     * Kept as long because an 11-digit number is larger than the int maximum of 2,147,483,647.
     */
    private long mobile;
    private String ver_code;
    private String reg_pass;
    private int check;
    private String password;
    private String nickname;
    private String avatar;
    private int gender;
    /**
     * An int, so it can hold at most 2,147,483,647 seconds after the epoch.
     */
    private int birth;
    private String school;
    private String province;
    private String city;
    private String signature;

    public long getMobile() {
        return mobile;
    }

    public void setMobile(long mobile) {
        this.mobile = mobile;
    }

    public String getVer_code() {
        return ver_code;
    }

    public void setVer_code(String ver_code) {
        this.ver_code = ver_code;
    }

    public String getReg_pass() {
        return reg_pass;
    }

    public void setReg_pass(String reg_pass) {
        this.reg_pass = reg_pass;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getBirth() {
        return birth;
    }

    public void setBirth(int birth) {
        this.birth = birth;
    }

    /**
     * school, province, city and signature have only getters, so this class never assigns them and
     * they start as null.
     */
    public String getSchool() {
        return school;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getSignature() {
        return signature;
    }
}
