package com.zaltatro.fanxing.core.protocol;

/**
 * Marks a protocol whose results are delivered on the thread that ran the request.
 */
public interface SyncProtocol {
}
