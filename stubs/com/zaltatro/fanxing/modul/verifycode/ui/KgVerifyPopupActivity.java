// Stand-in for the sign-in service's captcha popup.
package com.zaltatro.fanxing.modul.verifycode.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zaltatro.fanxing.modul.verifycode.entity.ThirdVerifyInfo;

/**
 * Stand-in for the sign-in service's captcha popup: it opens the captcha page given as "jsurl" in
 * a WebView. When the page hands a ticket to the "verify" JavaScript object, the activity ends
 * with RESULT_OK and a {@link ThirdVerifyInfo} under "result"; closing it cancels.
 */
public class KgVerifyPopupActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("jsurl");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new VerifyCallback(), "verify");
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    private class VerifyCallback {
        @JavascriptInterface
        public void onTicket(final String ticket) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    Intent data = new Intent();
                    data.putExtra("result", new ThirdVerifyInfo(ticket));
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
    }
}
