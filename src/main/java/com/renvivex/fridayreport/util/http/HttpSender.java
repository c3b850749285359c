/*
 * A singleton whose send queues each request on a daemon thread pool. perform retries execute on
 * connection failures, growing the timeout each time, and execute opens one HttpURLConnection,
 * writes the POST body and parses the reply into a JSONObject. The result or a ResponseError is
 * posted to the main looper, where the request's listener or error listener receives it.
 */
package com.renvivex.fridayreport.util.http;

import android.os.Handler;
import android.os.Looper;

import com.renvivex.fridayreport.util.CloseableUtil;
import com.renvivex.fridayreport.util.LogUtil;
import com.renvivex.fridayreport.util.http.error.AuthFailureError;
import com.renvivex.fridayreport.util.http.error.ResponseError;
import com.renvivex.fridayreport.util.http.request.JsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests over HttpURLConnection on a background thread and answers their listeners on the
 * main thread. A failed connection is tried again as the request's retry policy says.
 */
public class HttpSender {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile HttpSender sInstance;

    /**
     * A cached pool starts threads as needed, so several sends can run at once in no fixed order;
     * daemon threads do not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "friday-http");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private HttpSender() {
    }

    public static HttpSender getInstance() {
        if (sInstance == null) {
            synchronized (HttpSender.class) {
                if (sInstance == null) {
                    sInstance = new HttpSender();
                }
            }
        }
        return sInstance;
    }

    public void send(final JsonObjectRequest request) {
        mExecutor.execute(() -> {
            try {
                JSONObject response = perform(request);
                mMainHandler.post(() -> request.deliverResponse(response));
            } catch (ResponseError error) {
                LogUtil.e("send " + request.getUrl(), error);
                mMainHandler.post(() -> request.deliverError(error));
            }
        });
    }

    private JSONObject perform(JsonObjectRequest request) throws ResponseError {
        // Headers are asked for once and reused by every attempt.
        Map<String, String> headers = request.getHeader();
        DefaultRetryPolicy policy = request.getRetryPolicy();
        int timeout = policy.getInitialTimeoutMs();
        // attempt counts retries, so there are maxNumRetries + 1 tries. With 2500 ms, 1 retry and
        // multiplier 1: attempt 0 times out at 2500, the timeout grows to 5000, attempt 1 fails, 1
        // ≥ 1, and ResponseError status 0 is thrown.
        for (int attempt = 0; ; attempt++) {
            try {
                return execute(request, headers, timeout);
            } catch (IOException e) {
                if (attempt >= policy.getMaxNumRetries()) {
                    throw new ResponseError(0, "No connection: " + e, e);
                }
                // The cast truncates, so a fractional growth is dropped.
                timeout += (int) (timeout * policy.getBackoffMultiplier());
            }
        }
    }

    private JSONObject execute(JsonObjectRequest request, Map<String, String> headers, int timeout)
            throws IOException, ResponseError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            // One timeout serves both connecting and reading.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Any method other than POST is sent as GET.
            connection.setRequestMethod(request.getMethod() == JsonObjectRequest.POST ? "POST" : "GET");
            // Set before the request's headers, so a Content-Type header from getHeader replaces
            // it.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A body goes out only for POST with a non-null body.
            if (request.getMethod() == JsonObjectRequest.POST && request.getBody() != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(request.getBody().toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    CloseableUtil.closeSafety(out);
                }
            }
            int status = connection.getResponseCode();
            // Codes of 400 and up have their body in the error stream, which may be null; read
            // then gives "".
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = read(in);
            // 1xx and 3xx answers fail too, the body becoming the error message.
            if (status < 200 || status >= 300) {
                throw new ResponseError(status, body, null);
            }
            try {
                // An empty or non-object body fails here as a ResponseError.
                return new JSONObject(body);
            } catch (JSONException e) {
                throw new ResponseError(status, "Not a JSON object: " + body, e);
            }
        } finally {
            // Runs on success and failure alike, so no connection stays open between retries.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // The reply is decoded as UTF-8 whatever the server's charset.
            return bytes.toString("UTF-8");
        } finally {
            CloseableUtil.closeSafety(in);
        }
    }
}
