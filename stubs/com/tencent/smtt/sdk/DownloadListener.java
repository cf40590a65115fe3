// Stand-in for the Tencent X5 (TBS) web view SDK: DownloadListener, fed by android.webkit.
package com.tencent.smtt.sdk;

public interface DownloadListener {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                         long contentLength);
}
