// Stand-in for the app's own server (R.string.server_url; the real one is an outside address, not reachable here):
// a small HTTPS server on this machine that accepts the push registration POST (push/api-user/, a JSON body) and
// keeps every body it received. Runs and tests start it and point server_url at it ("https://127.0.0.1:8443/").
// Its certificate is the self-signed one in server.p12 next to this file (PKCS12, password "changeit",
// SAN ip:127.0.0.1 and dns:localhost); a client trusts it with trustThisServer() (the javax.net.ssl.trustStore*
// system properties pointing at the same file).
// Run it alone with: java -cp <classes> appserver.AppServer [port]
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {
    public static final int DEFAULT_PORT = 8443;
    public static final String REGISTRATION_PATH = "/push/api-user/";
    public static final String KEYSTORE_PASSWORD = "changeit";

    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpsServer server;
    private boolean printRequests;

    /** Starts the server on 127.0.0.1:8443. */
    public AppServer start() {
        return start(DEFAULT_PORT);
    }

    /** Starts the server on 127.0.0.1:port. */
    public synchronized AppServer start(int port) {
        if (server != null) {
            throw new IllegalStateException("AppServer is already running");
        }
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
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

    /** The port it listens on (while running). */
    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** The bodies of the registration POSTs received so far, oldest first. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        if (!REGISTRATION_PATH.equals(path)) {
            respond(exchange, 404, "{\"status\":\"not found\"}");
        } else if (!"POST".equals(method)) {
            respond(exchange, 405, "{\"status\":\"method not allowed\"}");
        } else {
            String text = new String(body, StandardCharsets.UTF_8);
            received.add(text);
            if (printRequests) {
                System.out.println("AppServer: POST " + path + " " + text);
            }
            respond(exchange, 200, "{\"status\":\"ok\",\"received\":" + received.size() + "}");
        }
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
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
        try (InputStream in = new FileInputStream(keystoreFile())) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /**
     * The server's keystore: the file named by the system property "appserver.keystore", else
     * stubs/appserver/server.p12 under the working directory, else appserver/server.p12 on the class path
     * (copied to a temporary file when it is inside a jar).
     */
    public static File keystoreFile() {
        String property = System.getProperty("appserver.keystore");
        if (property != null) {
            return new File(property);
        }
        File file = new File("stubs/appserver/server.p12");
        if (file.isFile()) {
            return file;
        }
        URL resource = AppServer.class.getResource("server.p12");
        if (resource == null) {
            throw new IllegalStateException("server.p12 not found (set -Dappserver.keystore=<path>)");
        }
        try {
            if ("file".equals(resource.getProtocol())) {
                return new File(resource.toURI());
            }
            File copy = File.createTempFile("appserver", ".p12");
            copy.deleteOnExit();
            try (InputStream in = resource.openStream()) {
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return copy;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes this JVM's default TLS trust this server's certificate (and only it): sets javax.net.ssl.trustStore,
     * trustStoreType and trustStorePassword to the server's keystore. Call it before the first https request.
     */
    public static void trustThisServer() {
        System.setProperty("javax.net.ssl.trustStore", keystoreFile().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        AppServer appServer = new AppServer();
        appServer.printRequests = true;
        appServer.start(port);
        System.out.println("AppServer: listening on https://127.0.0.1:" + port + "/ (POST " + REGISTRATION_PATH
                + "), certificate " + keystoreFile().getAbsolutePath());
        Thread.currentThread().join();
    }
}
