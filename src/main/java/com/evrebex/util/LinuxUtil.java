/*
 * Runs an external command and returns everything it printed as one string, or an empty string if
 * starting the process or reading its output fails.
 */
package com.evrebex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LinuxUtil {
    public static String exec(String[] cmd) {
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        // Merging stderr into stdout makes getErrorStream reach end of stream at once, so all
        // output arrives through the stdout loop below.
        processBuilder.redirectErrorStream(true);
        InputStream stdoutStream = null;
        InputStream stderrStream = null;
        Process process = null;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            process = processBuilder.start();
            stderrStream = process.getErrorStream();
            int c;
            while ((c = stderrStream.read()) != -1) {
                bao.write(c);
            }
            // Because the error loop reads nothing, the result always starts with this newline;
            // for example, a command printing "hi" returns "\nhi\n".
            bao.write('\n');
            stdoutStream = process.getInputStream();

            while ((c = stdoutStream.read()) != -1) {
                bao.write(c);
            }
            byte[] array = bao.toByteArray();
            // Bytes are decoded with the platform default charset.
            String out = new String(array);
            return out;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != stderrStream) {
                    stderrStream.close();
                }
                if (null != stdoutStream) {
                    stdoutStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != process) {
                // The process is destroyed only after both streams are closed; this also runs when
                // reading fails.
                process.destroy();
            }
        }
        return "";
    }
}
