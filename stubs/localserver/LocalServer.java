// Stand-in for the upload (Aliyun OSS) and app-update servers, which can't be had: a small HTTP
// server on 127.0.0.1. PUT/POST stores the body under its path in memory and answers as an
// S3-like object store (200, ETag = quoted MD5 hex, x-oss-request-id); GET/HEAD serve a stored
// body, else a file under the root folder, else 404.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LocalServer {
    private final HttpServer server;
    private final File root;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private LocalServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves root (may be null) on any free port. */
    public static LocalServer start(File root) throws IOException {
        return start(root, 0);
    }

    public static LocalServer start(File root, int port) throws IOException {
        return new LocalServer(root, port);
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stores body as if it had been PUT at path ("/a/b.json"). */
    public void put(String path, byte[] body) {
        objects.put(path.startsWith("/") ? path : "/" + path, body);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (HttpExchange e = ex) {
            // No Authorization header or signature is checked, and any path is accepted, where OSS
            // rejects a bad signature with 403.
            String method = e.getRequestMethod();
            String path = e.getRequestURI().getPath();
            // POST is stored raw, exactly like PUT, with no multipart form parsing, and is
            // answered with 200. OSS's form upload takes the file from the form and answers 204 by
            // default.
            if (method.equals("PUT") || method.equals("POST")) {
                byte[] body = e.getRequestBody().readAllBytes();
                objects.put(path, body);
                e.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
                e.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
                e.sendResponseHeaders(200, -1);
                return;
            }
            byte[] body = objects.get(path);
            if (body == null && root != null) {
                File f = new File(root, path).getCanonicalFile();
                if (f.isFile() && f.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    body = Files.readAllBytes(f.toPath());
                }
            }
            boolean head = method.equals("HEAD");
            if (body == null || !(head || method.equals("GET"))) {
                // Errors carry no body, where OSS sends an XML error document, such as NoSuchKey
                // with a 404.
                e.sendResponseHeaders(body == null ? 404 : 405, -1);
                return;
            }
            e.getResponseHeaders().set("Content-Type", contentType(path));
            if (head) {
                e.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                e.sendResponseHeaders(200, -1);
                return;
            }
            // Range headers are ignored and the whole body always goes back with 200, where OSS
            // answers a range request with 206.
            e.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream os = e.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".json")) return "application/json";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".mp4")) return "video/mp4";
        String t = URLConnection.guessContentTypeFromName(p);
        return t != null ? t : "application/octet-stream";
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves the folder args[0] (port args[1], else any free one) and prints its URL. */
    public static void main(String[] args) throws IOException {
        LocalServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.url());
    }
}
