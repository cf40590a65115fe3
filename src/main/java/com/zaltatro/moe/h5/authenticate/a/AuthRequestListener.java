/*
 * Host-side contract that AuthJsBridge calls for page requests: synchronous user, version and
 * device queries, result submission, success and close notices, and permission or partner requests
 * that answer later through an AuthStatusListener.
 */
package com.zaltatro.moe.h5.authenticate.a;

import com.zaltatro.moe.h5.authenticate.b.DeviceIdInfo;
import com.zaltatro.moe.h5.authenticate.b.H5Result;
import com.zaltatro.moe.h5.authenticate.b.UserInfo;
import com.zaltatro.moe.h5.authenticate.b.VersionInfo;

public interface AuthRequestListener {

    void onAuthError(int errorCode, String error_msg);

    void submitH5Result(H5Result h5Result);

    void addStatusListener(AuthStatusListener listener);

    void notifyAuthSuccess();

    void closeAuth();

    void authorizeFirstPartner(AuthStatusListener authStatusListener);

    void authorizeSecondPartner(AuthStatusListener authStatusListener);

    UserInfo getUserInfo();

    VersionInfo getVersionInfo();

    DeviceIdInfo getDeviceIds();



}
