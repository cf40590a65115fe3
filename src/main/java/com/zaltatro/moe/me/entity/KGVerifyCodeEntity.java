/*
 * Send-code reply that Gson decodes through KGVerifyCodeDeserializer. isSuccess is true only when
 * status is 1 and the error code is 0.
 */
package com.zaltatro.moe.me.entity;

import com.google.gson.annotations.JsonAdapter;
import com.zaltatro.common.login.response.SendCodeResponse;
import com.zaltatro.moe.me.util.KGVerifyCodeDeserializer;

@JsonAdapter(KGVerifyCodeDeserializer.class)
public class KGVerifyCodeEntity extends SendCodeResponse {
    public boolean isSuccess() {
        return getStatus() == 1 && getErrorCode() == 0;
    }
}
