package com.seldedex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on 127.0.0.1 that answers every request with the status and body set last, and
 * keeps each request as "METHOD path?query\nbody".
 */
public class LocalServer {

    private final HttpServer server;
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    public volatile int status = 200;
    public volatile byte[] body = "{}".getBytes();

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + out);
        byte[] answer = body;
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
        return "http://" + authority() + path;
    }

    /** The next request, or null after the given milliseconds. */
    public String next(long millis) throws InterruptedException {
        return requests.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
