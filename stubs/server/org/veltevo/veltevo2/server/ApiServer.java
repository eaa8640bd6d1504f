/*
 * Stand-in for the app's own API server, which can't be had here. A JDK HTTP server on a free
 * localhost port; state lives in memory (Store). It speaks as api/VelteVoAPI reads it: answers in
 * a {"Results": ...} envelope, the access token in the oauth_token query parameter (unknown or
 * signed-out tokens get 401), and GETs bundled in a POST to v2/$batch. Endpoints are registered
 * by the *Endpoints classes beside this one, each computing its answer from what was stored.
 */
package org.veltevo.veltevo2.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    /** Answers one call; the value returned is sent inside {"Results": ...}. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Ends a call with an HTTP status other than 200. */
    public static class HttpError extends RuntimeException {
        final int status;
        final Map<String, Object> body = new LinkedHashMap<>();

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
            body.put("Message", message);
        }
    }

    /** The value looked up, or a 404 with the message when there is none. */
    static <T> T found(T value, String message) {
        if (value == null) throw new HttpError(404, message);
        return value;
    }

    /** A 400 whose body carries the message the app shows (under "message"). */
    static HttpError refused(String message) {
        HttpError e = new HttpError(400, message);
        e.body.put("message", message);
        return e;
    }

    static final ObjectMapper JSON = new ObjectMapper();

    public final Store store = new Store();
    /** Files served as they are, outside the API: lockout files ("<versionName>.json"), photos. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    private int inFlight;
    private long lastAnswer = System.currentTimeMillis();

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::exchange);
        AccountEndpoints.register(this);
        GoalEndpoints.register(this);
        ConnectionEndpoints.register(this);
        MembershipEndpoints.register(this);
        ActivityEndpoints.register(this);
        PeopleEndpoints.register(this);
        StreamEndpoints.register(this);
    }

    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        server.http.start();
        server.store.url = server.url();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL, as the app's api_host setting takes it. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Registers a handler. In the pattern, "*" stands for one path segment, handed to the handler
     * as call.arg(i). A route with auth false answers without a token.
     */
    public void on(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Object[]{method, pattern.split("/"), auth, handler});
    }

    /** Serves web pages under a path outside the API (the bridge connection pages a web view opens). */
    public void page(String path, HttpHandler handler) {
        http.createContext("/" + path, ex -> {
            busy(1);
            try {
                handler.handle(ex);
            } finally {
                busy(-1);
            }
        });
    }

    /** True when no call is being answered and none was for the given time. */
    public synchronized boolean quietFor(long millis) {
        return inFlight == 0 && System.currentTimeMillis() - lastAnswer >= millis;
    }

    private synchronized void busy(int delta) {
        inFlight += delta;
        lastAnswer = System.currentTimeMillis();
    }

    private void exchange(HttpExchange ex) throws IOException {
        busy(1);
        try {
            answer(ex);
        } finally {
            busy(-1);
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        String query = ex.getRequestURI().getRawQuery();
        int status = 200;
        byte[] bytes = files.get(path);
        if (bytes == null) {
            String out;
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            try {
                Call call = new Call(this, ex.getRequestMethod(), path, query, contentType, body);
                out = path.equals("v2/$batch") ? batch(call) : JSON.writeValueAsString(envelope(dispatch(call)));
            } catch (HttpError e) {
                status = e.status;
                out = JSON.writeValueAsString(e.body);
            } catch (Exception e) {
                status = 500;
                out = JSON.writeValueAsString(Map.of("Message", String.valueOf(e)));
            }
            bytes = out.getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("API: " + ex.getRequestMethod() + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * Makes one call as the person, as another device of theirs would (what others do, in tests):
     * params go as form fields, json (or null) as the body. Answers the handler's result.
     */
    public Object call(Store.Person as, String method, String path, String json, String... params) throws Exception {
        StringBuilder query = new StringBuilder("oauth_token=" + store.issueToken(as));
        for (int i = 0; i < params.length; i += 2)
            query.append('&').append(params[i]).append('=').append(java.net.URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        return dispatch(new Call(this, method, path, query.toString(), json == null ? null : "application/json", body));
    }

    /** Keeps an uploaded photo and answers the URL it is served at. */
    String photo(byte[] bytes) {
        String path = "photos/" + store.newId() + ".png";
        files.put(path, bytes);
        return url() + "/" + path;
    }

    private static Map<String, Object> envelope(Object result) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("Results", result);
        return env;
    }

    Object dispatch(Call call) throws Exception {
        String[] segments = call.path.split("/");
        boolean pathKnown = false;
        for (Object[] route : routes) {
            String[] pattern = (String[]) route[1];
            if (pattern.length != segments.length) continue;
            List<String> args = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < pattern.length && match; i++) {
                if (pattern[i].equals("*")) args.add(decode(segments[i]));
                else match = pattern[i].equalsIgnoreCase(segments[i]);
            }
            if (!match) continue;
            pathKnown = true;
            if (!route[0].equals(call.method)) continue;
            call.args = args;
            if ((Boolean) route[2]) call.requireMe();
            return ((Handler) route[3]).handle(call);
        }
        throw new HttpError(pathKnown ? 405 : 404, call.method + " " + call.path);
    }

    /** v2/$batch: runs each GET with the batch's own token; the answers come in request order. */
    private String batch(Call batchCall) throws Exception {
        batchCall.requireMe();
        List<Object> answers = new ArrayList<>();
        for (Object o : (List<?>) batchCall.json().get("Requests")) {
            Map<?, ?> request = (Map<?, ?>) o;
            String[] url = String.valueOf(request.get("RelativeUrl")).split("\\?", 2);
            String query = (url.length > 1 ? url[1] + "&" : "") + "oauth_token=" + batchCall.param("oauth_token");
            Call call = new Call(this, String.valueOf(request.get("HttpMethod")), url[0], query, null, new byte[0]);
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                answer.put("Results", dispatch(call));
            } catch (HttpError e) {
                answer.put("Results", null);
                answer.put("StatusCode", e.status);
            }
            answers.add(answer);
        }
        return JSON.writeValueAsString(answers);
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }
}
