/*
 * Stand-in for the app's web backend, which can't be had here: a small working server on the
 * JDK's HTTP server, kept out of the app's classes. It answers the two requests the app makes, from
 * what it has stored (in memory, while it runs):
 *   .../userregister.php      sign-up form: {"status":"1"} for an email_id not registered yet,
 *                             which it stores; {"status":"0"} for one already registered.
 *   .../register-device.php   id, imei, reg_id: stores reg_id for that imei and answers
 *                             {"status":"1","msg":"..."}.
 * Start it with: java stubs/backend/backend/BackendStub.java PORT
 * or, over TLS (the JDK's HttpsServer) with the key in a PKCS12 keystore:
 *                 java stubs/backend/backend/BackendStub.java PORT KEYSTORE PASSWORD
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub {
    private final HttpServer server;
    private final Set<String> emails = ConcurrentHashMap.newKeySet();
    /** The registration (id, imei, reg_id) stored for each imei. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    public BackendStub(int port) throws IOException {
        this(port, null, null);
    }

    /** Serves over TLS with the key in the PKCS12 keystore, or over plain HTTP when keystore is null. */
    public BackendStub(int port, String keystore, String password) throws IOException {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (keystore == null) {
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls(keystore, password.toCharArray())));
            server = https;
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public static SSLContext tls(String keystore, char[] password) throws IOException {
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot use keystore " + keystore, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String body;
        if (path.endsWith("/userregister.php")) {
            body = emails.add(form.getOrDefault("email_id", "")) ? "{\"status\":\"1\"}" : "{\"status\":\"0\"}";
        } else if (path.endsWith("/register-device.php")) {
            devices.put(form.getOrDefault("imei", ""), form);
            body = "{\"status\":\"1\",\"msg\":\"Device registered\"}";
        } else {
            code = 404;
            body = "{\"status\":\"0\",\"msg\":\"Not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        boolean tls = args.length > 2;
        BackendStub stub = new BackendStub(Integer.parseInt(args[0]), tls ? args[1] : null, tls ? args[2] : null);
        System.out.println("Backend stand-in listening on " + (tls ? "https" : "http") + "://127.0.0.1:" + stub.port() + "/");
    }
}
