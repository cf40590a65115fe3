// Stand-in for the Sina Weibo SDK: WeiboMultiMessage, what one share sends.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
