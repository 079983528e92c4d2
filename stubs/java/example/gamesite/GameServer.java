/*
 * Stand-in for the game server at gamesite.example (api/gateway.php: SUser.register and
 * SUser.login), which is not part of this project: a small HTTP server keeping accounts in memory
 * and answering one JSON line, {"status":1} or {"status":0}. The app's URLs stay as they are; the
 * JVM's http.proxyHost / http.proxyPort settings point them at this server.
 * Run on its own: java stubs/java/example/gamesite/GameServer.java [port, 8765 by default]
 */
package example.gamesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
    private final HttpServer server;

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/gateway.php", this::handle);
    }

    /** Starts serving and returns the port. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = ("{\"status\":" + answer(query) + "}\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private int answer(Map<String, String> query) {
        String username = query.getOrDefault("username", "");
        String password = query.getOrDefault("password", "");
        if ("SUser.register".equals(query.get("api"))) {
            return !username.isEmpty() && accounts.putIfAbsent(username, password) == null ? 1 : 0;
        }
        if ("SUser.login".equals(query.get("api"))) {
            return password.equals(accounts.get(username)) ? 1 : 0;
        }
        return 0;
    }

    public static void main(String[] args) throws IOException {
        int port = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765).start();
        System.out.println("Game server stand-in on 127.0.0.1:" + port);
    }
}
