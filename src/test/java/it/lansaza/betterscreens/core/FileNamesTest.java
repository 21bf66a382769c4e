/*
 * Tests FileNames: expand fills the template placeholders from a CaptureContext plus width, height
 * and counter and makes the result fit for a file name, and reserve picks a free name in a folder.
 */
package it.lansaza.betterscreens.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileNamesTest {
    static final CaptureContext CONTEXT = new CaptureContext(LocalDateTime.of(2026, 3, 4, 5, 6, 7), "play.example.net:25565",
        "My World", "minecraft:overworld", "global", "VANILLA", Map.of());

    @Test
    void expandsEveryPlaceholderIntoASafeName() {
        // Date uses dashes and time dots instead of colons, datetime joins them with an
        // underscore, the colons in server and dimension become underscores, and resolution is
        // width x height.
        assertEquals("2026-03-04 05.06.07 2026-03-04_05.06.07 12 My World play.example.net_25565 minecraft_overworld 1920x1080 1920 1080",
            FileNames.expand("{date} {time} {datetime} {counter} {world} {server} {dimension} {resolution} {width} {height}",
                CONTEXT, 1920, 1080, 12));
        // Slash, backslash and asterisk are each replaced by an underscore.
        assertEquals("a_b_c_d", FileNames.expand("a/b\\c*d", CONTEXT, 1, 1, 1));
        // An empty server that leaves the whole name empty yields screenshot.
        assertEquals("screenshot", FileNames.expand("{server}", new CaptureContext(CONTEXT.time(), "", "", "", "global", "VANILLA", Map.of()), 1, 1, 1));
    }

    @Test
    void reserveNumbersTakenNames(@TempDir Path dir) throws Exception {
        // The folder does not exist yet, so reserve must create it.
        Path folder = dir.resolve("new/folder");
        assertEquals(folder.resolve("shot.png"), FileNames.reserve(folder, "shot", "png"));
        // Repeated calls number from _2, which works only because reserve creates each file, as
        // the exists check below confirms.
        assertEquals(folder.resolve("shot_2.png"), FileNames.reserve(folder, "shot", "png"));
        assertEquals(folder.resolve("shot_3.png"), FileNames.reserve(folder, "shot", "png"));
        // Another extension is a different name and needs no number.
        assertEquals(folder.resolve("shot.jpg"), FileNames.reserve(folder, "shot", "jpg"));
        assertTrue(Files.exists(folder.resolve("shot_2.png")));
    }
}
