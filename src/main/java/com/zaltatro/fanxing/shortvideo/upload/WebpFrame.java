package com.zaltatro.fanxing.shortvideo.upload;

/**
 * One frame of an animated WebP cover: the time it is taken at in the video (microseconds), the
 * webpmux frame options ("+duration+x+y+dispose" then "-b" or "+b"), and the file written for it.
 */
public class WebpFrame {
    private final long timeUs;
    private final String frameOptions;
    private String filePath;

    public WebpFrame(long timeUs, String frameOptions) {
        this.timeUs = timeUs;
        this.frameOptions = frameOptions;
    }

    public String getFrameOptions() {
        return frameOptions;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
