package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

import java.util.List;

/**
 * Joins clips, each cut to its duration and fitted into its target size, and lays a section of
 * an audio file under them; the output ends with the audio section.
 */
public class VideoImportToConcat {

    /** One clip of the join: its file, how many milliseconds of it to use and its frame size. */
    public static class VideoConcatInfo {
        public String mVideoPath;
        public int mDurationMS;
        public int targetPicWidth;
        public int targetPicHeight;
    }

    private final List<VideoConcatInfo> mVideos;
    private final String mAudioPath;
    private final int mAudioStartMs;
    private final int mAudioDurationMs;
    private final String mOutputPath;
    private IProcessCallback mCallback;
    private volatile boolean mCancelled;

    public VideoImportToConcat(List<VideoConcatInfo> videos, String audioPath, int audioStartMs, int audioDurationMs, String outputPath) {
        mVideos = videos;
        mAudioPath = audioPath;
        mAudioStartMs = audioStartMs;
        mAudioDurationMs = audioDurationMs;
        mOutputPath = outputPath;
    }

    public void setCallback(IProcessCallback callback) {
        mCallback = callback;
    }

    /** The ffmpeg command, or null when there is nothing to join. */
    private String buildCommand() {
        if (mVideos == null || mVideos.isEmpty() || mAudioPath == null || mOutputPath == null || mAudioDurationMs <= 0) {
            return null;
        }
        StringBuilder cmd = new StringBuilder("ffmpeg ");
        StringBuilder filter = new StringBuilder();
        StringBuilder labels = new StringBuilder();
        int n = mVideos.size();
        for (int i = 0; i < n; i++) {
            VideoConcatInfo info = mVideos.get(i);
            cmd.append("-i \"").append(info.mVideoPath).append("\" ");
            int w = info.targetPicWidth;
            int h = info.targetPicHeight;
            filter.append("[").append(i).append(":v]trim=duration=").append(info.mDurationMS / 1000f)
                    .append(",setpts=PTS-STARTPTS,scale=").append(w).append(':').append(h)
                    .append(":force_original_aspect_ratio=decrease,pad=").append(w).append(':').append(h)
                    .append(":(ow-iw)/2:(oh-ih)/2,setsar=1[v").append(i).append("];");
            labels.append("[v").append(i).append(']');
        }
        cmd.append("-ss ").append(mAudioStartMs / 1000f).append(" -i \"").append(mAudioPath).append("\" ");
        filter.append(labels).append("concat=n=").append(n).append(":v=1:a=0[outv]");
        cmd.append("-filter_complex \"").append(filter).append("\" ");
        cmd.append("-map \"[outv]\" -map ").append(n).append(":a ");
        cmd.append("-t ").append(mAudioDurationMs / 1000f).append(" -y \"").append(mOutputPath).append('"');
        return cmd.toString();
    }

    /** Runs the join on the calling thread and reports the result before returning. */
    public void execute() {
        String cmd = buildCommand();
        boolean ok = cmd != null && FFmpegCmd.executeFfmpegCmd(cmd, null);
        IProcessCallback callback = mCallback;
        if (callback == null) {
            return;
        }
        if (mCancelled) {
            callback.onCancel();
        } else if (ok) {
            callback.onProgress(100);
            callback.onSuccess();
        } else {
            callback.onFail();
        }
    }

    public void cancel() {
        mCancelled = true;
        FFmpegCmd.cancelFfmpegCmd();
    }
}
