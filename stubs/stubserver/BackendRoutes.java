/*
 * Stand-in for the app backend (campus.school-cloud.example/mis-cloud-mobile-server): the version
 * route GET mobile/appInfo/v1/version (header x-app-platform) answering HttpResult<VersionBO>
 * {code, message, data{version, minAvailableVersion, isForceUpgrade, upgradeContent}}, computed from
 * the newest release of the releases data the update service uses (UpdateRoutes.data()).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class BackendRoutes {
    public static final String HOST = "campus.school-cloud.example";
    private static final String BASE = "/mis-cloud-mobile-server/";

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
            JsonObject release = UpdateRoutes.newest(UpdateRoutes.data());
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
