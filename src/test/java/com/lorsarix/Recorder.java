/*
 * Runs a loopback HTTP server that records each request as "METHOD uri body" in a shared queue and
 * keeps the last request's headers, answering 200 with no body; start also points the API base
 * property at it, and api does that alone for servers started elsewhere.
 */
package com.lorsarix;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Loopback server for tests: records "METHOD uri body" and the headers, answers 200. */
public class Recorder {
    public static final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    /**
     * Volatile because the server thread writes it and the test thread reads it.
     */
    public static volatile Headers headers;

    public static HttpServer start() throws Exception {
        got.clear();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            headers = x.getRequestHeaders();
            got.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes()));
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        s.start();
        return api(s);
    }

    /** Points the API base at the server. */
    public static HttpServer api(HttpServer s) {
        System.setProperty("grooveip.api", "http://127.0.0.1:" + s.getAddress().getPort() + "/");
        return s;
    }
}
