// Stand-in for the builder's social feed endpoints: a feed module's posts, each post's stats, likes and reports.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * social/feeds/&lt;modId&gt;.json holds a feed module's posts: id, body, author, created_at, updated_at, image[], comment_count,
 * likes[{id,name,username}]. Reports go to social/reports/&lt;appId&gt;.json. Liking needs a logged-in (not anonymous) end user
 * of the app in the Authorization header.
 */
final class Feeds {
    private Feeds() {
    }

    /** The posts of a feed module of the app, each with comments {count}. */
    static NanoHTTPD.Response posts(StubServer server, NanoHTTPD.IHTTPSession s, String modId) throws IOException {
        String appId = EndUsers.appId(server, s);
        JsonElement module = server.read("modules/" + modId + ".json");
        if (appId == null || module == null || !appId.equals(EndUsers.text(module.getAsJsonObject(), "app_id"))) {
            return EndUsers.error(Status.NOT_FOUND, "no feed " + modId + " in this app");
        }
        JsonElement stored = server.read("social/feeds/" + modId + ".json");
        JsonArray posts = new JsonArray();
        if (stored != null) {
            for (JsonElement p : stored.getAsJsonArray()) {
                JsonObject post = p.getAsJsonObject().deepCopy();
                post.remove("likes");
                post.remove("comment_count");
                post.add("comments", comments(p.getAsJsonObject()));
                posts.add(post);
            }
        }
        return EndUsers.ok(posts);
    }

    /** {comments:{count}, likes:[…]} */
    static NanoHTTPD.Response stats(StubServer server, NanoHTTPD.IHTTPSession s, String postId) throws IOException {
        synchronized (server) {
            Path feed = feedOf(server, postId);
            if (feed == null) return EndUsers.error(Status.NOT_FOUND, "no post " + postId);
            return EndUsers.ok(stats(find(server, feed, postId)));
        }
    }

    /** Adds (POST) or takes back (DELETE) the user's like; answers the post's stats. */
    static NanoHTTPD.Response like(StubServer server, NanoHTTPD.IHTTPSession s, String postId, boolean like) throws IOException {
        String appId = EndUsers.appId(server, s);
        if (appId == null) return EndUsers.error(Status.NOT_FOUND, "unknown app");
        synchronized (server) {
            JsonObject user = EndUsers.byToken(EndUsers.users(server, appId), s);
            if (user == null) return EndUsers.error(Status.UNAUTHORIZED, "no valid token");
            if (!"user".equals(EndUsers.text(user, "type"))) return EndUsers.error(Status.FORBIDDEN, "log in to like");
            Path feed = feedOf(server, postId);
            if (feed == null) return EndUsers.error(Status.NOT_FOUND, "no post " + postId);
            JsonArray posts = server.read(server.data.relativize(feed).toString()).getAsJsonArray();
            JsonObject post = null;
            for (JsonElement p : posts) {
                if (postId.equals(EndUsers.text(p.getAsJsonObject(), "id"))) post = p.getAsJsonObject();
            }
            if (!post.has("likes")) post.add("likes", new JsonArray());
            JsonArray likes = post.getAsJsonArray("likes");
            String username = EndUsers.text(user, "username");
            for (int i = likes.size() - 1; i >= 0; i--) {
                if (username.equals(EndUsers.text(likes.get(i).getAsJsonObject(), "username"))) likes.remove(i);
            }
            if (like) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", EndUsers.text(user, "id").isEmpty() ? username : EndUsers.text(user, "id"));
                entry.addProperty("name", EndUsers.text(user, "name"));
                entry.addProperty("username", username);
                likes.add(entry);
            }
            server.write(server.data.relativize(feed).toString(), posts);
            return EndUsers.ok(stats(post));
        }
    }

    /** {reason}: kept with the post and the reporting user, if any; an empty reason is refused. */
    static NanoHTTPD.Response report(StubServer server, NanoHTTPD.IHTTPSession s, String postId) throws IOException {
        String appId = EndUsers.appId(server, s);
        if (appId == null) return EndUsers.error(Status.NOT_FOUND, "unknown app");
        JsonObject body = EndUsers.body(s);
        if (body == null || EndUsers.text(body, "reason").isEmpty()) return EndUsers.error(Status.BAD_REQUEST, "reason missing");
        synchronized (server) {
            if (feedOf(server, postId) == null) return EndUsers.error(Status.NOT_FOUND, "no post " + postId);
            JsonObject user = EndUsers.byToken(EndUsers.users(server, appId), s);
            JsonElement kept = server.read("social/reports/" + appId + ".json");
            JsonArray reports = kept == null ? new JsonArray() : kept.getAsJsonArray();
            JsonObject report = new JsonObject();
            report.addProperty("id", reports.size() + 1);
            report.addProperty("post_id", postId);
            report.addProperty("reason", EndUsers.text(body, "reason"));
            report.addProperty("username", user == null ? null : EndUsers.text(user, "username"));
            report.addProperty("received_at", Instant.now().toString());
            reports.add(report);
            server.write("social/reports/" + appId + ".json", reports);
            JsonObject reply = new JsonObject();
            reply.addProperty("id", reports.size());
            return EndUsers.ok(reply);
        }
    }

    private static JsonObject comments(JsonObject post) {
        JsonObject comments = new JsonObject();
        comments.addProperty("count", post.has("comment_count") ? post.get("comment_count").getAsInt() : 0);
        return comments;
    }

    private static JsonObject stats(JsonObject post) {
        JsonObject stats = new JsonObject();
        stats.add("comments", comments(post));
        stats.add("likes", post.has("likes") ? post.get("likes") : new JsonArray());
        return stats;
    }

    private static JsonObject find(StubServer server, Path feed, String postId) throws IOException {
        for (JsonElement p : server.read(server.data.relativize(feed).toString()).getAsJsonArray()) {
            if (postId.equals(EndUsers.text(p.getAsJsonObject(), "id"))) return p.getAsJsonObject();
        }
        return null;
    }

    /** The feed file that holds the post, or null. */
    private static Path feedOf(StubServer server, String postId) throws IOException {
        Path dir = server.data.resolve("social/feeds");
        if (!Files.isDirectory(dir)) return null;
        List<Path> feeds;
        try (Stream<Path> files = Files.list(dir)) {
            feeds = files.filter(f -> f.toString().endsWith(".json")).collect(Collectors.toList());
        }
        for (Path feed : feeds) {
            if (find(server, feed, postId) != null) return feed;
        }
        return null;
    }
}
