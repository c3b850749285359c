/*
 * Closes a stream in finally blocks without throwing.
 */
package com.renvivex.fridayreport.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes without throwing.
 */
public class CloseableUtil {

    private CloseableUtil() {
    }

    public static void closeSafety(Closeable closeable) {
        // Null is ignored and an IOException is only logged, so cleanup cannot hide an earlier
        // error.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtil.e("closeSafety", e);
        }
    }
}
