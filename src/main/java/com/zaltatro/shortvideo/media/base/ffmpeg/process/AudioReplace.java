/*
 * Replaces the audio track of a video with the audio of another file and keeps the video stream
 * unchanged. A run probes both files with Ffprobe and decides whether the new audio must be
 * re-encoded, which happens for anything other than AAC. When looping is requested and the audio
 * is shorter than the video, it first joins copies of the audio into a temporary file with
 * ffmpeg's concat demuxer. A second ffmpeg command then muxes the first input's video with the
 * audio, seeked to the start offset. The temporary list and concat files sit next to the output
 * and are deleted after every run.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 用另一个音频文件替换视频的音轨
 */
public class AudioReplace {
    private static final String TAG = AudioReplace.class.getSimpleName();
    private static final String AUDIO_CODEC_AAC = "aac";
    private String mOutputPath = null;
    private String mInputPath = null;
    private String mAudioPath = null;
    private int mAudioStartMs = 0;
    private double mVideoDurationS = 0.0;
    private double mAudioDurationS = 0.0;
    /**
     * Length in seconds of the audio actually used: the probed audio length, or, after
     * concatenation, the summed length of all copies.
     */
    private double mFinalAudio_durationS = 0.0;

    private IProcessCallback mProcessCallback = null;
    /**
     * Set when the new audio's codec is not AAC; it selects libfdk_aac encoding and the .mp3 temp
     * name.
     */
    private boolean mIsTranscode = false;
    private boolean mIsAudioLoop = false; //音频短于视频时是否循环,默认false
    private String mTempAudioConcatPath = null;
    private String mTempAudioFileListPath = null;
    /**
     * Once set, the second ffmpeg input becomes the concatenated temp file instead of mAudioPath.
     */
    private boolean mIsAudioConcat = false;
    /**
     * Only checkParam sets this, and only after both probes succeed; audioReplaceInternal stops
     * when it is still false.
     */
    private boolean mParamValid = false;

    public AudioReplace(String inputPath, String audioPath, int audioStartMs,
                        String outputPath, boolean isAudioLoop) {
        mInputPath = inputPath;
        mAudioPath = audioPath;
        mOutputPath = outputPath;
        mAudioStartMs = audioStartMs;
        mIsAudioLoop = isAudioLoop;
        SVLog.i(TAG, "mInputPath:" + mInputPath + " mAudioPath:" + mAudioPath
                + " mAudioStart:" + mAudioStartMs + " mOutputPath:"
                + mOutputPath + " mIsAudioLoop: " + mIsAudioLoop);
    }

    /**
     * Each failure path calls onFail and returns with mParamValid still false. The durations read
     * here feed the concat count and the -t length, so this must run before both. A negative start
     * offset is rejected as well.
     */
    private void checkParam() {
        if (mInputPath == null || mAudioPath == null || mOutputPath == null
                || mAudioStartMs < 0) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            return;
        }


        MediaInfo video = Ffprobe.getMediaInfo(mInputPath);
        if (video == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            SVLog.e(TAG, "get input video info: onFail");
            return;
        }
        String video_codec_name = video.v_codec_name;
        mVideoDurationS = video.video_duration;
        SVLog.i(TAG, "video_codec_name: " + video_codec_name);
        if (video_codec_name == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            SVLog.e(TAG, "video_codec_name: onFail");
            return;
        }

