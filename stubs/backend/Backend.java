// Stands in for the app's backend, at the address net_host names (src/main/res/values/strings.xml,
// http://localhost:8960/): it answers each protocol id, the qt parameter, with the JSON file
// <qt>.json of this folder, and 404 for any other. Start it from the checkout's top folder:
// java stubs/backend/Backend.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class Backend {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8960), 0);
        server.createContext("/", Backend::answer);
        server.start();
        System.out.println("backend stand-in on http://localhost:8960/");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String qt = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("qt=")) qt = pair.substring(3);
        }
        Path file = Path.of("stubs/backend", qt + ".json");
        boolean found = qt.matches("\\d+") && Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : new byte[0];
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + (found ? 200 : 404));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
