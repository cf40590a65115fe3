/*
 * Opens a multipart video upload. execute sends a POST with no body to the initiate endpoint, with
 * the authorization header and the file name as a query parameter. It returns the
 * UploadResponseHandler it passed to HttpClient, so the caller reads the result from that handler.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class MultipartInitRequest {

    private String fileName;
    private String authorization;

    public MultipartInitRequest(String authorization, String fileName) {
        this.authorization = authorization;
        this.fileName = fileName;
    }

    public UploadResponseHandler execute() {
        Header[] headers = new Header[]{
                new BasicHeader("Host", "video-upload.example"),
                new BasicHeader("Authorization", authorization)};

        RequestParams params = new RequestParams();
        params.put("filename", fileName);
        String url = "https://video-upload.example/multipart/initiate" + "?" + params.toString();
        UploadResponseHandler handler = new UploadResponseHandler();
        HttpClient.post(AppContext.getContext(), url, headers, null, handler);
        return handler;
    }

}
