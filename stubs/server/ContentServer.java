package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's content server on 127.0.0.1: GET sends a file of the folder, or a folder
 * zipped as name.zip. POST /login is the sign-in stand-in (a login and a password: 200, else 403);
 * other POSTs are kept in folder/posts/name/. Start: java stubs/server/ContentServer.java [folder] [port]
 */
public final class ContentServer {
    public volatile File folder;
    private final HttpServer server;
    private final AtomicInteger posts = new AtomicInteger();

    private ContentServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static ContentServer start(File folder, int port) throws IOException {
        return new ContentServer(folder, port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            body = read(exchange.getRequestBody());
            String name = path.replaceAll("^/+|/+$", "").replace('/', '_');
            if (name.equals("login")) {
                Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
                boolean accepted = !form.getOrDefault("login", "").isEmpty() && !form.getOrDefault("password", "").isEmpty();
                status = accepted ? 200 : 403;
            } else {
                File dir = new File(folder, "posts/" + name);
                dir.mkdirs();
                Files.write(new File(dir, System.currentTimeMillis() + "-" + posts.incrementAndGet() + ".txt").toPath(), body);
            }
            body = new byte[0];
        } else {
            File file = new File(folder, path);
            File zipped = new File(folder, path.replaceAll("\\.zip$", ""));
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (path.endsWith(".zip") && zipped.isDirectory()) {
                body = zip(zipped);
            } else {
                status = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : dir.listFiles()) {
                if (!file.isFile()) continue;
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/server/content");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        start(folder, port);
        System.out.println("Serving " + folder + " on http://127.0.0.1:" + port);
    }
}
