/*
 * Interceptor that swaps the scheme and host of a request for those of a base URL chosen by its
 * "Domain-Name" header. The path, query and other headers are kept. Only the scheme and host of
 * the mapped URL are used, so any path in it is ignored. If the header is absent, the key is
 * unknown, or the URL does not parse, the request proceeds unchanged with the header still
 * present.
 */
package com.zaltatro.moe.common.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 此拦截器为多域名管理用，使用时在request中的Headers设置"Domain-Name"，然后对应给此拦截器提供的Map<String, String>的键，在httpclient中设置拦截器。
 * 拦截器会根据"Domain-Name"的值获取到map对应的新的域名，并替换旧的域名。
 * <p>
 * remove "Domain-Name" from request headers
 * </p>
 */

public class DomainNameInterceptor implements Interceptor {
    /**
     * Keys are "Domain-Name" header values, and values are base URLs that must be parsable by
     * `HttpUrl.parse`.
     */
    private Map<String, String> domainMap;

    public DomainNameInterceptor(Map<String, String> domainMap) {
        this.domainMap = domainMap;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String domainName = getDomainName(request);
        if (!TextUtils.isEmpty(domainName)) {
            // An unknown key or an empty mapped value leaves the request as it was.
            String newBaseUrl = domainMap.get(domainName);
            if (!TextUtils.isEmpty(newBaseUrl)) {
                // `HttpUrl.parse` returns null for a malformed URL, in which case no rewrite
                // happens.
                HttpUrl newUrl = HttpUrl.parse(newBaseUrl);
                if (newUrl != null) {
                    HttpUrl url = request.url()
                            .newBuilder()
                            .scheme(newUrl.scheme())
                            .host(newUrl.host())
                            .build();

                    request = request
                            .newBuilder()
                            .url(url)
                            .removeHeader("Domain-Name") // remove "Domain-Name" from headers
                            .build();
                }

            }

        }

        return chain.proceed(request);
    }

    private String getDomainName(Request request) {
        List<String> headers = request.headers("Domain-Name");
        // No header means null is returned, and `intercept` skips the rewrite.
        if (headers == null || headers.size() == 0) return null;

        // Two or more "Domain-Name" headers make `intercept` throw instead of choosing one.
        if (headers.size() > 1) throw new IllegalArgumentException("Only one Domain-Name in the headers");

        return request.header("Domain-Name");
    }
}
