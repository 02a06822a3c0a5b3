// Stand-in for the schema registry server, which can't be had here: a small in-memory HTTP server
// answering the two calls that the serializer stand-ins make.
//   POST /subjects/{subject}/versions with {"schema": "..."} gives {"id": n}, the same id for the same schema;
//   GET /schemas/ids/{id} gives {"schema": "..."}, or 404 for an id it doesn't know.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class SchemaRegistry {

    /** Starts the registry on localhost at the port (0 for any free one). */
    public static HttpServer start(int port) throws IOException {
        // A schema's id is its place in this list, counted from 1.
        List<String> schemas = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // The subject in the path is ignored and no schema is refused, unlike the real registry,
        // which keeps versions per subject and checks compatibility.
        server.createContext("/subjects/", exchange -> {
            JSONObject request = (JSONObject) JSONValue.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String schema = (String) request.get("schema");
            JSONObject answer = new JSONObject();
            synchronized (schemas) {
                if (!schemas.contains(schema)) {
                    schemas.add(schema);
                }
                answer.put("id", schemas.indexOf(schema) + 1);
            }
            reply(exchange, 200, answer.toJSONString());
        });
        server.createContext("/schemas/ids/", exchange -> {
            int id = Integer.parseInt(exchange.getRequestURI().getPath().substring("/schemas/ids/".length()));
            JSONObject answer = new JSONObject();
            synchronized (schemas) {
                if (id < 1 || id > schemas.size()) {
                    reply(exchange, 404, "{\"message\": \"Schema " + id + " not found\"}");
                    return;
                }
                answer.put("schema", schemas.get(id - 1));
            }
            reply(exchange, 200, answer.toJSONString());
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
