/*
 * Runs the uploads handed to this UploadQueue. Each BaseUpload takes either the chunked path or
 * the single-request image path, and start, progress, error, success and finish are reported to
 * the queue's listener. The chunked path reads the file through one RandomAccessFile and sends
 * each chunk through UploadProtocol with retries. After every successful chunk it resizes the next
 * one from the measured time, using a bitrate model or fixed time thresholds chosen by a config
 * flag. Once all bytes are sent it hashes the file and asks the server to complete the upload,
 * repeating that step as configured. Cancellation works by setting a flag that is checked before
 * each chunk and before each retry.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.FileReadUtils;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.Ffprobe;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.upload.listener.UploadListener;
import com.zaltatro.upload.model.BaseUpload;
import com.zaltatro.upload.model.UploadQueue;
import com.zaltatro.upload.model.UploadOutcome;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadEngine extends UploadQueue {
    /**
     * Sizes in bytes: the minimum is 20 KiB, the middle one twice that, and the maximum 2 MiB. The
     * rule-based sizing keeps the next chunk within the minimum and maximum.
     */
    private static int MIN_CHUNK_SIZE = 20480;
    private static int MID_CHUNK_SIZE = MIN_CHUNK_SIZE << 1;
    private static int MAX_CHUNK_SIZE = 2097152;


    /**
     * Thresholds in milliseconds for the time a chunk took. calcChunkSizeByRules uses them to
     * grow, keep, shrink or reset the next chunk size.
     */
    private static int FAST_CHUNK_TIME_MS = 1500;
    private static int MEDIUM_CHUNK_TIME_MS = 2500;
    private static int SLOW_CHUNK_TIME_MS = 3000;
    private static int VERY_SLOW_CHUNK_TIME_MS = 4000;


    /**
     * Mutable progress record for one chunked upload. The upload loop, the retry checker and both
     * chunk-size calculators read and write it. chunkLength starts at the size limit for the
     * current network type.
     */
    class ChunkState {
        public long chunkUploadTime = 0;
        public long chunkEndTime = 0;
        public long chunkStartTime = 0;
        public long chunkLength = 0;
        public long offset = 0;
        public long fileSize = 0;
        public int chunkIndex = 0;
        public long totalUploadTime = 0;

        public int byteRate = 0;//byte/s


        public ChunkState(long fileSize, int bitRate) {
            this.fileSize = fileSize;
            this.chunkLength = getChunkSizeLimit(fileSize);
            // Converts bits per second to bytes per second, so 4,000,000 b/s gives 500,000 B/s.
            // When no bitrate was probed this is 0, and the bitrate model then doubles every chunk
            // until the 2 MiB cap.
            byteRate = Math.round(bitRate / 8f);
            if (Logger.DEBUG) {
                Logger.debug("FxUploadEngine", "bitrate=: " + bitRate + " b/s,mByteRate=" + byteRate + " B/s");
            }
        }
    }

    @Override
    public void startUpload(BaseUpload upload) {
        dispatchUpload(upload);
    }

    @Override
    public void finishUpload(BaseUpload upload) {
        removeUpload(upload);
    }

    @Override
    public void cancelUpload(BaseUpload upload) {
        if (upload != null) {
            upload.isCancelUpload = true;
        }
    }

    private void dispatchUpload(BaseUpload upload) {
        // The cancel flag is cleared so that an upload cancelled earlier can be dispatched again.
        upload.isCancelUpload = false;
        if (upload.isChunkUpload) {
            uploadChunked(upload);
        } else {
            uploadImage(upload);
        }
    }

    private void uploadChunked(final BaseUpload upload) {
        UploadProtocol mProtocol = new UploadProtocol(upload);
        // Retries per chunk come from remote config, with a default of 3.
        mProtocol.setMaxRetry(DKConfigHelper.getInt("opus_upload_retry_count", 3));
        UploadListener listener = getListener();
        upload.runUpload();
        if (listener != null) {
            listener.onStart(upload);
        }

        long fileSize = upload.size;
        // If ffprobe gives no information or a bit rate that is not positive, bitRate stays 0.
        MediaInfo mediaInfo = Ffprobe.getMediaInfo(upload.path);

        int bitRate = 0;
        if (mediaInfo != null && mediaInfo.bit_rate > 0) {
            bitRate = mediaInfo.bit_rate;
        }
        final ChunkState chunkState = new ChunkState(fileSize, bitRate);
        // isSucceed becomes true only when a chunk finally fails. The check at the top of the loop
        // then stops further reads, and the log in finally prints its negation.
        final AtomicBoolean isSucceed = new AtomicBoolean(false);
        RandomAccessFile _accessFile = null;
        try {
            if (listener != null) {
                listener.onProgress(upload, 0f, upload.currentSize);
            }
            while (chunkState.offset < chunkState.fileSize) {
                // Cancellation is checked before each chunk, so the chunk already being sent is
                // not interrupted.
                if (upload.isCancelUpload) {
                    upload.failedUpload();
                    if (listener != null) {
                        listener.onError(upload, false, "取消上传", 880002);
                        listener.onFinish(upload);
                    }
                    return;
                }

                // The file is opened once, on the first iteration, reused for every chunk and
                // retry, and closed in finally.
                if (_accessFile == null)
                    _accessFile = new RandomAccessFile(upload.path, "r");

                // An effectively final copy that the anonymous retry checker can capture.
                final RandomAccessFile accessFile = _accessFile;

                if (isSucceed.get()) break;
                byte[] buffer = FileReadUtils.readChunk(_accessFile, chunkState.offset,
                        (int) chunkState.chunkLength);
                // The offset advances by the length of the buffer actually read, not by
                // chunkLength.
                final int chunkSize = buffer.length;
                // Chunk indices start at 1. After the loop, chunkIndex is the number of chunks,
                // and it is passed to the completion request.
                chunkState.chunkIndex++;
                chunkState.chunkStartTime = System.currentTimeMillis();

                final int finalChunkIndex = chunkState.chunkIndex;
                // setChunk is given the end offset of the chunk. For example, a 524,288-byte chunk
                // at offset 0 gives 524,288.
                mProtocol.setChunk(buffer, finalChunkIndex, chunkState.offset + buffer.length);
                final long offset = chunkState.offset;
                final long pendingSize = fileSize;
                UploadOutcome res = mProtocol.uploadWithRetry(new UploadProtocol.RetryChecker() {
                    @Override
                    public boolean shouldRetry() {
                        // The checker returns false, which stops retrying, when the upload has
                        // been cancelled or the re-read throws. Otherwise it reloads the same
                        // bytes into the protocol and returns true.
                        try {
                            if (upload.isCancelUpload) {
                                return false;
                            }
                            Logger.debug("onRetry");
                            // Marks the upload as having needed a network retry.
                            upload.isNetRetry = true;
                            // A retry re-reads from the same offset under the same index, with
                            // the same length as the first attempt.
                            chunkState.chunkLength = chunkSize;
                            byte[] chunk = FileReadUtils.readChunk(accessFile, offset,
                                    (int) chunkState.chunkLength);
                            mProtocol.setChunk(chunk, finalChunkIndex,
                                    offset + chunkState.chunkLength);
                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                });

                chunkState.chunkEndTime = System.currentTimeMillis();
                // Because the time is measured around uploadWithRetry, it includes every retry of
                // this chunk. That makes a retried chunk look slow to the sizing step.
                chunkState.chunkUploadTime = 0 == chunkState.chunkEndTime ? 0 : (chunkState.chunkEndTime - chunkState.chunkStartTime);
                chunkState.totalUploadTime = chunkState.totalUploadTime + chunkState.chunkUploadTime;
                Logger.debug("FxUploadEngine", "new_upload chunkLength = " + chunkState.chunkLength
                        + "  chunkUploadTime = " + chunkState.chunkUploadTime + "  offset = " + chunkState.offset
                        + "  length = " + chunkSize);

                if (res.isSuccess()) {
                    // Only a confirmed chunk moves the offset, and calcNextChunkSize then sees the
                    // remaining length after this chunk.
                    chunkState.offset += chunkSize;
                    // The next size is computed only after the offset has advanced.
                    chunkState.chunkLength = calcNextChunkSize(chunkState);
                } else {
                    // lazySet is enough here because the flag is read only on this thread, and the
                    // method returns straight after.
                    isSucceed.lazySet(true);
                    upload.failedUpload();
                    if (listener != null) {
                        listener.onError(upload, false, res.getMessage(), res.getErrorCode());
                        listener.onFinish(upload);
                    }
                    return;
                }
                // For example, 1,048,576 of 4,194,304 bytes gives 25. The value is capped at 100
                // before it is reported.
                int progress = Math.round(chunkState.offset * 100f / chunkState.fileSize);
                upload.offsetUpload((int) chunkState.offset);
                if (listener != null) {
                    listener.onProgress(upload, progress > 100 ? 100 : progress,
                            upload.currentSize);
                }
            }
            if (Logger.DEBUG) {
                Logger.debug("FxUploadEngine", "total upload time : " + chunkState.totalUploadTime + " ms");
            }
        } catch (Exception e) {
            Logger.debug("FxUploadEngine", e.getMessage());
            e.printStackTrace();
            upload.failedUpload();
            if (listener != null) {
                listener.onError(upload, false, e.getMessage(), 880002);
                listener.onFinish(upload);
            }
            return;
        } finally {
            Logger.debug("FxUploadEngine", "upload2 动态块上传 Complete  isSucceed = " + !isSucceed.get() + "  totalTime ="
                    + chunkState.totalUploadTime);
            if (_accessFile != null) {
                try {
                    _accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // If the upload is marked failed at this point, completion is skipped and a generic error
        // is reported.
        if (upload.isFailed()) {
            if (listener != null) {
                listener.onError(upload, false, "", 880002);
                listener.onFinish(upload);
            }
            return;
        }

        String md5 = "";
        try {
            // If hashing throws, the exception is only printed and completion goes ahead with md5
            // at its initial value.
            md5 = CacheKeyUtils.md5(new File(upload.path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int error_code = 0;
        //分片上传完成之后，提交失败时重试
        int maxRetryTime = DKConfigHelper.getInt("opus_upload_task_retry_count", 1);
        // The loop runs maxRetryTime + 1 times, so the default config value of 1 allows two
        // completion attempts. It stops at the first result of 0.
        for (int i = 0; i <= maxRetryTime; i++) {
            error_code = completeMultipartUpload(upload, md5, chunkState.chunkIndex);
            if (error_code == 0) {
                break;
            }
        }

        // The listener is told of success only when the last completion attempt returned 0.
        if (listener != null) {
            if (error_code == 0) {
                listener.onSuccess(upload);
            } else {
                listener.onError(upload, false, "", error_code);
            }
            listener.onFinish(upload);
        }
    }

    /**
     * 完成分片上传
     */
    private int completeMultipartUpload(BaseUpload upload, String md5, int index) {
        // Returns 0 after marking the upload successful and storing the returned file name as its
        // link. A server error returns the server's error_code. When the handler failed or the
        // body did not parse, it returns 100, and an exception returns 880002. Every failing
        // attempt marks the upload failed, and a later successful attempt marks it successful
        // again.
        UploadResponse response = null;
        try {
            UploadResponseHandler handler = new CompleteRequest(upload.host, "" + upload.uploadId, upload.auth,
                    upload.fileName, index, md5)
                    .send();
            if (handler.success) {
                response = JsonUtils.fromJson(handler.body, UploadResponse.class);
            }
            if (response != null && response.getError_code() == 0) {
                upload.successUpload();
                upload.link = response.getData().getXbssfilename();
                return 0;
            }
            int statusCode = handler.statusCode;
            upload.failedUpload();
            return response == null ? 100 : response
                    .getError_code();
        } catch (Exception e) {
            upload.failedUpload();
            return 880002;
        }
    }

    private void uploadImage(BaseUpload upload) {
        FileInputStream inputStream = null;
        try {
            // The whole file is read into one array sized by available() and sent in a single
            // ImageUploadRequest.
            inputStream = new FileInputStream(upload.path);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            UploadResponse response = null;
            ImageUploadRequest imageUpload = new ImageUploadRequest(upload.auth, upload.fileName, upload.extendName,
                    buffer);
            UploadResponseHandler handler = imageUpload.execute();
            if (handler.success) {
                response = JsonUtils.fromJson(handler.body, UploadResponse.class);
            }
            if (response != null && response.getError_code() == 0) {
                upload.successUpload();
                upload.link = response.getData().getXbssfilename();
                getListener().onSuccess(upload);
            } else {
                int statusCode = handler.statusCode;
                upload.failedUpload();
                // The second argument is true when the HTTP status was not 200. The code reported
                // is the server's error_code when a response was parsed, and the HTTP status
                // otherwise.
                getListener().onError(upload, statusCode == 200 ? false : true, handler.body,
                        response == null ? statusCode : response.getError_code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            upload.failedUpload();
            getListener().onError(upload, false, "上传封面失败",
                    880002);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // onFinish runs on every path, including after an exception.
            getListener().onFinish(upload);
        }
    }

    public long getChunkSizeLimit(long fileSize) {
        // Network types 0 and 3 get 512 KiB (524,288 bytes), type 2 gets 102,400 and any other
        // type 20,480. The result never exceeds fileSize, so a 300,000-byte file on type 0 gets
        // 300,000.
        int networkType = NetworkUtils.getNetworkType(AppContext.getContext());
        long chunkSize = MIN_CHUNK_SIZE;
        if ((networkType == 0) || networkType == 3) {
            chunkSize = 512 << 10;
        } else if (networkType == 2) {
            chunkSize = MIN_CHUNK_SIZE * 5;
        }
        return chunkSize > fileSize ? fileSize : chunkSize;
    }


    /**
     * 根据配置选择分块算法
     */
    private long calcNextChunkSize(ChunkState chunkState) {
        // The bitrate model is used unless the config flag turns it off, and it is on by default.
        boolean isUseNewChunkStrategy = DKConfigHelper.getBoolean("use_new_chunk_strategy", true);
        if (isUseNewChunkStrategy) {
            return calcChunkSizeByBitrate(chunkState);
        } else {//原来的分块算法
            return calcChunkSizeByRules(chunkState.chunkUploadTime, chunkState.chunkLength, chunkState.fileSize, chunkState.offset);
        }
    }


    /**
     * 基于规则的调整nextChunk size
     */
    private long calcChunkSizeByRules(long chunkUploadTime, long chunkLength, long fileSize, long offset) {
        // Starting from a 524,288-byte chunk, 1,200 ms doubles it to 1,048,576 and 2,000 ms gives
        // 655,360. Between 2,500 and 3,000 ms it stays the same, 3,500 ms gives 393,216, and over
        // 4,000 ms it resets to the network limit. A time of 0 matches no branch and leaves the
        // size unchanged.
        long nextChunkSize = chunkLength;

        if (chunkUploadTime > 0L && chunkUploadTime <= FAST_CHUNK_TIME_MS) {// 超快速度，叠加
            nextChunkSize <<= 1;
        } else if (chunkUploadTime > FAST_CHUNK_TIME_MS && chunkUploadTime <= MEDIUM_CHUNK_TIME_MS) {//中数速度，递增25%
            nextChunkSize *= 1.25D;
        } else if (chunkUploadTime > MEDIUM_CHUNK_TIME_MS && chunkUploadTime <= SLOW_CHUNK_TIME_MS) {//保持不变
        } else if (chunkUploadTime > SLOW_CHUNK_TIME_MS && chunkUploadTime <= VERY_SLOW_CHUNK_TIME_MS) {//次慢速度，后退25%
            nextChunkSize *= 0.75D;
        } else if (chunkUploadTime > VERY_SLOW_CHUNK_TIME_MS) {//太慢啦，重置
            nextChunkSize = getChunkSizeLimit(fileSize);
        }

        if (nextChunkSize > MAX_CHUNK_SIZE) {
            nextChunkSize = MAX_CHUNK_SIZE;
        }
        if (nextChunkSize <= MIN_CHUNK_SIZE) {
            nextChunkSize = MIN_CHUNK_SIZE;
        }
        // After clamping, the chunk is cut to the bytes that remain. If the bytes left over after
        // it would be less than half a chunk, it takes the whole rest. For example, with 700,000
        // bytes remaining and a 524,288-byte chunk, 175,712 would be left over, so the chunk
        // becomes 700,000.
        long restLength = fileSize - offset;
        if (offset + nextChunkSize > fileSize) {
            nextChunkSize = restLength;
        }
        // 尾块不小于半块包含多一块处理
        if (restLength - nextChunkSize < 0.5D * nextChunkSize) {
            nextChunkSize = restLength;
        }
        return nextChunkSize;
    }


    /**
     * 根据比特率 * 上次上传的时间、上次分块的大小，调整下一块分块的大小：
     * 新上传分块大小 = 上次分块大小 * 2 - (比特率 x 上次分块上传时间)
     */
    private long calcChunkSizeByBitrate(ChunkState chunkState) {
        //按照比特率计算nextChunkSize
        long chunkTime = chunkState.chunkEndTime - chunkState.chunkStartTime;
        // A negative interval, possible if the wall clock moves backwards, counts as 0.
        if (chunkTime <= 0) {
            chunkTime = 0;
        }
        long lastChunkLen = chunkState.chunkLength;//上次分块的大小

        long chunkLengthWithBitrate = lastChunkLen;
        // The expected bytes for the last chunk's duration at the media byte rate. For example,
        // 250,000 B/s over 1,000 ms gives 250,000.
        long delta = Math.round(chunkState.byteRate * chunkTime / 1000.0F);//按上次上传时间算的实际大小
        Logger.debug("FxUploadEngine", "chunkLengthWithBitrate: " + chunkLengthWithBitrate + ", lastChunkLen = " + lastChunkLen + ",chunkTime = " +
                chunkTime + "ms byteRateSize =" + delta);
        long deltaSize = lastChunkLen - delta;//相差距离 = 上次分块大小 - 实际大小
        // The new length is twice the last length minus the expected bytes. With a 524,288-byte
        // last chunk and 250,000 expected, that gives 798,576. A slow chunk can make this small or
        // negative, and the network limit below then acts as the floor.
        long newChunkLen = lastChunkLen + deltaSize;

        if (Logger.DEBUG) {
            Logger.debug("FxUploadEngine", "newChunkLen: " + newChunkLen + ",delta size = " + deltaSize + ",chunkTime = " +
                    chunkTime + "ms");
        }

        //后面主要是处理边界情况
        long fileSize = chunkState.fileSize;
        // The network-type limit is used as a lower bound here. The result is the larger of this
        // limit and the capped new length.
        long minSize = getChunkSizeLimit(fileSize);
        if (newChunkLen > MAX_CHUNK_SIZE) {
            newChunkLen = MAX_CHUNK_SIZE;// 2M内
        }
        if (newChunkLen > minSize) {
            minSize = newChunkLen;
        }

        long restLength = fileSize - chunkState.offset;
        // The size never goes past the bytes that remain. The tail rule then merges a final piece
        // smaller than half a chunk into this one.
        if (minSize > restLength) {
            minSize = restLength;
        }

        // 尾块不小于半块包含多一块处理
        if (restLength - minSize < 0.5 * minSize) {
            minSize = restLength;
        }
        return minSize;
    }
}
