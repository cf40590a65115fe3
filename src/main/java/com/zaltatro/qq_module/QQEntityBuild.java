/*
 * Holds the openId, access token and unionid from a QQ login as a plain mutable bean whose fields
 * stay null until their setters run; toString prints all three values, the token included.
 */
package com.zaltatro.qq_module;

public class QQEntityBuild {
    private String openId;
    private String token;
    private String unionid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    @Override
    public String toString() {
        return "QQEntityBuild{" +
                "openId='" + openId + '\'' +
                ", token='" + token + '\'' +
                ", unionid='" + unionid + '\'' +
                '}';
    }
}
