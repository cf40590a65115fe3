/*
 * Asks the upload server which part number and total length it has recorded for a multipart
 * upload. queryPartNumber wraps the upload in a QueryHandler. The handler builds headers and
 * bucket, filename and upload_id parameters from the BaseUpload, and issues a GET to
 * /multipart/query/partnumber. The QueryResult returned by execute is the same object that
 * onSuccess fills in, so its fields stay at 0 unless a parseable response has been written into
 * it.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.upload.model.BaseUpload;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class PartNumberQuery {

	/**
	 * Returns null for a null upload, so callers must check for null before calling isSuccess.
	 */
	public static QueryResult queryPartNumber(BaseUpload upload, String bucketName) {
		if (upload == null) {
			return null;
		}
		QueryHandler handler = new QueryHandler(upload, bucketName);
		return handler.execute();
	}

	private static class QueryHandler extends TextHttpResponseHandler {

		private BaseUpload upload;
		Header[] headers;
		QueryResult result;
		RequestParams params = new RequestParams();

		public QueryHandler(BaseUpload upload, String bucketName) {
			this.headers = null;
			this.result = new QueryResult();
			this.upload = upload;

			params.put("bucket", bucketName);
			params.put("filename", upload.fileName);
			params.put("upload_id", upload.uploadId);

			headers = new Header[] { new BasicHeader("Host", upload.host), new BasicHeader("Authorization", upload.auth), };
		}

		public QueryResult execute() {
			HttpClient.get(null, buildUrl(), headers, params, this);
			return result;
		}

		public String buildUrl() {
			return "https://" + upload.host + "/multipart/query/partnumber";
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			try {
				JSONObject json = new JSONObject(responseString);
				// A malformed body is only printed, and result keeps its earlier values.
				result.parse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * A failure leaves result untouched, so status stays 0 and isSuccess reports false.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		}
	}

	public static class QueryResult {
		public int partNumber;
		public int totalLength;
		public int status;
		public int errorCode;

		@Override
		public String toString() {
			return "Result{" + "status=" + status + ", errorCode=" + errorCode + ", partNumber='" + partNumber + '\'' + ", totalLenth='" + totalLength + '\'' + '}';
		}

		/**
		 * Only status 1 counts as success. optInt falls back to 0, so a missing status field also
		 * fails.
		 */
		public boolean isSuccess() {
			return status == 1;
		}

		public void parse(JSONObject json) {
			if (json == null) {
				return;
			}
			status = json.optInt("status");
			errorCode = json.optInt("error_code");
			// partNumber and totalLength come only from the nested data object; without it they
			// keep their previous values.
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				partNumber = data.optInt("partnumber");
				totalLength = data.optInt("total_length");
			}
			if (LogUtil.DEBUG) {
				LogUtil.debug("upload json=" + this);
			}
		}
	}
}
