// Stand-in for the club's REST backend (not the real server): knowledge base, forum and the image
// host (GET /api/images/{key}), computed from the seed content and the per-user marks.
package backendstub;

import backendstub.BackendServer.ApiError;
import backendstub.BackendServer.Req;
import backendstub.Store.Child;
import backendstub.Store.Comment;
import backendstub.Store.User;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ContentApi {
    private final Store s;
    private final Map<String, byte[]> placeholders = new HashMap<>();

    ContentApi(Store store) { this.s = store; }

    void register(BackendServer b) {
        b.route("GET", "knowledgebase/articles/categories", r -> categories(s.articleCategories, r.qInt("depth"), r.qLong("parentCategoryId"), false));
        b.route("GET", "knowledgebase/articles/relevant", this::relevantArticles);
        b.route("GET", "knowledgebase/articles", this::articles);
        b.route("GET", "knowledgebase/articles/{url}", this::articleByUrl);
        b.route("PUT", "knowledgebase/articles/{id}/read", this::markRead);
        // Guests open articles too: the client sends this without a session and takes no error from it.
        b.route("PUT", "knowledgebase/articles/{id}/opened", r -> { long id = article(r.pathLong("id")).path("id").asLong(); if (r.user != null) r.user.openedArticles.add(id); return BackendServer.VOID; });

        b.route("GET", "forum/conversations/categories", r -> categories(s.forumCategories, r.qInt("depth"), r.qLong("parentId"), true));
        b.route("GET", "forum/conversations/relevant", this::relevantConversations);
        b.route("GET", "forum/conversations/commented", this::commentedConversations);
        b.route("GET", "forum/conversations/favourites", this::favouriteConversations);
        b.route("GET", "forum/conversations/preview", this::preview);
        b.route("GET", "forum/conversations", this::conversations);
        b.route("GET", "forum/conversations/{id}", r -> conversation(conversationNode(r.pathLong("id")), r.user, true));
        b.route("PUT", "forum/conversations/{id}/favourites", this::toggleFavourite);
        b.route("GET", "forum/conversations/{id}/comments", this::comments);
        b.route("POST", "forum/conversations/{id}/comments", this::postComment);
        b.route("GET", "forum/conversations/{id}/comments/{commentId}/details", r -> comment(commentOf(r), r.user));
        b.route("PATCH", "forum/conversations/{id}/comments/{commentId}", this::editComment);
        b.route("DELETE", "forum/conversations/{id}/comments/{commentId}", this::deleteComment);
        b.route("PUT", "forum/conversations/{id}/comments/{commentId}/like", r -> { User u = r.user(); Comment c = commentOf(r); if (!c.likes.remove(u.id)) c.likes.add(u.id); return BackendServer.VOID; });
        b.route("PUT", "forum/conversations/{id}/comments/{commentId}/report", r -> { commentOf(r).reports.add(r.user().id); return BackendServer.VOID; });
        b.route("PUT", "forum/conversations/{id}/comments/{commentId}/read", this::readComment);

        b.route("GET", "images/{key}", this::image);
    }

    // ---------------------------------------------------------------- categories

    private static Long parentOf(JsonNode c) { return c.hasNonNull("parentId") ? c.path("parentId").asLong() : null; }

    private static int depth(Map<Long, JsonNode> all, JsonNode c) {
        int d = 0;
        for (Long p = parentOf(c); p != null && all.containsKey(p); p = parentOf(all.get(p))) d++;
        return d;
    }

    /** The category and all of its descendants. */
    private static List<Long> subtree(Map<Long, JsonNode> all, long id) {
        List<Long> ids = new ArrayList<>(List.of(id));
        for (int i = 0; i < ids.size(); i++)
            for (JsonNode c : all.values()) if (ids.get(i).equals(parentOf(c))) ids.add(c.path("id").asLong());
        return ids;
    }

    private ObjectNode category(Map<Long, JsonNode> all, JsonNode c, boolean forum) {
        List<Long> sub = subtree(all, c.path("id").asLong());
        ObjectNode n = Store.M.createObjectNode();
        n.put("id", c.path("id").asLong()).put("name", c.path("name").asText());
        if (forum) {
            n.put("depth", depth(all, c)).put("parentId", parentOf(c));
            n.put("conversationCount", s.conversations.values().stream().filter(v -> sub.contains(v.path("categoryId").asLong())).count());
        } else {
            n.put("parentId", parentOf(c));
            n.put("publishedArticleCount", s.articles.values().stream().filter(a -> inAny(a.path("categoryIds"), sub)).count());
            n.put("depth", depth(all, c));
        }
        return n;
    }

    private Object categories(Map<Long, JsonNode> all, Integer depth, Long parentId, boolean forum) {
        ArrayNode list = Store.M.createArrayNode();
        for (JsonNode c : all.values()) {
            if (parentId != null && !parentId.equals(parentOf(c))) continue;
            if (depth != null && depth(all, c) > depth) continue;
            list.add(category(all, c, forum));
        }
        return list;
    }

    private static boolean inAny(JsonNode ids, List<Long> set) {
        for (JsonNode id : ids) if (set.contains(id.asLong())) return true;
        return false;
    }

    // ---------------------------------------------------------------- articles

    private JsonNode article(long id) {
        JsonNode a = s.articles.get(id);
        if (a == null) throw ApiError.notFound("No article " + id);
        return a;
    }

    private static boolean relevantFor(JsonNode a, Child c, long now) {
        JsonNode stage = a.path("stage");
        if (!stage.isArray() || c.birthDate == null) return false;
        int w = Store.stageWeek(c.birthDate, now);
        return stage.path(0).asInt() <= w && w <= stage.path(1).asInt();
    }

    private List<Child> relevantChildren(JsonNode a, User u) {
        List<Child> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        if (u != null) for (Child c : u.children) if (relevantFor(a, c, now)) list.add(c);
        return list;
    }

    private Long conversationOf(long articleId) {
        for (JsonNode c : s.conversations.values()) if (c.path("articleId").asLong() == articleId) return c.path("id").asLong();
        return null;
    }

    /** ArticleModel as the user sees it; full adds content and related articles (the detail view). */
    private ObjectNode articleModel(JsonNode a, User u, boolean full) {
        long id = a.path("id").asLong();
        List<Child> relevant = relevantChildren(a, u);
        ObjectNode n = Store.M.createObjectNode();
        n.put("id", id).put("title", a.path("title").asText()).put("url", a.path("url").asText());
        n.putObject("author").put("name", a.path("author").asText());
        n.put("lead", a.path("lead").asText()).put("content", full ? a.path("content").asText() : null);
        n.put("isRead", u != null && u.readArticles.contains(id)).put("isRelevant", !relevant.isEmpty());
        n.put("publishDate", s.startMs - a.path("daysAgo").asLong() * Store.DAY);
        ArrayNode labels = n.putArray("labels");
        for (Child c : relevant) labels.addObject().put("label", c.name).put("childId", c.id).put("labelType", "CHILD");
        for (JsonNode l : a.path("labels")) labels.addObject().put("label", l.asText()).putNull("childId").put("labelType", "BASIC");
        ArrayNode cats = n.putArray("categories");
        for (JsonNode cid : a.path("categoryIds")) if (s.articleCategories.containsKey(cid.asLong())) cats.add(category(s.articleCategories, s.articleCategories.get(cid.asLong()), false));
        n.put("metaTitle", a.path("title").asText()).put("metaDescription", a.path("lead").asText());
        n.set("metaKeywords", a.path("keywords").deepCopy());
        if (full) {
            ArrayNode related = n.putArray("relatedArticles");
            for (JsonNode rid : a.path("relatedIds")) if (s.articles.containsKey(rid.asLong())) related.add(articleModel(s.articles.get(rid.asLong()), u, false));
        } else {
            n.putNull("relatedArticles");
        }
        ArrayNode images = n.putArray("images");
        images.addObject().put("imageUrl", a.path("image").asText()).put("alt", a.path("title").asText()).put("type", "MAIN");
        images.addObject().put("imageUrl", a.path("image").asText()).put("alt", a.path("title").asText()).put("type", "SQUARE");
        n.put("isPrimary", a.path("isPrimary").asBoolean(false)).put("conversationId", conversationOf(id));
        return n;
    }

    private ArrayNode articleList(List<JsonNode> all, Req r) {
        ArrayNode list = Store.M.createArrayNode();
        for (JsonNode a : r.page(all, r.qInt("page"), r.qInt("size"))) list.add(articleModel(a, r.user, false));
        return list;
    }

    /** Relevant to the user's children (x-viewtype RELEVANT), otherwise the most opened ones (POPULAR). */
    private Object relevantArticles(Req r) {
        Long childId = r.qLong("childId");
        List<JsonNode> relevant = new ArrayList<>();
        long now = System.currentTimeMillis();
        if (childId != null) {
            Child c = s.child(r.user(), childId);
            for (JsonNode a : s.articles.values()) if (relevantFor(a, c, now)) relevant.add(a);
        } else {
            for (JsonNode a : s.articles.values()) if (!relevantChildren(a, r.user).isEmpty()) relevant.add(a);
        }
        if (!relevant.isEmpty() || childId != null) {
            relevant.sort(Comparator.comparingLong(a -> a.path("daysAgo").asLong()));
            r.header("x-viewtype", "RELEVANT");
            return articleList(relevant, r);
        }
        List<JsonNode> popular = new ArrayList<>(s.articles.values());
        popular.sort(Comparator.comparingLong((JsonNode a) -> -s.users.values().stream().filter(u -> u.openedArticles.contains(a.path("id").asLong())).count())
                .thenComparingLong(a -> a.path("daysAgo").asLong()));
        r.header("x-viewtype", "POPULAR");
        return articleList(popular, r);
    }

    /** By category (with its sub-categories) and/or a search string on title, lead and keywords; newest first. */
    private Object articles(Req r) {
        Long categoryId = r.qLong("categoryId");
        String search = r.q("searchString");
        List<Long> cats = categoryId == null ? null : subtree(s.articleCategories, categoryId);
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode a : s.articles.values()) {
            if (cats != null && !inAny(a.path("categoryIds"), cats)) continue;
            if (search != null && !matches(search, a.path("title").asText(), a.path("lead").asText(), a.path("keywords").toString())) continue;
            found.add(a);
        }
        found.sort(Comparator.comparingLong(a -> a.path("daysAgo").asLong()));
        return articleList(found, r);
    }

    private static boolean matches(String search, String... texts) {
        String q = Store.fold(search.trim());
        for (String t : texts) if (Store.fold(t).contains(q)) return true;
        return false;
    }

    private Object articleByUrl(Req r) {
        for (JsonNode a : s.articles.values()) if (a.path("url").asText().equals(r.path("url"))) return articleModel(a, r.user, true);
        throw ApiError.notFound("No article with url " + r.path("url"));
    }

    /** Toggles the read mark and returns the article. */
    private Object markRead(Req r) {
        User u = r.user();
        JsonNode a = article(r.pathLong("id"));
        long id = a.path("id").asLong();
        if (!u.readArticles.remove(id)) u.readArticles.add(id);
        return articleModel(a, u, true);
    }

    // ---------------------------------------------------------------- conversations

    private JsonNode conversationNode(long id) {
        JsonNode c = s.conversations.get(id);
        if (c == null) throw ApiError.notFound("No conversation " + id);
        return c;
    }

    private List<Comment> commentsOf(long conversationId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : s.comments.values()) if (c.conversationId == conversationId) list.add(c);
        return list;
    }

    private long lastActivity(JsonNode conv) {
        long last = s.startMs - conv.path("daysAgo").asLong() * Store.DAY;
        for (Comment c : commentsOf(conv.path("id").asLong())) last = Math.max(last, c.insertDate);
        return last;
    }

    private static boolean unread(Comment c, User u) { return u != null && !c.readers.contains(u.id) && !"DELETED".equals(c.state); }

    private ObjectNode conversation(JsonNode c, User u, boolean withArticle) {
        long id = c.path("id").asLong();
        List<Comment> list = commentsOf(id);
        ObjectNode n = Store.M.createObjectNode();
        n.put("id", id).put("title", c.path("title").asText()).put("isClosed", c.path("isClosed").asBoolean());
        n.put("commentCount", list.stream().filter(x -> !"DELETED".equals(x.state)).count());
        n.put("newComment", list.stream().filter(x -> unread(x, u)).count());
        JsonNode a = s.articles.get(c.path("articleId").asLong());
        n.set("article", withArticle && a != null ? articleModel(a, u, false) : null);
        n.putArray("images").addObject().put("id", id).put("imageType", "MAIN").put("imageUrl", c.path("image").asText()).put("alt", c.path("title").asText());
        n.put("setFavourite", u != null && u.favourites.contains(id)).put("isPrimary", c.path("isPrimary").asBoolean());
        return n;
    }

    private ArrayNode conversationList(List<JsonNode> all, Req r) {
        ArrayNode list = Store.M.createArrayNode();
        for (JsonNode c : r.page(all, r.qInt("page"), r.qInt("size"))) list.add(conversation(c, r.user, true));
        return list;
    }

    private List<JsonNode> byActivity(java.util.function.Predicate<JsonNode> filter) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode c : s.conversations.values()) if (filter.test(c)) list.add(c);
        list.sort(Comparator.comparingLong(c -> -lastActivity(c)));
        return list;
    }

    private Object relevantConversations(Req r) {
        List<JsonNode> relevant = byActivity(c -> s.articles.containsKey(c.path("articleId").asLong())
                && !relevantChildren(s.articles.get(c.path("articleId").asLong()), r.user).isEmpty());
        if (!relevant.isEmpty()) {
            r.header("x-viewtype", "RELEVANT");
            return conversationList(relevant, r);
        }
        List<JsonNode> popular = byActivity(c -> true);
        popular.sort(Comparator.comparingLong(c -> -commentsOf(c.path("id").asLong()).size()));
        r.header("x-viewtype", "POPULAR");
        return conversationList(popular, r);
    }

    private Object commentedConversations(Req r) {
        User u = r.user();
        return conversationList(byActivity(c -> commentsOf(c.path("id").asLong()).stream().anyMatch(x -> x.authorId == u.id)), r);
    }

    private Object favouriteConversations(Req r) {
        User u = r.user();
        return conversationList(byActivity(c -> u.favourites.contains(c.path("id").asLong())), r);
    }

    /** Per top-level category its three most recently active conversations. */
    private Object preview(Req r) {
        ArrayNode list = Store.M.createArrayNode();
        for (JsonNode cat : s.forumCategories.values()) {
            if (parentOf(cat) != null) continue;
            List<Long> sub = subtree(s.forumCategories, cat.path("id").asLong());
            ObjectNode p = list.addObject();
            p.set("category", category(s.forumCategories, cat, true));
            ArrayNode convs = p.putArray("conversations");
            byActivity(c -> sub.contains(c.path("categoryId").asLong())).stream().limit(3).forEach(c -> convs.add(conversation(c, r.user, true)));
        }
        return list;
    }

    private Object conversations(Req r) {
        Long categoryId = r.qLong("categoryId");
        String search = r.q("searchString");
        List<Long> cats = categoryId == null ? null : subtree(s.forumCategories, categoryId);
        return conversationList(byActivity(c -> (cats == null || cats.contains(c.path("categoryId").asLong()))
                && (search == null || matches(search, c.path("title").asText()))), r);
    }

    private Object toggleFavourite(Req r) {
        User u = r.user();
        long id = conversationNode(r.pathLong("id")).path("id").asLong();
        if (!u.favourites.remove(id)) u.favourites.add(id);
        return BackendServer.VOID;
    }

    // ---------------------------------------------------------------- comments

    private Comment commentOf(Req r) {
        long conversationId = conversationNode(r.pathLong("id")).path("id").asLong();
        Comment c = s.comments.get(r.pathLong("commentId"));
        if (c == null || c.conversationId != conversationId) throw ApiError.notFound("No comment " + r.path("commentId") + " in conversation " + conversationId);
        return c;
    }

    private ObjectNode comment(Comment c, User u) {
        List<Comment> replies = new ArrayList<>();
        for (Comment x : s.comments.values()) if (Long.valueOf(c.id).equals(x.parentId)) replies.add(x);
        User author = s.users.get(c.authorId);
        ObjectNode n = Store.M.createObjectNode();
        n.put("id", c.id).put("parentId", c.parentId).put("content", "DELETED".equals(c.state) ? "" : c.content).put("insertDate", c.insertDate);
        n.putObject("profile").put("id", c.authorId).put("nickname", author == null ? null : author.nickname);
        n.put("sequence", c.sequence).put("imageUrl", "DELETED".equals(c.state) ? null : c.imageUrl);
        n.put("likeCount", c.likes.size()).put("reportCount", c.reports.size());
        n.put("subCommentCount", replies.stream().filter(x -> !"DELETED".equals(x.state)).count());
        n.put("newSubCommentCount", replies.stream().filter(x -> unread(x, u)).count());
        n.putNull("subComments");
        n.put("liked", u != null && c.likes.contains(u.id)).put("reported", u != null && c.reports.contains(u.id));
        n.put("readComment", u == null || c.readers.contains(u.id)).put("state", c.state);
        return n;
    }

    /** One thread level (top level without parentId), orderBy 0 ascending / 1 descending by sequence, paged. */
    private Object comments(Req r) {
        long conversationId = conversationNode(r.pathLong("id")).path("id").asLong();
        Long parentId = r.qLong("parentId");
        List<Comment> list = new ArrayList<>();
        for (Comment c : commentsOf(conversationId)) if (parentId == null ? c.parentId == null : parentId.equals(c.parentId)) list.add(c);
        Integer orderBy = r.qInt("orderBy");
        list.sort(Comparator.comparingInt(c -> orderBy != null && orderBy == 1 ? -c.sequence : c.sequence));
        ArrayNode out = Store.M.createArrayNode();
        for (Comment c : r.page(list, r.qInt("page"), r.qInt("size"))) out.add(comment(c, r.user));
        return out;
    }

    private Object postComment(Req r) {
        User u = r.user();
        JsonNode conv = conversationNode(r.pathLong("id"));
        if (conv.path("isClosed").asBoolean()) throw new ApiError(403, "FORBIDDEN", "CONVERSATION_CLOSED", "Conversation is closed");
        if (u.nickname == null) throw new ApiError(400, "BAD_REQUEST", "NICKNAME_MISSING", "A nickname is needed before commenting");
        JsonNode body = r.json();
        Comment c = new Comment();
        c.id = s.nextId();
        c.conversationId = conv.path("id").asLong();
        c.authorId = u.id;
        c.parentId = Store.longOrNull(body, "parentId");
        if (c.parentId != null) {
            Comment parent = s.comments.get(c.parentId);
            if (parent == null || parent.conversationId != c.conversationId || parent.parentId != null)
                throw ApiError.badRequest("parentId " + c.parentId + " is not a top-level comment of this conversation");
        }
        c.content = Store.required(body, "content");
        c.imageUrl = claimImage(Store.text(body, "imageUrl"), u);
        c.insertDate = System.currentTimeMillis();
        c.sequence = commentsOf(c.conversationId).stream().mapToInt(x -> x.sequence).max().orElse(0) + 1;
        c.readers.add(u.id);
        s.comments.put(c.id, c);
        return BackendServer.VOID;
    }

    /** A temporary image of the user becomes permanent when a comment refers to it. */
    private String claimImage(String key, User u) {
        if (key == null || key.isBlank()) return null;
        Store.Image img = s.images.get(key);
        if (img == null && !s.seededImageKeys.contains(key)) throw ApiError.badRequest("Unknown image " + key);
        if (img != null && img.tempOwner != null) {
            if (img.tempOwner != u.id) throw ApiError.notYours("Image belongs to another user");
            img.tempOwner = null;
        }
        return key;
    }

    private Object editComment(Req r) {
        User u = r.user();
        Comment c = commentOf(r);
        if (c.authorId != u.id) throw ApiError.notYours("Only the author can edit a comment");
        if ("DELETED".equals(c.state)) throw ApiError.badRequest("Comment is deleted");
        JsonNode body = r.json();
        c.content = Store.required(body, "content");
        String img = claimImage(Store.text(body, "imageUrl"), u);
        if (c.imageUrl != null && !c.imageUrl.equals(img) && c.imageUrl.startsWith("tmp-")) s.images.remove(c.imageUrl);
        c.imageUrl = img;
        c.state = "MODIFIED";
        return comment(c, u);
    }

    private Object deleteComment(Req r) {
        User u = r.user();
        Comment c = commentOf(r);
        if (c.authorId != u.id) throw ApiError.notYours("Only the author can delete a comment");
        c.state = "DELETED";
        return BackendServer.VOID;
    }

    /** Marks the comment and every earlier comment on the same thread level as read. */
    private Object readComment(Req r) {
        User u = r.user();
        Comment c = commentOf(r);
        for (Comment x : commentsOf(c.conversationId))
            if (x.sequence <= c.sequence && (c.parentId == null ? x.parentId == null : c.parentId.equals(x.parentId))) x.readers.add(u.id);
        return BackendServer.VOID;
    }

    // ---------------------------------------------------------------- images

    /** Uploaded bytes, or a generated placeholder PNG (width from ?width=) for the keys the seed refers to. */
    private Object image(Req r) throws IOException {
        String key = r.path("key");
        Store.Image img = s.images.get(key);
        if (img != null) return new BackendServer.Raw(img.bytes, img.contentType);
        if (!s.seededImageKeys.contains(key)) throw ApiError.notFound("No image " + key);
        Integer w = r.qInt("width");
        int width = Math.max(8, Math.min(512, w == null ? 64 : w));
        String cacheKey = key + "@" + width;
        byte[] png = placeholders.get(cacheKey);
        if (png == null) {
            BufferedImage bi = new BufferedImage(width, Math.max(8, width * 2 / 3), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = bi.createGraphics();
            g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65535f, 0.35f, 0.95f));
            g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
            g.setColor(Color.WHITE);
            g.fillOval(bi.getWidth() / 4, bi.getHeight() / 4, bi.getWidth() / 2, bi.getHeight() / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(bi, "png", out);
            png = out.toByteArray();
            placeholders.put(cacheKey, png);
        }
        return new BackendServer.Raw(png, "image/png");
    }
}
