/*
 * Percent-encodes a query value with URLEncoder and turns the plus signs it uses for spaces into
 * %20, e.g. "a b" becomes a%20b. Null or empty input gives an empty string.
 */
package com.zaltatro.apmlib.common;

import android.text.TextUtils;

import java.net.URLEncoder;

public class UrlUtil {

    public static String encode(String parameter) {
        if (TextUtils.isEmpty(parameter))
            return "";
        String encoded = URLEncoder.encode(parameter);
        encoded = encoded.replace("+", "%20");
        return encoded;
    }
}
