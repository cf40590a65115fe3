package com.zaltatro.moe.base.utils.image;

import android.net.Uri;
import android.os.SystemClock;

import com.jalratia.wsing.api.RequestHeaders;
import com.facebook.imagepipeline.producers.ad;

import java.util.Map;

import okhttp3.aa;
import okhttp3.y;

public class OkHttpNetworkFetcher extends com.facebook.imagepipeline.a.a.a_2 {

    public OkHttpNetworkFetcher(y okHttpClient) {
        super(okHttpClient);
    }

    @Override
    public void a(final a_3 fetchState, final ad.a_2 callback){
        // elapsedRealtime is monotonic and keeps counting through sleep, so times measured from it
        // are not thrown off by wall-clock changes.
        fetchState.a = SystemClock.elapsedRealtime();
        Uri uri = fetchState.e();

        // Any exception while building the request, a null header map included, goes to the
        // callback instead of the caller.
        try {
            aa.a_2 requst =new aa.a_2().a(new okhttp3.d.a_2().b().d()).a(uri.toString()).a();

            /*添加 Range 头*/
            final com.facebook.imagepipeline.common.a_2 rangeOptions = fetchState.b().a().h();
            // A Range header is sent only when the request carries range options.
            if(rangeOptions!=null){
                String value = rangeOptions.a();
                requst.b("Range", value);
            }

            Map<String, String> headers = RequestHeaders.getHeaders();
            for (String key : headers.keySet()) {
                requst.a(key, headers.get(key));
            }
            a(fetchState,callback,requst.b());

        }catch (Exception e){
            callback.a(e);
        }
    }

}
