package com.renvivex.library.push.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utils for network
 */
public class NetworkUtils {
    /**
     * Applies to connection setup only, in milliseconds: 5,000 ms is 5 s.
     */
    private static final int HTTP_CONNECT_TIMEOUT = 5_000;

    private NetworkUtils() {
    }

    /**
     * Connects to the given url and retrieves a bitmap.
     * @param url url of a bitmap
     * @return bitmap, or null if it could not be loaded
     */
    public static Bitmap getBitmap(String url) {
        // Blocking network call, so on Android it must not run on the main thread. Returns null on
        // any IOException, including a malformed URL, or when the body cannot be decoded as a
        // bitmap.
        HttpURLConnection conn = null;
        InputStream input = null;
        Bitmap bitmap = null;
        try {
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
            conn.connect();
            input = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs after the stream is closed, so the connection is released last.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

}
