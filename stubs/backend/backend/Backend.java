/* Stand-in for the app's backend (http://iptv-backend.example/newplistcms/), a server that can't be had here: a JDK
   HttpServer on this machine that answers login and downloaduser from the accounts in stubs/backend/data and serves the
   other files there by name (mainefestandro, the ads configuration; m3u playlists). start() points the JVM's HTTP proxy
   at it, so that the app's URLs reach it unchanged. */
package backend;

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
import java.util.HashMap;
import java.util.Map;

public class Backend {
    private static final Path DATA = Paths.get("stubs/backend/data");
    private final HttpServer server;

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start() throws IOException {
        Backend backend = new Backend();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        int status = 200;
        byte[] body;
        if (name.equals("login")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = isAccount(form.get("user"), form.get("pass")) ? "success" : "failed";
            body = ("{\"status\":\"" + answer + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (name.equals("downloaduser")) {
            boolean known = isAccount(query.get("username"), query.get("password"));
            status = known ? 200 : 403;
            body = known ? Files.readAllBytes(DATA.resolve(query.get("username") + ".json")) : new byte[0];
        } else if (!name.isEmpty() && Files.isRegularFile(DATA.resolve(name))) {
            body = Files.readAllBytes(DATA.resolve(name));
        } else {
            status = 404;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isAccount(String user, String pass) throws IOException {
        return Files.readAllLines(DATA.resolve("accounts.txt")).contains(user + ":" + pass);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] field = pair.split("=", 2);
            fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }
}
