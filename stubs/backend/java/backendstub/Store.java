// Stand-in for the club's REST backend (not the real server): the in-memory state, seed loading,
// users and tokens, and the small JSON helpers the endpoint groups share.
package backendstub;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.StdDateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds all mutable state in plain maps and lists built from one seed JSON tree. The constructor
 * indexes consents, article and forum categories, articles and conversations, creates the seed
 * users as verified with the seed's required consents accepted, numbers seed comments per
 * conversation in seed order, and records every relative image path found anywhere in the seed.
 * issueTokens pairs each access token with a refresh token, and access-token lookups return null
 * once a session has expired. The revoke methods drop sessions by refresh token or by user. The
 * snapshot methods render users and comments as JSON for tests. The static helpers read optional
 * fields and turn malformed numbers or dates into bad-request errors.
 */
final class Store {
    static final ObjectMapper M = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    static final long DAY = 24L * 3600 * 1000;
    static final String SEED_RESOURCE = "backend-seed.json";
    static final String SEED_PATH = "stubs/backend/resources/backend-seed.json";

    final JsonNode seed;
    final long startMs = System.currentTimeMillis();
    long tokenTtlMs;
    /** Where the "mails" (validation codes, reset links) are logged; silent unless started from main. */
    java.util.function.Consumer<String> mailLog = m -> { };
    private final AtomicLong ids = new AtomicLong(1000);

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> accessTokens = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    /** nonce of a third-party authorize answered with credentials -> {identity, email, givenName, familyName}. */
    final Map<String, ObjectNode> pendingThirdParty = new HashMap<>();
    final Map<String, Image> images = new HashMap<>();
    final Set<String> seededImageKeys = new HashSet<>();
    final Map<String, ObjectNode> consents = new LinkedHashMap<>();
    final List<JsonNode> questions = new ArrayList<>();

    final Map<Long, JsonNode> articleCategories = new LinkedHashMap<>();
    final Map<Long, JsonNode> articles = new LinkedHashMap<>();
    final Map<Long, JsonNode> forumCategories = new LinkedHashMap<>();
    final Map<Long, JsonNode> conversations = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();

    record Session(long userId, long expiresAt, String refreshToken) { }

    static final class Image {
        final byte[] bytes;
        final String contentType;
        Long tempOwner;
        Image(byte[] bytes, String contentType, Long tempOwner) { this.bytes = bytes; this.contentType = contentType; this.tempOwner = tempOwner; }
    }

    static final class User {
        long id;
        String email, password, givenName, familyName, nickname, role, authType = "EMAIL", color;
        boolean verified;
        String validationCode, resetToken, resetNonce, lastResetLink;
        long resetExpiresAt;
        boolean newsletter;
        final Map<String, Long> acceptedConsents = new HashMap<>();
        final Set<String> identities = new HashSet<>();
        final List<Child> children = new ArrayList<>();
        ObjectNode basicBody;
        final Map<Long, ObjectNode> weeklyWeights = new LinkedHashMap<>();
        final Map<Long, ObjectNode> symptomDiaries = new LinkedHashMap<>();
        final Set<Long> readArticles = new HashSet<>(), openedArticles = new HashSet<>(), favourites = new HashSet<>();
    }

    static final class Child {
        long id;
        String name, gender, color;
        Long birthDate;
        final Map<Long, ObjectNode> growthDiaries = new LinkedHashMap<>();
        final Map<Long, ObjectNode> symptomDiaries = new LinkedHashMap<>();
        final Map<Long, ObjectNode> meals = new LinkedHashMap<>();
    }

    static final class Comment {
        long id, conversationId, authorId, insertDate;
        Long parentId;
        int sequence;
        String content, imageUrl, state = "NORMAL";
        final Set<Long> likes = new HashSet<>(), reports = new HashSet<>(), readers = new HashSet<>();
    }

    Store(JsonNode seed, long tokenTtlSeconds) {
        this.seed = seed;
        this.tokenTtlMs = tokenTtlSeconds * 1000L;
        for (JsonNode c : seed.path("consents")) consents.put(c.path("consentType").asText(), (ObjectNode) c);
        for (JsonNode c : seed.path("articleCategories")) articleCategories.put(c.path("id").asLong(), c);
        for (JsonNode a : seed.path("articles")) articles.put(a.path("id").asLong(), a);
        for (JsonNode c : seed.path("forumCategories")) forumCategories.put(c.path("id").asLong(), c);
        for (JsonNode c : seed.path("conversations")) conversations.put(c.path("id").asLong(), c);
        for (JsonNode s : seed.path("users")) {
            User u = newUser(s.path("email").asText(), s.path("password").asText(), s.path("givenName").asText(), s.path("id").asLong());
            u.nickname = text(s, "nickname");
            u.role = text(s, "role");
            u.verified = true;
            for (JsonNode t : seed.path("requiredConsents")) u.acceptedConsents.put(t.asText(), consents.get(t.asText()).path("id").asLong());
        }
        Map<Long, Integer> sequences = new HashMap<>();
        for (JsonNode s : seed.path("comments")) {
            Comment c = new Comment();
            c.id = s.path("id").asLong();
            c.conversationId = s.path("conversationId").asLong();
            c.authorId = s.path("authorId").asLong();
            c.parentId = s.hasNonNull("parentId") ? s.path("parentId").asLong() : null;
            c.content = s.path("content").asText();
            c.insertDate = startMs - s.path("hoursAgo").asLong() * 3600_000L;
            c.sequence = sequences.merge(c.conversationId, 1, Integer::sum);
            c.readers.add(c.authorId);
            comments.put(c.id, c);
        }
        collectImageKeys(seed);
    }

