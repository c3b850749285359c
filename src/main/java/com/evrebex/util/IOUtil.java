/*
 * Reads a whole byte stream as UTF-8 text, 1024 characters at a time, and closes the reader, and
 * with it the stream, when done.
 */
package com.evrebex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class IOUtil {
    public static String readStream(InputStream in) {
        char[] buf = new char[1024];
        StringBuilder sb = new StringBuilder();
        try {
            Reader r = new InputStreamReader(in, "UTF-8");
            try {
                int len = 0;
                // read returns -1 only at end of stream, so a read of 0 characters keeps looping.
                while ((len = r.read(buf, 0, buf.length)) >= 0) {
                    sb.append(buf, 0, len);
                }
            } finally {
                r.close();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String ret = sb.toString();
        return ret;
    }
}
