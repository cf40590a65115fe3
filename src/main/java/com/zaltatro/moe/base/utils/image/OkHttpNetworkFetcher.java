/*
 * Overrides Fresco's OkHttp fetcher so every image GET sends no-store cache control, a Range
 * header when the request carries a byte range, and the app's common headers, then hands the built
 * request to the parent's fetchWithRequest.
 */
package com.zaltatro.moe.base.utils.image;

import android.net.Uri;
import android.os.SystemClock;

import com.jalratia.wsing.api.RequestHeaders;
import com.facebook.imagepipeline.common.BytesRange;
import com.facebook.imagepipeline.producers.NetworkFetcher;

import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpNetworkFetcher extends com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher {

    public OkHttpNetworkFetcher(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    @Override
    public void fetch(final OkHttpNetworkFetchState fetchState, final NetworkFetcher.Callback callback){
        // Any exception while building the request, including a null header map, goes to
        // callback.onFailure instead of propagating.
        fetchState.submitTime = SystemClock.elapsedRealtime();
        Uri uri = fetchState.getUri();

        try {
            Request.Builder requst =new Request.Builder().cacheControl(new CacheControl.Builder().noStore().build()).url(uri.toString()).get();

            /*添加 Range 头*/
            final BytesRange rangeOptions = fetchState.getContext().getImageRequest().getBytesRange();
            if(rangeOptions!=null){
                String value = rangeOptions.toHttpRangeHeaderValue();
                requst.addHeader("Range", value);
            }

            Map<String, String> headers = RequestHeaders.getHeaders();
            for (String key : headers.keySet()) {
                requst.header(key, headers.get(key));
            }
            fetchWithRequest(fetchState,callback,requst.build());

        }catch (Exception e){
            callback.onFailure(e);
        }
    }

}
