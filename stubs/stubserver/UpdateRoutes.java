/*
 * Stand-in for the update service (update-service.example): the update check
 * GET /api/v1/update/?appKey=&packageName=&versionCode=... and the download of release files
 * GET/HEAD /files/<name> with Range, If-Range and ETag. Answers are computed from
 * stubs/server-data/releases.json and the files it names (MD5s, sizes); a release with "deltaFrom"
 * is also served as a bsdiff patch from that version, made with jbsdiff when the routes register.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public final class UpdateRoutes {
    public static final String HOST = "update-service.example";
    /** The releases data; the app backend's version route reads it too. */
    public static final Path DATA = Paths.get("stubs/server-data/releases.json");
    /** System property (seen by every class loader) naming another releases data file; its files stay beside DATA. */
    public static final String DATA_PROPERTY = "stub.releases";
    private static final String FILES = "/files/";

    /** System property (seen by every class loader) that stalls the next file transfer. */
    private static final String STALL_AFTER = "stub.update.stallAfter";

    private static final Map<String, byte[]> files = new HashMap<>();

    private UpdateRoutes() {
    }

    public static void register() throws Exception {
        files.clear();
        JsonObject data = data();
        Map<Integer, byte[]> byVersion = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("releases")) {
            JsonObject release = e.getAsJsonObject();
            byte[] bytes = Files.readAllBytes(DATA.resolveSibling(release.get("file").getAsString()));
            byVersion.put(release.get("versionCode").getAsInt(), bytes);
            files.put(fileName(release), bytes);
        }
        for (JsonElement e : data.getAsJsonArray("releases")) {
            JsonObject release = e.getAsJsonObject();
            if (release.has("deltaFrom")) {
                ByteArrayOutputStream patch = new ByteArrayOutputStream();
                Diff.diff(byVersion.get(release.get("deltaFrom").getAsInt()), files.get(fileName(release)), patch);
                files.put(patchName(release), patch.toByteArray());
            }
        }
        StubServer.route(HOST, "/api/v1/update/", UpdateRoutes::check);
        StubServer.route(HOST, FILES, UpdateRoutes::file);
    }

    /** Fault for a test: the next file transfer stops after this many bytes and stalls for 4 s. */
    public static void stallNextTransferAfter(int bytes) {
        System.setProperty(STALL_AFTER, String.valueOf(bytes));
    }

    public static JsonObject data() throws IOException {
        return new Gson().fromJson(Files.readString(Paths.get(System.getProperty(DATA_PROPERTY, DATA.toString()))), JsonObject.class);
    }

    /** The release with the highest versionCode. */
    public static JsonObject newest(JsonObject data) {
        JsonObject newest = null;
        for (JsonElement e : data.getAsJsonArray("releases")) {
            JsonObject release = e.getAsJsonObject();
            if (newest == null || release.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
                newest = release;
            }
        }
        return newest;
    }

    private static String fileName(JsonObject release) {
        return Paths.get(release.get("file").getAsString()).getFileName().toString();
    }

    private static String patchName(JsonObject release) {
        return fileName(release).replaceFirst("\\.apk$", "") + "-from-" + release.get("deltaFrom").getAsInt() + ".patch";
    }

    private static void check(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject data = data();
        if (!data.get("appKey").getAsString().equals(query.get("appKey"))
                || !data.get("packageName").getAsString().equals(query.get("packageName"))) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 101);
            error.addProperty("message", "appKey " + query.get("appKey") + " is not registered for " + query.get("packageName"));
            StubServer.send(exchange, 400, "application/json", error.toString());
            return;
        }
        int callerVersion = Integer.parseInt(query.get("versionCode"));
        JsonObject release = newest(data);
        JsonObject answer = new JsonObject();
        answer.addProperty("hasUpdate", release != null && release.get("versionCode").getAsInt() > callerVersion);
        if (answer.get("hasUpdate").getAsBoolean()) {
            boolean delta = release.has("deltaFrom") && release.get("deltaFrom").getAsInt() == callerVersion;
            String name = delta ? patchName(release) : fileName(release);
            byte[] full = files.get(fileName(release));
            StringBuilder desc = new StringBuilder();
            for (JsonElement line : release.has("upgradeContent") ? release.getAsJsonArray("upgradeContent") : new JsonArray()) {
                desc.append(desc.length() == 0 ? "" : "\n").append(line.getAsString());
            }
            answer.addProperty("delta", delta);
            answer.addProperty("downloadUrl", "http://" + HOST + FILES + name);
            answer.addProperty("name", name);
            answer.addProperty("fileMd5", md5(files.get(name)));
            answer.addProperty("fileSize", files.get(name).length);
            answer.addProperty("fullFileMd5", md5(full));
            answer.addProperty("versionName", release.get("versionName").getAsString());
            answer.addProperty("versionCode", release.get("versionCode").getAsInt());
            answer.addProperty("updateDesc", desc.toString());
            answer.addProperty("policyId", "release-" + release.get("versionCode").getAsInt());
            answer.addProperty("isForceUpdate", release.has("isForceUpgrade") && release.get("isForceUpgrade").getAsBoolean());
            answer.addProperty("isSilentDown", false);
        }
        StubServer.send(exchange, 200, "application/json", answer.toString());
    }

    private static void file(HttpExchange exchange) throws IOException {
        byte[] bytes = files.get(exchange.getRequestURI().getPath().substring(FILES.length()));
        if (bytes == null) {
            StubServer.send(exchange, 404, "text/plain", "no such file");
            return;
        }
        String etag = "\"" + md5(bytes) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        int start = 0;
        int end = bytes.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        String ifRange = exchange.getRequestHeaders().getFirst("If-Range");
        boolean partial = range != null && range.matches("bytes=\\d+-\\d*") && (ifRange == null || ifRange.equals(etag));
        if (partial) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Integer.parseInt(bounds[0]);
            end = bounds[1].isEmpty() ? end : Math.min(end, Integer.parseInt(bounds[1]));
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                StubServer.send(exchange, 416, "text/plain", "");
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        }
        int length = end - start + 1;
        exchange.sendResponseHeaders(partial ? 206 : 200, length);
        try (OutputStream out = exchange.getResponseBody()) {
            int stall = Integer.parseInt(System.getProperty(STALL_AFTER, "-1"));
            System.clearProperty(STALL_AFTER);
            if (stall >= 0 && stall < length) {
                out.write(bytes, start, stall);
                out.flush();
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                throw new IOException("transfer stalled and dropped after " + stall + " bytes");
            }
            out.write(bytes, start, length);
        }
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
