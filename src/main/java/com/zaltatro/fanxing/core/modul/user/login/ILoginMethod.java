package com.zaltatro.fanxing.core.modul.user.login;

import com.zaltatro.shortvideo.core.user.callback.LoginCallback;

/** One way of logging in: set the callback that hears the result, then start it. */
public interface ILoginMethod {
    ILoginMethod setCallback(LoginCallback callback);

    void doLogin();
}
