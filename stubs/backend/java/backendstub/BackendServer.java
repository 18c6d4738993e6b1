// Stand-in for the club's REST backend (not the real server): an in-memory HTTP server on the JDK
// HttpServer, serving the paths the app's Retrofit interface (IRESTService) calls under /api/.
package backendstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Starts the stand-in; {@link #start(int)} is for tests, {@link #main} for a shell. */
public final class BackendServer {
    /** A handler returns this when the answer has no body (the app's Call&lt;Void&gt; endpoints). */
    static final Object VOID = new Object();

    interface Handler { Object handle(Req r) throws Exception; }

    /** Raw bytes with their content type (images). */
    record Raw(byte[] bytes, String contentType) { }

    private record Route(String method, String[] pattern, boolean ignoreAuth, Handler handler) { }

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.store.mailLog = m -> System.out.println("backendstub mail: " + m);
        System.out.println("backendstub: club REST backend stand-in on http://localhost:" + server.port() + "/api/");
    }

    /** Starts a server on the loopback address; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        store = new Store(Store.loadSeed(), Long.getLong("backendstub.tokenTtlSeconds", 300L));
        new AccountApi(store).register(this);
        new ContentApi(store).register(this);
        new TrackingApi(store).register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/api/", this::dispatch);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://localhost:" + port() + "/api/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try { pool.awaitTermination(5, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    // ---------------------------------------------------------------- test hooks

    /** The last e-mail validation code issued to the user with this e-mail (null if none). */
    public String getLastValidationCode(String email) { synchronized (store) { Store.User u = store.userByEmail(email); return u == null ? null : u.validationCode; } }

    /** The last password-reset link "mailed" to this e-mail: https://babyportal.example/password_recovery/token=T&amp;nonce=N. */
    public String getLastPasswordResetLink(String email) { synchronized (store) { Store.User u = store.userByEmail(email); return u == null ? null : u.lastResetLink; } }

    public boolean isUserVerified(String email) { synchronized (store) { Store.User u = store.userByEmail(email); return u != null && u.verified; } }

    /** A snapshot of one user's state as JSON (profile, children, consents, diaries, marks), or null. */
    public JsonNode getUserState(String email) { synchronized (store) { Store.User u = store.userByEmail(email); return u == null ? null : store.snapshot(u); } }

    /** Questions sent to the specialists, oldest first. */
    public List<JsonNode> getSubmittedQuestions() { synchronized (store) { return new ArrayList<>(store.questions); } }

    /** Comments of one conversation as stored (all levels, in sequence order). */
    public List<JsonNode> getComments(long conversationId) { synchronized (store) { return store.commentSnapshot(conversationId); } }

    /** Keys of uploaded images that are still temporary. */
    public List<String> getTemporaryImageKeys() { synchronized (store) { return store.temporaryImageKeys(); } }

    /** Makes every access token issued so far expired, so the next call answers 401. */
    public void expireAccessTokens() { synchronized (store) { store.expireAccessTokens(); } }

    public void setTokenTtlSeconds(long seconds) { synchronized (store) { store.tokenTtlMs = seconds * 1000L; } }

    /** Publishes a new version of a consent text; users who accepted an older one see it as unread. */
    public void publishConsent(String consentType, String content) { synchronized (store) { store.publishConsent(consentType, content); } }

    // ---------------------------------------------------------------- routing

    void route(String method, String pattern, Handler handler) { add(method, pattern, false, handler); }

    /** A route that ignores any Authorization header (login, registration, token refresh, recovery). */
    void openRoute(String method, String pattern, Handler handler) { add(method, pattern, true, handler); }

    private void add(String method, String pattern, boolean ignoreAuth, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), ignoreAuth, handler));
    }

    private void dispatch(HttpExchange ex) {
        try (ex) {
            Req r = new Req(ex);
            Object result;
            try {
                Route route = match(r);
                synchronized (store) {
                    if (!route.ignoreAuth) authenticate(r);
                    result = route.handler.handle(r);
                }
            } catch (ApiError e) {
                r.status = e.status;
                result = error(e.fault, store.message(e.messageKey), e.getMessage());
            } catch (Exception e) {
                r.status = 500;
                result = error("INTERNAL_ERROR", store.message("INTERNAL_ERROR"), String.valueOf(e));
            }
            write(ex, r, result);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private Route match(Req r) {
        String raw = r.ex.getRequestURI().getRawPath().substring("/api/".length());
        List<String> segs = new ArrayList<>();
        for (String s : raw.split("/")) if (!s.isEmpty()) segs.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        boolean pathFound = false;
        for (Route route : routes) {
            if (route.pattern.length != segs.size()) continue;
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < segs.size() && ok; i++) {
                String p = route.pattern[i];
                if (p.startsWith("{")) vars.put(p.substring(1, p.length() - 1), segs.get(i));
                else ok = p.equals(segs.get(i));
            }
            if (!ok) continue;
            pathFound = true;
            if (!route.method.equals(r.method)) continue;
            r.vars.putAll(vars);
            return route;
        }
        if (pathFound) throw new ApiError(405, "BAD_REQUEST", "BAD_REQUEST", "Method " + r.method + " not allowed on /api/" + raw);
        throw ApiError.notFound("No endpoint /api/" + raw);
    }

    /** Resolves the Bearer token; a present but unknown or expired token answers 401 so the app refreshes. */
    private void authenticate(Req r) {
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.isBlank()) return;
        String token = auth.trim().startsWith("Bearer ") ? auth.trim().substring(7).trim() : auth.trim();
        r.user = store.userForAccessToken(token);
        r.accessToken = token;
        if (r.user == null) throw new ApiError(401, "UNAUTHORIZED", "UNAUTHORIZED", "Access token unknown or expired");
    }

    private static ObjectNode error(String fault, String userMessage, String technical) {
        ObjectNode n = Store.M.createObjectNode();
        n.put("fault", fault).put("userMessage", userMessage).put("technicalMessage", technical == null ? "" : technical);
        return n;
    }

    private static void write(HttpExchange ex, Req r, Object result) throws IOException {
        Headers out = ex.getResponseHeaders();
        r.out.forEach(out::set);
        byte[] bytes;
        if (result == VOID) {
            bytes = new byte[0];
        } else if (result instanceof Raw raw) {
            bytes = raw.bytes();
            out.set("Content-Type", raw.contentType());
        } else {
            bytes = Store.M.writeValueAsBytes(result);
            out.set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(r.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    // ---------------------------------------------------------------- request and error types

    /** One request: path variables, query, body, the authenticated user and the answer's status and headers. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final Map<String, String> vars = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> out = new HashMap<>();
        final byte[] body;
        int status = 200;
        Store.User user;
        String accessToken;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase();
            this.body = ex.getRequestBody().readAllBytes();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                query.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        /** The logged-in user; without an Authorization header member-only resources answer 403. */
        Store.User user() {
            if (user == null) throw new ApiError(403, "FORBIDDEN", "FORBIDDEN", "Login required");
            return user;
        }

        String path(String name) { return vars.get(name); }

        long pathLong(String name) {
            try { return Long.parseLong(vars.get(name)); }
            catch (NumberFormatException e) { throw ApiError.notFound("Not a number: " + vars.get(name)); }
        }

        String q(String name) { String v = query.get(name); return v == null || v.isEmpty() ? null : v; }

        Integer qInt(String name) { Long v = qLong(name); return v == null ? null : v.intValue(); }

        Long qLong(String name) {
            String v = q(name);
            if (v == null) return null;
            try { return Long.parseLong(v.trim()); }
            catch (NumberFormatException e) { throw ApiError.badRequest("Query " + name + " is not a number: " + v); }
        }

        JsonNode json() {
            if (body.length == 0) throw ApiError.badRequest("Empty request body");
            try { return Store.M.readTree(body); }
            catch (IOException e) { throw ApiError.badRequest("Body is not JSON: " + e.getMessage()); }
        }

        void header(String name, String value) { out.put(name, value); }

        /** Sets x-content-count to the total and returns the requested 1-based page (all when no paging given). */
        <T> List<T> page(List<T> all, Integer page, Integer size) {
            header("x-content-count", String.valueOf(all.size()));
            if (page == null && size == null) return all;
            int s = size == null || size < 1 ? 10 : size;
            int p = page == null || page < 1 ? 1 : page;
            long from = (long) (p - 1) * s;
            if (from >= all.size()) return Collections.emptyList();
            return all.subList((int) from, (int) Math.min(all.size(), from + s));
        }
    }

    /** An answer with the error body {fault, userMessage, technicalMessage}; messageKey picks the seed text. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String fault;
        final String messageKey;

        ApiError(int status, String fault, String messageKey, String technical) {
            super(technical);
            this.status = status;
            this.fault = fault;
            this.messageKey = messageKey;
        }

        static ApiError badRequest(String technical) { return new ApiError(400, "BAD_REQUEST", "BAD_REQUEST", technical); }

        static ApiError notFound(String technical) { return new ApiError(404, "NOT_FOUND", "NOT_FOUND", technical); }

        static ApiError notYours(String technical) { return new ApiError(403, "FORBIDDEN", "NOT_YOURS", technical); }
    }
}
