// Stand-in for the app's two servers, for runs and tests on this machine: plain http on 127.0.0.1, a free port.
// Content server: GET /spm/content/url_by_id?id=ID answers the URL that `urls` holds for ID, 404 for an unknown id.
// Ad server (an ad service, not rebuilt): GET /adscentral/adsmgr/filltheadsarea_inline answers `ad`, HTML or display_ads_smartly.
package com.priroro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    public final Map<String, String> urls = new ConcurrentHashMap<>();
    public volatile String ad;
    private final HttpServer server;

    public StubServer(String ad) throws IOException {
        this.ad = ad;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/spm/content/url_by_id", ex -> {
            String id = String.valueOf(ex.getRequestURI().getQuery()).replaceFirst("^id=", "");
            reply(ex, urls.get(id));
        });
        server.createContext("/adscentral/adsmgr/filltheadsarea_inline", ex -> reply(ex, this.ad));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
