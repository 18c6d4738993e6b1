// Stand-in for the club's REST backend (not the real server): onboarding and tokens, profile and
// children, consents, brand (coupons, specialists, questions) and temporary image uploads.
package backendstub;

import backendstub.BackendServer.ApiError;
import backendstub.BackendServer.Req;
import backendstub.Store.Child;
import backendstub.Store.User;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Registers the onboarding, profile, consent, child, brand and temporary-image routes on a
 * BackendServer and answers each from the one Store passed in, keeping users, children, tokens and
 * images as records changed in place. Each handler reads the request's JSON body, checks it and
 * returns BackendServer.VOID, a JSON node or, for an upload, the new image key; a failed check
 * throws ApiError carrying a status and two fault names. Login, auto-login and token refresh issue
 * fresh tokens and answer with status 211 while the user is unverified.
 */
final class AccountApi {
    static final String RESET_LINK_BASE = "https://babyportal.example/password_recovery/";
    static final long RESET_TTL_MS = 3600_000L;

    private final Store s;

    AccountApi(Store store) { this.s = store; }

    void register(BackendServer b) {
        b.openRoute("POST", "onboarding/registrate", this::registrate);
        b.openRoute("POST", "onboarding/login", this::login);
        b.route("GET", "onboarding/autologin", this::autoLogin);
        b.route("GET", "onboarding/logout", this::logout);
        b.openRoute("POST", "onboarding/token", this::refreshToken);
        b.route("GET", "onboarding/validation", r -> { s.newValidationCode(r.user()); return BackendServer.VOID; });
        b.route("POST", "onboarding/validation", this::validate);
        b.openRoute("POST", "onboarding/passwordrecovery", this::passwordRecovery);
        b.openRoute("POST", "onboarding/passwordrecovery/redeem", this::redeem);
        b.route("PATCH", "onboarding/password", this::changePassword);
        b.openRoute("POST", "onboarding/thirdparty/authorize", this::thirdPartyAuthorize);
        b.openRoute("POST", "onboarding/thirdparty/registrate", this::thirdPartyRegistrate);

        b.route("GET", "profiles", r -> profile(r.user()));
        b.route("PATCH", "profiles", this::editProfile);
        b.route("GET", "profiles/consents", this::publicConsents);
        b.route("GET", "profiles/consents/unread", this::unreadConsents);
        b.route("PUT", "profiles/consents/accept", r -> { s.acceptConsents(r.user(), array(r.json())); return BackendServer.VOID; });
        b.route("GET", "profiles/children", r -> children(r.user()));
        b.route("POST", "profiles/children", this::addChildren);
        b.route("GET", "profiles/children/{childId}", r -> child(s.child(r.user(), r.pathLong("childId"))));
        b.route("PATCH", "profiles/children/{childId}", this::editChild);
        b.route("DELETE", "profiles/children/{childId}", r -> { User u = r.user(); u.children.remove(s.child(u, r.pathLong("childId"))); return BackendServer.VOID; });

        b.route("GET", "brand/coupons", this::coupons);
        b.route("GET", "brand/coupons/{id}", r -> coupon(findById(s.seed.path("coupons"), r.pathLong("id"), "coupon"), r.user != null));
        b.route("GET", "brand/consulting/specialists", r -> specialists(r.q("site")));
        b.route("GET", "brand/consulting/specialists/{id}", this::specialist);
        b.route("POST", "brand/consulting/questions", this::question);

        b.route("PUT", "images/temp", this::uploadTemporaryImage);
        b.route("DELETE", "images/{key}/temp", this::deleteTemporaryImage);
    }

    // ---------------------------------------------------------------- onboarding

