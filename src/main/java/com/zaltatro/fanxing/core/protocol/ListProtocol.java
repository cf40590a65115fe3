package com.zaltatro.fanxing.core.protocol;

/**
 * A protocol that fetches its whole list in one request.
 */
public interface ListProtocol {

    void requestList(boolean isCache, FxProtocolClient.ResponseHandler handler);
}
