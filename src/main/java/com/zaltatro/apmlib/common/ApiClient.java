/*
 * Builds the one shared Retrofit service used for the library's network calls. init fills the
 * DomainRegistry table, then builds an OkHttpClient whose interceptor may swap a request's host,
 * adding body logging in debug mode. It then creates the CsccApi proxy against the configured base
 * URL, and getApi hands that proxy out. ApmConfig.getInstance must already be set before init, and
 * getApi returns null until init has finished without an exception.
 */
package com.zaltatro.apmlib.common;

import android.text.TextUtils;

import com.zaltatro.apmlib.ApmDebug;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;
    private static OkHttpClient client;
    private static CsccApi apiService;

    public static void init() {
        try {
            // Runs before the client is built, since the interceptor looks up names in the table
            // this fills.
            DomainRegistry.refresh();

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(25, TimeUnit.SECONDS)
                    .readTimeout(25, TimeUnit.SECONDS)
                    .writeTimeout(25, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Request request = chain.request();
                            String baseUrlName = request.header("base_url_name");
                            HttpUrl url = null;
                            // requests tagged with base_url_name get the host registered for that name
                            if (!TextUtils.isEmpty(baseUrlName)) {
                                String domain = DomainRegistry.getDomain(baseUrlName);
                                HttpUrl baseUrl = domain == null ? null : HttpUrl.parse(domain);
                                if (baseUrl != null) {
                                    // Only the host is taken from the registered value, so its
                                    // scheme, port or path is ignored and the request keeps its
                                    // own.
                                    url = request.url().newBuilder().host(baseUrl.host()).build();
                                }
                            }
                            // A request whose host was rewritten is otherwise sent as it came.
                            // Only a request with no rewrite gets the platform: android header;
                            // that covers untagged requests, unknown names and unparsable domains.
                            // In both branches the base_url_name header is carried along.
                            Request.Builder newBuilder = url == null ? chain.request().newBuilder().header("platform", "android"): chain.request().newBuilder().url(url);
                            return chain.proceed(newBuilder.build());
                        }
                    });

            // It is added after the routing interceptor, so the logged request is the rewritten
            // one.
            if (ApmDebug.debug) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(loggingInterceptor);
            }

            client = builder.build();


            // Scalars is registered before Gson, and Retrofit uses the first factory that accepts
            // a type, so String and primitive bodies go through scalars.
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApmConfig.getInstance().getBaseUrl())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            apiService = retrofit.create(CsccApi.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CsccApi getApi() {
        return apiService;
    }
}
