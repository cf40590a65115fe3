package com.zaltatro.moe.login;

/**
 * Implemented by the login activity: each resumed BackHandleFragment registers itself as the one
 * that gets the back presses first.
 */
public interface LoginActivityCallback {

    void onSelectedFragment(BackHandleFragment selectedFragment);
}
