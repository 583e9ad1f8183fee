// Stand-in for the app's servers (stubs/server). A small HTTP server on this machine's loopback
// (127.0.0.1) that does the work of the app's own servers, which can't be had here:
//   POST /api/executerequest (and /secondary/api/executerequest): the encrypted requests of
//        app.http.RequestService, dispatched to the actions (see Handlers);
//   POST /php/.../<folder>/<script>.php: the plain form posts, dispatched to the scripts;
//   GET  /files/<path>: the files uploaded by file/upload_file, at the serverurl_http* folders, else
//        the files it ships in stubs/server/files (the site's share pictures, files/preview/*.png).
// Start and stop it from Java: TestServer.start(); ... TestServer.stop();
// The port is -Dgarmera.server.port (default Protocol.DEFAULT_PORT, the one the app's serverurl_*
// strings name); -Dgarmera.server.data=<folder> keeps the store and files there between runs.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TestServer {

    private static TestServer running;

    /** The files the stand-in ships, from the project folder (the tests and the start command run there). */
    private static final File SHIPPED = new File("stubs/server/files");

    private final HttpServer http;
    private final Store store;
    private final Handlers handlers;
    private final int port;

    private TestServer(int port, Store store) throws IOException {
        this.port = port;
        this.store = store;
        this.handlers = new Handlers();
        this.http = bind(port);
        this.http.createContext("/", this::handle);
        this.http.start();
    }

    /**
     * The port may be held for a while by another process's stand-in (two test runs at once): this
     * waits for it up to -Dgarmera.server.wait seconds (default 120).
     */
    private static HttpServer bind(int port) throws IOException {
        long until = System.currentTimeMillis() + 1000L * Integer.getInteger("garmera.server.wait", 120);
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > until) throw e;
                try {
                    Thread.sleep(250);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    /** Starts the stand-in on the port of -Dgarmera.server.port (else the app's); no-op if running. */
    public static synchronized TestServer start() {
        return start(Integer.getInteger("garmera.server.port", Protocol.DEFAULT_PORT));
    }

    public static synchronized TestServer start(int port) {
        if (running != null) {
            if (running.port == port) return running;
            stop();
        }
        try {
            String data = System.getProperty("garmera.server.data", "");
            running = new TestServer(port, new Store(data.isEmpty() ? null : new File(data)));
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("the server stand-in cannot listen on 127.0.0.1:" + port, e);
        }
    }

    /** Stops the stand-in; what it stored in memory is gone (a data folder keeps it). */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static synchronized boolean isRunning() {
        return running != null;
    }

    public static synchronized int port() {
        return running().port;
    }

    public static synchronized Store store() {
        return running().store;
    }

    /** The last sign-in code the stand-in "mailed" to that address ("" if none). */
    public static String lastCode(String email) {
        List<JSONObject> mails = store().table("mails").find("to", email);
        return mails.isEmpty() ? "" : mails.get(mails.size() - 1).optString("code");
    }

    /** Requests of an older app build than this are answered responsecode_errorversion. */
    public static void setMinimumVersion(int version) throws Exception {
        store().settings().put("minversion", version);
    }

    /** The maintenance window server/get_maintenance reports, in seconds since the epoch. */
    public static void setMaintenance(long startSeconds, long endSeconds) throws Exception {
        store().settings().put("maintenancestart", startSeconds).put("maintenanceend", endSeconds);
    }

    /** The names of the actions and scripts the stand-in answers. */
    public static String describe() {
        return "actions " + running().handlers.actionNames() + "\nscripts " + running().handlers.scriptNames();
    }

    /** Runs the stand-in until the process ends. */
    public static void main(String[] args) throws InterruptedException {
        TestServer server = start();
        System.out.println("server stand-in on http://127.0.0.1:" + server.port + "/\n" + describe());
        Thread.currentThread().join();
    }

    private static TestServer running() {
        if (running == null) throw new IllegalStateException("the server stand-in is not running (TestServer.start())");
        return running;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/api/executerequest")) {
                executeRequest(exchange);
            } else if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/php/") && path.endsWith(".php")) {
                script(exchange, path);
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else {
                send(exchange, 404, "");
            }
            store.save();
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "");
        } finally {
            exchange.close();
        }
    }

    private void executeRequest(HttpExchange exchange) throws Exception {
        Map<String, String> raw = new LinkedHashMap<>();
        String body = new String(Protocol.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String token, baseKey, session, email, id, key, control;
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) raw.put(Protocol.decodeName(pair.substring(0, eq)), pair.substring(eq + 1));
            }
            token = Protocol.decodeName(raw.get(Protocol.FIELD_TOKEN));
            baseKey = Protocol.baseKey(token);
            session = text(Protocol.decrypt(raw.get(Protocol.FIELD_SESSION), baseKey));
            email = text(Protocol.decrypt(raw.get(Protocol.FIELD_EMAIL), baseKey));
            id = text(Protocol.decrypt(raw.get(Protocol.FIELD_ID), baseKey));
            key = Protocol.requestKey(session, email, id, baseKey);
            control = Protocol.decrypt(raw.get(Protocol.FIELD_CONTROL), key);
        } catch (RuntimeException e) {
            control = null;
            key = null;
            session = email = id = null;
        }
        if (control == null) { // not this protocol, or keyed otherwise: nothing the app could read
            send(exchange, 400, "");
            return;
        }
        String answer = answer(raw, key, control, session, email, id);
        JSONArray response = new JSONArray().put(new JSONObject().put(Protocol.RESPONSE_KEY, answer));
        send(exchange, 200, Protocol.encrypt(response.toString(), key));
    }

    private String answer(Map<String, String> raw, String key, String control, String session, String email, String id) throws Exception {
        if (!Protocol.isControl(control)) return Protocol.ERROR;
        String version = text(Protocol.decrypt(raw.get(Protocol.FIELD_VERSION), key));
        int build;
        try {
            build = Integer.parseInt(version);
        } catch (NumberFormatException e) {
            build = -1;
        }
        if (build < store.settings().optInt("minversion")) return Protocol.ERROR_VERSION;
        String signature = text(Protocol.decrypt(raw.get(Protocol.FIELD_SIGNATURE), key));
        if (!Arrays.asList(signature.split(Protocol.SEPARATOR)).contains(Protocol.SIGNATURE)) return Protocol.ERROR_SIGNATURE;

        String name = text(Protocol.decrypt(raw.get(Protocol.FIELD_REQUEST), key));
        Map<String, String> params = new LinkedHashMap<>();
        byte[] file = null;
        for (Map.Entry<String, String> field : raw.entrySet()) {
            switch (field.getKey()) {
                case Protocol.FIELD_TOKEN: case Protocol.FIELD_SESSION: case Protocol.FIELD_EMAIL: case Protocol.FIELD_ID:
                case Protocol.FIELD_CONTROL: case Protocol.FIELD_VERSION: case Protocol.FIELD_SIGNATURE: case Protocol.FIELD_REQUEST:
                    break;
                case Protocol.FIELD_FILE: // Base64 of the file, encoded as a name is
                    file = java.util.Base64.getMimeDecoder().decode(Protocol.decodeName(field.getValue()));
                    break;
                default:
                    params.put(field.getKey(), text(Protocol.decrypt(field.getValue(), key)));
            }
        }

        // signed in: the stored user of that id, e-mail and session
        JSONObject user = null;
        if (!id.isEmpty()) {
            JSONObject row = store.table("users").first("id", id);
            if (row != null && email.equals(row.optString("email")) && !row.optString("session").isEmpty() && session.equals(row.optString("session"))) {
                user = row;
            }
        }
        if (user != null && user.optInt("banned") != Protocol.NOT_BANNED) {
            long end = user.optLong("bannedend");
            if (end > 0 && Call.now() >= end) {
                user.put("banned", Protocol.NOT_BANNED).put("bannedend", 0L);
            } else {
                return Protocol.ERROR_BAN;
            }
        }
        return run(handlers.action(name), new Call(name, params, file, user, store).signin(id, email, session));
    }

    private void script(HttpExchange exchange, String path) throws IOException {
        String[] segments = path.split("/");
        String name = segments[segments.length - 2] + "/" + segments[segments.length - 1].replaceAll("\\.php$", "");
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(Protocol.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String part : new String[]{query == null ? "" : query, body}) {
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(Protocol.urlDecode(pair.substring(0, eq)), Protocol.urlDecode(pair.substring(eq + 1)));
            }
        }
        if (!Protocol.isControl(params.get("control"))) {
            send(exchange, 200, Protocol.SCRIPT_ERROR);
            return;
        }
        Handlers.Handler handler = handlers.script(name);
        if (handler == null) {
            System.err.println("[server stand-in] no script " + name);
            send(exchange, 404, "");
            return;
        }
        JSONObject user = params.containsKey("user") ? store.table("users").first("id", params.get("user")) : null;
        send(exchange, 200, run(handler, new Call(name, params, null, user, store)));
    }

    private String run(Handlers.Handler handler, Call call) {
        if (handler == null) {
            System.err.println("[server stand-in] no action " + call.name());
            return Protocol.ERROR;
        }
        try {
            String result = handler.run(call);
            return result == null ? Protocol.ERROR : result;
        } catch (Exception e) {
            System.err.println("[server stand-in] " + call.name() + " failed: " + e);
            return Protocol.ERROR;
        }
    }

    private void serveFile(HttpExchange exchange, String relative) throws IOException {
        File root = store.files().getCanonicalFile();
        File file = new File(root, Protocol.percentDecode(relative)).getCanonicalFile();
        if (!file.isFile()) { // not uploaded: one the stand-in ships
            root = SHIPPED.getCanonicalFile();
            file = new File(root, Protocol.percentDecode(relative)).getCanonicalFile();
        }
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            send(exchange, 404, "");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        byte[] content = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] content = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        if (content.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
