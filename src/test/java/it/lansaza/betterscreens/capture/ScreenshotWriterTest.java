/*
 * Unit tests for ScreenshotWriter saving into a ScreenshotLibrary, both kept under a temporary
 * folder. Each test starts from Settings with the clipboard off and the {world}_{counter}
 * template, so names come from the world field of CONTEXT, Base. Saves are checked for path,
 * warning, byte count, JSON sidecar and library entry. Imports of Fabrishot files are checked for
 * copying into the chosen folder and for returning a file that already lies there.
 */
package it.lansaza.betterscreens.capture;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import it.lansaza.betterscreens.core.CaptureContext;
import it.lansaza.betterscreens.core.ConfigStore;
import it.lansaza.betterscreens.core.ImageCodec;
import it.lansaza.betterscreens.core.ScreenshotLibrary;
import it.lansaza.betterscreens.core.Settings;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenshotWriterTest {
    /**
     * The fifth field is what the library later reports as the entry's context, and the x extra
     * appears under context in the sidecar.
     */
    static final CaptureContext CONTEXT = new CaptureContext(LocalDateTime.of(2026, 1, 2, 3, 4, 5), "", "Base",
        "minecraft:overworld", "world:/saves/Base", "VANILLA", Map.of("x", 1.5));
    @TempDir Path dir;
    ScreenshotLibrary library;
    ScreenshotWriter writer;
    Settings settings = new Settings();

    @BeforeEach
    void setUp() {
        library = new ScreenshotLibrary(dir.resolve("config"));
        // The screenshots path is the vanilla folder that the fallback test expects the writer to
        // use.
        writer = new ScreenshotWriter(dir.resolve("screenshots"), library);
        settings.clipboard = false;
        settings.template = "{world}_{counter}";
    }

    @Test
    void savesIntoTheFolderUnderTheTemplateWithSidecarAndIndex() throws Exception {
        settings.folder = dir.resolve("mine").toString();
        settings.format = Settings.Format.JPEG;
        // metadata on is what produces the .json sidecar beside the image.
        settings.metadata = true;
        ScreenshotWriter.Saved saved = writer.save(new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB), settings, CONTEXT);
        assertEquals(dir.resolve("mine/Base_1.jpg"), saved.path());
        assertEquals("", saved.warning());
        // bytes must equal the written file's size.
        assertEquals(Files.size(saved.path()), saved.bytes());
        JsonObject sidecar = ConfigStore.JSON.fromJson(Files.readString(dir.resolve("mine/Base_1.jpg.json")), JsonObject.class);
        assertEquals(40, sidecar.get("width").getAsInt());
        assertEquals("jpg", sidecar.get("format").getAsString());
        assertEquals(1.5, sidecar.getAsJsonObject("context").get("x").getAsDouble());
        assertEquals("world:/saves/Base", library.query("", "", "", false).get(0).context());
        // Exactly two files: the image and its sidecar, with nothing temporary left behind.
        try (var files = Files.list(dir.resolve("mine"))) { assertEquals(2, files.count()); }
    }

    @Test
    void failedEncodeFallsBackToPngInTheVanillaFolder() throws Exception {
        // A regular file at the folder path means the chosen folder cannot be created, forcing the
        // failure path.
        Path blocked = Files.writeString(dir.resolve("not-a-folder"), "");
        settings.folder = blocked.toString();
        settings.format = Settings.Format.WEBP;
        ScreenshotWriter.Saved saved = writer.save(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), settings, CONTEXT);
        // The fallback is a PNG in the vanilla folder, named with counter 2 after the failed try,
        // and the warning reads fallback.
        assertEquals(dir.resolve("screenshots/Base_2.png"), saved.path());
        assertEquals("fallback", saved.warning());
        assertEquals(1, library.query("", "png", "", false).size());
    }

    @Test
    void importFabrishotCopiesIntoTheFolderOrKeepsAFileAlreadyThere() throws Exception {
        Path source = dir.resolve("screenshots/fabrishot_1.png");
        Files.createDirectories(source.getParent());
        ImageCodec.write(new BufferedImage(30, 10, BufferedImage.TYPE_INT_ARGB), source, settings);
        settings.folder = dir.resolve("mine").toString();
        ScreenshotWriter.Saved saved = writer.importFabrishot(source, settings, CONTEXT);
        assertEquals(dir.resolve("mine/Base_1.png"), saved.path());
        assertEquals(30, saved.width());
        // Importing copies, so the source file stays.
        assertTrue(Files.exists(source));
        assertEquals("FABRISHOT", library.query("Base_1", "", "", false).get(0).source());

        settings.folder = "";
        // An empty folder setting means the vanilla folder, where the source already lies, so its
        // own path comes back.
        assertEquals(source, writer.importFabrishot(source, settings, CONTEXT).path());
    }
}
