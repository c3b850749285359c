/*
 * Stand-in for the outside HTTP(S) services the app talks to (update service, app backend, account
 * service, report and strategy services). It is not any of those services: one small server on this
 * machine, plain HTTP on 127.0.0.1:80 and TLS on 127.0.0.1:443, that routes by host name and path.
 * The JVM setting -Djdk.net.hosts.file=stubs/hosts maps the services' names to this machine; the TLS
 * key and the trust store are made by keytool at build time (build-support/prepare.sh).
 * Each group of routes lives in its own class beside this one and is registered in start().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Key store made at build time; its password. */
    public static final String KEY_STORE = System.getProperty("stub.keyStore", "target/stub-keystore.p12");
    public static final String PASSWORD = "changeit";

    /**
     * Routes as {host, pathPrefix, handler}. Kept in the JVM's system properties so that every class
     * loader (Robolectric gives each sandbox its own copy of this class) serves and registers into the
     * same list; a later registration of the same host and prefix replaces the earlier one.
     */
    @SuppressWarnings("unchecked")
    private static List<Object[]> routes() {
        return (List<Object[]>) System.getProperties().computeIfAbsent("stubserver.routes", k -> new CopyOnWriteArrayList<Object[]>());
    }

    private static boolean started;
    private static HttpServer http;
    private static HttpsServer https;

    private StubServer() {
    }

    /** Registers the route groups, then starts both listeners once (a listener of another class loader is kept). */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // Route groups register here, one line each.
        // report and strategy services:
        ReportRoutes.register();

        // update service:
        UpdateRoutes.register();

        // app backend:
        BackendRoutes.register();

        // account service:
        AccountRoutes.register();

        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
            https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        } catch (BindException alreadyRunning) {
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /** Adds a route: requests to host whose path starts with pathPrefix go to handler (longest prefix wins). */
    public static synchronized void route(String host, String pathPrefix, HttpHandler handler) {
        List<Object[]> routes = routes();
        routes.removeIf(r -> r[0].equals(host) && r[1].equals(pathPrefix));
        routes.add(new Object[]{host, pathPrefix, handler});
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Object[] best = null;
            for (Object[] route : routes()) {
                String prefix = (String) route[1];
                if (((String) route[0]).equalsIgnoreCase(host) && path.startsWith(prefix)
                        && (best == null || prefix.length() > ((String) best[1]).length())) {
                    best = route;
                }
            }
            if (best == null) {
                send(exchange, 404, "text/plain", "no route for " + host + path);
            } else {
                ((HttpHandler) best[2]).handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
