/*
 * Runs one command line in a fresh sh process and returns its combined stdout and stderr as a
 * single string.
 */
package com.zaltatro.shortvideo.common.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellUtil {

    public static String execCommand(String cmd) {
        // A null command returns null without starting a process; other paths return a string,
        // possibly empty.
        if (cmd == null) {
            return null;
        }
        Process process = null;
        DataOutputStream outputStream = null;
        BufferedReader inputReader = null;
        StringBuilder output = new StringBuilder();
        try {
            String shellPath = "sh";
            ProcessBuilder processBuilder = new ProcessBuilder(shellPath);
            // stderr is merged into stdout so one reader drains both and neither pipe can fill and
            // stall the shell.
            processBuilder.redirectErrorStream(true);
            process = processBuilder.start();
            outputStream = new DataOutputStream(process.getOutputStream());
            inputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            outputStream.write(cmd.getBytes());
            outputStream.write("\n".getBytes());
            outputStream.flush();

            // The trailing exit ends the shell after the command, closing its output so the read
            // loop sees end of stream.
            outputStream.write("exit\n".getBytes());
            outputStream.flush();

            String line;
            output.setLength(0);
            while ((line = inputReader.readLine()) != null) {
                // Lines are appended without separators, so output lines a and b come back as ab.
                output.append(line);
            }

            // waitFor runs only after the output is fully read; waiting first could block if the
            // child filled its output pipe.
            int value = process.waitFor();
            if (process.exitValue() != 0) {
                LogUtil.debug("CmdUtil", "execCmd exitValue: error");
            }
            LogUtil.debug("CmdUtil", "execCmd waitFor: " + value);
        } catch (IOException e) {
            // IO or interrupt failures print a trace, and whatever output was collected so far is
            // still returned.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed and both streams are closed on every path, including after
            // an exception.
            if(process != null){
                process.destroy();
            }
            closeQuietly(outputStream);
            closeQuietly(inputReader);
        }
        return output.toString();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
