/*
 * Renders a texture into an offscreen width × height frame buffer and can read those pixels back
 * into a caller's buffer. initGLResource must run before onDrawToTexture, and it first destroys
 * any earlier resources, so calling it again with a new size rebuilds everything. onDrawToTexture
 * draws with the given or the default quad and reads RGBA pixels with glReadPixels when a buffer
 * is passed. It returns the offscreen texture so the scaled frame can also be used on the GPU.
 * destroyGLResource frees the texture, the frame buffer and the program, and may be called more
 * than once.
 */
package com.zaltatro.shortvideo.media.filter.costar;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Scales a 2D texture down to the costar size and reads it back as RGBA pixels. Every method
 * runs on the GL thread.
 */
public class CostarTextureProcessRender {

    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n"
                    + "attribute vec2 inputTextureCoordinate;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "void main() {\n"
                    + "    gl_Position = position;\n"
                    + "    textureCoordinate = inputTextureCoordinate;\n"
                    + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform sampler2D inputImageTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                    + "}\n";

    /**
     * Default quad: full clip space in triangle-strip order, paired corner by corner with the
     * texture coordinates below, which draws the source upright.
     */
    private final FloatBuffer defaultCube = floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private final FloatBuffer defaultTexture = floatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    private int program;
    private int positionHandle;
    private int coordinateHandle;
    private int textureHandle;
    /**
     * Single-element arrays because glGen* writes the generated names into an int array; null
     * means nothing is allocated.
     */
    private int[] frameBuffer;
    private int[] frameTexture;
    private int width;
    private int height;

    /** Sets up the program and a width × height frame buffer. */
    public void initGLResource(int width, int height) {
        // Frees any earlier resources first, so a second init, such as after a size change, does
        // not leak the old frame buffer or program.
        destroyGLResource();
        this.width = width;
        this.height = height;
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        coordinateHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");

        frameBuffer = new int[1];
        frameTexture = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, frameTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
        // Allocates the colour storage with no initial data; each draw fills it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        // Linear filtering keeps the result smooth when this output texture is sampled at another
        // size in a later draw.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameTexture[0], 0);
        // Leaves both texture and frame buffer unbound, so later drawing goes to the default frame
        // buffer.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Draws textureId scaled into the frame buffer and reads the pixels into rgbaBuffer. Null cube
     * or texture coordinates draw the whole texture upright. Returns the frame buffer's texture.
     */
    public int onDrawToTexture(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, ByteBuffer rgbaBuffer) {
        // Without a program (never initialised, or already destroyed), the input texture is
        // returned untouched, so callers still have something to draw.
        if (program == 0) {
            return textureId;
        }
        FloatBuffer cube = cubeBuffer != null ? cubeBuffer : defaultCube;
        FloatBuffer coordinates = textureBuffer != null ? textureBuffer : defaultTexture;
        // Rewinds the buffers, since glVertexAttribPointer reads from the buffer's current
        // position and a caller's buffer may have been advanced.
        cube.position(0);
        coordinates.position(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        // This viewport at the costar size is what scales the texture down: the whole input is
        // squeezed into width × height pixels.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, cube);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(coordinateHandle, 2, GLES20.GL_FLOAT, false, 0, coordinates);
        GLES20.glEnableVertexAttribArray(coordinateHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordinateHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (rgbaBuffer != null) {
            // rgbaBuffer needs at least width × height × 4 bytes, e.g. 180 × 320 × 4 = 230400 for
            // a 180 × 320 output. Its position is reset afterwards so the reader sees the frame
            // from byte 0.
            rgbaBuffer.position(0);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgbaBuffer);
            rgbaBuffer.position(0);
        }
        // Rebinding 0 hands the default frame buffer back to the next pass.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameTexture[0];
    }

    public void destroyGLResource() {
        if (frameTexture != null) {
            // Each handle is nulled or zeroed after deletion, so a repeat call, or the call at the
            // start of initGLResource, never deletes anything twice.
            GLES20.glDeleteTextures(1, frameTexture, 0);
            frameTexture = null;
        }
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBuffer = null;
        }
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
