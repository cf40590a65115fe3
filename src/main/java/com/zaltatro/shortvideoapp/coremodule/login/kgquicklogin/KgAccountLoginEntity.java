/*
 * Turns the account JSON read by the quick-login task into an entity holding an account name,
 * avatar URL and nickname for display. It returns null when the parsed id is not positive. A
 * successful parse also stores the appid and id in preferences, and
 * KgQuickLoginView.handleIncomingIntent reads them back when finishing the login, so parse must
 * have succeeded before that step.
 */
package com.zaltatro.shortvideoapp.coremodule.login.kgquicklogin;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.helper.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class KgAccountLoginEntity implements ImageMarker {
    // 酷狗直播帐号
    private String kgLoginAccount;
    // 酷狗直播头像
    private String kgLoginHeadUrl;
    // 酷狗直播昵称
    private String kgLoginNickName;

    /**
     * These getters return "" instead of null, so views can bind the values without null checks.
     */
    public String getKgLoginAccount() {
        return kgLoginAccount == null ? "" : kgLoginAccount;
    }

    public String getKgLoginHeadUrl() {
        return kgLoginHeadUrl == null ? "" : kgLoginHeadUrl;
    }

    public String getKgLoginNickName() {
        return kgLoginNickName == null ? "" : kgLoginNickName;
    }

    public void setKgLoginAccount(String kgLoginAccount) {
        this.kgLoginAccount = kgLoginAccount;
    }

    public void setKgLoginHeadUrl(String kgLoginHeadUrl) {
        this.kgLoginHeadUrl = kgLoginHeadUrl;
    }

    public void setKgLoginNickName(String kgLoginNickName) {
        this.kgLoginNickName = kgLoginNickName;
    }

    public static KgAccountLoginEntity parse(String json) {
        KgAccountLoginEntity result = null;
        try {
            JSONObject obj = new JSONObject(json);
            long kugouId = obj.optLong("", 0);
            String fanXingHeadImg = obj.optString("fx_img");
            String fanXingNickName = obj.optString("fx_nickname");
            String kgHeading = obj.optString("kg_img");
            String kgNickName = obj.optString("kg_nickname");
            String loginLoginAccount = obj.optString("kg_name");
            String appId = obj.optString("appid");
            // A missing id defaults to 0, so it yields null just like a zero or negative id, and
            // acceptJson treats null as rejection.
            if (kugouId > 0) {
                result = new KgAccountLoginEntity();
                result.setKgLoginAccount(loginLoginAccount);
                result.setKgLoginHeadUrl(kgHeading);
                result.setKgLoginNickName(kgNickName);
                // These values go to preferences rather than onto the entity because they must
                // still be available after this activity finishes and the callback intent arrives.
                PreferenceHelper.putString("kugou_login_appid", appId);
                PreferenceHelper.putLong("kugou_login_kugouid", kugouId);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged and results in null, the same outcome as an invalid
            // id.
            e.printStackTrace();
        }
        return result;
    }
}
