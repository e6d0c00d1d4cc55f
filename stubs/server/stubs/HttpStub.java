package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the SDK's HTTP server (the real one can't be had here), on 127.0.0.1:
 * <pre>
 * GET  /metadata/APPKEY   the metadata file it is given, with its ETag; 304 when If-None-Match has it
 * POST /events/APPKEY     keeps the uploaded events
 * POST /guid              keeps the device's GUID
 * GET  /received          what it received: {"events": [bodies...], "guids": [...]}
 * GET  /resources/NAME    the file NAME beside the metadata file, with its ETag (304 likewise)
 * </pre>
 * Run by hand: {@code java stubs.HttpStub PORT METADATA_FILE}; tests call start/stop/events/guids.
 */
public final class HttpStub {
    private static final List<String> events = new ArrayList<>();
    private static final List<String> guids = new ArrayList<>();
    private static HttpServer server;

    private HttpStub() {
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts the server on the port (0: any free one) and answers the port. */
    public static synchronized int start(int port, Path metadata) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/metadata/", exchange -> serveFile(exchange, metadata));
        server.createContext("/resources/", exchange -> serveFile(exchange,
                metadata.resolveSibling(exchange.getRequestURI().getPath().substring("/resources/".length()))));
        server.createContext("/events/", exchange -> keep(exchange, events));
        server.createContext("/guid", exchange -> keep(exchange, guids));
        server.createContext("/received", exchange -> reply(exchange, 200, received().getBytes(StandardCharsets.UTF_8), null));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        server.stop(0);
        events.clear();
        guids.clear();
    }

    /** The bodies of the event uploads received so far. */
    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    public static synchronized List<String> guids() {
        return new ArrayList<>(guids);
    }

    private static synchronized String received() {
        StringBuilder guidList = new StringBuilder();
        for (String guid : guids) {
            guidList.append(guidList.length() == 0 ? "\"" : ",\"")
                    .append(guid.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return "{\"events\": [" + String.join(",", events) + "], \"guids\": [" + guidList + "]}";
    }

    private static void serveFile(HttpExchange exchange, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            reply(exchange, 404, new byte[0], null);
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String etag = "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            reply(exchange, 304, null, etag);
        } else {
            reply(exchange, 200, body, etag);
        }
    }

    private static void keep(HttpExchange exchange, List<String> list) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, new byte[0], null);
            return;
        }
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            synchronized (HttpStub.class) {
                list.add(body);
            }
        }
        reply(exchange, 200, new byte[0], null);
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, String etag) throws IOException {
        if (etag != null) {
            exchange.getResponseHeaders().set("ETag", etag);
        }
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}
