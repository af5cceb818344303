// Stand-in for the app's own server (R.string.server_url; the real one is an outside address, not reachable here):
// a small HTTPS server on this machine (https://localhost:8443/, which server_url names) that accepts the push
// registration POST (push/api-user/, a JSON body) and keeps every body it received, and answers a GET with the file
// of the same path in pages/ beside this file (a path ending in "/" with its index.html): the web sections str/ and
// vid/ and the reader's banner a/<package>.banner.html. Anything else is 404. Runs and tests start it.
// Its certificate is the self-signed one in server.p12 next to this file (PKCS12, password "changeit",
// SAN ip:127.0.0.1 and dns:localhost); the test JVM trusts it through the javax.net.ssl.trustStore* settings in
// pom.xml. Paths are relative to the project folder, where Maven runs the tests.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {
    private static final int PORT = 8443;
    private static final String REGISTRATION_PATH = "/push/api-user/";
    private static final String HOME = "stubs/appserver/";
    private static final String KEYSTORE_PASSWORD = "changeit";

    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpsServer server;

    /** Starts the server on 127.0.0.1:8443. */
    public synchronized AppServer start() {
        if (server != null) {
            throw new IllegalStateException("AppServer is already running");
        }
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
            https.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            https.start();
            server = https;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** Stops the server; what it received stays readable. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The bodies of the registration POSTs received so far, oldest first. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        File page = new File(HOME + "pages" + path + (path.endsWith("/") ? "index.html" : ""));
        if ("GET".equals(method) && page.isFile()) {
            respond(exchange, 200, "text/html", Files.readAllBytes(page.toPath()));
        } else if (!REGISTRATION_PATH.equals(path)) {
            respond(exchange, 404, "application/json", "{\"status\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        } else if (!"POST".equals(method)) {
            respond(exchange, 405, "application/json", "{\"status\":\"method not allowed\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            received.add(new String(body, StandardCharsets.UTF_8));
            respond(exchange, 200, "application/json",
                    ("{\"status\":\"ok\",\"received\":" + received.size() + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static SSLContext serverSslContext() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(HOME + "server.p12")) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
