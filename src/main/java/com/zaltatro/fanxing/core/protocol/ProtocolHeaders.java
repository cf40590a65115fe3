package com.zaltatro.fanxing.core.protocol;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * The headers of the requests that go to a service directly instead of through FxProtocolClient:
 * a fresh request number, as FxProtocolClient sends, and the logged-in user.
 */
public class ProtocolHeaders {

    public static Header[] getHeaders() {
        String token = UserInfoManager.getToken();
        return new Header[]{
                new BasicHeader("reqNo", DisplayUtils.generateReqNo()),
                new BasicHeader("kugouId", String.valueOf(UserInfoManager.getKugouId())),
                new BasicHeader("token", token != null ? token : "")
        };
    }
}
