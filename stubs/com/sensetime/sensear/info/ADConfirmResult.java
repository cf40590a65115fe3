// Stand-in for the SenseTime SenseAR SDK class ADConfirmResult (the SDK is not served by any
// registry): the text for a code the server gives when an ad's finish is confirmed.
package com.sensetime.sensear.info;

public class ADConfirmResult {

    public static final int CONFIRM_OK = 0;

    public static String getInfo(int code) {
        if (code == CONFIRM_OK) {
            return "ad finish confirmed";
        }
        return "ad finish not confirmed (" + code + ")";
    }
}
