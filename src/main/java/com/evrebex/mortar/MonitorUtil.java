/*
 * Collects diagnostics after a failed download as JSON objects: a HEAD probe of the download url,
 * a HEAD probe of the configured host root, and the local file's state. Every method returns an
 * object and records problems inside it instead of throwing, so callers can attach the result as
 * it is.
 */
package com.evrebex.mortar;

import com.evrebex.myou.MengYouConfig;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 下载失败时的诊断: 服务器 HEAD 结果与本地文件状态
 */
public class MonitorUtil {

    /**
     * Connect and read limits in milliseconds for each probe, so an unresponsive server costs at
     * most about 2.5 s per phase.
     */
    private static final int TIMEOUT = 2500;

    public static JSONObject pingCDNInfo(BaseUpdate update) {
        return head(update == null ? null : update.downloadUrl);
    }

    public static JSONObject pingMyouBaiduInfo() {
        return head("http://" + MengYouConfig.getHostName() + "/");
    }

    public static JSONObject getFileInfo(File file) {
        JSONObject info = new JSONObject();
        try {
            // The path key is always present; with a null file it holds the text null and no other
            // keys follow.
            info.put("path", file == null ? "null" : file.getAbsolutePath());
            if (file != null) {
                info.put("exists", file.exists());
                info.put("length", file.length());
                info.put("canRead", file.canRead());
                info.put("canWrite", file.canWrite());
            }
        } catch (Exception ignored) {
        }
        return info;
    }

    /**
     * The result holds url plus either code and headers, or error when the url is bad or missing
     * or the connection or request fails.
     */
    private static JSONObject head(String url) {
        JSONObject info = new JSONObject();
        HttpURLConnection connection = null;
        try {
            info.put("url", url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("HEAD");
            info.put("code", connection.getResponseCode());
            info.put("headers", String.valueOf(connection.getHeaderFields()));
        } catch (Exception e) {
            // put itself declares JSONException, hence the nested catch.
            try {
                info.put("error", String.valueOf(e));
            } catch (Exception ignored) {
            }
        } finally {
            // Released on both the success and the failure path, so the probe does not keep the
            // connection open.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return info;
    }
}
