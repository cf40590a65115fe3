/*
 * Supplies an OkHttp request body from an in-memory byte array and reports upload progress.
 * writeTo copies the bytes to the sink in chunks of up to 2048 bytes. After each chunk, and once
 * more at the end, it passes a 0–100 percentage to the upload listener. contentLength reports
 * detail.length rather than the array size, and progress is measured against that value.
 */
package com.zaltatro.framework.upload;

import android.util.Log;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.KGHttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UploadFileRequestBody extends RequestBody {
    private ByteArrayInputStream byteArrayOutputStream;
    private KGHttpClient.IUploadListener iUploadListener;
    private FileAccessI.Detail detail;
    private int readSize;

    public UploadFileRequestBody(FileAccessI.Detail bytes, int readSize, KGHttpClient.IUploadListener iUploadListener) {
        this.detail = bytes;
        this.readSize = readSize;
        this.iUploadListener = iUploadListener;
        // detail and its byte array must be non-null, or this constructor throws.
        byteArrayOutputStream = new ByteArrayInputStream(detail.b);
    }


    @Override
    public long contentLength() throws IOException {
        return detail.length;
    }

    @Override
    public MediaType contentType() {
        return MultipartBody.FORM;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            // A retried request writes the body again, from its first byte.
            byteArrayOutputStream.reset();
            Source source = Okio.source(byteArrayOutputStream);
            Buffer buff = new Buffer();
            long len = contentLength();
            long current = 0;
            long totalReadLen;
            // The read returns -1 at end of stream. Each pass moves the bytes just read from buff
            // into the sink, so buff never holds more than one chunk.
            while ((totalReadLen = source.read(buff, 2048)) != -1) {
                sink.write(buff, totalReadLen);
                current += totalReadLen;
                if (KGLog.isDebug())
                    Log.d("UploadFileRequestBody", "current------>" + current);
                if (iUploadListener != null)
                    iUploadListener.onProgressChanged(getProgress(current, len));
            }
            // Repeats the last value so the listener gets a final report even for an empty body,
            // where the loop never runs and the value is 0.
            if (iUploadListener != null)
                iUploadListener.onProgressChanged(getProgress(current, len));
        } catch (Exception e) {
            if (KGLog.isDebug())
                e.printStackTrace();
            // Rethrown so OkHttp sees the failure for this call.
            throw e;
        }
    }

    private int getProgress(long current, long sum) {
        int progress;
        if (sum > 0) {
            // Uses float division then truncation, e.g. current 3000 of sum 4096 gives 73. The cap
            // keeps progress at 100 when more bytes are sent than declared, and a non-positive sum
            // reports 0.
            progress = (int) ((current / (float) sum) * 100f);
            if (progress > 100)
                progress = 100;
        } else {
            progress = 0;
        }
        return progress;
    }
}
