/*
 * Stand-in for the servers the app talks to, which can't be reached here: the Hacker News item
 * API (HackerNewsFirebaseApi), the stories service that adds article html and summaries
 * (HackerNewsNextabitApi), the item web page whose comment rows the app scrapes, the analytics
 * server the Countly SDK reports to, and the article images. It is a small HTTP server on
 * 127.0.0.1 that computes every answer from the data file stubs/hn-data.json; startForApp points
 * the app's URL settings at it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInServer {
    /** The analytics event keys received so far, in arrival order. */
    public static final List<String> analyticsEvents = Collections.synchronizedList(new ArrayList<>());
    /** While set, every request is answered 503, as when the network or the servers are down. */
    public static volatile boolean offline;

    private static StandInServer running;

    private final Map<Long, JsonObject> stories = new LinkedHashMap<>();
    private final Map<Long, JsonObject> comments = new LinkedHashMap<>();
    private final Map<Long, Long> parents = new LinkedHashMap<>();
    private final long startSeconds = System.currentTimeMillis() / 1000;
    private HttpServer server;
    private String base;

    public StandInServer(File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            for (JsonElement story : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("stories")) {
                JsonObject object = story.getAsJsonObject();
                stories.put(object.get("id").getAsLong(), object);
                indexComments(object);
            }
        }
    }

    /** Starts one server for this JVM on the data file in stubs/ and points the app at it. */
    public static synchronized String startForApp() throws IOException {
        if (running == null) {
            running = new StandInServer(new File("stubs/hn-data.json"));
            String base = running.start();
            System.setProperty("hn.firebase.url", base + "/v0");
            System.setProperty("hn.stories.url", base + "/hn");
            System.setProperty("hn.web.url", base);
            System.setProperty("countly.url", base);
            System.setProperty("countly.key", "stand-in-key");
        }
        return running.base;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void indexComments(JsonObject parent) {
        if (!parent.has("comments")) return;
        for (JsonElement element : parent.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            long id = comment.get("id").getAsLong();
            comments.put(id, comment);
            parents.put(id, parent.get("id").getAsLong());
            indexComments(comment);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = parseForm(exchange.getRequestURI().getRawQuery());
        try {
            if (offline) {
                send(exchange, 503, "text/plain", "Service unavailable");
            } else if (path.equals("/v0/topstories.json")) {
                List<JsonObject> ranked = new ArrayList<>(stories.values());
                // Ranks by score, highest first, and lists every story. The real top stories
                // endpoint orders by Hacker News's own ranking rather than by score alone, and
                // caps the list at 500 ids.
                ranked.sort((a, b) -> Long.compare(b.get("score").getAsLong(), a.get("score").getAsLong()));
                JsonArray ids = new JsonArray();
                for (JsonObject story : ranked) ids.add(story.get("id").getAsLong());
                send(exchange, 200, "application/json", ids.toString());
            } else if (path.startsWith("/v0/item/") && path.endsWith(".json")) {
                JsonObject item = item(Long.parseLong(path.substring(9, path.length() - 5)));
                // An unknown id gets a 404 with the body null, whereas the real item API answers
                // with 200 and null.
                send(exchange, item == null ? 404 : 200, "application/json", String.valueOf(item));
            } else if (path.equals("/hn/summaries") || path.equals("/hn/stories")) {
                JsonArray found = new JsonArray();
                for (String id : query.getOrDefault("ids", new ArrayList<>())) {
                    JsonObject story = stories.get(Long.parseLong(id));
                    if (story != null) found.add(serviceStory(story));
                }
                JsonObject answer = new JsonObject();
                answer.add("stories", found);
                send(exchange, 200, "application/json", answer.toString());
            } else if (path.equals("/item")) {
                long id = Long.parseLong(query.get("id").get(0));
                if (!stories.containsKey(id) && !comments.containsKey(id)) {
                    send(exchange, 404, "text/html", "No such item.");
                } else {
                    send(exchange, 200, "text/html", itemPage(id));
                }
            } else if (path.equals("/i")) {
                byte[] body = readAll(exchange);
                Map<String, List<String>> form = parseForm(new String(body, StandardCharsets.UTF_8));
                form.putAll(query);
                logEvents(form);
                send(exchange, 200, "application/json", "{\"result\":\"Success\"}");
            } else if (path.startsWith("/image/") && path.endsWith(".png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                // Every image path gets a generated PNG of a disc whose colour depends on the
                // path, not a real picture.
                byte[] png = png(320, 160, path.hashCode());
                exchange.sendResponseHeaders(200, png.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png);
                }
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", "Bad request: " + e);
        }
    }

    /** The item API's object: a story or a comment, with its kids and its time from its age. */
    private JsonObject item(long id) {
        JsonObject source = stories.containsKey(id) ? stories.get(id) : comments.get(id);
        if (source == null) return null;
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        boolean isStory = stories.containsKey(id);
        item.addProperty("type", isStory ? "story" : "comment");
        // Times are counted back from server start by each entry's age, so the ages the app shows
        // stay the same on every run.
        item.addProperty("time", startSeconds - source.get("age").getAsLong());
        JsonArray kids = new JsonArray();
        if (source.has("comments")) {
            for (JsonElement kid : source.getAsJsonArray("comments")) kids.add(kid.getAsJsonObject().get("id"));
        }
        if (kids.size() > 0) item.add("kids", kids);
        if (source.has("deleted") && source.get("deleted").getAsBoolean()) {
            item.addProperty("deleted", true);
            item.addProperty("parent", parents.get(id));
            return item;
        }
        item.addProperty("by", source.get("by").getAsString());
        if (source.has("text")) item.addProperty("text", source.get("text").getAsString());
        if (isStory) {
            item.addProperty("title", source.get("title").getAsString());
            item.addProperty("url", source.get("url").getAsString());
            item.addProperty("score", source.get("score").getAsLong());
            item.addProperty("descendants", liveComments(source));
        } else {
            item.addProperty("parent", parents.get(id));
        }
        return item;
    }

    private int liveComments(JsonObject parent) {
        int count = 0;
        if (!parent.has("comments")) return 0;
        for (JsonElement element : parent.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (!(comment.has("deleted") && comment.get("deleted").getAsBoolean())) count++;
            count += liveComments(comment);
        }
        return count;
    }

    /** The stories service's object: the item, with the article's fields and a summary. */
    private JsonObject serviceStory(JsonObject story) {
        JsonObject result = item(story.get("id").getAsLong());
        if (story.has("article")) {
            JsonObject article = story.getAsJsonObject("article");
            String html = article.get("html").getAsString().replace("src=\"/", "src=\"" + base + "/");
            String text = html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
            String[] sentences = text.split("(?<=[.!?]) ");
            result.addProperty("html", html);
            result.addProperty("text", text);
            result.addProperty("summary", sentences.length > 1 ? sentences[0] + " " + sentences[1] : text);
            result.addProperty("image", base + article.get("image").getAsString());
            result.addProperty("publishDate", article.get("publishDate").getAsString());
            result.add("authors", article.get("authors"));
        }
        return result;
    }

    /** The item page: one comment row per live comment, depth first, in the web page's markup. */
    private String itemPage(long id) {
        // The page carries only the comment table, without the story row and page frame of the
        // real item page.
        StringBuilder page = new StringBuilder("<html><head><title>Item ").append(id)
                .append("</title></head><body><table class=\"comment-tree\">");
        JsonObject source = stories.containsKey(id) ? stories.get(id) : comments.get(id);
        appendRows(page, source, 0);
        return page.append("</table></body></html>").toString();
    }

    private void appendRows(StringBuilder page, JsonObject parent, int depth) {
        if (!parent.has("comments")) return;
        for (JsonElement element : parent.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (!(comment.has("deleted") && comment.get("deleted").getAsBoolean())) {
                page.append("<tr class=\"athing comtr\" id=\"").append(comment.get("id").getAsLong())
                        .append("\"><td><table><tr><td class=\"ind\"><img src=\"s.gif\" height=\"1\" width=\"")
                        .append(depth * 40).append("\"></td><td class=\"default\"><span class=\"comhead\">")
                        .append("<a class=\"hnuser\">").append(comment.get("by").getAsString())
                        .append("</a> <span class=\"age\"><a href=\"item?id=").append(comment.get("id").getAsLong())
                        .append("\">").append(timeAgo(comment.get("age").getAsLong()))
                        .append("</a></span></span><div class=\"comment\"><div class=\"commtext\">")
                        .append(comment.get("text").getAsString())
                        .append("<div class=\"reply\"><a href=\"reply\">reply</a></div></div></div></td></tr></table></td></tr>");
            }
            appendRows(page, comment, depth + 1);
        }
    }

    private static String timeAgo(long seconds) {
        long[] sizes = {86400, 3600, 60, 1};
        String[] names = {"day", "hour", "minute", "second"};
        for (int i = 0; i < sizes.length; i++) {
            long count = seconds / sizes[i];
            if (count > 0 || i == sizes.length - 1) {
                return count + " " + names[i] + (count == 1 ? "" : "s") + " ago";
            }
        }
        return "";
    }

    private static void logEvents(Map<String, List<String>> form) {
        if (!form.containsKey("events")) return;
        for (JsonElement element : JsonParser.parseString(form.get("events").get(0)).getAsJsonArray()) {
            JsonObject event = element.getAsJsonObject();
            String key = event.get("key").getAsString();
            analyticsEvents.add(key);
            System.out.println("[stand-in analytics] event " + key + " " + event.get("segmentation"));
        }
    }

    private static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> form = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return form;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return form;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A PNG of one solid disc on a light ground, its colour taken from the seed. */
    private static byte[] png(int width, int height, int seed) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int color = 0x404040 | (seed & 0xBFBFBF);
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int dx = x - width / 2, dy = y - height / 2;
                int rgb = dx * dx + dy * dy < (height * height) / 5 ? color : 0xEEEEEE;
                raw.write(rgb >> 16);
                raw.write((rgb >> 8) & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(raw.toByteArray());
        }
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write((value >>> 16) & 0xFF);
        out.write((value >>> 8) & 0xFF);
        out.write(value & 0xFF);
    }
}
