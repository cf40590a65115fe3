// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): WXWebpageObject, a web page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    @Override
    public int type() {
        return 5;
    }
}
