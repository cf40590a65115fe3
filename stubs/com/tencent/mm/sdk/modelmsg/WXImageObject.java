// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): WXImageObject, an image to share.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;

    @Override
    public int type() {
        return 2;
    }
}
