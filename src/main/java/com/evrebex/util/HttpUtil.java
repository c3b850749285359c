/*
 * HTTP helpers built on HttpURLConnection: checking response headers for byte-range and gzip
 * support, fetching headers with a HEAD request, and posting a JSON body. head swallows failures
 * and returns an empty map, while post lets IOExceptions through and reduces the reply to whether
 * its status was 200.
 */
package com.evrebex.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * HTTP请求的工具类 <br>
 */
public class HttpUtil {

    /**
     * 判断 Http 连接是否支持断点续传，当判断时出现错误，全部按不支持处理，
     * 这是为了安全，如果判定支持不代表一定支持，而判定不支持确一定不支持。
     *
     * @param urlConn Http的URL连接
     *
     * @return 是否支持
     */
    public static boolean isSupportRange(HttpURLConnection urlConn) {
        // TextUtils.equals treats a missing header as unequal, so a null header value falls
        // through to the Content-Range check.
        boolean ret = TextUtils.equals(urlConn.getHeaderField("Accept-Ranges"), "bytes");
        if (ret) {
            return true;
        }
        String value = urlConn.getHeaderField("Content-Range");
        // A Content-Range value such as "bytes 0-99/1000", as sent with partial replies, also
        // counts as range support.
        if (value != null && value.startsWith("bytes")) {
            return true;
        }
        return false;
    }

    /**
     * Http HEAD 请求方法，参考 {@code wget --server-response}
     *
     * @param urlString url 地址
     *
     * @return Http 响应头，并非所有服务器都会返回任何头部信息，
     * 如果有必要，应该做健壮性检查
     */
    public static Map<String, List<String>> head(String urlString) {
        try {
            URL target = new URL(urlString);
            // openConnection does not send anything yet; the HEAD request goes out when
            // getHeaderFields is called.
            HttpURLConnection urlConn = (HttpURLConnection) target.openConnection();
            urlConn.setRequestMethod("HEAD");

            // 头部名称不区分大小写 (HTTP 规范), 如 Content-Length 与 Content-length
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> entry : urlConn.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, which is skipped here;
                // the case-insensitive comparator could not order a null key.
                if (entry.getKey() != null) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            }
            return headers;
        } catch (final Exception e) {
            LogUtil.e(ExceptionUtil.exceptionToStr(e));
        }
        // Any failure, from a malformed URL to a network error, gives a new empty map instead of
        // an exception.
        return new HashMap<>();
    }

    public static Boolean post(String urlString, Map<String, String> headers, JSONObject body) throws IOException {
        HttpURLConnection urlConn = null;
        OutputStream outputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            URL target = new URL(urlString);
            urlConn = (HttpURLConnection) target.openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConn.addRequestProperty(entry.getKey().toString(), entry.getValue().toString());
                }
            }
            urlConn.addRequestProperty("Content-Type", "application/json");
            urlConn.setRequestMethod("POST");
            // Output must be enabled before getOutputStream can be used to send the body.
            urlConn.setDoOutput(true);
            // Both the connect and read timeouts are 20 seconds.
            urlConn.setReadTimeout(20 * 1000);
            urlConn.setConnectTimeout(20 * 1000);

            outputStream = urlConn.getOutputStream();
            // No charset is given, so the JSON text is encoded with the platform default.
            outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(body.toString());
            outputStreamWriter.flush();
            // Closing the writer completes the body before getResponseCode waits for the reply.
            outputStreamWriter.close();

            //获得结果码
            if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {

                // Any status other than 200, including other 2xx codes such as 201 or 204, is
                // reported as false.
                return false;

            } else {
                return true;
            }

        } finally {
            // These close calls repeat ones already made on the normal path; their IOExceptions
            // are ignored so they cannot replace the result or the original exception.
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
            } catch (final IOException ignored) {
            }

            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

    /**
     * 判断 HttpURLConnection 是否使用了 GZIP 方式编码了的发送内容。
     *
     * @param urlConn HttpURLConnection
     *
     * @return 如果使用了 GZIP 编码返回 true，否则返回 false。
     */
    public static boolean isGzipContent(HttpURLConnection urlConn) {
        if (urlConn == null) {
            return false;
        }
        String encoding = urlConn.getHeaderField("Content-Encoding");
        // Using endsWith means values such as "x-gzip" also count as gzip.
        return encoding != null && encoding.endsWith("gzip");
    }
}
