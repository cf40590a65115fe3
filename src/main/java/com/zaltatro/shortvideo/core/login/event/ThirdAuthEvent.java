package com.zaltatro.shortvideo.core.login.event;

/**
 * Posted on the default EventBus when a third-party sign-in ends. state: 0 cancelled,
 * 1 authorised, 2 failed (errorMsg may say why). op is the platform (1 QQ, 3 Weibo, 36 WeChat).
 */
public class ThirdAuthEvent {

    public final int state;
    public final int op;
    /** The platform's further id of the user, such as WeChat's unionid; may be null. */
    public final String subPlatform;
    public final String openId;
    public final String accessToken;
    public final String errorMsg;

    public ThirdAuthEvent(int state, int op, String subPlatform, String openId, String accessToken,
                          String errorMsg) {
        this.state = state;
        this.op = op;
        this.subPlatform = subPlatform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.errorMsg = errorMsg;
    }
}
