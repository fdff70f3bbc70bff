/*
 * Stand-in for the maker's API server, which cannot be had here: a small
 * working replacement of the two endpoints the float SDK calls, on the JDK's
 * HttpServer. Tests and the example start it in-process on 127.0.0.1.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    private static class Game {
        String appkey;
        int status;
        String floatUrl;
        String promptUrl;
    }

    private final HttpServer server;
    private final Map<String, Game> games = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    // "gameId/type" -> scores submitted to that ranking
    private final Map<String, List<Double>> rankings = new ConcurrentHashMap<>();

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/floatSdk/init", this::handle);
        server.createContext("/w1/rank/addRank", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void addGame(String gameId, String appkey, int status, String floatUrl, String promptUrl) {
        Game game = new Game();
        game.appkey = appkey;
        game.status = status;
        game.floatUrl = floatUrl;
        game.promptUrl = promptUrl;
        games.put(gameId, game);
    }

    public void addToken(String token) {
        tokens.add(token);
    }

    public List<Double> scores(String gameId, String type) {
        return rankings.getOrDefault(gameId + "/" + type, new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        JSONObject body;
        try {
            Game game = games.get(String.valueOf(params.get("game_id")));
            if (game == null) {
                body = error(1001, "unknown game");
            } else if (!sign(params, game.appkey).equals(params.get("sign"))) {
                body = error(1002, "sign error");
            } else if (exchange.getRequestURI().getPath().endsWith("/init")) {
                JSONObject data = new JSONObject()
                        .put("status", game.status)
                        .put("folat_url", game.floatUrl)
                        .put("prompt_url", game.promptUrl);
                body = new JSONObject().put("code", 0).put("data", data);
            } else {
                body = addRank(params);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject addRank(Map<String, String> params) throws JSONException {
        if (!tokens.contains(params.get("access_token"))) {
            return error(1003, "access_token invalid");
        }
        double score;
        try {
            score = Double.parseDouble(params.get("score"));
        } catch (NumberFormatException | NullPointerException e) {
            return error(1004, "bad score");
        }
        List<Double> ranking = rankings.computeIfAbsent(params.get("game_id") + "/" + params.get("type"), k -> new ArrayList<>());
        int place = 1;
        synchronized (ranking) {
            for (double other : ranking) {
                if (other > score) place++;
            }
            ranking.add(score);
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("rank", place));
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    // sorted parameters without sign, "&" + appkey, lower-cased, MD5 in lower-case hex
    private static String sign(Map<String, String> params, String appkey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().equals("sign")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append('&').append(appkey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().toLowerCase().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
