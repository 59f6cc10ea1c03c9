/*
 * Stand-in for the app's backend: its maker's content API (v3 config, static pages, custom
 * dimensions), the content-URL map and the pages it points at (quanero-content), the identity API
 * (sessions, users, passwords, email, tokens), the starred-marks API, the tech notifier, the
 * client-stream reporting service, the ad server's pause-ad HTML and the video CDN (HLS).
 *
 * One small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1, serving from the JSON files in
 * stubs/backend/data (read relative to the working directory, or from -Dbackend.data=<dir>), and
 * keeping what the app changes (users, tokens, marks, progress) in memory for as long as it runs.
 *
 * Start it from a test or the start runner with ensureStarted(port) or ensureStarted(backendUrl),
 * where the URL is the app's `backend_url` string resource (http://127.0.0.1:8765); alone with
 *   java -cp target/test-classes:<gson.jar> backend.BackendServer 8765
 * When the port already answers (another test sandbox or process runs it), ensureStarted returns a
 * handle whose reset/expireAccessTokens/passwordResetToken/clientStreamEvents reach that server over its
 * /backend-control/ paths, which only tests use.
 *
 * Every base URL of the app (ApiEnvironment) points at this one server; the paths tell the APIs
 * apart. The URL templates it hands out are built from the request's Host header.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();

    private final int port;
    /** Null in a handle on a server that runs elsewhere. */
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    private BackendServer(int port, File dataDir) {
        this.port = port;
        this.store = dataDir == null ? null : new Store(dataDir);
        if (store != null) {
            new IdentityRoutes(store).register(this);
            new ContentRoutes(store).register(this);
            registerControl();
        }
    }

    /**
     * Starts the server on 127.0.0.1:port unless it already runs here or something already answers
     * on that port; then returns a handle on the server that answers. Its threads don't keep the
     * JVM alive.
     */
    public static BackendServer ensureStarted(int port) {
        return ensureStarted(port, true);
    }

    private static synchronized BackendServer ensureStarted(int port, boolean daemon) {
        BackendServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        if (answers(port)) {
            return new BackendServer(port, null);
        }
        BackendServer backend = new BackendServer(port, dataDir());
        backend.start(daemon);
        RUNNING.put(port, backend);
        return backend;
    }

    /** Same as ensureStarted(port), with the port taken from a URL such as http://127.0.0.1:8765. */
    public static BackendServer ensureStarted(String backendUrl) {
        return ensureStarted(URI.create(backendUrl).getPort());
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        if (ensureStarted(port, false).store == null) {
            System.err.println("Port " + port + " already answers; not started");
            System.exit(1);
        }
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + " (data: " + dataDir().getAbsolutePath() + ")");
    }

    /** Stops this server, if it runs in this process, and forgets it. */
    public void stop() {
        if (store == null) {
            return;
        }
        synchronized (BackendServer.class) {
            RUNNING.remove(port);
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** Drops what the app changed (new users, tokens, marks, progress) and reads the data files again. */
    public void reset() {
        if (store != null) {
            store.load();
        } else {
            control("POST", "reset");
        }
    }

    /** Lets every access token issued so far run out, as if their lifetime had passed. */
    public void expireAccessTokens() {
        if (store != null) {
            store.expireAccessTokens();
        } else {
            control("POST", "expire-access-tokens");
        }
    }

    /** The token that the last reset mail for this email carried (the mail itself is only logged). */
    public String passwordResetToken(String email) {
        if (store != null) {
            return store.passwordResetToken(email);
        }
        String token = control("GET", "password-reset-token?email=" + java.net.URLEncoder.encode(email, StandardCharsets.UTF_8));
        return token.isEmpty() ? null : token;
    }

    /** The action types of the client-stream events the app posted so far for a media's playback sessions, oldest first. */
    public List<String> clientStreamEvents(String mediaGuid) {
        String types = store != null ? String.join(",", store.streamEventTypes(mediaGuid))
                : control("GET", "client-stream-events?mediaGuid=" + java.net.URLEncoder.encode(mediaGuid, StandardCharsets.UTF_8));
        return types.isEmpty() ? new ArrayList<>() : new ArrayList<>(java.util.Arrays.asList(types.split(",")));
    }

    /** The same operations for a handle in another sandbox or process. */
    private void registerControl() {
        route("POST", "/backend-control/reset", (req, m) -> {
            store.load();
            return Response.empty(204);
        });
        route("POST", "/backend-control/expire-access-tokens", (req, m) -> {
            store.expireAccessTokens();
            return Response.empty(204);
        });
        route("GET", "/backend-control/client-stream-events", (req, m) -> Response.text(200,
                "text/plain; charset=utf-8", String.join(",", store.streamEventTypes(req.query("mediaGuid")))));
        route("GET", "/backend-control/password-reset-token", (req, m) -> {
            String token = store.passwordResetToken(req.query("email"));
            return Response.text(200, "text/plain; charset=utf-8", token == null ? "" : token);
        });
    }

    private String control(String method, String path) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                    URI.create(baseUrl() + "/backend-control/" + path).toURL().openConnection();
            connection.setRequestMethod(method);
            if (connection.getResponseCode() >= 300) {
                throw new IllegalStateException("Backend control " + path + ": " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(Request.readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Backend control " + path, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    private static File dataDir() {
        return new File(System.getProperty("backend.data", "stubs/backend/data"));
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void start(boolean daemon) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot bind 127.0.0.1:" + port, e);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-" + port);
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        if (!daemon) {
            server.start();
            return;
        }
        // The server's dispatcher thread takes the daemon state of the thread that starts it.
        Thread starter = new Thread(server::start, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- routing ----------------------------------------------------------------------------

    interface Handler {
        Response handle(Request request, Matcher path) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** Adds a route; the pattern is matched against the whole decoded path (no query). */
    void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            response = dispatch(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.message(500, "Internal error: " + e);
        }
        response.send(exchange);
    }

    private Response dispatch(Request request) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(request.path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(request.method)
                    || ("HEAD".equals(request.method) && "GET".equals(route.method))) {
                return route.handler.handle(request, matcher);
            }
        }
        return pathKnown ? Response.message(405, "Method not allowed")
                : Response.message(404, "Not found: " + request.path);
    }

    // ---- request and response ---------------------------------------------------------------

    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;
        /** http://host:port as the client addressed this server. */
        final String base;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase();
            URI uri = exchange.getRequestURI();
            path = uri.getPath();
            query = parseQuery(uri.getRawQuery());
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) {
                host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
            }
            base = "http://" + host;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String query(String name) {
            return query.get(name);
        }

        JsonObject json() {
            JsonElement element = body.isEmpty() ? null : Json.parse(body);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        private static Map<String, String> parseQuery(String raw) {
            Map<String, String> result = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return result;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                // The first value wins: the app's interceptor appends its own parameters after the
                // template's.
                result.putIfAbsent(key, value);
            }
            return result;
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(int status, JsonElement json) {
            return new Response(status, "application/json; charset=utf-8",
                    Json.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Response json(JsonElement json) {
            return json(200, json);
        }

        static Response text(int status, String contentType, String text) {
            return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        static Response empty(int status) {
            return new Response(status, null, new byte[0]);
        }

        /**
         * An error in both forms the app decodes: identity calls read error.errorCode, content calls
         * read msg.
         */
        static Response error(int status, String code) {
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", code);
            JsonObject body = new JsonObject();
            body.add("error", error);
            body.addProperty("msg", code);
            return json(status, body);
        }

        static Response message(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("msg", message);
            return json(status, body);
        }

        void send(HttpExchange exchange) throws IOException {
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            boolean noBody = body.length == 0 || status == 204 || "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            exchange.sendResponseHeaders(status, noBody ? -1 : body.length);
            if (!noBody) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        }
    }
}
