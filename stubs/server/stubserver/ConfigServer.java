/*
 * Stand-in for the servers that Cybeno Secure reaches and that can't be had here: its config server
 * (/servers.php, /whoami.php, /service.php), the git-hosted config JSON (ApplicationConstant.BASIC_CALL),
 * the Firebase Realtime Database REST paths (/<node>.json) and the flag images. One small HTTPS server
 * on 127.0.0.1 that answers from the JSON data file beside it (data.json, files/) and from the request;
 * "{server}" in the data stands for the address this server listens on.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class ConfigServer implements AutoCloseable {
    public static final Path HOME = Paths.get("stubs", "server");
    private final JsonObject data;
    private final HttpsServer server;

    public ConfigServer(JsonObject data, SSLContext tls) throws IOException {
        this.data = data;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public static JsonObject loadData() throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(HOME.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** host:port, as the app's settings take it. */
    public String address() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject app = data.getAsJsonObject("apps").getAsJsonObject(query.getOrDefault("app", ""));
        JsonElement reply = null;
        if (path.equals("/servers.php") && app != null) {
            reply = new JsonObject();
            reply.getAsJsonObject().add("locations", app.get("locations"));
        } else if (path.equals("/whoami.php")) {
            String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
            JsonObject me = new JsonObject();
            me.addProperty("youare", caller);
            me.addProperty("block", data.getAsJsonArray("block").contains(new Gson().toJsonTree(caller)));
            reply = me;
        } else if (path.equals("/service.php") && app != null) {
            reply = profile(app.getAsJsonArray("profiles"), query.get("loc"), query.get("mode"), exchange);
        } else if (data.getAsJsonObject("raw").has(path)) {
            reply = data.getAsJsonObject("raw").get(path);
        } else if (path.endsWith(".json")) {
            reply = data.get("firebase");
            for (String node : path.substring(1, path.length() - 5).split("/")) {
                if (!node.isEmpty()) {
                    reply = reply != null && reply.isJsonObject() ? reply.getAsJsonObject().get(node) : null;
                }
            }
            reply = reply == null ? com.google.gson.JsonNull.INSTANCE : reply;
        }
        if (reply != null) {
            send(exchange, 200, "application/json", reply.toString().replace("{server}", address()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = HOME.resolve("files").resolve(path.substring(1)).normalize();
        if (file.startsWith(HOME.resolve("files")) && Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The entry for loc ("def" = the first) and mode, with the caller's address as myip. */
    private JsonObject profile(JsonArray profiles, String loc, String mode, HttpExchange exchange) {
        for (JsonElement element : profiles) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("mode").getAsString().equals(mode) && ("def".equals(loc) || entry.get("loc").getAsString().equals(loc))) {
                JsonObject reply = entry.deepCopy();
                reply.addProperty("myip", exchange.getRemoteAddress().getAddress().getHostAddress());
                return reply;
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
