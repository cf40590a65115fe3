// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): WXMediaMessage, what a share sends.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public String title;
    public String description;
    public IMediaObject mediaObject;

    /** The media of a message; type() tells which kind (text, image, web page...). */
    public interface IMediaObject {
        int type();
    }
}
