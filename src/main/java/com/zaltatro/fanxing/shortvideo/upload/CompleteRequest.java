/*
 * Finishes a multipart upload. The constructor captures the host, upload id, authorization value,
 * file name, part number and checksum, and send() puts them in the query string of a GET to the
 * host's /multipart/complete path. The caller gets back the handler that the HTTP client fills
 * with the outcome.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class CompleteRequest {
	private String md5;
	private String auth;
	private String host;
	private String uploadId;
	private String fileName;
	private int partNumber;

	public CompleteRequest(String host, String uploadId, String auth, String fileName, int partNumber, String md5) {
		this.auth = auth;
		this.host = host;
		this.fileName = fileName;
		this.partNumber = partNumber;
		this.md5 = md5;
		this.uploadId = uploadId;
	}

	public UploadResponseHandler send() {
		// The Host header repeats the host used in the URL, and auth is sent as given as the
		// Authorization header.
		Header[] headers = new Header[] { new BasicHeader("Host", host), new BasicHeader("Authorization", auth) };

		RequestParams requestParams = new RequestParams();
		String url = "https://" + host + "/multipart/complete";
		requestParams.put("filename", fileName);
		requestParams.put("bucket", "fxvideo");
		requestParams.put("partnumber", partNumber);
		requestParams.put("upload_id", uploadId);
		requestParams.put("md5", md5);

		// The parameters are carried in the URL itself, which is why the params argument to
		// HttpClient.get is null.
		String urlWithParams = url + "?" + requestParams.toString();
		UploadResponseHandler uploadResponseHandler = new UploadResponseHandler();
		HttpClient.get(AppContext.getContext(), urlWithParams, headers, null, uploadResponseHandler);
		return uploadResponseHandler;
	}
}
