/*
 * Tests ScreenshotLibrary indexing, querying and persistence in a temporary folder. file() writes
 * a small file under shots with a chosen modification time, which the queries use for ordering.
 * query takes a name fragment, a format, a context and an ascending flag, and empty strings match
 * everything.
 */
package it.lansaza.betterscreens.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenshotLibraryTest {
    @TempDir Path dir;

    Path file(String name, long modified) throws Exception {
        // Writes into shots without creating it, so each test makes the folder first.
        Path path = Files.writeString(dir.resolve("shots").resolve(name), "data");
        Files.setLastModifiedTime(path, FileTime.fromMillis(modified));
        return path;
    }

    @Test
    void scanIndexesSupportedFilesAndQueryFiltersAndOrders() throws Exception {
        Files.createDirectories(dir.resolve("shots"));
        Path old = file("old.png", 1_000), jpeg = file("middle.JPEG", 2_000), newest = file("new.webp", 3_000);
        // A .txt file and an empty .png are both left out of the index.
        file("notes.txt", 4_000);
        Files.createFile(dir.resolve("shots/empty.png"));
        ScreenshotLibrary library = new ScreenshotLibrary(dir);
        // Added before scanning, so old keeps context world:a and source VANILLA, while files
        // found only by scan get IMPORTED.
        library.add(old, "world:a", "VANILLA");
        library.scan(dir.resolve("shots"));

        // Newest modification time first when ascending is false.
        assertEquals(List.of(newest, jpeg, old), paths(library.query("", "", "", false)));
        assertEquals(List.of(old, jpeg, newest), paths(library.query("", "", "", true)));
        // The jpg filter matches the .JPEG extension despite its case and longer spelling.
        assertEquals(List.of(jpeg), paths(library.query("", "jpg", "", false)));
        // Name matching ignores case.
        assertEquals(List.of(jpeg), paths(library.query("MIDD", "", "", false)));
        assertEquals(List.of(old), paths(library.query("", "", "world:a", false)));
        assertEquals("VANILLA", library.query("old", "", "", false).get(0).source());
        assertEquals("IMPORTED", library.query("new", "", "", false).get(0).source());

        Files.delete(newest);
        // Rescanning drops the entry whose file is gone.
        library.scan(dir.resolve("shots"));
        assertEquals(List.of(jpeg, old), paths(library.query("", "", "", false)));
    }

    @Test
    void saveAndLoadKeepEntriesAndBrokenIndexIsKeptAside() throws Exception {
        Files.createDirectories(dir.resolve("shots"));
        Path kept = file("kept.png", 1_000), gone = file("gone.png", 2_000);
        ScreenshotLibrary library = new ScreenshotLibrary(dir);
        library.add(kept, "server:x", "FABRISHOT");
        library.add(gone, "", "VANILLA");
        library.save();
        Files.delete(gone);

        ScreenshotLibrary loaded = new ScreenshotLibrary(dir);
        // Loading drops gone.png, deleted after save, and keeps kept.png with its context.
        loaded.load();
        List<ScreenshotLibrary.Entry> entries = loaded.query("", "", "", false);
        assertEquals(List.of(kept), paths(entries));
        assertEquals("server:x", entries.get(0).context());

        // An unreadable index is renamed to a library.broken- file on load.
        Files.writeString(dir.resolve("library.json"), "{not json");
        new ScreenshotLibrary(dir).load();
        try (var files = Files.list(dir)) {
            assertTrue(files.anyMatch(p -> p.getFileName().toString().startsWith("library.broken-")));
        }
    }

    static List<Path> paths(List<ScreenshotLibrary.Entry> entries) {
        return entries.stream().map(ScreenshotLibrary.Entry::path).toList();
    }
}
