// Stand-in for the Tencent X5 (TBS) web view SDK: WebResourceRequest, handed to
// WebViewClient.shouldInterceptRequest.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {

    Uri getUrl();
}
