package com.torneza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the game's ranking server (ranking.example, ranking-server.example), only so the
 * app's code can run here. It listens on a loopback port; start() points Java's proxy setting
 * (http.proxyHost/http.proxyPort) at it, so every request arrives with its full URL and is answered
 * by its path. Answers come from the records posted to q-00s (each player's best) and from the one
 * text file of monthly bests.
 */
public class RankingServer {
    private static final int ROWS = 50;        // rows of a ranking answer
    private static final int LAST_POINT = 100; // count of the closing row of a shorter ranking

    private final Map<String, Integer> records = new HashMap<>();
    private final String monthFile;
    private final HttpServer server;

    private RankingServer(String monthFile) throws IOException {
        this.monthFile = monthFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in serving monthFile and sends the JVM's http requests to it. */
    public static RankingServer start(String monthFile) throws IOException {
        RankingServer stub = new RankingServer(monthFile);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        return stub;
    }

    /** Stops it and clears the proxy setting. */
    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String n = p.get("n");
        String body;
        // The app asks for the text file with a double slash after the host.
        switch (ex.getRequestURI().getPath().replaceFirst("^/+", "/")) {
            case "/api/v2/q-00s":
                records.merge(n, Integer.parseInt(p.get("s")), Math::max);
                body = result("\"" + rank(n) + "\"");
                break;
            case "/api/v2/q-00q":
                body = result("\"" + rank(n) + "\"");
                break;
            case "/api/v2/q-00b":
                body = result("9".equals(p.get("t")) ? "[" + row(n, LocalDate.now().getMonthValue()) + "]" : rows());
                break;
            case "/api/v2/q-00r":
                body = result(rows());
                break;
            case "/ScoreData/total1234ranking.txt":
                body = new String(Files.readAllBytes(Paths.get(monthFile)), StandardCharsets.UTF_8);
                break;
            default:
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // 1-based place of n among the records, best first; above 10000 when n has no record.
    private int rank(String n) {
        Integer s = records.get(n);
        if (s == null) return 10000 + records.size() + 1;
        int place = 1;
        for (int v : records.values()) if (v > s) place++;
        return place;
    }

    // The best ROWS records, best first; a shorter list ends with a row holding the last point.
    private String rows() {
        List<Map.Entry<String, Integer>> best = new ArrayList<>(records.entrySet());
        best.sort((a, b) -> b.getValue() - a.getValue());
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < Math.min(ROWS, best.size()); i++) {
            sb.append(row(best.get(i).getKey(), best.get(i).getValue())).append(',');
        }
        if (best.size() < ROWS) sb.append(row("", LAST_POINT));
        else sb.setLength(sb.length() - 1);
        return sb.append(']').toString();
    }

    private static String row(String name, int count) {
        return "{\"name\":\"" + URLEncoder.encode(name, StandardCharsets.UTF_8) + "\",\"count\":\"" + count + "\"}";
    }

    private static String result(String value) {
        return "{\"result\":" + value + "}";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }
}
