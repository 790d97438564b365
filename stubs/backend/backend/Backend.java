/* Stand-in for the app's backend (iptv-backend.example/newplistcms/), a server that can't be had here: JDK HTTP and
   HTTPS servers on this machine that answer login and downloaduser (HTTPS only) from the accounts in stubs/backend/data
   and serve the other files there by name (mainefestandro, the ads configuration; m3u playlists). start() points the
   JVM's HTTP and HTTPS (CONNECT tunnel) proxies at it and trusts its keytool-made certificate. */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Backend {
    private static final Path DATA = Paths.get("stubs/backend/data");
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;

    private Backend(SSLContext tls) throws IOException {
        server = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        server.createContext("/", this::handle);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, LOOPBACK);
        new Thread(this::acceptTunnels).start();
    }

    public static Backend start() throws Exception {
        Path store = Files.createTempDirectory("backend").resolve("backend.p12");
        char[] secret = "backend".toCharArray();
        new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keyalg", "RSA", "-dname", "CN=iptv-backend.example", "-ext", "san=dns:iptv-backend.example",
                "-keystore", store.toString(), "-storepass", "backend").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance(store.toFile(), secret);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
        keyManagers.init(keys, secret);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        SSLContext.setDefault(tls);

        Backend backend = new Backend(tls);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(backend.tunnel.getLocalPort()));
        return backend;
    }

    /** Answers each CONNECT request, then joins the client to the HTTPS server both ways. */
    private void acceptTunnels() {
        try {
            while (true) {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                for (int read, last = 0; (read = in.read()) != -1 && !(read == '\n' && last == '\n'); ) {
                    last = read == '\r' ? last : read;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                Socket server = new Socket(LOOPBACK, tlsServer.getAddress().getPort());
                pipe(client, server);
                pipe(server, client);
            }
        } catch (IOException stopped) {
            // the tunnel's socket was closed by stop()
        }
    }

    private static void pipe(Socket from, Socket to) {
        new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (IOException closed) {
                // the other side has gone
            }
        }).start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() throws IOException {
        server.stop(0);
        tlsServer.stop(0);
        tunnel.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 200;
        byte[] body;
        if ((name.equals("login") || name.equals("downloaduser")) && !(exchange instanceof HttpsExchange)) {
            status = 403;
            body = new byte[0];
        } else if (name.equals("login")) {
            String answer = isAccount(form.get("user"), form.get("pass")) ? "success" : "failed";
            body = ("{\"status\":\"" + answer + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (name.equals("downloaduser")) {
            boolean known = isAccount(form.get("username"), form.get("password"));
            status = known ? 200 : 403;
            body = known ? Files.readAllBytes(DATA.resolve(form.get("username") + ".json")) : new byte[0];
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
