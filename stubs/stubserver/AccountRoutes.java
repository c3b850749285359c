/*
 * Stand-in for the account service's captcha check (account.vendor.example/account-service/):
 * GET api/v1/verify/config (header x-auth-verifyType: 1) issues a fresh random challenge and the gt
 * (the MD5 of the calling app's x-auth-app header); POST api/v1/verify takes
 * {verifyType, challenge, validate, seccode} and accepts, once, a challenge it issued whose validate
 * is the lower-case hex MD5 of the challenge and whose seccode is validate + "|passed" (the rule by
 * which the Geetest stand-in answers). Answers are the app's HttpResult envelope {code, message, data}.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountRoutes {
    public static final String HOST = "account.vendor.example";
    private static final String BASE = "/account-service/api/v1/verify";
    /** Business codes of a refused request. */
    static final int CODE_BAD_VERIFY_TYPE = 4001;
    static final int CODE_CAPTCHA_FAILED = 4002;

    private static final Set<String> issued = ConcurrentHashMap.newKeySet();
    private static final SecureRandom random = new SecureRandom();

    private AccountRoutes() {
    }

    public static void register() {
        StubServer.route(HOST, BASE + "/config", AccountRoutes::config);
        StubServer.route(HOST, BASE, AccountRoutes::verify);
    }

    private static void config(HttpExchange exchange) throws IOException {
        if (!verifyTypeOk(exchange) || !"GET".equals(exchange.getRequestMethod())) {
            answer(exchange, CODE_BAD_VERIFY_TYPE, "bad request", null);
            return;
        }
        String challenge = new BigInteger(128, random).toString(16);
        issued.add(challenge);
        JsonObject data = new JsonObject();
        data.addProperty("success", true);
        data.addProperty("challenge", challenge);
        data.addProperty("gt", md5(String.valueOf(exchange.getRequestHeaders().getFirst("x-auth-app"))));
        answer(exchange, 0, "ok", data);
    }

    private static void verify(HttpExchange exchange) throws IOException {
        JsonObject body = new Gson().fromJson(new String(StubServer.readBody(exchange), StandardCharsets.UTF_8), JsonObject.class);
        if (!verifyTypeOk(exchange) || !"POST".equals(exchange.getRequestMethod())
                || body == null || !body.has("verifyType") || body.get("verifyType").getAsInt() != 1) {
            answer(exchange, CODE_BAD_VERIFY_TYPE, "bad request", null);
            return;
        }
        String challenge = string(body, "challenge");
        String validate = string(body, "validate");
        if (!validate.equals(md5(challenge)) || !string(body, "seccode").equals(validate + "|passed")
                || !issued.remove(challenge)) {
            answer(exchange, CODE_CAPTCHA_FAILED, "captcha check failed", null);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("challenge", challenge);
        answer(exchange, 0, "ok", data);
    }

    private static boolean verifyTypeOk(HttpExchange exchange) {
        return "1".equals(exchange.getRequestHeaders().getFirst("x-auth-verifyType"));
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }

    private static void answer(HttpExchange exchange, int code, String message, JsonObject data) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        if (data != null) {
            result.add("data", data);
        }
        StubServer.send(exchange, 200, "application/json", result.toString());
    }

    private static String md5(String text) {
        return UpdateRoutes.md5(text.getBytes(StandardCharsets.UTF_8));
    }
}