    private Object registrate(Req r) {
        JsonNode body = r.json();
        String email = Store.required(body, "email").trim();
        String password = Store.required(body, "password");
        if (s.userByEmail(email) != null) throw new ApiError(409, "USER_EXISTS_WITH_CREDENTIAL", "USER_EXISTS", "E-mail already registered: " + email);
        User u = s.newUser(email, password, Store.text(body, "givenName"), null);
        u.familyName = Store.text(body, "familyName");
        s.acceptConsents(u, array(body.path("consents")));
        s.newValidationCode(u);
        s.issueTokens(u, r);
        return BackendServer.VOID;
    }

    private Object login(Req r) {
        JsonNode body = r.json();
        User u = s.userByEmail(Store.text(body, "email"));
        if (u == null || u.password == null || !u.password.equals(Store.text(body, "password")))
            throw new ApiError(400, "BAD_REQUEST", "INVALID_CREDENTIALS", "Wrong e-mail or password");
        s.issueTokens(u, r);
        if (!u.verified) r.status = 211;
        return BackendServer.VOID;
    }

    private Object autoLogin(Req r) {
        User u = r.user();
        s.revokeRefreshToken(s.accessTokens.get(r.accessToken).refreshToken());
        s.issueTokens(u, r);
        if (!u.verified) r.status = 211;
        return BackendServer.VOID;
    }

    private Object logout(Req r) {
        r.user();
        s.revokeRefreshToken(s.accessTokens.get(r.accessToken).refreshToken());
        return BackendServer.VOID;
    }

    private Object refreshToken(Req r) {
        String token = Store.text(r.json(), "token");
        Long userId = token == null ? null : s.refreshTokens.get(token);
        User u = userId == null ? null : s.users.get(userId);
        if (u == null) throw new ApiError(401, "UNAUTHORIZED", "UNAUTHORIZED", "Refresh token unknown or revoked");
        s.revokeRefreshToken(token);
        s.issueTokens(u, r);
        if (!u.verified) r.status = 211;
        return BackendServer.VOID;
    }

    private Object validate(Req r) {
        User u = r.user();
        String code = Store.text(r.json(), "code");
        if (code == null || u.validationCode == null || !u.validationCode.equalsIgnoreCase(code.trim()))
            throw new ApiError(409, "INVALID_CODE", "INVALID_CODE", "Validation code does not match");
        u.verified = true;
        u.validationCode = null;
        return BackendServer.VOID;
    }

    private Object passwordRecovery(Req r) {
        JsonNode body = r.json();
        User u = s.userByEmail(Store.required(body, "email"));
        if (u == null) throw ApiError.notFound("No user with e-mail " + Store.text(body, "email"));
        u.resetToken = UUID.randomUUID().toString().replace("-", "");
        String nonce = Store.text(body, "nonce");
        u.resetNonce = nonce == null || nonce.isBlank() ? UUID.randomUUID().toString() : nonce;
        u.resetExpiresAt = System.currentTimeMillis() + RESET_TTL_MS;
        u.lastResetLink = RESET_LINK_BASE + "token=" + u.resetToken + "&nonce=" + u.resetNonce;
        s.mailLog.accept("password reset link for " + u.email + ": " + u.lastResetLink);
        return BackendServer.VOID;
    }

    private Object redeem(Req r) {
        JsonNode body = r.json();
        String token = Store.text(body, "token"), nonce = Store.text(body, "nonce"), password = Store.text(body, "password");
        User match = null;
        for (User u : s.users.values())
            if (u.resetToken != null && u.resetToken.equals(token) && u.resetNonce.equals(nonce) && u.resetExpiresAt > System.currentTimeMillis()) match = u;
        if (match == null) throw new ApiError(409, "INVALID_TOKEN", "INVALID_TOKEN", "Reset token unknown, spent or expired");
        if (password == null || password.isBlank()) throw ApiError.badRequest("Missing password");
        match.password = password;
        match.resetToken = null;
        match.verified = true;
        s.revokeAllTokens(match);
        s.issueTokens(match, r);
        return BackendServer.VOID;
    }

