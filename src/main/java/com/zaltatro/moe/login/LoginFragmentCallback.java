package com.zaltatro.moe.login;

import com.zaltatro.moe.login.entity.GsonRegObject;

public interface LoginFragmentCallback {
    void showChooseLoginStyle();

    void showMobileLogin();
    void showPasswordLogin();

    void showFillPassword(String mobile,String md5);

    void showPasswordReset();
    /**
     * Arguments bind by position. Implementations may name them differently, as MoeLoginFragment
     * does.
     */
    void showFillInfoStep1(String mobile,String mobileMd5,String nickname,String avatar,String pwd);
    void showFillInfoStep2(GsonRegObject regObject);
}
