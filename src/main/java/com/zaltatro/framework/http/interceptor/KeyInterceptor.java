/*
 * Base for OkHttp interceptors identified by a string key: two instances with equal keys are
 * equal, which lets a list's contains() reject a second interceptor with the same key.
 */
package com.zaltatro.framework.http.interceptor;

import okhttp3.Interceptor;

public abstract class KeyInterceptor implements Interceptor {
    public abstract String getKey();

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof KeyInterceptor))
            return false;
        KeyInterceptor other = (KeyInterceptor) obj;
        String keyOther = other.getKey();
        return getKey().equals(keyOther);
    }
}
