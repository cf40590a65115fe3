// Stand-in for the OPPO (HeyTap) push SDK: SubscribeResult, one alias, tag or account result.
package com.heytap.mcssdk.mode;

public class SubscribeResult {

    private String content;

    public String getContent() {
        return content;
    }
}
