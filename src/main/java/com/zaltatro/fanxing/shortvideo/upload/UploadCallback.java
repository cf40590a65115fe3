package com.zaltatro.fanxing.shortvideo.upload;

import org.apache.http.Header;

/**
 * Receives the answer to one upload request: the parsed result, or the HTTP status, headers,
 * body and error of a failure.
 */
public interface UploadCallback<T> {

    void onSuccess(T result);

    void onFailure(int statusCode, Header[] headers, String body, Throwable error);
}