    private Object changePassword(Req r) {
        User u = r.user();
        JsonNode body = r.json();
        if (u.password == null || !u.password.equals(Store.text(body, "oldPassword")))
            throw new ApiError(400, "BAD_REQUEST", "WRONG_PASSWORD", "Old password does not match");
        u.password = Store.required(body, "newPassword");
        s.revokeAllTokens(u);
        s.issueTokens(u, r);
        return BackendServer.VOID;
    }

    /**
     * The stand-in cannot check real provider tokens: the token is read as "subject|email|givenName|familyName"
     * (missing parts are derived from the subject); Apple's credential model fills e-mail and names.
     */
    private Object thirdPartyAuthorize(Req r) {
        JsonNode body = r.json();
        String type = Store.required(body, "type");
        String[] parts = Store.required(body, "token").split("\\|", -1);
        JsonNode cred = body.path("thirdPartyCredentialModel");
        String subject = parts[0];
        String email = firstNonBlank(Store.text(cred, "email"), part(parts, 1), subject + "@" + type.toLowerCase() + ".test");
        String given = firstNonBlank(Store.text(cred, "givenName"), part(parts, 2), subject);
        String family = firstNonBlank(Store.text(cred, "familyName"), part(parts, 3), null);
        String identity = type + ":" + subject;
        for (User u : s.users.values()) {
            if (u.identities.contains(identity)) {
                s.issueTokens(u, r);
                return null;
            }
        }
        if (s.userByEmail(email) != null)
            throw new ApiError(409, "THIRD_PARTY_EMAIL_CONFLICT_EXCEPTION", "EMAIL_CONFLICT", "E-mail " + email + " belongs to another account");
        ObjectNode pending = Store.M.createObjectNode();
        pending.put("identity", identity).put("email", email).put("givenName", given).put("familyName", family);
        s.pendingThirdParty.put(Store.required(body, "nonce"), pending);
        ObjectNode answer = Store.M.createObjectNode();
        return answer.put("email", email).put("familyName", family).put("givenName", given);
    }

    private Object thirdPartyRegistrate(Req r) {
        JsonNode body = r.json();
        ObjectNode pending = s.pendingThirdParty.get(Store.required(body, "nonce"));
        if (pending == null) throw ApiError.badRequest("No pending third-party authorization for this nonce");
        String email = pending.path("email").asText();
        if (s.userByEmail(email) != null)
            throw new ApiError(409, "THIRD_PARTY_EMAIL_CONFLICT_EXCEPTION", "EMAIL_CONFLICT", "E-mail " + email + " belongs to another account");
        s.pendingThirdParty.remove(body.path("nonce").asText());
        User u = s.newUser(email, null, Store.text(pending, "givenName"), null);
        u.familyName = Store.text(pending, "familyName");
        u.authType = "SOCIAL";
        u.verified = true;
        u.identities.add(pending.path("identity").asText());
        s.acceptConsents(u, array(body.path("consents")));
        s.issueTokens(u, r);
        return BackendServer.VOID;
    }

    // ---------------------------------------------------------------- profile, consents, children

    static ObjectNode profile(User u) {
        ObjectNode n = Store.M.createObjectNode();
        return n.put("id", u.id).put("givenName", u.givenName).put("email", u.email).put("nickname", u.nickname)
                .put("role", u.role).put("authType", u.authType).put("color", u.color);
    }

    private Object editProfile(Req r) {
        User u = r.user();
        JsonNode body = r.json();
        String given = Store.text(body, "givenName"), nickname = Store.text(body, "nickname"), role = Store.text(body, "role");
        if (given != null && given.isBlank()) throw ApiError.badRequest("givenName is blank");
        if (role != null && !role.equals("MOTHER") && !role.equals("FATHER")) throw ApiError.badRequest("Unknown role " + role);
        if (nickname == null || nickname.isBlank()) {
            if (u.nickname != null) throw new ApiError(400, "BAD_REQUEST", "NICKNAME_REQUIRED", "nickname was set before and cannot be cleared");
            nickname = null;
        } else {
            for (User other : s.users.values())
                if (other != u && other.nickname != null && other.nickname.equalsIgnoreCase(nickname.trim()))
                    throw new ApiError(409, "NICKNAME_TAKEN", "NICKNAME_TAKEN", "Nickname taken: " + nickname);
            nickname = nickname.trim();
        }
        if (given != null) u.givenName = given.trim();
        if (role != null) u.role = role;
        u.nickname = nickname;
        return profile(u);
    }

