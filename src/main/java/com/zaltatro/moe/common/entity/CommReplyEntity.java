/*
 * Builds a signed playback URL for a reply, picking one of two base URLs by a flag that starts as
 * true. The query carries reply id, record hash and a fixed type of 2. It is passed through
 * ApiSigner before being appended to the URL.
 */
package com.zaltatro.moe.common.entity;

import android.net.Uri;

import com.jalratia.wsing.api.ApiSigner;
import com.zaltatro.moe.community.entity.CmyReplyEntity;
import com.zaltatro.moe.community.entity.RecordEntity;

import java.util.LinkedHashMap;

public class CommReplyEntity extends CmyReplyEntity {
    /**
     * Defaults to true, so getPath uses commRecordPlayUrl unless setCommReply(false) is called
     * first.
     */
    private boolean isCommReply = true;

    @Override
    public String getPath() {
        String url = isCommReply ? RecordEntity.commRecordPlayUrl : RecordEntity.recordPlayUrl;
        Uri.Builder _builder = Uri.parse(url).buildUpon();
        LinkedHashMap<String, String> parms = new LinkedHashMap<String, String>();
        parms.put("reply_id", String.valueOf(getReply_id()));
        parms.put("hash", getRecord_hash());
        parms.put("type", String.valueOf(2));
        // Parameters are appended from the map the signer returns, not from parms, in that map's
        // iteration order.
        LinkedHashMap<String, String> signMap = ApiSigner.addSignature(parms);
        for (String key : signMap.keySet()) {
            _builder.appendQueryParameter(key, signMap.get(key));
        }
        return _builder.build().toString();
    }

    public void setCommReply(boolean commReply) {
        isCommReply = commReply;
    }
}
