// Stand-in for the SoundTouch native audio library (tempo and pitch change of WAV files). The
// native code is not rebuilt: with tempo 1 and pitch 0 the output is the input, copied; any other
// change fails with an error, and no file is written.
package com.surina.soundtouch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoundTouch {

    private static String errorString = "";

    private float tempo = 1.0f;
    private float pitchSemiTones = 0.0f;

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void setPitchSemiTones(float pitchSemiTones) {
        this.pitchSemiTones = pitchSemiTones;
    }

    /** Returns 0 when the output file was written, -1 otherwise (see getErrorString). */
    public int processFile(String inputFile, String outputFile) {
        if (tempo != 1.0f || pitchSemiTones != 0.0f) {
            errorString = "tempo and pitch change not available";
            return -1;
        }
        try (InputStream in = new FileInputStream(new File(inputFile));
             OutputStream out = new FileOutputStream(new File(outputFile))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            errorString = "";
            return 0;
        } catch (IOException e) {
            errorString = e.toString();
            return -1;
        }
    }

    public static String getErrorString() {
        return errorString;
    }
}
