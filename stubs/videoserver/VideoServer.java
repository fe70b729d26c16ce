/*
 * Stand-in for the app's video servers (the office and backup servers and the hosts that the
 * probes ask), which can't be had here. It is an HTTP proxy on the JDK's own server: the app
 * reaches it through the JVM's http.proxyHost / http.proxyPort settings, and it serves the files
 * of one folder for the hosts it is told are up. Another host answers 502, as an unreachable
 * server does through a proxy; a missing file, 404; a Range request, the bytes asked for.
 */
package videoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** Serves folder on this machine's port (0: any free one) for the hosts that are up. */
    public static HttpServer start(int port, Path folder, String... hostsUp) throws IOException {
        List<String> up = Arrays.asList(hostsUp);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                serve(exchange, folder, up);
            }
        });
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Path folder, List<String> up) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        Path file = folder.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!up.contains(host)) {
            exchange.sendResponseHeaders(502, -1);
            return;
        }
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] data = Files.readAllBytes(file);
        int from = 0;
        int to = data.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range);
        boolean ranged = m.matches();
        if (ranged) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".mp4") ? "video/mp4" : "text/plain");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(ranged ? 206 : 200, to - from + 1);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(data, from, to - from + 1);
        }
    }
}
