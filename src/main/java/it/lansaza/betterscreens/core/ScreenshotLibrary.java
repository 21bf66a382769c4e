/*
 * Keeps an in-memory catalogue of screenshot files, keyed by absolute normalized path and
 * persisted as library.json inside the given directory. load re-adds indexed files that still
 * exist, and scan merges a folder listing into the map. query filters and sorts the entries for
 * display, and save writes them back. Only path, context and source are stored, so size and
 * modification time are re-read from disk each time add runs.
 */
package it.lansaza.betterscreens.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ScreenshotLibrary {
    /**
     * The modified value is the file's last-modified time in epoch milliseconds, and bytes is its
     * size, both taken when the entry was added.
     */
    public record Entry(Path path, long modified, long bytes, String context, String source) {
        public String name() { return path.getFileName().toString(); }
        /**
         * The text after the last dot, lower-cased: "Shot.PNG" gives "png". A name with no dot
         * yields the whole name, because lastIndexOf returns -1 and substring then starts at 0.
         */
        public String format() { return name().substring(name().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT); }
    }

    /**
     * Every key is the same normalized absolute path that the Entry holds, so lookups in scan and
     * forget must normalize the same way.
     */
    private final Map<Path, Entry> entries = new ConcurrentHashMap<>();
    private final Path indexFile;

    public ScreenshotLibrary(Path directory) { this.indexFile = directory.resolve("library.json"); }

    public void load() throws IOException {
        if (!Files.exists(indexFile)) return;
        try {
            // This IllegalArgumentException is a RuntimeException, so an oversized index is
            // handled by the catch below like a malformed one: it is copied aside and nothing
            // further is loaded. Entries added before a failure stay in the map.
            if (Files.size(indexFile) > 32L * 1024 * 1024) throw new IllegalArgumentException("Library index exceeds 32 MiB");
            JsonArray array = ConfigStore.JSON.fromJson(Files.readString(indexFile), JsonArray.class);
            if (array == null) return;
            for (JsonElement value : array) {
                JsonObject object = value.getAsJsonObject();
                Path path = Path.of(object.get("path").getAsString());
                // Indexed files that no longer exist are dropped silently. Their entries vanish
                // from the next save.
                if (Files.isRegularFile(path)) add(path, object.get("context").getAsString(), object.get("source").getAsString());
            }
        } catch (RuntimeException ex) {
            // Keep a copy of the unreadable index instead of silently discarding it
            Files.copy(indexFile, indexFile.resolveSibling("library.broken-" + UUID.randomUUID() + ".json"));
        }
    }

    public void scan(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) return;
        try (var stream = Files.list(folder)) {
            for (Path path : (Iterable<Path>) stream::iterator) {
                if (!supported(path) || !Files.isRegularFile(path) || Files.size(path) <= 0) continue;
                // Rescanning a file that is already known keeps its stored context and source. A
                // new file gets an empty context and the source IMPORTED.
                Entry previous = entries.get(path.toAbsolutePath().normalize());
                add(path, previous == null ? "" : previous.context(), previous == null ? "IMPORTED" : previous.source());
            }
        }
        // Only entries directly inside this folder whose files have disappeared are removed.
        // Entries from other folders are never touched here.
        entries.keySet().removeIf(path -> path.getParent().equals(folder.toAbsolutePath().normalize()) && !Files.exists(path));
    }

    public static boolean supported(Path path) {
        // The match is case-insensitive through the lower-casing, so "A.JPEG" and "b.Tga" both
        // qualify.
        return path.toString().toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g|webp|bmp|tga)$");
    }

    public void add(Path path, String context, String source) throws IOException {
        Path normalized = path.toAbsolutePath().normalize();
        entries.put(normalized, new Entry(normalized, Files.getLastModifiedTime(normalized).toMillis(), Files.size(normalized), context, source));
    }

    public void forget(Path path) { entries.remove(path.toAbsolutePath().normalize()); }

    public List<Entry> query(String text, String format, String context, boolean oldestFirst) {
        String filter = text.toLowerCase(Locale.ROOT);
        // Entries are ordered by modification time, with ties broken by name. Reversing the order
        // flips both keys: times 100 "a", 100 "b" and 200 "c" come out as c, b, a.
        Comparator<Entry> order = Comparator.comparingLong(Entry::modified).thenComparing(Entry::name);
        return entries.values().stream()
            .filter(entry -> entry.name().toLowerCase(Locale.ROOT).contains(filter))
            .filter(entry -> format.isEmpty() || entry.format().equals(format) || format.equals("jpg") && entry.format().equals("jpeg"))
            .filter(entry -> context.isEmpty() || entry.context().equals(context))
            .sorted(oldestFirst ? order : order.reversed()).toList();
    }

    /**
     * Synchronized so that concurrent saves do not interleave. The map may still change while it
     * is being iterated.
     */
    public synchronized void save() throws IOException {
        JsonArray array = new JsonArray();
        for (Entry entry : entries.values()) {
            JsonObject object = new JsonObject();
            object.addProperty("path", entry.path().toString());
            object.addProperty("context", entry.context());
            object.addProperty("source", entry.source());
            array.add(object);
        }
        ConfigStore.atomicWrite(indexFile, ConfigStore.JSON.toJson(array));
    }
}
