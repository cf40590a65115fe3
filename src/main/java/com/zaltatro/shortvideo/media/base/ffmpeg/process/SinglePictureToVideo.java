/*
 * Turns one still image into a video file by building a single ffmpeg command and running it
 * through FFmpegCmd. The constructor fixes the image and output paths, setParams supplies layout
 * and duration, and setCallBack supplies the listener. execute reads mPictureParams without a null
 * check, so setParams must come first. execute runs on the caller's thread and, if a callback is
 * set, ends with one onSuccess or onFail.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.api.TranscodeParams;
import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.log.SVLog;

public class SinglePictureToVideo {
    public static final String TAG = SinglePictureToVideo.class.getSimpleName();
    String mPicturePath = null;
    String mVideoPath = null;
    TranscodeParams mPictureParams = null;
    IProcessCallback mProcessCallback = null;

    public SinglePictureToVideo(String picturePath, String videoPath){
        this.mPicturePath = picturePath;
        this.mVideoPath = videoPath;
    }

    public void setParams(TranscodeParams params){
        mPictureParams = params;
    }

    public void setCallBack(IProcessCallback callBack){
        mProcessCallback = callBack;
    }


    public void execute() {
        StringBuilder cmd = new StringBuilder();
        cmd.append("ffmpeg ");
        cmd.append("-i \"" + mPicturePath + "\"");
        cmd.append(" -filter_complex \"");
        // The image gets the target aspect ratio and is scaled to targetWidth x targetHeight. It
        // is then placed at targetX, targetY on a totalWidth x totalHeight canvas filled with
        // backgroundColor, and loop=-1 repeats the frame endlessly so only -t ends the output.
        cmd.append("[0:v] setdar=" + mPictureParams.targetWidth + "/" + mPictureParams.targetHeight + " [v0]; [v0]scale=" + mPictureParams.targetWidth + ":" + mPictureParams.targetHeight + " [v1];");
        cmd.append("[v1] pad=" + mPictureParams.totalWidth + ":" + mPictureParams.totalHeight + ":" + mPictureParams.targetX + ":" + mPictureParams.targetY + ":" + mPictureParams.backgroundColor + " [v2];[v2] loop=-1:1000" + "\"");
        SVLog.i(TAG, "mPictureParams.durationS: " + mPictureParams.durationS);
        // With a positive duration, this -t sits before the lavfi input and so limits the silent
        // stereo source that gives the output an audio track.
        if (mPictureParams.durationS > 0) {
            cmd.append(" -t " + mPictureParams.durationS);
            cmd.append(" -f lavfi -i \"aevalsrc=0|0\"");
        }
        cmd.append(" -r 25");
        cmd.append(" -t " + mPictureParams.durationS);
        cmd.append(" -pix_fmt yuv420p");
        cmd.append(" -c:v libx264");
        cmd.append(" -preset ultrafast");
        cmd.append(" -crf 5");
        cmd.append(" -g 0");
        cmd.append(" -y ");
        cmd.append("\"" + mVideoPath + "\"");

        SVLog.i(TAG, "cmd: " + cmd.toString());
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd.toString(), null);
        if (isSuccessed && mProcessCallback != null) {
            SVLog.i(TAG, "SinglePictureToVideo isSuccessed:" + isSuccessed);
            mProcessCallback.onSuccess();
        } else if (mProcessCallback != null) {
            SVLog.i(TAG, "SinglePictureToVideo isFailed:" + isSuccessed);
            mProcessCallback.onFail();
        }
    }

}