        MediaInfo audio = Ffprobe.getMediaInfo(mAudioPath);
        if (audio == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            SVLog.e(TAG, "get audio mediainfo: onFail");
            return;
        }
        String audio_codec_name = audio.audio_codec_name;
        mAudioDurationS = audio.audio_duration;
        SVLog.i(TAG, "audio_duration: " + mAudioDurationS);
        SVLog.i(TAG, "audio_codec_name: " + audio_codec_name);
        if (audio_codec_name == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            SVLog.e(TAG, "audio audio_codec_name: onFail");
            return;
        }
        mFinalAudio_durationS = mAudioDurationS;
        // For example, a probed codec of mp3 sets transcoding, while aac lets the audio be copied
        // as is.
        if (!audio.audio_codec_name.equals(AUDIO_CODEC_AAC)) {
            mIsTranscode = true;
        }
        mParamValid = true;

    }

    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    /**
     * Each early failure calls onFail here and returns false, so audioReplaceInternal only returns
     * and does not report a second time.
     */
    private boolean audioConcatInternal() {
        SVLog.i(TAG, "audioConcatInternal start");
        int index = mOutputPath.lastIndexOf(File.separator);
        // A path with no separator, or with one only at position 0, leaves both temp paths null,
        // and the check below fails.
        if (index > 0 && index < (mOutputPath.length())) {
            if (mIsTranscode) {
                mTempAudioConcatPath = mOutputPath.substring(0, index) + File.separator + "tempconcatAudio.mp3";
            } else {
                mTempAudioConcatPath = mOutputPath.substring(0, index) + File.separator + "tempconcatAudio.m4a";
            }
            mTempAudioFileListPath = mOutputPath.substring(0, index) + File.separator + "audiofilelist.txt";
        }
        if (mTempAudioFileListPath == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            return false;
        }
        // This is one concat list line. Each single quote in the path becomes '\'' so the quoted
        // name is closed, the quote is escaped and the name is reopened, as the concat demuxer's
        // syntax needs.
        String file_audio = "file '" + mAudioPath.replace("'", "'\\''") + "'\r\n";
        SVLog.i(TAG, "audioConcatInternal mFinalAudio_durationS: " + mFinalAudio_durationS + " mVideo_durationS: " + mVideoDurationS);

        int fileCount = 0;
        double count_time = 0;
        // A zero or negative length would keep the loop below from ever reaching the video length,
        // so this fails first.
        if (mFinalAudio_durationS <= 0) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            return false;
        }
        // Copies are added until they cover the video, e.g. a 10 s video and 4 s audio give 4, 8,
        // 12, which means 3 list lines and a 12 s total.
        while (count_time < mVideoDurationS) {
            count_time += mFinalAudio_durationS;
            fileCount++;
        }
        mFinalAudio_durationS = count_time;
        SVLog.i(TAG, "audioConcatInternal mFinalAudio_durationS: " + mFinalAudio_durationS + " filecount: " + fileCount);
        //delete old filelist,and create new one
        File file = new File(mTempAudioFileListPath);
        // An IOException is only printed, and the ffmpeg step below still runs.
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter out = new BufferedWriter(fileWriter);
            for (int i = 0; i < fileCount; i++) {
                out.write(file_audio);
            }
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String input = "-i \"" + mTempAudioFileListPath + "\" ";
        String copy = "-c copy ";
        String overwrite = "-y ";
        String output = "\"" + mTempAudioConcatPath + "\"";
        // -safe 0 lets the concat demuxer accept absolute or otherwise unsafe file names; -c copy
        // joins the copies without re-encoding.
        String cmd = "ffmpeg " + "-f concat -safe 0 " + input + copy + overwrite + output;
        SVLog.i(TAG, "cmd: " + cmd);
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);
        if (isSuccessed) {
            SVLog.i(TAG, "audioConcatInternal isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "audioConcatInternal isFailed:" + isSuccessed);
        }
        if (isSuccessed == false) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            return false;
        }
        mIsAudioConcat = true;
        SVLog.i(TAG, "audioConcatInternal end");
        return true;
    }

    private boolean audioReplaceInternal() {
        SVLog.i(TAG, "audioReplaceInternal start");
        checkParam();
        if (!mParamValid) {
            return false;
        }
        // When the video is longer than the audio, the -t length becomes mFinalAudio_durationS.
        // With looping that is the summed concat length, otherwise the plain audio length, e.g. 10
        // s video and 4 s audio give 12 s looped or 4 s not.
        double punchVideoLen = mVideoDurationS;
        if (punchVideoLen > mAudioDurationS) {
            if (mIsAudioLoop && !audioConcatInternal()) return false;
            punchVideoLen = mFinalAudio_durationS;
        }

        // start time
        int audiostart = mAudioStartMs - TimeZone.getDefault().getRawOffset();
        // Same clock-string conversion as in AudioExtractPcm: the default zone's raw offset is
        // removed so the formatter prints the offset itself, e.g. 1500 ms becomes 00:00:01.500.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        String hms = formatter.format(audiostart);
        SVLog.i(TAG, "audiostart: " + audiostart);
        SVLog.i(TAG, "hms is " + hms);

        // cmd
        StringBuilder builder = new StringBuilder();
        builder.append("ffmpeg ");
        builder.append("-i \"" + mInputPath + "\" ");
        // This -ss comes before the second -i, so it seeks only the audio input; the video starts
        // from its beginning.
        builder.append("-ss ");
        builder.append("\"" + hms + "\" ");
        builder.append("-i \"" + (mIsAudioConcat ? mTempAudioConcatPath : mAudioPath) + "\" ");
        // -t after the last input limits the output length, and -shortest then ends the output at
        // whichever mapped stream runs out first.
        builder.append("-t ");
        builder.append(punchVideoLen + " ");

        // The video stream from input 0 is always copied; the audio from input 1 is re-encoded
        // with libfdk_aac when it was not AAC and copied otherwise.
        if (mIsTranscode) {
            builder.append("-map 0:v -c:v copy -map 1:a -c:a libfdk_aac -shortest -y ");
        } else {
            builder.append("-map 0:v -c:v copy -map 1:a -c:a copy -shortest -y ");
        }
        builder.append("\"" + mOutputPath + "\"");
        String cmd = builder.toString();

        SVLog.i(TAG, "cmd: " + cmd);
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);
        if (isSuccessed) {
            SVLog.i(TAG, "audioReplaceInternal isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "audioReplaceInternal isFailed:" + isSuccessed);
        }
        if (isSuccessed && mProcessCallback != null) {
            mProcessCallback.onSuccess();
        } else {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
        }
        return isSuccessed;
    }

    /**
     * The temp files are removed whatever the outcome, after the listener has already been told
     * the result.
     */
    private void executeInternal() {
        SVLog.i(TAG, "executeInternal in");
        audioReplaceInternal();
        if (mTempAudioFileListPath != null) {
            File file = new File(mTempAudioFileListPath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (mTempAudioConcatPath != null) {
            File file = new File(mTempAudioConcatPath);
            if (file.exists()) {
                file.delete();
            }
        }
        SVLog.i(TAG, "executeInternal out");
    }

    public void execute(boolean async) {
        if (async) {
            ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {

                @Override
                public void run() {
                    executeInternal();
                }
            });
        } else {
            executeInternal();
        }
    }

}
