/*
 * Uploads a local file to a server in chunks on a background thread and reports progress, success
 * or an error to an UploadCallback on the main thread. startUpload stores the file, sets the
 * volatile uploading flag and starts the thread. run then calls uploadFileWithProgress, which
 * hashes the file and asks uploadAudio for the upload state: already finished, the chunk to resume
 * from, the part size and a token. uploadChunks then posts the remaining chunks. stopUpload clears
 * the shared flag and cancels every call on the client's dispatcher, which ends the chunk loop and
 * stops any further callbacks.
 */
package com.zaltatro.moe.common;

import android.text.TextUtils;

import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.upload.FileAccessI;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.exception.ServerException;
import com.zaltatro.moe.base.utils.Md5Utils;
import com.zaltatro.moe.utils.AppConstants;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadThread extends Thread {

    private static final String TAG = "UploadFileThread";
    private volatile boolean uploading;
    private File uploadFile;
    private UploadCallback callback;
    /**
     * 2097152 is 2 × 1024 × 1024. A positive part_size from the server replaces it before
     * chunkCount is derived.
     */
    private int chunkSize = 2097152;//default 2MB
    private OkHttpClient httpClient;
    /**
     * Written in uploadFileWithProgress before uploadChunks reads it; the loop bound and the
     * progress math both use it.
     */
    private int chunkCount;

    /**
     * With a null callback the field stays null and every notify method posts nothing.
     */
    public FileUploadThread(UploadCallback callback) {
        if (callback != null) {
            this.callback = callback;
        }
        ensureHttpClient();
    }

    private void ensureHttpClient() {
        if (httpClient == null) {
            // The same client goes to every ApiClient call of this instance, so cancelling its
            // dispatcher in stopUpload reaches the init call and each chunk call.
            httpClient = OkHttpClientUtil.getInstall().getOkHttpClient(30000);
        }
    }

    /**
     * Only startUpload launches the thread, through super.start(). A Thread starts at most once,
     * so a second startUpload on an instance that has already run throws
     * IllegalThreadStateException; use a new instance per upload.
     */
    @Override
    @Deprecated
    public synchronized void start() {
        //禁止掉外部调用start
    }

    @Override
    public void run() {
        super.run();
        try {
            String fileMd5 = null;
            fileMd5 = uploadFileWithProgress(uploadFile,
                    new UploadProgressAdapter(1) {
                        @Override
                        public void onChunkProgress(int type, int chunkIndex, int totalProgress) {
                            if (uploading) {
                                notifyProgress(totalProgress);
                            }
                        }
                    });

            // If stopUpload runs on another thread between the return and this check, the success
            // is dropped.
            if (uploading) {
                notifySuccess(fileMd5);
            }
        } catch (IOException e) {
            // Also catches the IOException the chunk loop throws after a stop; by then the flag is
            // false, so no error is posted.
            e.printStackTrace();
            if (uploading) {
                notifyError("¯\\\\_(ツ)_/¯网络不给力，请稍后再试");
            }
        } catch (ServerException e) {
            e.printStackTrace();
            if (uploading) {
                notifyError(e.getMessage());
            }
        } finally {
            // Runs on every exit, including uncaught runtime exceptions, so the flag is reset and
            // pending calls are cancelled.
            stopUpload();
        }
    }

    public void startUpload(File uploadFile) {
        if (!uploading) {
            this.uploadFile = uploadFile;
            uploading = true;
            super.start();
        }
    }

    /**
     * Acts only while uploading, so the repeat call from run's finally after an external stop does
     * nothing.
     */
    public void stopUpload() {
        if (uploading) {
            uploading = false;
            if (httpClient != null) {
                if (httpClient.dispatcher() != null) {
                    httpClient.dispatcher().cancelAll();
                }
            }
        }
    }

    /**
     * Runs on the caller's thread with no progress. It still sets uploading to true inside
     * uploadFileWithProgress, so the flag stays set until stopUpload.
     */
    public String uploadFile(File localFile) throws IOException, ServerException {
        return uploadFileWithProgress(localFile, null);
    }

    public String uploadFileWithProgress(File localFile, UploadProgressListener progressListener) throws IOException, ServerException {
        long fileSize = localFile.length();
        // The whole-file MD5 is sent as the hash at init and with every chunk. It is returned
        // unchanged when the server reports is_finish == 1, in which case no chunk is sent.
        String md5 = Md5Utils.md5OfFile(localFile);

        try {
            //初始化上传
            UIGeter result = ApiClient.getInstance().uploadAudio(httpClient, getUploadName(localFile), fileSize, md5, TAG);
            if (!result.isSuccess()) {
                throw new ServerException(result.getMessage());
            }
            JSONObject json = (JSONObject) result.getReturnObject();
            if (json == null) {
                // No JSON object from a successful init yields an empty string, not an exception.
                return "";
            }
            int isFinish = json.optInt("is_finish", -1);
            if (isFinish == 1) {
                KGLog.d(TAG, md5 + "：已被上传到云存储");
                return md5;
            }
            int chunk = json.optInt("chunk", -1);
            int partSize = json.optInt("part_size", -1);
            if (partSize > 0) {
                chunkSize = partSize;
            }
            String upload_token = json.optString("upload_token", "");

            // A missing part_size reads as -1, which passes this check; the current chunkSize is
            // then kept.
            if (chunk == -1 || partSize == 0 || TextUtils.isEmpty(upload_token)) {
                throw new IOException("获取上传状态失败");
            }
            // Needed when uploadFile is called directly without startUpload, or the loop's first
            // check would stop at once.
            uploading = true;
            // The double division keeps the remainder chunk. Example: 5,000,000 bytes / 2,097,152
            // = 2.38, which rounds up to 3 chunks. An empty file gives 0.
            chunkCount = (int) Math.ceil((double) fileSize / (double) chunkSize);
            String fileMd5 = uploadChunks(upload_token, chunk, md5, fileSize,
                    localFile.getAbsolutePath(), getUploadName(localFile), progressListener);
            return fileMd5;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException from the init call or the chunk loop.
        throw new ServerException(MyApplication.getContext().getString(R.string.server_err));
    }

    /**
     * 上传分片
     */
    private String uploadChunks(String upload_token, int chunk, String md5, final long fileSize,
                                final String localFilepath, final String nickname,final UploadProgressListener listener) throws IOException, JSONException, ServerException {
        // chunkCount is 0 only for an empty file.
        if (chunkCount == 0) {
            throw new ServerException("本地文件未找到");
        }
        String uploadUrl = AppConstants.API_BASE_URL + "upload/upload_audio_upload/";
        // Starts at the server's chunk index, so an interrupted upload resumes. If that index is
        // already ≥ chunkCount, the loop is skipped and the IOException at the end is thrown.
        for (int nextChunk = chunk; nextChunk < chunkCount; ) {
            // Checked before each chunk, so a stop takes effect between chunks; a chunk in flight
            // is ended by cancelAll.
            if (!uploading) {
                throw new IOException("停止上传");
            }
            LinkedHashMap<String, String> otherParams = new LinkedHashMap<>();
            otherParams.put("filename", nickname);
            otherParams.put("hash", md5);
            otherParams.put("file_size", String.valueOf(fileSize));
            otherParams.put("upload_token", upload_token);
            otherParams.put("chunks", String.valueOf(chunkCount));
            // Each chunk gets a fresh FileAccessI at offset 0; the chunk index and chunkSize
            // passed to uploadChunk identify the part.
            FileAccessI fileAccessI = new FileAccessI(localFilepath, 0L);
            otherParams.put("chunk", String.valueOf(nextChunk));
            nextChunk = nextChunk + 1;
            // 1-based number of the chunk being sent, captured by the progress listener
            final int partNumber = nextChunk;
            UIGeter geter = ApiClient.getInstance().uploadChunk(httpClient, fileAccessI, uploadUrl,
                            nextChunk - 1, chunkSize, fileSize, nickname,
                            TAG, otherParams, new KGHttpClient.IUploadListener() {
                                @Override
                                public void onProgressChanged(int rate) {
                                    if(null!=listener){
                                        if(KGLog.isDebug()){
                                            KGLog.d("progress","progress="+rate+"  nc="+partNumber+"  allParts="+chunkCount);
                                        }
                                        // Integer math. Example: with 3 chunks, chunk 2 at rate 50
                                        // gives 1*100/3 = 33 plus 50/3 = 16, which is 49. The last
                                        // chunk at rate 100 gives 66 + 33 = 99.
                                        listener.onProgress(partNumber-1,
                                                (partNumber-1)*100/chunkCount+rate/chunkCount);
                                    }
                                }
                            });
            // A failed chunk is not retried; it ends the upload with the server's message, or a
            // generic server error when the message is empty.
            if (geter.isSuccess() && geter.getReturnObject() != null) {
                // Only the last chunk's response is read for the result; earlier successful chunks
                // just advance the loop.
                if (nextChunk - 1 == chunkCount - 1) {
                    JSONObject json0 = (JSONObject) geter.getReturnObject();
                    String fileMd5 = json0.optString("md5");
                    int process = json0.optInt("process");

                    // A last response without an MD5, or with process ≠ 1, exits the loop and ends
                    // in the IOException below.
                    if (!TextUtils.isEmpty(fileMd5) && process == 1) {
                        return fileMd5;
                    }
                }
            } else if (!geter.isSuccess()) {
                throw new ServerException(TextUtils.isEmpty(geter.getMessage())
                        ? MyApplication.getContext().getString(R.string.server_err) : geter.getMessage());
            }
        }
        throw new IOException("未找到MD5");
    }

    /**
     * @return 文件名字
     */
    private String getUploadName(File file) {
        if (file == null) {
            return "";
        }
        // Names ending in .mp4 are kept, and anything else gets .mp3 appended: "a.aac" becomes
        // "a.aac.mp3". The same name is sent at init and with each chunk.
        return file.getName().endsWith(".mp4") ? file.getName() : file.getName() + ".mp3";
    }

    /**
     * exe runnable on ui thread
     */
    private void notifyProgress(final int progress) {
        if (callback != null) {
            // Posting to the main handler makes every callback method run on the main thread, in
            // the order posted.
            MyApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(progress);
                }
            });
        }
    }

    /**
     * exe runnable on ui thread
     */
    private void notifySuccess(final String fileMd5) {
        if (callback != null) {
            MyApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(fileMd5);
                }
            });
        }
    }

    /**
     * exe runnable on ui thread
     */
    private void notifyError(final String errorMsg) {
        if (callback != null) {
            MyApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errorMsg);
                }
            });
        }
    }

    public interface UploadCallback {
        void onProgress(int progress);

        void onSuccess(String fileMd5);

        void onError(String errorMsg);
    }

    /**
     * Carries a type tag, fixed at construction, that it passes to onChunkProgress; subclasses
     * override only onChunkProgress.
     */
    public static class UploadProgressAdapter implements UploadProgressListener {

        public int type;

        public UploadProgressAdapter(int type) {
            this.type = type;
        }

        @Override
        public void onProgress(int chunk, int totalProgress) {
            // The chunk index lands in chunkIndex, and the overall percent lands in totalProgress.
            onChunkProgress(type, chunk, totalProgress);
        }

        public void onChunkProgress(int type, int chunkIndex, int totalProgress) {
        }

    }

    /**
     * chunk is the 0-based index of the chunk in flight; totalProgress is the overall percentage
     * computed in uploadChunks.
     */
    public interface UploadProgressListener {
        void onProgress(int chunk, int totalProgress);
    }

}
