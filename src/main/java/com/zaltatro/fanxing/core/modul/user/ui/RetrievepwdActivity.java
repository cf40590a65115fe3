/*
 * Shows the phone password recovery page in a WebView that fills the activity, keeps links inside
 * it, and lets the back key step back through the page history before leaving.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;

public class RetrievepwdActivity extends BaseUIActivity {

	private WebView wMeinfoView;
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);
		setTitle("手机找回密码");

		wMeinfoView = new WebView(this);
		setContentView(wMeinfoView);
		try {
			// 调整网页比例
			wMeinfoView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			wMeinfoView.loadUrl("https://m.example/forget.php?act=html&view=0");
			// Every link loads in this same WebView; returning true keeps the system from handing
			// it to another app.
			wMeinfoView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			wMeinfoView.setWebChromeClient(new WebChromeClient());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(RetrievepwdActivity.this,"出错了~,请稍后重试!");
		}

	}

	@Override
	protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& wMeinfoView.canGoBack()) {
			wMeinfoView.goBack();
			return true;
		}
		return super.handleKeyEvent(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is stopped and destroyed before super.onDestroy and the field is cleared, so
		// its resources go with the activity.
		if (wMeinfoView != null) {
			wMeinfoView.stopLoading();
			wMeinfoView.destroy();
			wMeinfoView = null;
		}
		super.onDestroy();
	}
}
