/*
 * End-to-end tests drive a Game with scripted commands (world, key, wait, screen, click), then
 * check the files, indexes and screen text it leaves in a temporary folder. Each test builds its
 * settings JSON from the shared SHOTS fragment, so every shot lands in dir/shots under the
 * {world}_{counter} template, with the clipboard off and details on. In the array from
 * Game.screens, index 1 holds the first screen command's text and index 2 the second. Pixels are
 * read back from the saved PNGs and compared with the named colours.
 */
package it.lansaza.betterscreens;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The screenshot key, its timer, bursts and clean frames, Fabrishot and the settings key, through the start. */
class StartTest {
    /**
     * Expected ARGB colours of the scene parts; the clean frame test relies on SKY and GRASS
     * showing where hidden parts were.
     */
    static final int SKY = 0xFF78A7FF, GRASS = 0xFF5D9B3A, HOTBAR = 0xFF8B8B8B, CROSSHAIR = 0xFFFFFFFF, PLAYER = 0xFF2040C0, MOB = 0xFFC04020;
    /**
     * JSON fields with no braces; %s takes the shots folder.
     */
    static final String SHOTS = "\"folder\": \"%s\", \"template\": \"{world}_{counter}\", \"clipboard\": false, \"details\": true";
    @TempDir Path dir;

    /**
     * Extra fields are appended right after SHOTS, so any non-empty argument must begin with a
     * comma.
     */
    String settings(String more) { return "{" + SHOTS.formatted(dir.resolve("shots")) + more + "}"; }

    @Test
    void screenshotKeySavesThePictureOfTheFrameIndexedAndNotified() throws Exception {
        Game game = new Game(dir, settings(""));
        // The 800 ms wait comes before the screen check, so both the file and the save message are
        // expected by then.
        String screen = Game.screens(game.run("world Test", "key F2", "wait 800", "screen"))[1];
        assertEquals(HOTBAR, game.pixel("shots/Test_1.png", 400, 450));
        assertEquals(PLAYER, game.pixel("shots/Test_1.png", 246, 200));
        assertTrue(game.read("config/betterscreens/library.json").contains(dir.resolve("shots/Test_1.png").toString()));
        assertTrue(screen.contains("Screenshot saved 854×480 · "), screen);
        // With a folder set, the vanilla screenshots folder must not even be created.
        assertFalse(Files.exists(dir.resolve("screenshots")));
    }

    @Test
    void timerDelaysTheShotAndASecondRequestIsRefused() throws Exception {
        Game game = new Game(dir, settings(", \"delaySeconds\": 2"));
        // Timeline: F2 at 0 starts a 2 s countdown, F2 at 300 ms is refused, the screen at 600 ms
        // shows both messages but no save, and the screen at about 2600 ms shows the save.
        String[] screens = Game.screens(game.run("world Test", "key F2", "wait 300", "key F2", "wait 300", "screen", "wait 2000", "screen"));
        assertTrue(screens[1].contains("Screenshot in 2") && screens[1].contains("Busy, try again"), screens[1]);
        assertFalse(screens[1].contains("Screenshot saved"), screens[1]);
        assertTrue(screens[2].contains("Screenshot saved"), screens[2]);
        assertTrue(Files.exists(dir.resolve("shots/Test_1.png")));
        // The refused request must not have led to a second file.
        assertFalse(Files.exists(dir.resolve("shots/Test_2.png")));
    }

    @Test
    void burstWritesEachShotThenSaysSo() throws Exception {
        Game game = new Game(dir, settings(", \"burstCount\": 3, \"intervalMillis\": 250"));
        // Three shots 250 ms apart fit well inside the 1500 ms wait.
        String screen = Game.screens(game.run("world Test", "key F2", "wait 1500", "screen"))[1];
        for (int shot = 1; shot <= 3; shot++) assertTrue(Files.exists(dir.resolve("shots/Test_" + shot + ".png")));
        // Exactly burstCount files, no more.
        assertFalse(Files.exists(dir.resolve("shots/Test_4.png")));
        assertTrue(screen.contains("Burst completed"), screen);
    }

    @Test
    void cleanFrameLacksTheHiddenPartsOnly() throws Exception {
        // Only HOTBAR and PLAYERS are hidden, so the crosshair and the mob must still appear.
        Game game = new Game(dir, settings(", \"clean\": true, \"hidden\": [\"HOTBAR\", \"PLAYERS\"]"));
        game.run("world Test", "key F2", "wait 800");
        // Where the hotbar and the player were, the grass and sky behind them show instead.
        assertEquals(GRASS, game.pixel("shots/Test_1.png", 400, 450));
        assertEquals(SKY, game.pixel("shots/Test_1.png", 246, 200));
        assertEquals(CROSSHAIR, game.pixel("shots/Test_1.png", 427, 241));
        assertEquals(MOB, game.pixel("shots/Test_1.png", 606, 200));
    }

    @Test
    void fabrishotScreenshotIsImportedIntoTheFolder() throws Exception {
        Game game = new Game(dir, settings(""));
        // F9 is Fabrishot's key; its file is expected to be copied into shots as Test_1 and
        // indexed with source FABRISHOT.
        String screen = Game.screens(game.run("world Test", "wait 100", "key F9", "wait 800", "screen"))[1];
        assertEquals(HOTBAR, game.pixel("shots/Test_1.png", 400, 450));
        assertTrue(game.read("config/betterscreens/library.json").contains("\"source\": \"FABRISHOT\""));
        // Only fabrishot_ files may be in the vanilla folder, so no vanilla screenshot is written
        // beside them.
        try (var vanilla = Files.list(dir.resolve("screenshots"))) {
            assertTrue(vanilla.allMatch(path -> path.getFileName().toString().startsWith("fabrishot_")));
        }
        assertTrue(screen.contains("Screenshot saved"), screen);
    }

    @Test
    void settingsKeyOpensSettingsAndAChangeIsSaved() throws Exception {
        // With null settings the game starts without a prepared config.
        Game game = new Game(dir, null);
        // The clicks hit fixed positions on the settings screen; the change is expected in
        // config.json after the final 300 ms wait.
        String[] screens = Game.screens(game.run("key 55", "wait 100", "screen", "click 378 222", "click 200 48", "click 200 96", "screen", "wait 300"));
        assertTrue(screens[1].startsWith("screen: SettingsScreen"), screens[1]);
        assertTrue(screens[2].contains("\"Show details: ON\""), screens[2]);
        assertTrue(game.read("config/betterscreens/config.json").contains("\"details\": true"));
    }
}
