/*
 * Turns an upload response into calls on the owning UploadProtocol's callback. A non-zero
 * top-level error_code or an unparseable body goes to onFailure. Otherwise an UploadResult holding
 * the raw body is handed to onSuccess. The protocol field must be set before a response arrives,
 * because both callbacks dereference it.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ProtocolResponseHandler extends TextHttpResponseHandler {
	UploadProtocol protocol;

	@Override
	public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
		if (protocol.callback != null) {
			protocol.callback.onFailure(i, headers, s, throwable);
		}
	}

	@Override
	public void onSuccess(int i, Header[] headers, String s) {
		try {
			JSONObject jsonObject = new JSONObject(s);
			int errCode = jsonObject.getInt("error_code");
			if (errCode != 0) {
				// Errors reported by the server are forwarded with null headers and a null
				// throwable, the same arguments used for a JSON parse failure.
				protocol.callback.onFailure(i, null, s, null);
			} else {
				UploadProtocol.UploadResult uploadResult = protocol.new UploadResult();
				boolean success = true;
				if (TextUtils.isEmpty(s)) {
					uploadResult.success = false;
					uploadResult.message = s;
				} else {
					// The body is parsed again into UploadResponse. success follows its
					// error_code, and message holds the raw body in every case.
					UploadResponse response = JsonUtils.fromJson(s, UploadResponse.class);
					success = response.getError_code() == 0;
					if (success) {
						uploadResult.success = true;
						uploadResult.message = s;
					} else {
						uploadResult.success = false;
						uploadResult.message = s;
					}
				}
				protocol.callback.onSuccess(uploadResult);
			}
		} catch (JSONException e) {
			protocol.callback.onFailure(i, null, s, null);
			e.printStackTrace();
		}

	}
}