    private Object publicConsents(Req r) {
        ArrayNode list = Store.M.createArrayNode();
        String type = r.q("consentType");
        s.consents.forEach((t, c) -> { if (type == null || type.equals(t)) list.add(c); });
        return list;
    }

    private Object unreadConsents(Req r) {
        User u = r.user();
        ArrayNode list = Store.M.createArrayNode();
        for (JsonNode t : s.seed.path("requiredConsents")) {
            ObjectNode current = s.consents.get(t.asText());
            Long accepted = u.acceptedConsents.get(t.asText());
            if (accepted == null || accepted < current.path("id").asLong()) list.add(current);
        }
        return list;
    }

    static ObjectNode child(Child c) {
        ObjectNode n = Store.M.createObjectNode();
        return n.put("id", c.id).put("name", c.name).put("birthDate", c.birthDate).put("gender", c.gender).put("color", c.color);
    }

    private Object children(User u) {
        ArrayNode list = Store.M.createArrayNode();
        u.children.stream().sorted(Comparator.comparing((Child c) -> c.birthDate)).forEach(c -> list.add(child(c)));
        return list;
    }

    private Object addChildren(Req r) {
        User u = r.user();
        List<Child> created = new ArrayList<>();
        for (JsonNode n : array(r.json())) {
            Child c = new Child();
            c.id = s.nextId();
            c.name = Store.required(n, "name");
            c.birthDate = Store.dateOrNull(n, "birthDate");
            if (c.birthDate == null) throw ApiError.badRequest("Missing birthDate");
            c.gender = gender(Store.text(n, "gender"));
            created.add(c);
        }
        ArrayNode list = Store.M.createArrayNode();
        for (Child c : created) {
            c.color = childColor(u);
            u.children.add(c);
            list.add(child(c));
        }
        return list;
    }

    /** The first palette colour not used by the user or the other children (cycling when all are used). */
    private String childColor(User u) {
        JsonNode colors = s.seed.path("colors");
        for (JsonNode col : colors) {
            String c = col.asText();
            if (!c.equals(u.color) && u.children.stream().noneMatch(ch -> c.equals(ch.color))) return c;
        }
        return colors.path(u.children.size() % colors.size()).asText();
    }

    private Object editChild(Req r) {
        Child c = s.child(r.user(), r.pathLong("childId"));
        JsonNode body = r.json();
        String name = Store.text(body, "name");
        Long birthDate = Store.dateOrNull(body, "birthDate");
        String gender = gender(Store.text(body, "gender"));
        if (name != null && name.isBlank()) throw ApiError.badRequest("name is blank");
        if (name != null) c.name = name;
        if (birthDate != null) c.birthDate = birthDate;
        if (gender != null) c.gender = gender;
        return child(c);
    }

    private static String gender(String g) {
        if (g == null || g.equals("MALE") || g.equals("FEMALE")) return g;
        throw ApiError.badRequest("Unknown gender " + g);
    }

    // ---------------------------------------------------------------- brand

    /** Coupons valid now; guests get them without the redeemable code and barcode. */
    private Object coupons(Req r) {
        ArrayNode list = Store.M.createArrayNode();
        long now = System.currentTimeMillis();
        for (JsonNode c : s.seed.path("coupons")) {
            ObjectNode n = coupon(c, r.user != null);
            if (n.path("beginDate").asLong() <= now && now <= n.path("endDate").asLong()) list.add(n);
        }
        return list;
    }

