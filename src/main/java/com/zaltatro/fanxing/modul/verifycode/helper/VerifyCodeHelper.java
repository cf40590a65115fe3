package com.zaltatro.fanxing.modul.verifycode.helper;

/**
 * The phone verify-code service, registered with the service router under "VerifyCodeHelper".
 * Codes are sent and checked through VerifyCodeProtocol.
 */
public class VerifyCodeHelper {

    private VerifyCodeHelper() {
    }

    public static VerifyCodeHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final VerifyCodeHelper INSTANCE = new VerifyCodeHelper();
    }
}
