package com.zaltatro.fanxing.core.protocol;

/**
 * A protocol that fetches a list page by page; pages count from 1.
 */
public interface PagedProtocol {

    /**
     * @param isCache the flag that the loader's request carries, passed on as the protocol reads it
     */
    void loadPage(boolean isCache, int page, int pageSize, FxProtocolClient.ResponseHandler handler);
}
