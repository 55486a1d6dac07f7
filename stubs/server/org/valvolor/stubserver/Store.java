/*
 * Stand-in for the app's backend, written from the app's own calls: the in-memory data it keeps.
 * Every collection ("users", "holders", "goal_actions", ...) is a table of JSON objects by id,
 * seeded at start from stubs/server/seed.json (each array there becomes a table); what the app
 * posts is stored here and read back on the next call.
 */
package org.valvolor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** The stand-in's data: tables of JSON rows by id, plus stored files. */
public final class Store {
    private final Map<String, Map<Integer, JsonObject>> tables = new LinkedHashMap<>();
    /** The highest id each table has given, so a deleted row's id is never given again. */
    private final Map<String, Integer> lastIds = new HashMap<>();
    /** The seed's single objects (support status), by name. */
    final JsonObject seed;
    /** Uploaded files by their URL path ("/files/..."). */
    final Map<String, BackendServer.Raw> files = new HashMap<>();

    Store(String seedPath) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                JsonObject r = row.getAsJsonObject().deepCopy();
                if (r.has("created_at") && !r.has("updated_at")) r.add("updated_at", r.get("created_at"));
                put(e.getKey(), r);
            }
        }
    }

    // ---- tables ----

    /** Every row of a table, in id order. */
    public synchronized List<JsonObject> all(String table) {
        return new ArrayList<>(table(table).values());
    }

    /** One row, or null. */
    public synchronized JsonObject get(String table, int id) {
        return table(table).get(id);
    }

    /** One of the seed's single objects (the support status) as the server answers from it; a test may change it. */
    public JsonObject single(String name) {
        return seed.getAsJsonObject(name);
    }

    private Map<Integer, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    List<JsonObject> where(String table, Predicate<JsonObject> p) {
        return table(table).values().stream().filter(p).collect(Collectors.toList());
    }

    JsonObject first(String table, Predicate<JsonObject> p) {
        return table(table).values().stream().filter(p).findFirst().orElse(null);
    }

    /** A row that must exist; 404 with a message otherwise. */
    JsonObject need(String table, int id) {
        JsonObject row = get(table, id);
        if (row == null) throw new BackendServer.Fail(404, "No " + table + " with id " + id);
        return row;
    }

    /** Stores a row, giving it the next id and its timestamps when it has none. */
    JsonObject insert(String table, JsonObject row) {
        if (!row.has("created_at")) row.addProperty("created_at", now());
        if (!row.has("updated_at")) row.add("updated_at", row.get("created_at"));
        return put(table, row);
    }

    private JsonObject put(String table, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", lastIds.getOrDefault(table, 0) + 1);
        int id = row.get("id").getAsInt();
        lastIds.merge(table, id, Math::max);
        table(table).put(id, row);
        return row;
    }

    JsonObject delete(String table, int id) {
        return table(table).remove(id);
    }

    // ---- look-ups shared by the routes ----

    JsonObject userByToken(String token) {
        return first("users", u -> token.equals(str(u, "session_token")) || token.equals(str(u, "api_token")));
    }

    /** The city for a subdomain; blank is the app's default city (Seattle, subdomain ""). */
    JsonObject city(String subdomain) {
        String s = subdomain == null ? "" : subdomain.trim();
        JsonObject c = first("cities", x -> s.equalsIgnoreCase(str(x, "subdomain_name")));
        if (c == null && !s.isEmpty()) throw new BackendServer.Fail(400, "Unknown city: " + s);
        return c != null ? c : o("name", "Seattle", "subdomain_name", "");
    }

    /** A holder by beacon id, or by numeric id when no beacon id matches; 404 otherwise. */
    JsonObject holder(String key) {
        JsonObject h = findHolder(key);
        if (h == null) throw new BackendServer.Fail(404, "No beacon holder " + key);
        return h;
    }

    JsonObject findHolder(String key) {
        JsonObject h = first("holders", x -> key.equals(str(x, "beacon_id")));
        return h == null && key.matches("\\d+") ? get("holders", Integer.parseInt(key)) : h;
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- time: ISO-8601 with zone, as the app's Gson and Joda parsers read it ----

    static String now() {
        return DateTimeFormatter.ISO_INSTANT.format(Instant.now().truncatedTo(ChronoUnit.SECONDS));
    }

    /** With milliseconds, for encouragements (Encouragement.compareTo parses ss.SSSZZ). */
    static String nowMillis() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                .format(Instant.now());
    }

    // ---- JSON helpers ----

    /** An object from name/value pairs; values may be JSON, strings, numbers, booleans, lists or null. */
    static JsonObject o(Object... kv) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) out.add((String) kv[i], json(kv[i + 1]));
        return out;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return arr((Collection<?>) v);
        throw new IllegalArgumentException("not JSON: " + v);
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(json(i));
        return a;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field as text, "" when missing. */
    static String text(JsonObject o, String key) {
        String v = str(o, key);
        return v == null ? "" : v;
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? -1 : e.getAsInt();
        } catch (RuntimeException ex) {
            return -1;
        }
    }

    static double dbl(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && "true".equalsIgnoreCase(e.getAsString());
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    /** One page (1-based) of a list. */
    static <T> List<T> page(List<T> items, int page, int perPage) {
        int from = Math.min(items.size(), (page - 1) * perPage);
        return items.subList(from, Math.min(items.size(), from + perPage));
    }

    /** Rows newest first (by id). */
    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort((a, b) -> num(b, "id") - num(a, "id"));
        return rows;
    }
}
