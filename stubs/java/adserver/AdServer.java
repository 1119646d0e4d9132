/* Stand-in for the ad back end: answers /ad from stubs/adserver/positions.txt, serves /config, records /stat and /track. */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Binds the loopback address only; "localhost" resolves to 127.0.0.1 here. Where it resolves to
 * ::1 first, set -Dnga.server=http://127.0.0.1:PORT. Data files are read from the project root.
 */
public final class AdServer {
    private final HttpServer server;
    private final List<String> hits = new ArrayList<String>();
    private final AtomicLong counter = new AtomicLong();

    private AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ad-server");
            t.setDaemon(true);
            return t;
        }));
    }

    public static AdServer start(int port) {
        try {
            AdServer s = new AdServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<String> hits() {
        synchronized (hits) {
            return new ArrayList<String>(hits);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        start(port);
        System.out.println("[ad-server] listening on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String hit = path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        synchronized (hits) {
            hits.add(hit);
        }
        System.out.println("[ad-server] " + hit);
        int status = 200;
        String answer = "{}";
        try {
            if (path.equals("/ad")) {
                String host = ex.getRequestHeaders().getFirst("Host");
                answer = ad(body, host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
            } else if (path.equals("/config")) {
                answer = Files.readString(Paths.get("stubs/adserver/config.json"));
            } else if (!path.equals("/stat") && !path.equals("/track")) {
                status = 404;
            }
        } catch (IOException e) {
            status = 500;
            answer = "{\"error\":\"" + e + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private String ad(String body, String host) throws IOException {
        String appId = field(body, "appId");
        String posId = field(body, "posId");
        String platform = null;
        for (String line : Files.readAllLines(Paths.get("stubs/adserver/positions.txt"))) {
            String[] parts = line.trim().split("\\s+");
            if (!line.startsWith("#") && parts.length == 2 && parts[0].equals(posId)) {
                platform = parts[1];
            }
        }
        if (platform == null) {
            return "{\"state\":{\"code\":\"40400001\",\"msg\":\"unknown position\"}}";
        }
        String imp = "imp-" + posId + "-" + counter.incrementAndGet();
        String track = "http://" + host + "/track?imp=" + imp + "&event=";
        String feedback = "\"impFeedbackUrls\":[\"" + track + "show\"],"
                + "\"clickFeedbackUrls\":[\"" + track + "click&downX=${CLICK_SCREEN_DOWN_X}&downY=${CLICK_SCREEN_DOWN_Y}"
                + "&upX=${CLICK_SCREEN_UP_X}&upY=${CLICK_SCREEN_UP_Y}\"],"
                + "\"closeFeedbackUrls\":[\"" + track + "close\"]";
        if (field(body, "adType").equals("18")) {
            feedback += ",\"videos\":[{\"url\":\"http://" + host + "/video/" + imp + ".mp4\",\"videoFeedback\":{"
                    + "\"start\":[\"" + track + "video_start\"],\"pause\":[\"" + track + "video_pause\"],"
                    + "\"finish\":[\"" + track + "video_finish\"],\"progress\":[0.25,0.5,0.75]}}]";
        }
        String bids = platform.equals("gdt")
                ? "\"seatbids\":[],\"3rdsdks\":[{\"platformId\":\"6\",\"mediaId\":\"" + appId
                        + "\",\"slotId\":\"" + posId + "\"," + feedback + "}]"
                : "\"seatbids\":[{\"platformId\":\"1\",\"impId\":\"" + imp + "\"," + feedback + "}]";
        return "{\"state\":{\"code\":\"20000000\",\"msg\":\"success\"},\"data\":{\"bid\":\"bid-" + imp + "\"," + bids + "}}";
    }

    /**
     * The value of a top-level string or number field of the request JSON, or "".
     */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1).trim() : "";
    }
}