    /** The seed from the classpath resource, else from the file under the working directory. */
    static JsonNode loadSeed() throws IOException {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(SEED_RESOURCE)) {
            if (in != null) return M.readTree(in);
        }
        return M.readTree(Files.readAllBytes(Path.of(SEED_PATH)));
    }

    private void collectImageKeys(JsonNode n) {
        if (n.isObject()) {
            n.fields().forEachRemaining(e -> {
                if (e.getValue().isTextual() && (e.getKey().equals("image") || e.getKey().toLowerCase(Locale.ROOT).endsWith("imageurl"))
                        && !e.getValue().asText().startsWith("http")) seededImageKeys.add(e.getValue().asText());
                else collectImageKeys(e.getValue());
            });
        } else if (n.isArray()) {
            n.forEach(this::collectImageKeys);
        }
    }

    long nextId() { return ids.incrementAndGet(); }

    String message(String key) {
        JsonNode m = seed.path("messages").path(key);
        return m.isTextual() ? m.asText() : seed.path("messages").path("BAD_REQUEST").asText(key);
    }

    // ---------------------------------------------------------------- users and tokens

    User newUser(String email, String password, String givenName, Long id) {
        User u = new User();
        u.id = id != null ? id : nextId();
        u.email = email;
        u.password = password;
        u.givenName = givenName;
        JsonNode colors = seed.path("colors");
        u.color = colors.path((int) (u.id % colors.size())).asText();
        users.put(u.id, u);
        return u;
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    User userForAccessToken(String token) {
        Session s = accessTokens.get(token);
        if (s == null || s.expiresAt < System.currentTimeMillis()) return null;
        return users.get(s.userId);
    }

    /** Issues a new access and refresh token pair into the answer's "Bearer" and "RefreshToken" headers. */
    void issueTokens(User u, BackendServer.Req r) {
        String access = "at-" + UUID.randomUUID().toString().replace("-", "");
        String refresh = "rt-" + UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, new Session(u.id, System.currentTimeMillis() + tokenTtlMs, refresh));
        refreshTokens.put(refresh, u.id);
        r.header("Bearer", access);
        r.header("RefreshToken", refresh);
    }

    /** Drops a refresh token and every access token issued with it. */
    void revokeRefreshToken(String refresh) {
        refreshTokens.remove(refresh);
        accessTokens.values().removeIf(s -> s.refreshToken.equals(refresh));
    }

    void revokeAllTokens(User u) {
        refreshTokens.values().removeIf(id -> id == u.id);
        accessTokens.values().removeIf(s -> s.userId == u.id);
    }

    void expireAccessTokens() {
        accessTokens.replaceAll((k, s) -> new Session(s.userId, 0, s.refreshToken));
    }

    String newValidationCode(User u) {
        u.validationCode = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
        mailLog.accept("validation code for " + u.email + ": " + u.validationCode);
        return u.validationCode;
    }

    void acceptConsents(User u, JsonNode types) {
        for (JsonNode t : types) {
            ObjectNode c = consents.get(t.asText());
            if (c == null) throw BackendServer.ApiError.badRequest("Unknown consent type " + t.asText());
            u.acceptedConsents.put(t.asText(), c.path("id").asLong());
            if (t.asText().equals("NEWSLETTER")) u.newsletter = true;
        }
    }

    void publishConsent(String type, String content) {
        ObjectNode c = M.createObjectNode();
        c.put("id", nextId()).put("consentType", type).put("content", content);
        consents.put(type, c);
    }

    Child child(User u, long childId) {
        for (Child c : u.children) if (c.id == childId) return c;
        throw BackendServer.ApiError.notFound("No child " + childId + " for this user");
    }

    /** Pregnancy-week scale: 1..40 before the (due) birth date, 40 + age in weeks after it. */
    static int stageWeek(long birthDate, long now) {
        if (birthDate > now) return 40 - (int) Math.ceil((birthDate - now) / (7.0 * DAY));
        return 40 + (int) ((now - birthDate) / (7 * DAY));
    }

    // ---------------------------------------------------------------- test snapshots

    JsonNode snapshot(User u) {
        ObjectNode n = M.createObjectNode();
        n.put("id", u.id).put("email", u.email).put("givenName", u.givenName).put("nickname", u.nickname)
                .put("role", u.role).put("authType", u.authType).put("verified", u.verified).put("newsletter", u.newsletter);
        n.set("acceptedConsents", M.valueToTree(u.acceptedConsents));
        n.set("identities", M.valueToTree(u.identities));
        ArrayNode children = n.putArray("children");
        for (Child c : u.children) {
            ObjectNode cn = children.addObject();
            cn.put("id", c.id).put("name", c.name).put("birthDate", c.birthDate).put("gender", c.gender);
            cn.set("growthDiaries", M.valueToTree(c.growthDiaries.values()));
            cn.set("symptomDiaries", M.valueToTree(c.symptomDiaries.values()));
            cn.set("meals", M.valueToTree(c.meals.values()));
        }
        n.set("basicBody", u.basicBody);
        n.set("weeklyWeights", M.valueToTree(u.weeklyWeights.values()));
        n.set("symptomDiaries", M.valueToTree(u.symptomDiaries.values()));
        n.set("readArticles", M.valueToTree(u.readArticles));
        n.set("openedArticles", M.valueToTree(u.openedArticles));
        n.set("favouriteConversations", M.valueToTree(u.favourites));
        return n;
    }

    List<JsonNode> commentSnapshot(long conversationId) {
        List<JsonNode> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.conversationId != conversationId) continue;
            ObjectNode n = M.createObjectNode();
            n.put("id", c.id).put("parentId", c.parentId).put("authorId", c.authorId).put("sequence", c.sequence)
                    .put("content", c.content).put("imageUrl", c.imageUrl).put("state", c.state)
                    .put("likeCount", c.likes.size()).put("reportCount", c.reports.size());
            list.add(n);
        }
        return list;
    }

    List<String> temporaryImageKeys() {
        List<String> keys = new ArrayList<>();
        images.forEach((k, v) -> { if (v.tempOwner != null) keys.add(k); });
        return keys;
    }

    // ---------------------------------------------------------------- JSON helpers

    static String text(JsonNode n, String field) {
        JsonNode v = n.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    static String required(JsonNode n, String field) {
        String v = text(n, field);
        if (v == null || v.isBlank()) throw BackendServer.ApiError.badRequest("Missing " + field);
        return v;
    }

    static Long longOrNull(JsonNode n, String field) {
        JsonNode v = n.get(field);
        if (v == null || v.isNull()) return null;
        if (v.isNumber()) return v.asLong();
        try { return Long.parseLong(v.asText().trim()); }
        catch (NumberFormatException e) { throw BackendServer.ApiError.badRequest(field + " is not a number"); }
    }

    static Double doubleOrNull(JsonNode n, String field) {
        JsonNode v = n.get(field);
        if (v == null || v.isNull()) return null;
        if (v.isNumber()) return v.asDouble();
        try { return Double.parseDouble(v.asText().trim().replace(',', '.')); }
        catch (NumberFormatException e) { throw BackendServer.ApiError.badRequest(field + " is not a number"); }
    }

    /** A date field as epoch milliseconds: numbers, ISO-8601 and yyyy-MM-dd / yyyy.MM.dd strings are accepted. */
    static Long dateOrNull(JsonNode n, String field) {
        JsonNode v = n.get(field);
        if (v == null || v.isNull()) return null;
        if (v.isNumber()) return v.asLong();
        return parseDate(v.asText(), field);
    }

    static Long parseDate(String s, String what) {
        if (s == null || s.isBlank()) return null;
        s = s.trim();
        if (s.matches("-?\\d{9,}")) return Long.parseLong(s);
        if (s.matches("\\d{4}\\.\\d{2}\\.\\d{2}\\.?")) return LocalDate.parse(s.substring(0, 10), DateTimeFormatter.ofPattern("yyyy.MM.dd")).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        try { return new StdDateFormat().withLenient(true).parse(s).getTime(); }
        catch (ParseException e) { throw BackendServer.ApiError.badRequest(what + " is not a date: " + s); }
    }

    /** An object with only the listed fields of the source (the client rejects unknown properties). */
    static ObjectNode pick(JsonNode src, String... fields) {
        ObjectNode n = M.createObjectNode();
        for (String f : fields) n.set(f, src.hasNonNull(f) ? src.get(f) : null);
        return n;
    }

    /** Lower case without accents, for searching Hungarian text. */
    static String fold(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    static <T> void removeIf(Map<Long, T> map, java.util.function.Predicate<T> p) {
        for (Iterator<T> it = map.values().iterator(); it.hasNext(); ) if (p.test(it.next())) it.remove();
    }
}
