package com.zaltatro.moe.login.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 验证码所属的业务 ID
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BusinessID {

    /**
     * With source-only retention these are plain int constants with no runtime check.
     */
    int REGISTER = 1;   //注册 (手机号)
    int BIND_MOBILE = 2;//手机绑定/绑定手机修改 (新的手机号)
    int RETRIEVE_PWD = 3;//找回密码
    int VERIFY_OLD_MOBILE = 4;  //验证原手机号 (旧的手机号)
    int LOGIN = 5;  //登录

}
