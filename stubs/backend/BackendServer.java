/*
 * Replacement for the app's backend server, which can't be had here: plain Java on the JDK's HTTP
 * server. It answers the app's form posts from catalogue.json and from what it was given (device
 * tokens, playlist entries), and serves the media files in media/ itself.
 * Run on its own: mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer [-Dexec.args=PORT]
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {
    private final HttpServer server;
    private final Map<String, JsonObject> assets = new HashMap<>();
    /** Device tokens by the session (authorization header) that sent them. */
    public final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    /** Charge codes by the device that added them. */
    public final Map<String, List<String>> playlists = new ConcurrentHashMap<>();

    public BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("catalogue.json")) {
            for (JsonElement asset : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("assets")) {
                assets.put(asset.getAsJsonObject().get("code").getAsString(), asset.getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/media/", this::serveMedia);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("Backend replacement on http://localhost:" + backend.port() + "/");
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        String path = exchange.getRequestURI().getPath().substring(1);
        String code = form.get("charge_code");
        JsonObject asset = code == null ? null : assets.get(code);
        JsonObject answer = new JsonObject();
        if (path.equals("update_device_token")) {
            String session = exchange.getRequestHeaders().getFirst("authorization");
            if (isBlank(session)) {
                setStatus(answer, "401", "Not signed in");
            } else if (isBlank(form.get("device_token"))) {
                setStatus(answer, "400", "device_token is missing");
            } else {
                deviceTokens.put(session, form.get("device_token"));
                setStatus(answer, "200", "Device token updated");
            }
        } else if (!path.equals("get_asset") && !path.equals("recommendations") && !path.equals("add_to_playlist")) {
            send(exchange, 404, "text/plain", ("No such request: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        } else if (isBlank(code)) {
            setStatus(answer, "400", "charge_code is missing");
        } else if (asset == null) {
            setStatus(answer, "404", "No asset for code " + code);
        } else if (path.equals("get_asset")) {
            setStatus(answer, "200", "OK");
            answer.addProperty("result", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/" + asset.get("media").getAsString());
            answer.add("assetData", asset);
        } else if (path.equals("recommendations")) {
            JsonArray result = new JsonArray();
            for (JsonElement recommended : asset.getAsJsonArray("recommend")) {
                result.add(assets.get(recommended.getAsString()));
            }
            setStatus(answer, "200", "OK");
            answer.add("result", result);
        } else if (isBlank(form.get("device_id"))) {
            setStatus(answer, "400", "device_id is missing");
        } else {
            playlists.computeIfAbsent(form.get("device_id"), k -> new ArrayList<>()).add(code);
            setStatus(answer, "200", asset.get("name").getAsString() + " added to your playlist");
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveMedia(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        try (InputStream in = name.contains("..") ? null : BackendServer.class.getResourceAsStream("media/" + name)) {
            if (in == null) {
                send(exchange, 404, "text/plain", ("No media " + name).getBytes(StandardCharsets.UTF_8));
            } else {
                String type = name.endsWith(".wav") ? "audio/wav" : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                        : name.endsWith(".ts") ? "video/mp2t" : "image/png";
                send(exchange, 200, type, in.readAllBytes());
            }
        }
    }

    private static void setStatus(JsonObject answer, String errorCode, String errorString) {
        answer.addProperty("error_code", errorCode);
        answer.addProperty("error_string", errorString);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
