package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The stand-in's data: named collections of JSON objects in memory, seeded from /seed.json on the
 * class path (stubs/data/seed.json), plus the files uploaded to it. Reads hand out copies; changes go
 * through insert, update and delete.
 */
public class Store {

    /** A stored upload. */
    public static class StoredFile {
        public final String id;
        public final String name;
        public final String contentType;
        public final byte[] data;

        StoredFile(String id, String name, String contentType, byte[] data) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private long nextId = 1000;

    /** A store holding the seed data. */
    public static Store seeded() {
        Store s = new Store();
        s.load("/seed.json");
        return s;
    }

    /** Adds every array of objects in the given class-path JSON file as a collection. */
    public synchronized void load(String resource) {
        InputStream in = Store.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException(resource + " not found on the class path");
        }
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue;
            }
            List<JsonObject> list = collection(e.getKey());
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                if (item.isJsonObject()) {
                    list.add(item.getAsJsonObject().deepCopy());
                }
            }
        }
    }

    private List<JsonObject> collection(String name) {
        return collections.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Copies of every object of a collection, in stored order (empty when the collection is unknown). */
    public synchronized List<JsonObject> all(String name) {
        return where(name, o -> true);
    }

    public synchronized List<JsonObject> where(String name, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : collection(name)) {
            if (filter.test(o)) {
                out.add(o.deepCopy());
            }
        }
        return out;
    }

    /** A copy of the first object whose field has this value (compared as text), or null. */
    public synchronized JsonObject first(String name, String field, String value) {
        for (JsonObject o : collection(name)) {
            if (value != null && value.equals(str(o, field))) {
                return o.deepCopy();
            }
        }
        return null;
    }

    /**
     * Stores an object. It gets an "id" when it has none and a "created" time
     * (yyyy-MM-dd HH:mm:ss) when it has none. Returns a copy of what was stored.
     */
    public synchronized JsonObject insert(String name, JsonObject obj) {
        JsonObject o = obj.deepCopy();
        if (!o.has("id") || str(o, "id").isEmpty()) {
            o.addProperty("id", String.valueOf(nextId++));
        }
        if (!o.has("created")) {
            o.addProperty("created", now());
        }
        collection(name).add(o);
        return o.deepCopy();
    }

    /** Applies the change to every matching object; returns how many were changed. */
    public synchronized int update(String name, Predicate<JsonObject> filter, Consumer<JsonObject> change) {
        int n = 0;
        for (JsonObject o : collection(name)) {
            if (filter.test(o)) {
                change.accept(o);
                n++;
            }
        }
        return n;
    }

    public synchronized int delete(String name, Predicate<JsonObject> filter) {
        int n = 0;
        for (Iterator<JsonObject> it = collection(name).iterator(); it.hasNext(); ) {
            if (filter.test(it.next())) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** Keeps an uploaded file; returns the path it is served under ("/files/<id>/<name>"). */
    public synchronized String saveFile(String name, String contentType, byte[] data) {
        String id = String.valueOf(nextId++);
        String clean = name == null || name.isEmpty() ? "file" : name.replaceAll("[/\\\\]", "_");
        files.put(id, new StoredFile(id, clean, contentType, data));
        return "/files/" + id + "/" + clean;
    }

    public synchronized StoredFile file(String id) {
        return files.get(id);
    }

    /** A field's value as text: "" when absent or null; arrays and objects as their JSON text. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static boolean bool(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e != null && e.isJsonPrimitive() && ("true".equals(e.getAsString()) || "1".equals(e.getAsString()));
    }

    public static JsonArray array(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
