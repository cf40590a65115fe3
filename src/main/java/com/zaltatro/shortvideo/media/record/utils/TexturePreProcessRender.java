/*
 * Turns each camera frame into an ordinary 2D texture by drawing the OES texture onto a
 * full-screen quad inside an off-screen framebuffer. init builds the program and
 * initCameraFrameBuffer makes the framebuffer; until both have run, onDrawToTexture hands back the
 * OES id untouched. The frame size is the viewport of the copy, and the display size, once known,
 * is restored as the viewport afterwards. init must run again after destroy.
 */
package com.zaltatro.shortvideo.media.record.utils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Copies the camera's external (OES) texture into a 2D texture of the camera frame's size, with
 * the texture coordinates the caller gives (for rotation and mirroring), so that the effect
 * renders can read it. Every method runs on the GL thread.
 */
public class TexturePreProcessRender {

    /**
     * Passes each quad corner through unchanged and hands its texture coordinate on, so all
     * rotation and mirroring comes from the coordinates the caller supplies.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n"
                    + "attribute vec2 inputTextureCoordinate;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "void main() {\n"
                    + "    gl_Position = position;\n"
                    + "    textureCoordinate = inputTextureCoordinate;\n"
                    + "}\n";

    /**
     * The extension line is what lets the shader declare a samplerExternalOES, the sampler type
     * that reads the camera's OES texture.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform samplerExternalOES inputImageTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                    + "}\n";

    /**
     * The four quad corners as x,y pairs in triangle-strip order, in a direct native-order buffer
     * that GL reads in place.
     */
    private final FloatBuffer cubeBuffer;
    /**
     * 0 while no program exists; isInitialized and onDrawToTexture test this.
     */
    private int program;
    private int positionHandle;
    private int coordinateHandle;
    private int textureHandle;
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private int frameWidth;
    private int frameHeight;
    /**
     * Stays 0 until onDisplaySizeChanged is called, and while it does the viewport is left at the
     * frame size after a copy.
     */
    private int displayWidth;
    private int displayHeight;

    public TexturePreProcessRender() {
        float[] cube = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        cubeBuffer = ByteBuffer.allocateDirect(cube.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(cube).position(0);
    }

    public void init() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        // The shaders can be deleted once linked; GL frees them only when the program itself is
        // deleted.
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        coordinateHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    public boolean isInitialized() {
        return program != 0;
    }

    /**
     * Only records the viewport size of the next copy; the texture keeps the size it was allocated
     * with.
     */
    public void onOutputSizeChanged(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /** The size of the surface the frames end up on; the copy itself is frame-sized. */
    public void onDisplaySizeChanged(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    /** (Re)makes the frame buffer the copy is drawn into, width × height. */
    public void initCameraFrameBuffer(int width, int height) {
        // Frees any earlier framebuffer first, so a second call, for example after a camera size
        // change, does not leave the old one behind.
        destroyFramebuffers();
        frameWidth = width;
        frameHeight = height;
        frameBuffers = new int[1];
        frameBufferTextures = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glGenTextures(1, frameBufferTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[0]);
        // Null data allocates width × height RGBA storage without filling it; each copy fills it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        // With the texture as colour attachment 0, whatever is drawn while this framebuffer is
        // bound lands in the texture.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameBufferTextures[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Copies the OES texture and returns the 2D texture holding the copy. */
    public int onDrawToTexture(int oesTextureId, FloatBuffer textureBuffer) {
        // Not ready yet: the caller gets the camera texture back unchanged.
        if (program == 0 || frameBuffers == null) {
            return oesTextureId;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glUseProgram(program);
        // glVertexAttribPointer reads from the buffer's current position, so both buffers are
        // rewound first.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinateHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordinateHandle);
        // The OES texture goes on unit 0 and the sampler uniform is pointed at unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        GLES20.glUniform1i(textureHandle, 0);
        // Four strip vertices make two triangles covering the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordinateHandle);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // For example, a 720 × 1280 frame with a 1080 × 1920 display leaves the viewport at 1080 ×
        // 1920 for the caller's next draw to screen.
        if (displayWidth > 0 && displayHeight > 0) {
            GLES20.glViewport(0, 0, displayWidth, displayHeight);
        }
        return frameBufferTextures[0];
    }

    /**
     * The null checks make repeated calls do nothing after the first.
     */
    public void destroyFramebuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(1, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    public void destroy() {
        destroyFramebuffers();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
