package localserver;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the publisher's fCMS backend: a small HTTP server on 127.0.0.1 that serves the
 * files under stubs/data/site and answers the web service calls the app makes
 * (/_fWS/json/&lt;Module&gt;/&lt;version&gt;/&lt;method&gt;/ and the few other paths the code names).
 * The app is pointed at it by the system property {@value #BASE_URL_PROPERTY}.
 */
public final class LocalFcmsServer {

    public static final String BASE_URL_PROPERTY = "fcms.baseUrl";

    /** One request as the handlers see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, List<String>> headers;

        Request(String method, String path, Map<String, String> params, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** One answer: status, content type, body and extra headers. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new HashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Answers the requests below one path prefix; null means "not mine" (the files are tried next). */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<String> requestLog = new ArrayList<>();

    private LocalFcmsServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
    }

    /** Starts the server on the given port (0: a free one) with the data under stubs/data. */
    public static LocalFcmsServer start(int port) throws IOException {
        LocalFcmsServer s = new LocalFcmsServer(port, new File("stubs/data"));
        // the endpoints of each area
        EpaperEndpoints.register(s);
        SessionEndpoints.register(s);
        NavigationEndpoints.register(s);
        PaymentEndpoints.register(s);
        BookmarkEndpoints.register(s);
        GalleryEndpoints.register(s);
        ConfigEndpoints.register(s);
        s.server.start();
        return s;
    }

    /** Starts the server and points the app's base URL at it. */
    public static LocalFcmsServer startForApp() throws IOException {
        LocalFcmsServer s = start(0);
        System.setProperty(BASE_URL_PROPERTY, s.getBaseUrl());
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public File getDataDir() {
        return dataDir;
    }

    /** The paths requested so far, "METHOD /path?query". */
    public synchronized List<String> getRequestLog() {
        return new ArrayList<>(requestLog);
    }

    public synchronized void handle(String pathPrefix, Handler handler) {
        handlers.put(pathPrefix, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> params = new HashMap<>();
            parseParams(query, params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(body, params);
            }
            synchronized (this) {
                requestLog.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            }
            Request request = new Request(ex.getRequestMethod(), path, params, ex.getRequestHeaders());
            Response response = null;
            Handler handler = findHandler(path);
            if (handler != null) {
                response = handler.handle(request);
            }
            if (response == null) {
                response = serveFile(path);
            }
            for (Map.Entry<String, String> h : response.headers.entrySet()) {
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            ex.getResponseHeaders().set("Content-Type", response.contentType);
            ex.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            if (response.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(response.body);
                }
            }
        } catch (RuntimeException e) {
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            ex.getResponseBody().write(msg);
        } finally {
            ex.close();
        }
    }

    private synchronized Handler findHandler(String path) {
        String best = null;
        for (String prefix : handlers.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : handlers.get(best);
    }

    private Response serveFile(String path) throws IOException {
        File file = new File(new File(dataDir, "site"), path.replace("..", ""));
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        if (!file.isFile()) {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new Response(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".css")) return "text/css";
        if (n.endsWith(".js")) return "application/javascript";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Reads a file below stubs/data as text. */
    public String readData(String relativePath) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, relativePath).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
