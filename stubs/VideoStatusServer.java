/*
 * Stand-in for the app's video-status server, on this machine only.
 * POST /videostatus.php with the form field "category" lists that category's folder: each video
 * (.mp4, in name order) with its thumbnail of the same base name (.jpg), as
 * {"Record":[{"videourl":...,"imageurl":...}]}, the URLs on this server's host and port.
 * GET serves those files. Everything comes from the folder it is given.
 * Run: java stubs/VideoStatusServer.java [port] [folder]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VideoStatusServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Video status server on http://localhost:" + port + "/ over " + folder);
    }

    static void handle(HttpExchange exchange, Path folder) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        Path file = folder.resolve(path.substring(1));
        if (exchange.getRequestMethod().equals("POST") && path.equals("/videostatus.php")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String category = "";
            for (String pair : form.split("&")) {
                if (pair.startsWith("category=")) {
                    category = URLDecoder.decode(pair.substring("category=".length()), "UTF-8");
                }
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + category + "/";
            List<String> records = List.of();
            Path dir = folder.resolve(category);
            if (!category.isEmpty() && Files.isDirectory(dir)) {
                try (Stream<Path> files = Files.list(dir)) {
                    records = files.map(entry -> entry.getFileName().toString())
                            .filter(name -> name.endsWith(".mp4"))
                            .sorted()
                            .map(name -> "{\"videourl\":\"" + base + name + "\",\"imageurl\":\""
                                    + base + name.substring(0, name.length() - 4) + ".jpg\"}")
                            .collect(Collectors.toList());
                }
            }
            send(exchange, 200, "application/json",
                    ("{\"Record\":[" + String.join(",", records) + "]}").getBytes(StandardCharsets.UTF_8));
        } else if (exchange.getRequestMethod().equals("GET") && Files.isRegularFile(file)) {
            send(exchange, 200, path.endsWith(".mp4") ? "video/mp4" : "image/jpeg", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // a known length: sent as Content-Length
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
