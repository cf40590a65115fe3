/*
 * Applies one fixed set of WebView settings, covering mixed content, page fitting, zoom and text
 * size, JavaScript, DOM storage, and the app cache and database locations. It also removes three
 * JavaScript interfaces on Android versions below API 17.
 */
package com.zaltatro.moe.h5.contentedit;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewSettings {

    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();

        // 可混用http和https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Overview mode together with a wide viewport lays the page out at its own viewport width
        // and zooms out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // 删除Android 4.2以下版本的风险接口
        removeUnsafeJavascriptInterfaces(webView);

        // 加载图片
        settings.setLoadsImagesAutomatically(true);
        //去除缩放按钮
        settings.setDisplayZoomControls(false);
        //隐藏原生的缩放控件
        settings.setBuiltInZoomControls(false);
        //禁止随系统字体变化
        settings.setTextZoom(100);

        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        // 10 * 1024 * 1024 = 10,485,760 bytes of app cache.
        settings.setAppCacheMaxSize(10 * 1024 * 1024);
        settings.setAppCacheEnabled(true);
        // getDir with mode 0 (private) creates the "appcache" directory in the app's data if it is
        // absent, and the "db" directory below is handled the same way.
        settings.setAppCachePath(webView.getContext().getDir("appcache", 0).getPath());
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(webView.getContext().getDir("db", 0).getPath());
    }

    private static void removeUnsafeJavascriptInterfaces(WebView webView) {
        try {
            // The interfaces are removed only below API 17; the catch prints and swallows any
            // failure, so configure always completes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }
}
