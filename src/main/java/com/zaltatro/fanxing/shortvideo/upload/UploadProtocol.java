/*
 * Uploads one chunk of a multipart file and retries after failure. setChunk must run before upload
 * so that data, part number and total length are set. upload posts the bytes to /multipart/upload
 * with filename, bucket, part number and upload id in the query string, then turns the
 * UploadResponseHandler's fields into an UploadResult. uploadWithRetry wraps upload: after a
 * failure it asks PartNumberQuery whether the server already reports this part, and treats a match
 * as success. Otherwise it uploads again while the retry limit, the cancel flag and the optional
 * RetryChecker allow it.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.upload.model.BaseUpload;
import com.zaltatro.upload.model.UploadHolder;
import com.zaltatro.upload.model.UploadOutcome;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

public class UploadProtocol extends UploadHolder {

	/**
	 * Limits the extra attempts after the first upload. retryCount counts those attempts and is
	 * reset to 0 when uploadWithRetry returns, so one instance can be reused for the next chunk.
	 */
	private int maxRetry = 3;
	int retryCount = 0;

	private BaseUpload baseUpload;

	private byte[] data;
	private int dataLength;

	private int partNumber;

	private long totalLength;

    private final String host;
    private String fileName;
    private String auth;

	private final long uploadId;

	public interface RetryChecker {
		boolean shouldRetry();
	}

	public void setMaxRetry(int max) {
		maxRetry = max;
	}

	/**
	 * ProtocolResponseHandler reports outcomes through this callback.
	 */
	UploadCallback<UploadOutcome> callback;

	public UploadProtocol(BaseUpload upload) {
		super(upload);
		this.baseUpload = upload;
		this.auth = upload.auth;
		this.fileName = upload.fileName;
		this.host = upload.host;
		this.uploadId = upload.uploadId;
	}

	/**
	 * dataLength is taken from the array here, so a null array throws NullPointerException.
	 */
	public void setChunk(byte[] data, final int partNumber, long totalLength) {
		this.data = data;
		this.dataLength = data.length;
		this.partNumber = partNumber;
		this.totalLength = totalLength;
	}

	public UploadOutcome upload() {

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data, 0, dataLength);
		// The content length is the stream's available(), which is all dataLength bytes because
		// nothing has been read yet.
		InputStreamEntity instreamEntity = new InputStreamEntity(byteArrayInputStream, byteArrayInputStream.available());

		Header[] headers = new Header[] { new BasicHeader("Host", host), new BasicHeader("Authorization", auth), };

		RequestParams requestParams = new RequestParams();
		String url = "https://" + host + "/multipart/upload";

		requestParams.put("filename", fileName);
		requestParams.put("bucket", "fxvideo");
		requestParams.put("partnumber", partNumber);
		// uploadId is a long, so it is converted to a string before going into the params.
		requestParams.put("upload_id", uploadId + "");

		String urlWithParams = url + "?" + requestParams.toString();
		LogUtil.debug("NewUploadProtocol", urlWithParams);

		UploadResponseHandler uploadResponseHandler = new UploadResponseHandler();
		try {
			// Exceptions from posting are printed and swallowed. The result then depends only on
			// what the handler holds.
			HttpClient.post(AppContext.getContext(), urlWithParams, headers, instreamEntity, null, uploadResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The result starts as a failure with errorCode 100 and an empty message. It is
		// overwritten only when the handler reports HTTP success, and then success follows the
		// JSON error_code.
		UploadResult uploadResult = new UploadResult();
		if (uploadResponseHandler.success) {
			UploadResponse uploadResponse = JsonUtils.fromJson(uploadResponseHandler.body, UploadResponse.class);
			uploadResult.success = uploadResponse.getError_code() == 0;
			uploadResult.errorCode = uploadResponse.getError_code();
			uploadResult.message = uploadResponseHandler.body;
		}

		return uploadResult;
	}

	public UploadOutcome uploadWithRetry(RetryChecker checker) {
		UploadResult uploadResult = (UploadResult) upload();
		if (!uploadResult.success) {
			while (retryCount < maxRetry && !baseUpload.isCancelUpload && !uploadResult.success) {
				retryCount += 1;
				LogUtil.debug("NewUploadProtocol", " retryCount =" + retryCount);
				// Example with maxRetry 3: if the first upload fails, up to three rounds of query
				// plus re-upload follow, so upload is called four times in all. The loop ends
				// early as a success, with no further upload, if the queried part number and total
				// length match this chunk's.
				PartNumberQuery.QueryResult result = PartNumberQuery.queryPartNumber(this.upload, "fxvideo");
				// 对比
				if (result != null && result.isSuccess()) {
					if (result.partNumber == partNumber && result.totalLength == totalLength) {
						uploadResult.errorCode = 0;
						uploadResult.success = true;
						uploadResult.message = result.toString();
						break;
					}
				}
				LogUtil.debug("NewUploadProtocol", " 查詢重試失敗  =" + retryCount);
				// A null checker means always retry. A checker returning false stops the loop, and
				// the last failed result is returned.
				boolean retry = checker == null || checker.shouldRetry();
				if (retry) {
					uploadResult = (UploadResult) upload();
				} else {
					break;
				}
			}
		}
		retryCount = 0;
		return uploadResult;
	}

	/**
	 * This is an inner class, so each instance is created through an UploadProtocol, as
	 * ProtocolResponseHandler does with protocol.new UploadResult().
	 */
	class UploadResult implements UploadOutcome {
		public boolean success;
		public String message = "";
		public int errorCode = 100;

		@Override
		public boolean isSuccess() {
			return success;
		}

		@Override
		public String getMessage() {
			return message;
		}

		@Override
		public int getErrorCode() {
			return errorCode;
		}
	}

	@Override
	public String toString() {
		return "UploadProtocol{" + "auth='" + auth + '\'' + ", filename='" + fileName + '\'' + ", number=" + partNumber + ", length=" + dataLength + '}';
	}
}
