package com.jalratia.wsing.api;

import java.util.Map;

/**
 * Signs the parameter maps of the Retrofit requests the way ApiSigner signs the others: dateline
 * and token are added to a non-empty map, in place.
 */
public class SecureTokenUtil {

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> token(Map<String, V> params) {
        ApiSigner.addSignatureMap((Map<String, Object>) (Map<String, ?>) params);
        return params;
    }

    /**
     * Same as token(params); url names the request and takes no part in the body's token.
     */
    public static <V> Map<String, V> token(Map<String, V> params, String url) {
        return token(params);
    }
}
