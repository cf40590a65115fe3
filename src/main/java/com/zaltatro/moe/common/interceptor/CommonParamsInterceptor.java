/*
 * OkHttp interceptor that changes only requests whose host equals the host of
 * `AppConstants.API_BASE_URL`. Such requests get the shared headers from `RequestHeaders`. GET
 * requests additionally get `token` and `dateline` query parameters, computed by `ApiSigner` from
 * their existing query parameters. Requests to any other host proceed untouched.
 */
package com.zaltatro.moe.common.interceptor;

import android.net.Uri;
import android.text.TextUtils;

import com.jalratia.wsing.api.ApiSigner;
import com.jalratia.wsing.api.RequestHeaders;
import com.zaltatro.moe.utils.AppConstants;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Only the host is compared, so scheme and port differences do not stop the parameters
        // from being added.
        if (TextUtils.equals(request.url().host(), Uri.parse(AppConstants.API_BASE_URL).getHost())) {
            request = addCommonParams(request);
        }

        return chain.proceed(request);
    }

    private static Request addCommonParams(Request request) {
        String method = request.method();
        Request.Builder builder = request.newBuilder();

        Map<String, String> headers = RequestHeaders.getHeaders();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // `header()` replaces any existing value with the same name, and `String.valueOf`
            // turns a null value into the text "null".
            builder.header(entry.getKey(), String.valueOf(entry.getValue()));
        }

        if ("GET".equals(method)) {
            HttpUrl uri = request.url();
            int size = uri.querySize();
            // LinkedHashMap保证参数有序
            LinkedHashMap<String, String> maps = new LinkedHashMap<>();
            for (int i = 0; i < size; i++) {
                // With duplicate parameter names, `put` keeps only the last value, so the signer
                // sees one value per name.
                maps.put(uri.queryParameterName(i), uri.queryParameterValue(i));
            }

            Map<String, String> params = ApiSigner.signParams(maps, null);

            // `addQueryParameter` appends, so these parameters are added after the original query.
            // Non-GET requests receive only the headers.
            HttpUrl url = uri.newBuilder().addQueryParameter("token", params.get("token"))
                    .addQueryParameter("dateline",params.get("dateline"))
                    .build();
            builder.url(url);
        }

        return builder.build();
    }
}
