// Stand-in for the client of the ack server.
package com.zaltatro.fanxing.core.ack;

import com.zaltatro.fanxing.core.ack.entity.AckReply;
import com.zaltatro.fanxing.core.ack.entity.NetworkState;

/**
 * Stand-in for the client of the maker's ack server, which is not rebuilt: there is no server to
 * ask, so every request ends without a reply and AckManager keeps its default and cached hosts.
 */
class AckRequester {

    AckReply request(NetworkState state, String serverHost) {
        return null;
    }
}
