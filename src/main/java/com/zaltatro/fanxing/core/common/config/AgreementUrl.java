package com.zaltatro.fanxing.core.common.config;

/** The web address of the user agreement (the protocol page of type 0, as on the about page). */
public class AgreementUrl {
    private static final String USER_AGREEMENT = "http://m.app.example/staticPub/mobile/APP_Protocol/views/index.html?type=0";

    public static String getUserAgreement() {
        return USER_AGREEMENT;
    }
}
