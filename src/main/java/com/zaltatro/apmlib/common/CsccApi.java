/*
 * Declares the Retrofit endpoints that ApiClient builds. fetchGen carries no base_url_name header,
 * so it goes to the configured base URL. The three post methods hit the same path but are tagged
 * domain1, domain2 or domain3, and ApiClient's interceptor swaps in the host that DomainRegistry
 * lists for that tag.
 */
package com.zaltatro.apmlib.common;

import com.zaltatro.apmlib.statistics.cscc.protocol.CsccGenProtocol;
import com.zaltatro.apmlib.statistics.cscc.protocol.CsccPostProtocol;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface CsccApi {

    @GET("/v2/gen")
    Call<CsccGenProtocol.CsccGenEntity> fetchGen(@QueryMap Map<String, Object> params);

    /**
     * The tag travels as an ordinary request header and is sent along with the request.
     */
    @Headers("base_url_name:domain1")
    @POST("/v2/post")
    Call<CsccPostProtocol.CsccPostEntity> postDomain1(@QueryMap Map<String, Object> params, @Body RequestBody body);

    @Headers("base_url_name:domain2")
    @POST("/v2/post")
    Call<CsccPostProtocol.CsccPostEntity> postDomain2(@QueryMap Map<String, Object> params, @Body RequestBody body);

    @Headers("base_url_name:domain3")
    @POST("/v2/post")
    Call<CsccPostProtocol.CsccPostEntity> postDomain3(@QueryMap Map<String, Object> params, @Body RequestBody body);

}
