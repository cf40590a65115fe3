/*
 * Draws a split mix of two GL textures into an offscreen RGBA texture. The fragment shader samples
 * the first texture where the texture coordinate x is below dividePercent, and the second texture
 * elsewhere. init links the program and looks up its handles, and initCameraFrameBuffer creates
 * the frame buffer and its texture. onDrawToTexture then draws a full-screen quad into that frame
 * buffer and returns the texture's id. Until both setup calls have run, a draw returns the first
 * texture unchanged; destroy releases everything, after which init is needed again.
 */
package com.zaltatro.shortvideo.media.record.gles;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Joins two textures side by side into one: left of the divide (a fraction of the width) the
 * first texture shows, right of it the second, as when a filter is being swiped in. It draws into
 * its own frame buffer texture of the camera frame's size. Every method runs on the GL thread.
 */
public class TextureDivideRender {

    /**
     * Positions go through without a matrix, so the quad fills the whole viewport, and the texture
     * coordinate passes unchanged to the fragment shader.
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
     * The test uses texture coordinates, not pixels, and both textures are sampled at the same
     * coordinate, so each keeps its own place on screen. With 0.25, the left quarter shows the
     * first texture; 0 or below shows only the second and 1 or above only the first.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform sampler2D leftTexture;\n"
                    + "uniform sampler2D rightTexture;\n"
                    + "uniform float dividePercent;\n"
                    + "void main() {\n"
                    + "    if (textureCoordinate.x < dividePercent) {\n"
                    + "        gl_FragColor = texture2D(leftTexture, textureCoordinate);\n"
                    + "    } else {\n"
                    + "        gl_FragColor = texture2D(rightTexture, textureCoordinate);\n"
                    + "    }\n"
                    + "}\n";

    /**
     * Corners in the order bottom-left, bottom-right, top-left, top-right, so GL_TRIANGLE_STRIP
     * makes two triangles covering all of clip space.
     */
    private final FloatBuffer cubeBuffer = floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /**
     * Same corner order, mapping the whole of each input texture onto the quad without a flip.
     */
    private final FloatBuffer textureBuffer = floatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    /**
     * 0 means not linked yet or destroyed; isInitialized and onDrawToTexture test for it.
     */
    private int program;
    private int positionHandle;
    private int coordinateHandle;
    private int leftHandle;
    private int rightHandle;
    private int percentHandle;
    private float dividePercent = 0.5f;
    /**
     * Non-null only between initCameraFrameBuffer and destroyFramebuffers; they are one-element
     * arrays because the GLES20 gen and delete calls take arrays.
     */
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private int frameWidth;
    private int frameHeight;

    public void init() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Shaders marked for deletion after linking stay alive while attached, and are freed when
        // destroy deletes the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // Looked up by the names in the shader strings, so renaming a shader variable means
        // changing it here too.
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        coordinateHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        leftHandle = GLES20.glGetUniformLocation(program, "leftTexture");
        rightHandle = GLES20.glGetUniformLocation(program, "rightTexture");
        percentHandle = GLES20.glGetUniformLocation(program, "dividePercent");
    }

    public boolean isInitialized() {
        return program != 0;
    }

    /** percent: 0 to 1, the part of the width that shows the first texture. */
    public void setDividePercent(float percent) {
        // Not clamped; it takes effect at the next draw.
        dividePercent = percent;
    }

    /**
     * Changes only the viewport of later draws; the frame buffer texture keeps its size, so a new
     * size also needs initCameraFrameBuffer.
     */
    public void onOutputSizeChanged(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /** (Re)makes the frame buffer the joined picture is drawn into, width × height. */
    public void initCameraFrameBuffer(int width, int height) {
        // Deleting first lets a size change call this again without keeping the old frame buffer
        // and texture alive.
        destroyFramebuffers();
        frameWidth = width;
        frameHeight = height;
        frameBuffers = new int[1];
        frameBufferTextures = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glGenTextures(1, frameBufferTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[0]);
        // Null data allocates storage without uploading any pixels; at 4 bytes per pixel, 720 ×
        // 1280 takes 3,686,400 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Clamp to edge with a non-mipmap minifying filter keeps a non-power-of-two texture usable
        // under GLES 2.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameBufferTextures[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Restores the default frame buffer so whatever draws next does not land in this texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Draws the two textures joined and returns the texture holding the result. */
    public int onDrawToTexture(int leftTextureId, int rightTextureId) {
        // Passing the first texture through keeps the caller's chain showing a picture before
        // setup is done.
        if (program == 0 || frameBuffers == null) {
            return leftTextureId;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        // Set on every draw because an earlier stage may have left a different viewport.
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glUseProgram(program);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(coordinateHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordinateHandle);
        // The sampler uniforms take the texture unit number, 0 or 1, not the texture id.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, leftTextureId);
        GLES20.glUniform1i(leftHandle, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, rightTextureId);
        GLES20.glUniform1i(rightHandle, 1);
        GLES20.glUniform1f(percentHandle, dividePercent);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordinateHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Returns the active unit to 0; the first texture stays bound on that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // This texture belongs to this object: the next draw overwrites it and destroyFramebuffers
        // deletes it, so callers must not delete it.
        return frameBufferTextures[0];
    }

    public void destroyFramebuffers() {
        if (frameBufferTextures != null) {
            // Both arrays are set to null, so a second call does nothing.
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
            // After this, isInitialized is false and draws pass the first texture through until
            // init runs again.
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // A direct buffer in native byte order, as GL reads client vertex arrays from native
        // memory; eight floats take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Position goes back to 0 so glVertexAttribPointer reads from the first value.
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
