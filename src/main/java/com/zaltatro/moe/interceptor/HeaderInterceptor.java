/*
 * Inspects the response body of each request except record-play URLs and turns server status codes
 * into app-wide events. The body is read once into a string, so each returned response gets a new
 * body built from that string with the original media type. Three status codes post login or
 * bind-phone events on EventBus, and one of them also replaces the body. Other codes go to
 * trackSuccessAction, which acts only on 0. Parsing errors are swallowed, and the original body
 * text is still returned.
 */
package com.zaltatro.moe.interceptor;

import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.interceptor.KeyInterceptor;
import com.zaltatro.moe.community.entity.RecordEntity;
import com.zaltatro.moe.login.entity.BindPhoneErrorEntity;
import com.zaltatro.moe.login.entity.LoginErrorEntity;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;
import com.zaltatro.moe.ratingguide.RatingGuideManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HeaderInterceptor extends KeyInterceptor {
    @Override
    public String getKey() {
        return "LoginBindPhoneInterceptor";
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // Empty URLs and URLs without RecordEntity.recordPlayUrl both take this path; only URLs
        // that contain it pass through untouched.
        if (TextUtils.isEmpty(url) || !TextUtils.isEmpty(url) && !url.contains(RecordEntity.recordPlayUrl)) {
            Response response = chain.proceed(request);
            MediaType mediaType = response.body().contentType();
            // string() consumes the body, which is why responseBody is rebuilt from value for each
            // return below.
            String value = response.body().string();
            Headers oldHeader = response.headers();
            ResponseBody responseBody = ResponseBody.create(mediaType, value);
            // Bodies without the text status_code skip JSON parsing. Content-Type falls back to
            // JSON in UTF-8 when the original header is empty or missing.
            if (TextUtils.isEmpty(value) || !value.contains("status_code")) {
                String type = oldHeader.get("content-type");
                return response.newBuilder()
                        .body(responseBody)
                        .header("Content-Type", TextUtils.isEmpty(type) ? "application/json; charset=utf-8" : type)
                        .build();
            }

            try {
                JSONObject jsonObject = new JSONObject(value);
                // A missing status_code yields -1, which matches no branch and is ignored by
                // trackSuccessAction.
                int statusCode = jsonObject.optInt("status_code", -1);
                if (KGLog.isDebug())
                    KGLog.d(getKey() + "  status_code :" + statusCode);
                if (statusCode == 100005) {//需要登录
                    LoginErrorEntity entity = new LoginErrorEntity();
                    entity.setMessage("请先登录");
                    EventBus.getDefault().post(entity);
                } else if (statusCode == 100026) {//另一个人登录
                    LoginErrorEntity entity = new LoginErrorEntity();
                    entity.setMessage("帐号在其他设备登录");
                    EventBus.getDefault().post(entity);
                } else if (statusCode == 100004) {//需要绑定手机
                    BindPhoneErrorEntity bindPhoneErrorEntity = new BindPhoneErrorEntity();
                    bindPhoneErrorEntity.setMessage(jsonObject.optString("message"));
                    EventBus.getDefault().post(bindPhoneErrorEntity);
                    // The replacement body keeps status_code, here as a string, and empties
                    // message and data, so downstream parsers see the code with no payload.
                    String resetJson = "{\"status_code\":\"100004\",\"message\":\"\",\"data\":{}}";
                    ResponseBody errorBody = ResponseBody.create(mediaType, resetJson);
                    // This return keeps the original headers without the Content-Type fallback and
                    // skips trackSuccessAction.
                    return response.newBuilder()
                            .body(errorBody)
                            .headers(oldHeader).build();
                }
                trackSuccessAction(url, statusCode);
            } catch (Exception e) {
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
            }
            String type = oldHeader.get("content-type");
            return response.newBuilder()
                    .body(responseBody)
                    .header("Content-Type", TextUtils.isEmpty(type) ? "application/json; charset=utf-8" : type)
                    .build();
        }
        return chain.proceed(request);
    }

    /**
     * Only status 0 counts. Each such URL is marked for first-task guidance, then at most one
     * rating-guide value applies, with send_post checked first: 1 for posts, 2 for replies or
     * comments, 4 for follows.
     */
    private void trackSuccessAction(String url, int statusCode) {
        if (statusCode != 0)
            return;
        FirstTaskGuideManager.markTaskByPath(url);
        if (url.contains("circle/send_post/")) {
            RatingGuideManager.INSTANCE.updateEligibility(1);
        } else if (url.contains("circle/send_reply/") || url.contains("circle/send_comment/")) {
            RatingGuideManager.INSTANCE.updateEligibility(2);
        } else if (url.contains("user/focus/")) {
            RatingGuideManager.INSTANCE.updateEligibility(4);
        }
    }
}