    private ObjectNode coupon(JsonNode c, boolean member) {
        ObjectNode n = Store.pick(c, "id", "name", "description", "imageURL", "termsOfUse", "barCodeImageURL", "code", "link");
        n.put("beginDate", s.startMs + c.path("beginDays").asLong() * Store.DAY);
        n.put("endDate", s.startMs + c.path("endDays").asLong() * Store.DAY);
        if (!member) n.putNull("barCodeImageURL").putNull("code");
        return n;
    }

    private List<JsonNode> specialistsOf(String site) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode sp : s.seed.path("specialists"))
            for (JsonNode si : sp.path("sites")) if (site == null || si.asText().equals(site)) { list.add(sp); break; }
        return list;
    }

    private Object specialists(String site) {
        ArrayNode list = Store.M.createArrayNode();
        for (JsonNode sp : specialistsOf(site)) list.add(Store.pick(sp, "id", "name", "specialization", "profession", "description", "imageURL"));
        return list;
    }

    private Object specialist(Req r) {
        long id = r.pathLong("id");
        for (JsonNode sp : specialistsOf(r.q("site")))
            if (sp.path("id").asLong() == id) return Store.pick(sp, "id", "name", "specialization", "profession", "description", "imageURL");
        throw ApiError.notFound("No specialist " + id + " on site " + r.q("site"));
    }

    private Object question(Req r) {
        User u = r.user();
        JsonNode body = r.json();
        Long specialistId = Store.longOrNull(body, "specialistId");
        if (specialistId == null || specialistsOf(r.q("site")).stream().noneMatch(sp -> sp.path("id").asLong() == specialistId))
            throw ApiError.badRequest("Unknown specialistId " + specialistId);
        ObjectNode q = Store.pick(body, "email", "name", "phoneNumber", "question", "specialistId", "subject");
        Store.required(q, "question");
        q.put("id", s.nextId()).put("userId", u.id).put("site", r.q("site")).put("date", System.currentTimeMillis());
        s.questions.add(q);
        return BackendServer.VOID;
    }

    // ---------------------------------------------------------------- temporary images

    private Object uploadTemporaryImage(Req r) {
        User u = r.user();
        String ct = r.ex.getRequestHeaders().getFirst("Content-Type");
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi < 0) throw ApiError.badRequest("Expected multipart/form-data");
        String boundary = "--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).matches("(?s).*name=\"?image\"?.*")) continue;
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            boolean png = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
            String key = "tmp-" + UUID.randomUUID() + (png ? ".png" : ".jpeg");
            s.images.put(key, new Store.Image(bytes, png ? "image/png" : "image/jpeg", u.id));
            return key;
        }
        throw ApiError.badRequest("No multipart part named image");
    }

    private Object deleteTemporaryImage(Req r) {
        User u = r.user();
        Store.Image img = s.images.get(r.path("key"));
        if (img == null || img.tempOwner == null) throw ApiError.notFound("No temporary image " + r.path("key"));
        if (img.tempOwner != u.id) throw ApiError.notYours("Image belongs to another user");
        s.images.remove(r.path("key"));
        return BackendServer.VOID;
    }

    // ---------------------------------------------------------------- helpers

    static JsonNode findById(JsonNode array, long id, String what) {
        for (JsonNode n : array) if (n.path("id").asLong() == id) return n;
        throw ApiError.notFound("No " + what + " " + id);
    }

    static JsonNode array(JsonNode n) {
        if (n == null || n.isNull() || n.isMissingNode()) return Store.M.createArrayNode();
        if (!n.isArray()) throw ApiError.badRequest("Expected a JSON array");
        return n;
    }

    private static String part(String[] parts, int i) { return i < parts.length ? parts[i] : null; }

    private static String firstNonBlank(String... values) {
        for (String v : values) if (v != null && !v.isBlank()) return v;
        return null;
    }
}
