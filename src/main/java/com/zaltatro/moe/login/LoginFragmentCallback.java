/*
 * Navigation contract that login steps call to switch the visible step; MoeLoginFragment
 * implements it, passing the values into a new or reused fragment.
 */
package com.zaltatro.moe.login;

import com.zaltatro.moe.login.entity.GsonRegObject;

public interface LoginFragmentCallback {
    void showChooseLoginStyle();

    void showMobileLogin();
    void showPasswordLogin();

    void showFillPassword(String mobile,String md5);

    void showPasswordReset();
    /**
     * Arguments bind by position.
     */
    void showFillInfoStep1(String regPass,String check,String mobile,String verCode,String password);
    void showFillInfoStep2(GsonRegObject regObject);
}
