/*
 * Stand-in for the analytics report service (report.example, analytics.example:
 * POST /<functype>/agent/api/app/v2/report) and its strategy service (strategy.example,
 * console.example: POST /buz/strategy/ip). A report needs the X-Friday-Appid, X-Friday-Time and
 * X-Friday-Ver headers and a JSON body with a "$cp" object and a non-empty "$sp" array of events
 * (each with "$code" and "$ts"); it is kept and answered code 0, else refused with a 4xx code.
 * The strategy service answers code 200 with the report address for the functype sent.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReportRoutes {
    public static final String REPORT_HOST = "report.example";
    private static final String REPORT_PATH = "/agent/api/app/v2/report";
    private static final String DEFAULT_FUNCTYPE = "friday";
    private static final String STRATEGY_PATH = "/buz/strategy/ip";

    private ReportRoutes() {
    }

    public static void register() {
        for (String host : new String[]{REPORT_HOST, "analytics.example"}) {
            StubServer.route(host, "/", ReportRoutes::report);
        }
        for (String host : new String[]{"strategy.example", "console.example"}) {
            StubServer.route(host, STRATEGY_PATH, ReportRoutes::strategy);
        }
    }

    /**
     * What the services took, oldest first, as {path, body}: accepted reports and strategy
     * questions. Kept in the JVM's system properties so every class loader sees one list.
     */
    @SuppressWarnings("unchecked")
    public static List<String[]> received() {
        return (List<String[]>) System.getProperties().computeIfAbsent("stubserver.report.received",
                k -> new CopyOnWriteArrayList<String[]>());
    }

    /** The events ($sp) of every accepted report, each with that report's common part under "$cp". */
    public static List<JsonObject> events() {
        List<JsonObject> events = new ArrayList<>();
        for (String[] entry : received()) {
            if (entry[0].endsWith(REPORT_PATH)) {
                JsonObject body = JsonParser.parseString(entry[1]).getAsJsonObject();
                for (JsonElement event : body.getAsJsonArray("$sp")) {
                    JsonObject copy = event.getAsJsonObject().deepCopy();
                    copy.add("$cp", body.get("$cp"));
                    events.add(copy);
                }
            }
        }
        return events;
    }

    private static void report(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(StubServer.readBody(exchange), StandardCharsets.UTF_8);
        String error = null;
        if (!"POST".equals(exchange.getRequestMethod()) || !path.endsWith(REPORT_PATH)) {
            StubServer.send(exchange, 404, "text/plain", "no report service at " + path);
            return;
        }
        Headers headers = exchange.getRequestHeaders();
        for (String name : new String[]{"X-Friday-Appid", "X-Friday-Time", "X-Friday-Ver"}) {
            String value = headers.getFirst(name);
            if (value == null || value.trim().isEmpty()) {
                answer(exchange, 401, "message", "missing header " + name, null);
                return;
            }
        }
        if (!headers.getFirst("X-Friday-Time").matches("\\d+")) {
            error = "X-Friday-Time is not a time";
        } else {
            error = checkReport(body);
        }
        if (error != null) {
            answer(exchange, 400, "message", error, null);
            return;
        }
        received().add(new String[]{path, body});
        answer(exchange, 0, "message", "ok", null);
    }

    private static String checkReport(String body) {
        JsonObject report;
        try {
            report = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return "body is not a JSON object";
        }
        if (!report.has("$cp") || !report.get("$cp").isJsonObject()) {
            return "no $cp object";
        }
        if (!report.has("$sp") || !report.get("$sp").isJsonArray() || report.getAsJsonArray("$sp").size() == 0) {
            return "no $sp events";
        }
        JsonArray events = report.getAsJsonArray("$sp");
        for (JsonElement event : events) {
            if (!event.isJsonObject() || !event.getAsJsonObject().has("$code") || !event.getAsJsonObject().has("$ts")) {
                return "an event without $code or $ts";
            }
        }
        return null;
    }

    private static void strategy(HttpExchange exchange) throws IOException {
        String body = new String(StubServer.readBody(exchange), StandardCharsets.UTF_8);
        JsonObject question;
        try {
            question = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            answer(exchange, 400, "msg", "body is not a JSON object", null);
            return;
        }
        if (!question.has("appcode") || question.get("appcode").getAsString().trim().isEmpty()) {
            answer(exchange, 400, "msg", "no appcode", null);
            return;
        }
        received().add(new String[]{exchange.getRequestURI().getPath(), body});
        String functype = question.has("functype") && !question.get("functype").isJsonNull()
                ? question.get("functype").getAsString() : DEFAULT_FUNCTYPE;
        answer(exchange, 200, "msg", "ok", "https://" + REPORT_HOST + "/" + functype + REPORT_PATH);
    }

    private static void answer(HttpExchange exchange, int code, String messageKey, String message, String data)
            throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty(messageKey, message);
        if (data != null) {
            answer.addProperty("data", data);
        }
        StubServer.send(exchange, 200, "application/json", answer.toString());
    }
}
