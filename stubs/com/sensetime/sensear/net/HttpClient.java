// Stand-in for the SenseTime SenseAR SDK class HttpClient (the SDK's ad, material and log servers
// are not served by any registry). It answers as a device that reaches no SDK server: nothing is
// sent, no body comes back and the HTTP code is HTTP_UNAVAILABLE.
package com.sensetime.sensear.net;

import com.sensetime.sensear.utils.ApiResult;

import java.net.CookieManager;
import java.net.HttpURLConnection;

public class HttpClient {

    /** Returns the response body, null when there is none; apiResult may be null. */
    public static String post(String url, String postData, CookieManager cookieManager, ApiResult apiResult) {
        if (apiResult != null) {
            apiResult.setHttpCode(HttpURLConnection.HTTP_UNAVAILABLE);
        }
        return null;
    }
}
