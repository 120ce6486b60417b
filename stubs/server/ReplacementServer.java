// Stand-in for the outside servers the app talks to, which can't be had here: the deck-sharing server
// (/3/list.php, search.php, upload.php, download.php), the account and sync server (/sign.php, /sync.php),
// the dictionary (/gapi/translate), the CSV host (/csv/<name>) and the image search page and image host
// (/search, /images/<name>). One JDK HttpServer on 127.0.0.1; data kept in memory while it runs.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReplacementServer {
    /** The epoch of the sync server's clock: 2016-08-01T00:00:00Z, counted in 10 ms units. */
    static final long SYNC_EPOCH_MS = 1470009600000L;

    private final HttpServer http;
    private final File dataDir;
    private final List<JsonObject> sharedDecks = new ArrayList<>();
    private final Map<String, String[]> accounts = new HashMap<>();   // name -> {md5 password, email}
    private final Map<String, SyncLists> syncData = new HashMap<>();
    private long lastTime;

    private static class SyncLists {
        JsonArray dirs = new JsonArray(), decks = new JsonArray(), learns = new JsonArray();
        Map<String, JsonArray> cards = new HashMap<>(), learnCards = new HashMap<>();
    }

    private static class HttpError extends Exception {
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), serving the files under dataDir (words.txt, csv/, images/). */
    public ReplacementServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() { http.stop(0); }

    /** Points the app's base URLs (system properties read by its clients) at this server. */
    public void applySettings() {
        System.setProperty("flashcards.deckshare.url", getUrl() + "/3/");
        System.setProperty("flashcards.sync.url", getUrl());
        System.setProperty("flashcards.dictionary.url", getUrl() + "/gapi/");
        System.setProperty("flashcards.csv.url", getUrl() + "/csv/");
        System.setProperty("flashcards.imagesearch.url", getUrl() + "/search");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = "application/json; charset=UTF-8";
        int code = 200;
        byte[] out;
        try {
            Object result;
            synchronized (this) {
                if (path.startsWith("/3/")) result = deckShare(path.substring(3), q, body);
                else if (path.equals("/sign.php")) result = sign(q);
                else if (path.equals("/sync.php")) result = sync(q, body);
                else if (path.equals("/gapi/translate")) result = translate(q);
                else if (path.startsWith("/csv/")) { result = file("csv", path.substring(5)); type = "text/csv"; }
                else if (path.startsWith("/images/")) { result = file("images", path.substring(8)); type = "image/png"; }
                else if (path.equals("/search")) { result = searchPage(q.get("q")); type = "text/html; charset=UTF-8"; }
                else throw new HttpError(404, "Not found");
            }
            out = result instanceof byte[] ? (byte[]) result : result.toString().getBytes(StandardCharsets.UTF_8);
            if (result instanceof String) type = "text/plain; charset=UTF-8";
        } catch (HttpError e) {
            code = e.code;
            type = "text/plain; charset=UTF-8";
            out = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            type = "text/plain; charset=UTF-8";
            out = ("Bad request: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- deck sharing ----

    private Object deckShare(String name, Map<String, String> q, byte[] body) throws HttpError {
        switch (name) {
            case "list.php":
                return listDecks(null);
            case "search.php":
                return listDecks(q.getOrDefault("q", "").toLowerCase(Locale.ROOT));
            case "upload.php": {
                JsonObject deck = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonArray cards = deck.has("cards") ? deck.getAsJsonArray("cards") : new JsonArray();
                int images = 0;
                for (JsonElement c : cards)
                    if (c.getAsJsonObject().has("bitmapFront") || c.getAsJsonObject().has("bitmapBack")) images++;
                String uid = str(deck, "uid");
                int version = deck.has("version") ? deck.get("version").getAsInt() : 1;
                boolean known = false;
                int maxVersion = 0;
                for (JsonObject d : sharedDecks) {
                    if (uid.equals(str(d, "uid"))) {
                        known = true;
                        maxVersion = Math.max(maxVersion, d.get("version").getAsInt());
                    }
                }
                long now = System.currentTimeMillis();
                deck.addProperty("id", sharedDecks.size() + 1);
                deck.addProperty("version", known ? maxVersion + 1 : version);
                deck.addProperty("cardCount", cards.size());
                deck.addProperty("images", images);
                deck.addProperty("downloadCount", 0);
                deck.add("cards", cards);
                for (String key : new String[]{"author", "languageFront", "languageBack", "title", "description"})
                    if (!deck.has(key)) deck.addProperty(key, "");
                if (!deck.has("created")) deck.addProperty("created", now);
                if (!deck.has("publicationDate")) deck.addProperty("publicationDate", now);
                sharedDecks.add(deck);
                return "OK";
            }
            case "download.php": {
                int id = Integer.parseInt(q.get("id"));
                if (id < 1 || id > sharedDecks.size()) throw new HttpError(404, "No such deck");
                JsonObject deck = sharedDecks.get(id - 1);
                deck.addProperty("downloadCount", deck.get("downloadCount").getAsInt() + 1);
                return deck.getAsJsonArray("cards");
            }
            default:
                throw new HttpError(404, "Not found");
        }
    }

    private JsonArray listDecks(String search) {
        JsonArray list = new JsonArray();
        for (JsonObject d : sharedDecks) {
            if (search != null && !(str(d, "title") + "\n" + str(d, "description") + "\n" + str(d, "author"))
                    .toLowerCase(Locale.ROOT).contains(search))
                continue;
            JsonObject copy = d.deepCopy();
            copy.remove("cards");
            copy.remove("password");
            list.add(copy);
        }
        return list;
    }

    // ---- accounts and sync ----

    private String sign(Map<String, String> q) throws HttpError {
        String name = q.get("name"), password = q.get("password");
        if (name == null || password == null) throw new HttpError(400, "Missing name or password");
        if ("1".equals(q.get("create"))) {
            if (accounts.containsKey(name)) return "EXISTS";
            accounts.put(name, new String[]{password, q.getOrDefault("email", "")});
            return "OK";
        }
        String[] account = accounts.get(name);
        return account != null && account[0].equals(password) ? "OK" : "FAILED";
    }

    private Object sync(Map<String, String> q, byte[] body) throws HttpError {
        String[] account = accounts.get(q.getOrDefault("name", ""));
        if (account == null || !account[0].equals(q.get("password"))) throw new HttpError(403, "Wrong name or password");
        SyncLists data = syncData.computeIfAbsent(q.get("name"), k -> new SyncLists());
        String c = q.getOrDefault("c", ""), d = q.getOrDefault("d", "");
        boolean upload = "u".equals(d);
        JsonArray in = upload ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray() : null;
        String deckId = q.containsKey("id") ? idKey(q.get("id")) : null;
        switch (c + "/" + d) {
            case "t/":
                long time = Math.max(lastTime + 1, (System.currentTimeMillis() - SYNC_EPOCH_MS) / 10);
                lastTime = time;
                return new JsonPrimitive(time);
            case "dirs/d": return data.dirs;
            case "dirs/u": data.dirs = in; return "OK";
            case "deck/d": return data.decks;
            case "deck/u": {
                data.decks = in;
                List<String> kept = new ArrayList<>();
                for (JsonElement deck : in) kept.add(idKey(deck.getAsJsonObject().get("syncId").getAsString()));
                data.cards.keySet().retainAll(kept);
                data.learnCards.keySet().retainAll(kept);
                return "OK";
            }
            case "card/d": return data.cards.getOrDefault(deckId, new JsonArray());
            case "card/u": data.cards.put(deckId, in); return "OK";
            case "learn/t": {
                long newest = 0;
                for (JsonArray list : data.learnCards.values())
                    for (JsonElement lc : list)
                        if (lc.getAsJsonObject().has("lastUsed"))
                            newest = Math.max(newest, lc.getAsJsonObject().get("lastUsed").getAsLong());
                return new JsonPrimitive(newest);
            }
            case "learn/d": return data.learns;
            case "learn/u": data.learns = in; return "OK";
            case "lc/d": return data.learnCards.getOrDefault(deckId, new JsonArray());
            case "lc/u": data.learnCards.put(deckId, in); return "OK";
            default: throw new HttpError(400, "Unknown call");
        }
    }

    /** Sync ids compare equal without bit 63 (the client's "changed" flag). */
    private static String idKey(String id) {
        return Long.toString(Long.parseLong(id) & Long.MAX_VALUE);
    }

    // ---- dictionary: words.txt lines "lang<TAB>phrase<TAB>lang<TAB>phrase" (ISO 639-2 codes), looked up both ways ----

    private JsonObject translate(Map<String, String> q) throws HttpError {
        String from = q.getOrDefault("from", ""), dest = q.getOrDefault("dest", ""), phrase = q.getOrDefault("phrase", "");
        JsonArray tuc = new JsonArray();
        try {
            for (String line : Files.readAllLines(new File(dataDir, "words.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] p = line.split("\t");
                if (p.length < 4) continue;
                String found = p[0].equals(from) && p[2].equals(dest) && p[1].equals(phrase) ? p[3]
                        : p[2].equals(from) && p[0].equals(dest) && p[3].equals(phrase) ? p[1] : null;
                if (found != null) {
                    JsonObject text = new JsonObject();
                    text.addProperty("text", found);
                    text.addProperty("language", dest);
                    JsonObject entry = new JsonObject();
                    entry.add("phrase", text);
                    tuc.add(entry);
                }
            }
        } catch (IOException e) {
            throw new HttpError(500, "Word list unreadable");
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", "ok");
        result.addProperty("from", from);
        result.addProperty("dest", dest);
        result.addProperty("phrase", phrase);
        // a response may lack either array: an empty one is left out, and no examples are held here
        if (tuc.size() > 0) result.add("tuc", tuc);
        return result;
    }

    // ---- CSV host, image host and image search page ----

    private byte[] file(String folder, String name) throws HttpError {
        File f = new File(new File(dataDir, folder), name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) throw new HttpError(404, "No such file");
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new HttpError(500, "File unreadable");
        }
    }

    private String searchPage(String query) {
        StringBuilder page = new StringBuilder("<html><body>");
        String[] names = new File(dataDir, "images").list();
        for (String name : names == null ? new String[0] : names) {
            if (query != null && !query.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))
                continue;
            String url = getUrl() + "/images/" + name;
            page.append("<a href=\"/imgres?imgurl=").append(encode(url)).append("\"><img src=\"").append(url)
                    .append("\" alt=\"").append(name).append("\"></a>\n");
        }
        return page.append("</body></html>").toString();
    }

    // ---- helpers ----

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
