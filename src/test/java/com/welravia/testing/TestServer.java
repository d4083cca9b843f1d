/*
 * Runs an in-process HTTP or HTTPS server on the loopback address for tests. put registers a body
 * and content type per request path, url builds the address a client should fetch, and handle
 * answers each request on a cached thread pool. Every request's path and headers are recorded
 * first, so tests can count or inspect requests afterwards. The volatile fields ranges,
 * delayMillisPerChunk and dropAfter can be changed between requests and shape the next response:
 * partial content, throttled 4096-byte writes, or a chunked body cut short.
 */
package com.welravia.testing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Serves test files from 127.0.0.1; answers Range requests with 206 when asked to. */
public class TestServer implements AutoCloseable {
    private final HttpServer server;
    /**
     * Keyed by the request URI's path alone, so a query string does not pick a different body; a
     * second put to the same path replaces the first.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    /**
     * Appended on the server's worker threads while the test thread reads them, hence
     * copy-on-write lists that can be iterated without locking.
     */
    public final List<com.sun.net.httpserver.Headers> requestHeaders = new CopyOnWriteArrayList<>();
    public final List<String> requestPaths = new CopyOnWriteArrayList<>();
    /**
     * When true, replies carry Accept-Ranges and a Range header of the form bytes=a-b or bytes=a-
     * gets a 206; when false, Range is ignored and the whole body goes out with 200.
     */
    public volatile boolean ranges;
    /**
     * Pause after each 4096-byte write; 0 or less sends without pausing.
     */
    public volatile long delayMillisPerChunk;
    /** When above 0, a body is sent chunked and the connection drops after this many bytes. */
    public volatile int dropAfter;

    /** An HTTP server on a free port. */
    public TestServer() throws Exception {
        this(0, false);
    }

    /** port 0 is a free one; https uses a self-signed key that this JVM is told to trust. */
    public TestServer(int port, boolean https) throws Exception {
        // With port 0 the OS picks a free port, which url reads back from getAddress.
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (https) {
            SSLContext ssl = selfSignedContext();
            HttpsServer s = HttpsServer.create(address, 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            // Both defaults are process-wide: every later HttpsURLConnection in this JVM uses this
            // context's socket factory and accepts any host name, so code under test reaches this
            // server without its own TLS setup.
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((h, session) -> true);
            server = s;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", this::handle);
        // A cached pool gives each concurrent request its own thread, so one slow or delayed
        // response does not hold up the others.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public TestServer put(String path, String body, String type) {
        return put(path, body.getBytes(StandardCharsets.UTF_8), type);
    }

    public TestServer put(String path, byte[] body, String type) {
        bodies.put(path, body);
        types.put(path, type);
        return this;
    }

    public String url(String path) {
        boolean https = server instanceof HttpsServer;
        return (https ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        // Recorded before the 404 check, so requests for unknown paths are counted too.
        requestPaths.add(exchange.getRequestURI().getPath());
        requestHeaders.add(exchange.getRequestHeaders());
        byte[] body = bodies.get(exchange.getRequestURI().getPath());
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", types.get(exchange.getRequestURI().getPath()));
        // Length 0 makes the reply chunked; the exception leaves the handler without closing the
        // stream, so the client never gets the closing chunk.
        if (dropAfter > 0) {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body, 0, dropAfter);
            exchange.getResponseBody().flush();
            throw new java.io.IOException("dropped");
        }
        int start = 0;
        int end = body.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (ranges) {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (range != null && range.startsWith("bytes=")) {
                // Limit -1 keeps a trailing empty part: bytes=100- gives "100" and "", so end
                // stays at the last byte; bytes=100-199 on a 150-byte body clamps end to 149.
                String[] parts = range.substring(6).split("-", -1);
                start = Integer.parseInt(parts[0]);
                if (!parts[1].isEmpty()) end = Math.min(end, Integer.parseInt(parts[1]));
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            }
        }
        // A start past the end gives 0 instead of a negative count: start 200 on a 150-byte body
        // is 149 - 200 + 1 = -50, clamped to 0.
        int length = Math.max(0, end - start + 1);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        // -1 announces no body for HEAD or empty replies; otherwise the exact length is declared
        // up front.
        exchange.sendResponseHeaders(status, head ? -1 : (length == 0 ? -1 : length));
        if (!head && length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                // Writes start..end inclusive in 4096-byte slices; for 0..9999 that is 4096, 4096
                // and 1808 bytes.
                for (int i = start; i <= end; i += 4096) {
                    out.write(body, i, Math.min(4096, end + 1 - i));
                    if (delayMillisPerChunk > 0) Thread.sleep(delayMillisPerChunk);
                }
            } catch (InterruptedException | java.io.IOException ignored) {
                // the client went away
            }
        }
        exchange.close();
    }

    /**
     * Makes a fresh RSA key pair with the JDK's keytool in a temporary PKCS12 file and uses that
     * one store as both key and trust material, so a client using this context accepts the
     * server's own certificate.
     */
    private static SSLContext selfSignedContext() throws Exception {
        File store = File.createTempFile("test-server", ".p12");
        // createTempFile only reserves a unique name; the empty file is removed because keytool
        // must create the store itself.
        store.delete();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "test", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
                .inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once without waiting for open exchanges to finish.
        server.stop(0);
    }
}
