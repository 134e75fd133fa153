package com.seldedex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * An HTTP server on 127.0.0.1 that answers every request with the status and body set last, and
 * keeps each request as "METHOD path?query\nbody". An HTTPS one has a certificate for 127.0.0.1
 * that this JVM's HTTPS connections trust.
 */
public class LocalServer {

    /**
     * Shared by every HTTPS instance in the JVM; tls() builds it once.
     */
    private static SSLContext tls;
    private final HttpServer server;
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    /**
     * Volatile because the server's thread reads them while the test thread sets them; a new value
     * applies to requests answered afterwards.
     */
    public volatile int status = 200;
    public volatile byte[] body = "{}".getBytes();

    public LocalServer() throws IOException {
        this(false);
    }

    public LocalServer(boolean https) throws IOException {
        // Port 0 lets the system pick a free port; authority reads back the one chosen.
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        server = https ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
        if (https) {
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls()));
        }
        server.createContext("/", this::answer);
        server.start();
    }

    /** A key and certificate that keytool makes once, trusted by HttpsURLConnection from then on. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try {
                char[] pass = "localserver".toCharArray();
                File store = new File("target/localserver.p12");
                // The keystore under target is reused by later runs; keytool runs only when it is
                // missing, and waitFor holds until it has finished.
                if (!store.exists()) {
                    new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                            "-alias", "local", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-validity", "3650",
                            "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(pass))
                            .inheritIO().start().waitFor();
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, pass);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
                keyManagers.init(keys, pass);
                TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
                trust.init(keys);
                tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
                // Sets the default for every HttpsURLConnection made later in this JVM, not only
                // those to this server.
                HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    private void answer(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole body is read before replying; a POST to /x?a=1 with body {} is kept as "POST
        // /x?a=1\n{}".
        in.transferTo(out);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + out);
        // Read once, so the length sent and the bytes written come from the same array even if
        // answer(int, String) runs meanwhile.
        byte[] answer = body;
        // For sendResponseHeaders, -1 means no body while 0 would mean a chunked body, so an empty
        // body is sent as -1.
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream os = exchange.getResponseBody();
        os.write(answer);
        os.close();
    }

    public LocalServer answer(int status, String body) {
        this.status = status;
        this.body = body.getBytes();
        return this;
    }

    /** host:port */
    public String authority() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String url(String path) {
        return (server instanceof HttpsServer ? "https://" : "http://") + authority() + path;
    }

    /** The next request, or null after the given milliseconds. */
    public String next(long millis) throws InterruptedException {
        // Requests come out in arrival order; null means none arrived within millis.
        return requests.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
