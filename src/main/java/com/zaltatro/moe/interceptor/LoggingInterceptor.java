/*
 * Watches responses from URLs that contain one fixed prefix. When such a response carries an
 * SSA-CODE header, it opens a verification web page over the current activity and blocks the
 * request thread on PageLatch until the page submits a result. It then resends the request with
 * that result in a VerifyData header. Other matching responses come back with the body rebuilt
 * from its text, and any other URL passes straight through.
 */
package com.zaltatro.moe.interceptor;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.interceptor.KeyInterceptor;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.h5.PageLatch;
import com.zaltatro.moe.h5.authenticate.AuthActivity;
import com.zaltatro.moe.h5.authenticate.AuthRequestHolder;
import com.zaltatro.moe.h5.authenticate.b.H5Result;
import com.zaltatro.moe.h5.authenticate.impl.AuthenticateImpl;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggingInterceptor extends KeyInterceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // Empty URLs and URLs without the checked prefix are passed on without reading the body.
        if (TextUtils.isEmpty(url) || (!TextUtils.isEmpty(url) && !url.contains("http://login.user.example"))) {
            return chain.proceed(request);
        }
        Response response = chain.proceed(request);

        MediaType mediaType = response.body().contentType();
        String value = response.body().string();
        Headers oldHeader = response.headers();
        String ssa_code = oldHeader.get("SSA-CODE");
        // Built before the header check, since string() has already consumed the original body.
        ResponseBody ssa_code_body = ResponseBody.create(mediaType,value);
        if (!TextUtils.isEmpty(ssa_code)){
            if(KGLog.isDebug())
                KGLog.d("ssa_code :" +ssa_code);
            // The shared PageLatch is reset here, opened by the submit callback, awaited below and
            // cleared after the wait.
            PageLatch.getInstance().reset();
            // A one-element array lets the anonymous callback write the result. It stays empty if
            // there is no current activity or the wait is interrupted, and the retry then sends an
            // empty VerifyData header.
            final String []verifyData = {""};
            try {
                String url_auth = String.format("https://h5.example/apps/verify/dist/#/index/%s", ssa_code);
                Activity activity = MyApplication.getInstance().getCurrentActivity();
                if(activity!=null){
                    // lifecycle is null for an activity that is not a FragmentActivity.
                    Lifecycle lifecycle = activity instanceof FragmentActivity
                            ? ((FragmentActivity) activity).getLifecycle() : null;
                    AuthRequestHolder.setRequestListener(new AuthenticateImpl(activity) {//先设置回调用于接收认证结果
                        @Override
                        public void submitH5Result(H5Result h5Result) {
                            verifyData[0] = h5Result.getVerifyData();
                            PageLatch.getInstance().open();
                        }
                    },lifecycle);
                    AuthActivity.startActivity(activity, url_auth, "");
                    // Blocks the calling thread until submitH5Result opens the latch.
                    PageLatch.getInstance().await();
                }
            } catch (InterruptedException e) {
                if (KGLog.isDebug())
                    e.printStackTrace();
            }
            PageLatch.getInstance().clear();
            // The retried request goes through the rest of the chain again, and its response is
            // returned as is, with no second SSA-CODE check.
            return chain.proceed(request.newBuilder().header("VerifyData", verifyData[0]).build());
        }
        // Keeps the original headers with the rebuilt body.
        return response.newBuilder().body(ssa_code_body).headers(oldHeader).build();
    }

    @Override
    public String getKey() {
        return "H5RiskInterceptor";
    }
}
