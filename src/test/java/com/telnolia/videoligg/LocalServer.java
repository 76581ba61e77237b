/*
 * Runs a JDK HttpServer on a free loopback port, with one context at "/" that handles every path
 * on a cached thread pool. Tests register bodies per path with serve or serveStalled, build URLs
 * with url, and read the recorded requests afterwards. The maps are concurrent because handler
 * threads read them while the test thread writes. A registered path is answered with 200, or with
 * 206 and a slice when a Range header is present; an unknown path gets 404 with no body. Stalled
 * paths hold each response halfway until release or close counts the latch down.
 */
package com.telnolia.videoligg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A web server on 127.0.0.1 for the tests: it serves the bodies it is given, answers byte ranges,
 * and keeps every request it got (path, headers, body).
 */
public final class LocalServer implements AutoCloseable {
    /**
     * One recorded request; path holds the full request URI including any query, not only the path
     * used to look up bodies.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    /**
     * Content type per path, kept in a one-element array and read back as element 0.
     */
    private final Map<String, String[]> types = new ConcurrentHashMap<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /**
     * One latch per stalled path, created with count one; release and close bring it to zero,
     * after which responses no longer pause.
     */
    private final Map<String, CountDownLatch> stalls = new ConcurrentHashMap<>();
    /**
     * Set once any response for the path has paused, and never cleared; isStalled only tests for
     * the key.
     */
    private final Map<String, Boolean> stalled = new ConcurrentHashMap<>();
    /**
     * Handler threads add to this while tests read it, hence a copy-on-write list.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public LocalServer serve(String path, String contentType, byte[] body) {
        types.put(path, new String[]{contentType});
        bodies.put(path, body);
        return this;
    }

    /**
     * Serves the body, but stops halfway through each response that has more to send until released.
     */
    public LocalServer serveStalled(String path, String contentType, byte[] body) {
        // The latch goes in before the body, so any request that finds the body also finds the
        // latch.
        stalls.put(path, new CountDownLatch(1));
        return serve(path, contentType, body);
    }

    public void release(String path) {
        // Throws NullPointerException for a path never passed to serveStalled.
        stalls.get(path).countDown();
    }

    /**
     * True once a response of the path has sent half of it and waits.
     */
    public boolean isStalled(String path) {
        return stalled.containsKey(path);
    }

    public LocalServer serve(String path, String contentType, String body) {
        return serve(path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Every request is logged before the body lookup, including those that end in 404, and its
        // body is read in full here.
        requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                exchange.getRequestHeaders(), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        // Lookup uses the path without the query, so "/a?x=1" serves the body of "/a".
        byte[] body = bodies.get(path);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", types.get(path)[0]);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        // The ETag depends only on the path's hash and the body length, so the same registration
        // always gives the same tag.
        exchange.getResponseHeaders().set("ETag", "\"" + path.hashCode() + "-" + body.length + "\"");
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // The limit -1 keeps a trailing empty field: for a 12000-byte body, "bytes=500-" gives
            // from 500 and to 11999, the header "bytes 500-11999/12000" and 11500 bytes.
            String[] bounds = range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0]);
            // An end past the body is clamped, so "bytes=0-99999" on 12000 bytes ends at 11999.
            int to = bounds[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(bounds[1]), body.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            body = Arrays.copyOfRange(body, from, to + 1);
            status = 206;
        }
        // The declared length is that of the slice, so a 206 reply announces only the range.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // Bytes go out in 10000-byte chunks, each flushed, so the client receives the data in
            // steps.
            for (int offset = 0; offset < body.length; offset += 10000) {
                out.write(body, offset, Math.min(10000, body.length - offset));
                out.flush();
                // The pause follows the chunk that reaches half the body, and only if more
                // remains: for 30000 bytes, offset 0 gives 10000 < 15000, while offset 10000 gives
                // 20000, so the pause comes after 20000 bytes. A body of 10000 bytes or less never
                // pauses, and a wait that runs 20 seconds gives up and sends the rest.
                if (stalls.containsKey(path) && stalls.get(path).getCount() > 0 && offset + 10000 >= body.length / 2
                        && offset + 10000 < body.length) {
                    stalled.put(path, true);
                    stalls.get(path).await(20, TimeUnit.SECONDS);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    @Override
    public void close() {
        // Opening every latch first lets paused handlers finish before stop(0) shuts the server
        // without waiting.
        for (CountDownLatch stall : stalls.values()) {
            stall.countDown();
        }
        server.stop(0);
    }
}
