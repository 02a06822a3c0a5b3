// Stand-in for the scoring service that AvroNewsScoreHandler2 posts news to, a server that can't be
// had here: a small HTTP server that reads the posted text and answers one line {"polarity": p}, p
// from -1 to 1 computed from the text's words with a small word list of its own.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public class ScoringService {

    private static final Set<String> POSITIVE = Set.of("good", "great", "best", "win", "wins", "gain", "gains",
            "rise", "rises", "growth", "strong", "profit", "record", "success", "recovery", "up");
    private static final Set<String> NEGATIVE = Set.of("bad", "worst", "loss", "losses", "lose", "fall", "falls",
            "drop", "drops", "weak", "crash", "crisis", "fail", "fails", "decline", "down");

    /** Positive words less negative ones, over all of them; 0 for a text with neither. */
    static float polarity(String text) {
        int positive = 0;
        int negative = 0;
        for (String word : text.toLowerCase().split("\\W+")) {
            positive += POSITIVE.contains(word) ? 1 : 0;
            negative += NEGATIVE.contains(word) ? 1 : 0;
        }
        return positive + negative == 0 ? 0 : (float) (positive - negative) / (positive + negative);
    }

    /** Starts the service on localhost at the port (0 for any free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = ("{\"polarity\": " + polarity(text) + "}\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
