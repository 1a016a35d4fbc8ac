package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server, which can't be had: books.example (Tools.getMainAddress()) and
 * the two hosts that save scores, lessons-api.example and exam-service.example (https). It
 * answers from the state in Store, seeded from stubs/server/seed.json. The host names reach it
 * through the hosts file stubs/hosts (-Djdk.net.hosts.file). It listens on the loopback address,
 * port 80 (http, host told by the Host header) and 443 (https, key target/stub-server.p12 made by
 * scripts/prepare.sh for DNS:exam-service.example). The outside services behind the real server
 * are not rebuilt: the SMS and mail gateways write their code to the log
 * (target/stub-server.log) and the payment page answers unpaid until a test calls markPaid.
 */
public final class StubServer {
    /** Password of target/stub-server.p12 and target/stub-trust.p12 (scripts/prepare.sh, pom.xml). */
    static final String STORE_PASSWORD = "stubserver";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static StubServer running;
    /** Set by main: the log also goes to stdout. */
    private static boolean echo;

    private final Path base;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;
    private final PrintStream log;
    private Store store;
    private Routes routes;

    private StubServer(Path base) throws IOException, GeneralSecurityException {
        this.base = base;
        Files.createDirectories(base.resolve("target"));
        log = new PrintStream(new FileOutputStream(base.resolve("target/stub-server.log").toFile(), true), true, "UTF-8");
        load();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(pool);
            server.start();
        }
        log("started on " + loopback.getHostAddress() + " ports 80 and 443");
    }

    /** Starts the server once (later calls return the running one). */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer(Paths.get(System.getProperty("user.dir")));
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("server stand-in did not start (ports 80/443 taken, or no target/stub-server.p12?): " + e, e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running.pool.shutdownNow();
            running.log("stopped");
            running.log.close();
            running = null;
        }
    }

    /** Back to the seed: forgets every user, purchase and what users made. */
    public static void reset() {
        StubServer s = start();
        synchronized (s) {
            s.load();
        }
    }

    /**
     * Marks a payment paid, as the payment gateway or the app store would: a factor id or its
     * payment link (its books become the buyer's), or the factor the app sends to setBookForUser
     * after a store purchase ("phone_sku"). Only tests call this.
     */
    public static void markPaid(String factor) {
        StubServer s = start();
        synchronized (s) {
            String id = factor.substring(factor.lastIndexOf('/') + 1);
            Store.Factor f = s.store.factors.get(id);
            if (f != null && !f.paid) {
                f.paid = true;
                s.store.grant(f.user, f.books, f.code);
            } else if (f == null) {
                s.store.paidElsewhere.add(factor);
            }
            s.log("payment marked paid: " + factor);
        }
    }

    /** Changes one of the settings getSetting gives (app_last_version, app_min_version, app_file), as the server's admin would. Only tests call this. */
    public static void setting(String name, String value) {
        StubServer s = start();
        synchronized (s) {
            s.store.settings.addProperty(name, value);
        }
    }

    /** The last code the SMS gateway sent for this phone number (as the app sends it), or null. */
    public static String sentCode(String phone) {
        StubServer s = start();
        synchronized (s) {
            Store.Code c = s.store.codes.get(phone);
            return c == null ? null : c.code;
        }
    }

    /** The last code the mail gateway sent to this e-mail address (numbers outside Iran), or null. */
    public static String mailedCode(String email) {
        StubServer s = start();
        synchronized (s) {
            for (Store.Code c : s.store.codes.values()) if (email.equals(c.mailTo)) return c.code;
            return null;
        }
    }

    /** Starts the server and keeps it running; the log also goes to stdout. */
    public static void main(String[] args) throws InterruptedException {
        echo = true;
        start();
        Thread.currentThread().join();
    }

    private void load() {
        try {
            store = new Store(base.resolve("stubs/server/seed.json"));
        } catch (IOException e) {
            throw new IllegalStateException("no stubs/server/seed.json under " + base, e);
        }
        routes = new Routes(store, this::log);
    }

    private SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = STORE_PASSWORD.toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(base.resolve("target/stub-server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        // The first TLS provider: under Robolectric that is Conscrypt, whose EC parameters break
        // SunJSSE's own set-up in the same JVM.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            Routes.Answer a;
            synchronized (this) {
                a = routes.answer(host, path, p);
            }
            log(ex.getRequestMethod() + " " + host + path + " " + shorten(p) + " -> " + a.status + " " + brief(a));
            ex.getResponseHeaders().set("Content-Type", a.type);
            if (ex.getRequestMethod().equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(a.body.length));
                ex.sendResponseHeaders(a.status, -1);
            } else {
                ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
                ex.getResponseBody().write(a.body);
            }
        } catch (RuntimeException e) {
            log("error " + ex.getRequestURI() + ": " + e);
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Query and body parameters: form-encoded (Ion) or a JSON object (Retrofit bodies). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") || body.trim().startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException e) {
                // not JSON after all: no parameters from the body
            }
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String shorten(Map<String, String> p) {
        StringBuilder s = new StringBuilder("{");
        p.forEach((k, v) -> s.append(s.length() > 1 ? ", " : "").append(k).append('=')
                .append(v.length() > 80 ? v.substring(0, 80) + "…" : v));
        return s.append('}').toString();
    }

    private static String brief(Routes.Answer a) {
        if (!a.type.startsWith("application/json")) return a.type + ", " + a.body.length + " bytes";
        String s = new String(a.body, StandardCharsets.UTF_8);
        return s.length() > 300 ? s.substring(0, 300) + "…" : s;
    }

    private synchronized void log(String line) {
        String stamped = Store.date(System.currentTimeMillis()) + " " + line;
        log.println(stamped);
        if (echo) System.out.println(stamped);
    }
}
