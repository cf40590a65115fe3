// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): BaseResp, WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
