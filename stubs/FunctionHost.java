// Stand-in for the function host, a host program that can't be had here. Like the host, it creates
// the handler class by name through its no-argument constructor, then serves HTTP on localhost at
// the port: each request is one event, answered with the status code, content type, headers and
// body of the Response that handleEvent returns.
// Usage: FunctionHost HANDLER_CLASS PORT

import com.sun.net.httpserver.HttpServer;

import io.ixtalix.EventHandler;
import io.ixtalix.Response;

import java.io.OutputStream;
import java.net.InetSocketAddress;

public class FunctionHost {

    public static void main(String[] args) throws Exception {
        EventHandler handler = (EventHandler) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            // The handlers read neither the context nor the event, so both are handed in as null.
            Response response = handler.handleEvent(null, null);
            response.getHeaders().forEach((name, value) -> exchange.getResponseHeaders().add(name, String.valueOf(value)));
            exchange.getResponseHeaders().set("Content-Type", response.getContentType());
            exchange.sendResponseHeaders((int) response.getStatusCode(), response.getBody().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.getBody());
            }
        });
        server.start();
        System.out.println(args[0] + " on http://localhost:" + args[1] + "/");
    }
}
