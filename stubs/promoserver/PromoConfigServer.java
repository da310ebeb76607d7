// Stand-in for the promo config server (the app's config URL). A small HTTP server on loopback:
// a POST gets the folder's config.json, with an ETag of its content and 304 when If-None-Match
// matches it; a GET gets the named file of the folder (banner images, HTML pages, icons). "$SERVER" in
// config.json stands for this server's address, so the config can point at the folder's files.
package promoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PromoConfigServer {
    public static final String CONFIG_FILE = "config.json";

    private final File folder;
    private final HttpServer server;
    /** Each config POST as received: its headers and body. */
    private final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());

    public PromoConfigServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        PromoConfigServer server = new PromoConfigServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("Promo config server: POST " + server.url("config") + " serves " + new File(args[0], CONFIG_FILE));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/" + path;
    }

    public List<Post> getPosts() {
        return new ArrayList<>(posts);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        String name;
        if ("POST".equals(exchange.getRequestMethod())) {
            posts.add(new Post(exchange.getRequestHeaders(), new String(request, StandardCharsets.UTF_8)));
            name = CONFIG_FILE;
        } else if ("GET".equals(exchange.getRequestMethod())) {
            name = exchange.getRequestURI().getPath().substring(1);
        } else {
            send(exchange, 405, null);
            return;
        }
        File file = new File(folder, name);
        if (!file.isFile()) {
            send(exchange, 404, null);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        if (name.equals(CONFIG_FILE))
            content = new String(content, StandardCharsets.UTF_8).replace("$SERVER", url("").replaceAll("/$", "")).getBytes(StandardCharsets.UTF_8);
        String etag = "\"" + sha1(content) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            send(exchange, 304, null);
            return;
        }
        String type = name.endsWith(".json") ? "application/json" : URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        send(exchange, 200, content);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String sha1(byte[] content) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Post {
        public final Map<String, List<String>> headers;
        public final String body;

        Post(Map<String, List<String>> headers, String body) {
            this.headers = headers;
            this.body = body;
        }
    }
}
