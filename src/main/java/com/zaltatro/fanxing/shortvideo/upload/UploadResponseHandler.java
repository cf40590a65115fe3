/*
 * Stores the last HTTP outcome in public fields for the code that started the request: a success
 * flag, the status code (-1 until a callback runs) and the body text.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class UploadResponseHandler extends TextHttpResponseHandler {
	public boolean success;
	public int statusCode = -1;
	public String body = null;

	@Override
	public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
		success = false;
		statusCode = i;
		body = s;
	}

	@Override
	public void onSuccess(int i, Header[] headers, String s) {
		success = true;
		statusCode = i;
		body = s;
	}
}
