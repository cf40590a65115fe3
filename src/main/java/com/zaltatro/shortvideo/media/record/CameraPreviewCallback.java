package com.zaltatro.shortvideo.media.record;

import java.util.Observable;

/**
 * Turns each NV21 camera preview frame (input size) into a BGRA frame of the output size, scaled
 * by nearest pixel, and tells the observers that a new frame is ready. The frame is converted
 * before onPreviewFrame returns, so the camera may reuse its buffer at once.
 */
public class CameraPreviewCallback extends Observable {

    private final Object lock = new Object();
    private int inputWidth;
    private int inputHeight;
    private int outputWidth;
    private int outputHeight;
    private boolean mirror;
    private byte[] scaleData;
    private boolean quit;

    public void setInputSize(int width, int height) {
        synchronized (lock) {
            inputWidth = width;
            inputHeight = height;
        }
    }

    public void setOutputSize(int width, int height) {
        synchronized (lock) {
            outputWidth = width;
            outputHeight = height;
            scaleData = new byte[width * height * 4];
        }
    }

    /** Whether the frames come from a mirrored (front) camera. */
    public void setRotation(boolean flipHorizontal) {
        mirror = flipHorizontal;
    }

    public boolean isMirror() {
        return mirror;
    }

    /** The last converted frame, BGRA, output width × height × 4 bytes. */
    public byte[] getScaleData() {
        synchronized (lock) {
            return scaleData;
        }
    }

    public void onPreviewFrame(byte[] data) {
        synchronized (lock) {
            if (quit || data == null || scaleData == null || inputWidth <= 0 || inputHeight <= 0
                    || data.length < inputWidth * inputHeight * 3 / 2) {
                return;
            }
            nv21ToScaledBgra(data);
        }
        setChanged();
        notifyObservers();
    }

    /** Stops taking frames. */
    public void quit() {
        synchronized (lock) {
            quit = true;
            scaleData = null;
        }
    }

    private void nv21ToScaledBgra(byte[] nv21) {
        int frameSize = inputWidth * inputHeight;
        int out = 0;
        for (int oy = 0; oy < outputHeight; oy++) {
            int sy = oy * inputHeight / outputHeight;
            int uvRow = frameSize + (sy >> 1) * inputWidth;
            for (int ox = 0; ox < outputWidth; ox++) {
                int sx = ox * inputWidth / outputWidth;
                int y = Math.max(0, (nv21[sy * inputWidth + sx] & 0xff) - 16);
                int uv = uvRow + (sx & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                scaleData[out++] = (byte) b;
                scaleData[out++] = (byte) g;
                scaleData[out++] = (byte) r;
                scaleData[out++] = (byte) 0xff;
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
