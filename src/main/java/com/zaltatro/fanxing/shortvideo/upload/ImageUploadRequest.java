/*
 * Builds and sends a single image upload. The raw image bytes become the POST body, the
 * authorization value goes in a header, and the file name and extension go in the query string.
 * execute hands HttpClient a new UploadResponseHandler and returns that same handler, and
 * UploadEngine reads its success flag, status code and body.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

public class ImageUploadRequest {

    private String fileName;
    private String extendName;
    private String authorization;
    private byte[] imageData;

    public ImageUploadRequest(String authorization, String fileName, String extendName, byte[] imageData) {
        this.authorization = authorization;
        this.fileName = fileName;
        this.extendName = extendName;
        this.imageData = imageData;
    }

    public UploadResponseHandler execute() {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(imageData);
        // The length given to the entity is the whole array, because available() on a fresh
        // ByteArrayInputStream is the count of unread bytes.
        InputStreamEntity entity = new InputStreamEntity(inputStream, inputStream.available());
        Header[] headers = new Header[]{
                new BasicHeader("Host", "image-upload.example"),
                new BasicHeader("Authorization", authorization)};

        RequestParams params = new RequestParams();
        params.put("filename", fileName);
        params.put("extendname", extendName);
        // RequestParams.toString() gives the URL-encoded key=value pairs that are appended after
        // the '?'.
        String url = "https://image-upload.example/upload" + "?" + params.toString();
        UploadResponseHandler handler = new UploadResponseHandler();
        HttpClient.post(AppContext.getContext(), url, headers, entity, (String) null, handler);
        return handler;
    }
}
