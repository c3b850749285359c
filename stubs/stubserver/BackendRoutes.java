/*
 * Stand-in for the app backend (campus.school-cloud.example/mis-cloud-mobile-server): the version
 * route GET mobile/appInfo/v1/version (header x-app-platform) answering HttpResult<VersionBO>
 * {code, message, data{version, minAvailableVersion, isForceUpgrade, upgradeContent}}, computed from
 * the newest release of the releases data the update service uses (UpdateRoutes.data()), or of the
 * file that the system property stub.backend.releases names (releases the backend has published).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class BackendRoutes {
    public static final String HOST = "campus.school-cloud.example";
    private static final String BASE = "/mis-cloud-mobile-server/";
    /** System property (seen by every class loader): the backend's own releases file. */
    public static final String DATA_PROPERTY = "stub.backend.releases";

    private BackendRoutes() {
    }

    public static void register() {
        StubServer.route(HOST, BASE + "mobile/appInfo/v1/version", BackendRoutes::version);
    }

    private static void version(HttpExchange exchange) throws IOException {
        JsonObject result = new JsonObject();
        String platform = exchange.getRequestHeaders().getFirst("x-app-platform");
        if (!"GET".equals(exchange.getRequestMethod()) || !"Android".equals(platform)) {
            result.addProperty("code", 400);
            result.addProperty("message", "no version info for " + exchange.getRequestMethod() + " on platform " + platform);
        } else {
            String own = System.getProperty(DATA_PROPERTY);
            JsonObject release = UpdateRoutes.newest(own == null ? UpdateRoutes.data()
                    : new Gson().fromJson(Files.readString(Paths.get(own)), JsonObject.class));
            JsonObject data = new JsonObject();
            data.addProperty("version", release.get("versionName").getAsString());
            data.add("minAvailableVersion", release.get("minAvailableVersion"));
            data.add("isForceUpgrade", release.get("isForceUpgrade"));
            data.add("upgradeContent", release.get("upgradeContent"));
            result.addProperty("code", 0);
            result.addProperty("message", "ok");
            result.add("data", data);
        }
        StubServer.send(exchange, 200, "application/json", result.toString());
    }
}
