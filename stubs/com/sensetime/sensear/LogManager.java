// Stand-in for the SenseTime SenseAR SDK class LogManager (the SDK and its log server are not
// served by any registry). It keeps the SDK's report log: records are appended as "{...}," to a
// .txt file in the log folder, the form the log upload reads. With no server configuration log
// upload stays off.
package com.sensetime.sensear;

import android.os.Environment;

import com.sensetime.sensear.info.InfoKeys;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogManager {

    /** The SDK's log folder, with a trailing separator. */
    public static final String LOG_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "sensear" + File.separator + "log" + File.separator;

    /** The folder logs are written to, null until one is set up. */
    public static String currentLogDir = null;

    /** Runs every log write and upload, one at a time. */
    public static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

    private static final String LOG_FILE = "report.txt";

    /** Sets up the log folder when none is set yet. */
    public static void init() {
        if (currentLogDir == null) {
            File dir = new File(LOG_DIR);
            if (dir.isDirectory() || dir.mkdirs()) {
                currentLogDir = LOG_DIR;
            }
        }
    }

    /** Upload is switched on by the server's configuration; there is no server. */
    public static boolean isUploadEnabled() {
        return false;
    }

    /** The .txt files directly in dir, null when dir can't be listed. */
    public static ArrayList<File> listTxtFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        ArrayList<File> result = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".txt")) {
                result.add(file);
            }
        }
        return result;
    }

    /** The whole file as UTF-8 text, null when it can't be read. */
    public static String readFileToString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Logs that a material failed to render, with the failure's code. */
    public static void reportFailure(final String materialId, final int code) {
        writeExecutor.submit(new Runnable() {
            @Override
            public void run() {
                init();
                if (currentLogDir == null) {
                    return;
                }
                try {
                    JSONObject record = new JSONObject();
                    record.put(InfoKeys.MATERIAL_ID, materialId);
                    record.put("code", code);
                    record.put(InfoKeys.TIMESTAMP, System.currentTimeMillis());
                    FileWriter writer = new FileWriter(new File(currentLogDir, LOG_FILE), true);
                    writer.write(record.toString() + ",");
                    writer.close();
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
