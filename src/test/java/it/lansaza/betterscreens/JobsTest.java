/*
 * Runs end-to-end jobs: each starts the game through Game on a scripted list of commands, then
 * checks the printed screens, config.json, library.json, opened.txt and the files on disk. Clicks
 * are GUI coordinates on the layouts given in the comments, so changing a screen's layout means
 * changing these numbers. screens[0] is all output before the first screen command, and screens[n]
 * is the text after the n-th one. Some jobs run a second Game on the same or a nested folder to
 * check what the first run left.
 */
package it.lansaza.betterscreens;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import it.lansaza.betterscreens.core.ConfigStore;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the mod from the start, on a script of a user's input. Settings pages are 427x240 GUI pixels: rows
 * at y = 48 + 24 * row (six a page), back at 213,222 and the next page at 378,222.
 */
class JobsTest {
    /**
     * JUnit makes a new folder for each job and removes it afterwards, so runs share no config or
     * screenshots.
     */
    @TempDir Path dir;

    JsonObject global(Game game) throws Exception {
        // Reads config.json as the game saved it by the end of the run and returns only the global
        // object.
        return ConfigStore.JSON.fromJson(Files.readString(game.config()), JsonObject.class).getAsJsonObject("global");
    }

    @Test
    void settingsRowsChangeAndSaveTheirSettingsAndResetsRestoreThem() throws Exception {
        Game game = new Game(dir, null);
        String mine = dir.resolve("mine").toString();
        // The click at 350,226 on the pause menu must open SettingsScreen, which the next
        // assertion checks. Clicks at x 270 come before each type command, so they focus a row's
        // text field, while the clicks at x 200 act on the row itself.
        String[] screens = Game.screens(game.run("world Test", "key ESCAPE", "wait 100", "click 350 226", "screen",
            "click 200 72", "click 270 72", "type " + mine, "click 200 120", "click 270 144", "type {world}-{counter}", "click 200 48",
            "click 200 96", "click 200 72", "click 200 96", "click 200 120", "click 270 144", "type 55", "click 200 48",
            "click 200 120", "click 270 72", "type 7", "click 200 120", "click 378 222", "click 270 48", "type 4", "click 270 72", "type 500", "click 213 222",
            "click 200 144", "click 200 72", "click 200 96", "click 213 222",
            "click 378 222", "click 200 48", "click 200 72", "click 200 96", "click 200 120", "click 213 222", "wait 300"));
        assertTrue(screens[1].startsWith("screen: SettingsScreen"), screens[1]);
        JsonObject saved = global(game);
        assertEquals(mine, saved.get("folder").getAsString());
        assertTrue(saved.get("subfolder").getAsBoolean());
        assertEquals("{world}-{counter}", saved.get("template").getAsString());
        assertEquals("CUSTOM", saved.get("preset").getAsString());
        assertEquals("JPEG", saved.get("format").getAsString());
        assertEquals("OPTIMIZED", saved.get("quality").getAsString());
        assertEquals(55, saved.get("customQuality").getAsInt());
        assertEquals(3, saved.get("delaySeconds").getAsInt());
        assertEquals(4, saved.get("burstCount").getAsInt());
        assertEquals(500, saved.get("intervalMillis").getAsInt());
        assertTrue(saved.get("clean").getAsBoolean());
        // hidden is checked as raw JSON text, so this only proves HOTBAR is absent, whatever form
        // the list takes.
        assertFalse(saved.get("hidden").toString().contains("HOTBAR"));
        assertFalse(saved.get("clipboard").getAsBoolean());
        assertTrue(saved.get("details").getAsBoolean() && saved.get("metadata").getAsBoolean());

        // A nested folder gives a fresh game that starts from these global settings rather than
        // from the first run's results.
        game = new Game(dir.resolve("again"), "{\"template\": \"{world}-{counter}\", \"format\": \"JPEG\", \"details\": true, \"clipboard\": false}");
        screens = Game.screens(game.run("world Test", "key F2", "wait 800", "key 55", "wait 100", "click 200 72", "screen", "key ESCAPE",
            "click 378 222", "click 200 72", "click 200 144", "click 133 146", "screen", "click 213 222",
            "click 378 222", "click 200 168", "click 133 146", "wait 300"));
        // With the template {world}-{counter} and JPEG, the first shot in world Test must be
        // Test-1.jpg, which shows that the counter starts at 1.
        assertTrue(screens[1].startsWith("screen: ActionsScreen") && screens[1].contains("Test-1.jpg"), screens[1]);
        assertTrue(screens[2].contains("\"Show details: OFF\"") && screens[2].contains("\"Copy to clipboard: ON\""), screens[2]);
        // After the resets the saved global object must equal a fresh Config's global serialised
        // by the same Gson, meaning every field is back at its default.
        assertEquals(ConfigStore.JSON.toJsonTree(new ConfigStore.Config()).getAsJsonObject().get("global"), global(game));
    }

    @Test
    void worldProfileGetsItsOwnSettingsWhileServersKeepTheGlobalOnes() throws Exception {
        Game game = new Game(dir, "{\"folder\": \"" + dir.resolve("shots") + "\", \"template\": \"{world}{server}_{counter}\", \"clipboard\": false}");
        String[] screens = Game.screens(game.run("world Alpha", "key 55", "wait 100", "click 200 168", "click 200 72", "click 200 120", "screen",
            "click 200 48", "click 200 96", "click 200 96", "key ESCAPE", "key ESCAPE", "key F2", "wait 800",
            "server play.example.net", "wait 100", "key F2", "wait 800", "world Alpha", "wait 100",
            "key 55", "wait 100", "click 378 222", "click 200 48", "click 200 144", "click 133 146", "screen", "key ESCAPE", "wait 300"));
        assertTrue(screens[1].contains("Using this world's profile"), screens[1]);
        // In a world {server} expands to nothing, and on a server {world} does, so the names are
        // Alpha_1 and the address plus _2. The counter runs on across both places.
        assertTrue(Files.exists(dir.resolve("shots/Alpha_1.jpg")));
        assertTrue(Files.exists(dir.resolve("shots/play.example.net_2.png")));
        assertTrue(screens[2].contains("Using global settings"), screens[2]);
        JsonObject config = ConfigStore.JSON.fromJson(Files.readString(game.config()), JsonObject.class);
        assertTrue(config.get("profilesEnabled").getAsBoolean());
        // profiles is empty while profilesEnabled stays true, so the world profile was removed by
        // the script's later clicks, not by turning profiles off.
        assertEquals(0, config.getAsJsonObject("profiles").size());
        assertEquals("PNG", config.getAsJsonObject("global").get("format").getAsString());
    }

    /** A 64x32 picture of one colour in the vanilla folder, modified at the given second. */
    void picture(String name, int color, long second) throws Exception {
        // TYPE_INT_RGB has no alpha, so the same picture can be written as JPEG as well as PNG.
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, color);
        Path path = Files.createDirectories(dir.resolve("screenshots")).resolve(name);
        // The format is the name's last three characters, so the name must end in a three-letter
        // extension ImageIO knows, such as png or jpg.
        ImageIO.write(image, name.substring(name.length() - 3), path.toFile());
        // Modification times of 1, 2 and 3 seconds give the gallery a fixed order by date.
        Files.setLastModifiedTime(path, FileTime.fromMillis(second * 1000));
    }

    /** Gallery: 2 entries a page, buttons at y 193, filters at y 54, search at y 30, icons over the picture. */
    @Test
    void galleryListsFiltersPagesAndActsOnTheLibrary() throws Exception {
        picture("alpha.png", 0xFF00FF00, 1);
        picture("beta.jpg", 0xFF0000FF, 2);
        picture("gamma.png", 0xFFD02020, 3);
        Game game = new Game(dir, "{\"clipboard\": false, \"template\": \"shot\"}");
        String[] screens = Game.screens(game.run("bind key.betterscreens.gallery G", "world Test", "wait 100", "key G", "wait 600", "screen",
            "key F2", "wait 800", "click 368 226", "wait 500", "screen", "click 402 226", "wait 100", "screen",
            "click 77 64", "wait 300", "click 212 64", "wait 300", "screen", "click 200 40", "type a", "wait 300", "type gam", "wait 300", "screen",
            "click 200 40", "type", "click 347 64", "wait 300", "screen", "click 40 90", "wait 300", "click 112 203", "wait 100", "screen"));
        // Newest first: gamma.png (second 3) comes before beta.jpg (second 2) on the first page of
        // two entries.
        assertTrue(screens[1].contains("193 195x20 \"gamma.png\"\n  Button 216,193 195x20 \"beta.jpg\""), screens[1]);
        // F2 was pressed with the gallery open, and shot.png holds gamma's colour at 224,268, so
        // the capture included the gallery's picture.
        assertEquals(0xFFD02020, game.pixel("screenshots/shot.png", 224, 268));
        // shot.png, now the newest file, leads the list ahead of gamma.png.
        assertTrue(screens[2].contains("\"shot.png\"\n  Button 216,193 195x20 \"gamma.png\""), screens[2]);
        assertTrue(screens[3].contains("\"beta.jpg\"\n  Button 216,193 195x20 \"alpha.png\""), screens[3]);
        assertTrue(screens[4].contains("\"alpha.png\"\n  Button 216,193 195x20 \"gamma.png\""), screens[4]);
        assertTrue(screens[5].contains("15,193 195x20 \"gamma.png\"\n  Button 12,216"), screens[5]);
        assertTrue(screens[6].contains("\"shot.png\"\n  Button 12,216"), screens[6]);
        // The fake xdg-open appends one line per call, so this proves exactly one open, of
        // shot.png by its absolute path.
        assertEquals(dir.resolve("screenshots/shot.png") + "\n", game.read("opened.txt"));
        assertTrue(screens[7].startsWith("screen: ActionsScreen") && screens[7].contains("\"shot.png\" inactive"), screens[7]);
    }

    /** Types into the folder chooser that the game shows on this display, then presses enter. */
    static void typeInDialog(String text) {
        try {
            Robot robot = new Robot();
            robot.setAutoDelay(20);
            // The pause gives the chooser time to appear after the marker line. The typed newline
            // confirms the path in the focused dialog.
            robot.delay(1500);
            robot.mouseMove(320, 240);
            for (char c : (text + "\n").toCharArray()) {
                robot.keyPress(KeyEvent.getExtendedKeyCodeForChar(c));
                robot.keyRelease(KeyEvent.getExtendedKeyCodeForChar(c));
            }
        } catch (AWTException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void fileActionsOpenCopySaveACopyAndDelete() throws Exception {
        Game game = new Game(dir, "{\"clipboard\": false, \"metadata\": true, \"template\": \"orig\"}");
        Path copies = Files.createDirectories(dir.resolve("copies"));
        // typeInDialog runs when the game prints the line "> wait 4000", which is the first wait
        // 4000 after the clicks that open the chooser.
        String[] screens = Game.screens(game.run("> wait 4000", () -> typeInDialog(copies.toString()),
            "world Test", "key F2", "wait 800", "bind key.betterscreens.gallery G", "key G", "wait 600", "click 112 203", "wait 100",
            "click 200 72", "click 200 96", "click 200 120", "click 200 144", "click 200 168", "wait 4000", "click 378 222", "screen",
            "click 200 48", "click 133 146", "wait 500", "screen", "key ESCAPE", "wait 100", "screen"));
        Path original = dir.resolve("screenshots/orig.png");
        // Two opens were recorded in order: the file, then its folder.
        assertEquals(original + "\n" + original.getParent() + "\n", game.read("opened.txt"));
        assertTrue(Files.exists(copies.resolve("orig.png")));
        // Open with shows as unavailable because supportsOpenWith is true only on Windows, and
        // these runs use the fake xdg-open.
        assertTrue(screens[1].contains("\"Delete\"") && screens[1].contains("\"Open with…: unavailable\" inactive"), screens[1]);
        // Deleting removes the image, its .json sidecar and its entry in library.json.
        assertFalse(Files.exists(original) || Files.exists(dir.resolve("screenshots/orig.png.json")));
        assertFalse(game.read("config/betterscreens/library.json").contains(original.toString()));
        // Counting "195x20" counts the gallery's entry buttons, and exactly one remains after the
        // delete.
        assertEquals(1, screens[2].split("195x20").length - 1, screens[2]);
        assertTrue(screens[3].contains("\"Copied\"") && screens[3].contains("\"Screenshot deleted\""), screens[3]);
        assertFalse(screens[3].contains("failed"), screens[3]);
    }

    /** Notices stand at the top right, 41 pixels apart; a notice's buttons are at y 37, from x 170 (open) to 380 (more). */
    @Test
    void notificationsKeepThreeWithButtonsForEightSeconds() throws Exception {
        Game game = new Game(dir, "{\"clipboard\": false, \"details\": true, \"template\": \"n{counter}\"}");
        String[] screens = Game.screens(game.run("world Test", "key F2", "wait 400", "key F2", "wait 400", "key F2", "wait 400", "key F2",
            "wait 400", "key ESCAPE", "wait 100", "screen", "click 170 37", "click 380 37", "screen", "wait 8000", "key ESCAPE", "wait 100", "screen"));
        // Four shots were taken but only three notices are listed, so one was dropped; each notice
        // gives the shot's 854×480 size.
        assertEquals(3, screens[1].split("Screenshot saved 854×480 · ").length - 1, screens[1]);
        for (String button : new String[]{"Open", "Folder", "Copy", "Path", "More"}) assertTrue(screens[1].contains("\"" + button + "\""), button);
        // The Open button of the first notice opened n2.png, so the three notices kept are n2 to
        // n4, with n2 in the top row.
        assertEquals(dir.resolve("screenshots/n2.png") + "\n", game.read("opened.txt"));
        assertTrue(screens[2].startsWith("screen: ActionsScreen") && screens[2].contains("\"n2.png\""), screens[2]);
        // After 8 seconds the pause screen lists no notices, so they had expired.
        assertTrue(screens[3].startsWith("screen: PauseScreen") && !screens[3].contains("Screenshot saved"), screens[3]);
    }

    /** The import page: settings, storage, its second page, import; then index only, copy and move at rows 0 to 2. */
    @Test
    void importIndexesCopiesAndMovesTheVanillaFolderButNotOntoItself() throws Exception {
        picture("a.png", 0xFF00FF00, 1);
        picture("b.png", 0xFF0000FF, 2);
        // These steps open the import page. Joined with newlines they become one entry, and
        // Files.write in Game still writes them as separate script lines.
        String[] open = {"key 55", "wait 100", "click 200 72", "click 378 222", "click 200 120"};
        Game game = new Game(dir, null);
        // With no folder set, the target is the vanilla folder itself, so only indexing runs and
        // both files stay where they are.
        String[] screens = Game.screens(game.run(String.join("\n", open), "click 200 72", "click 200 48", "wait 300",
            "key ESCAPE", "key ESCAPE", "key ESCAPE", "wait 100", "screen"));
        assertTrue(screens[1].contains("The folder is already the vanilla folder") && screens[1].contains("Screenshots indexed"), screens[1]);
        assertTrue(game.read("config/betterscreens/library.json").contains(dir.resolve("screenshots/b.png").toString()));
        try (var files = Files.list(dir.resolve("screenshots"))) { assertEquals(2, files.count()); }

        game = new Game(dir, "{\"folder\": \"" + dir.resolve("mine") + "\"}");
        // Copy, then move with a yes. The copies take the plain names, so the moved files find
        // them taken and become a_2.png and b_2.png, leaving the vanilla folder empty.
        game.run(String.join("\n", open), "click 200 72", "wait 300", "click 200 96", "click 133 146", "wait 300");
        for (String name : new String[]{"a.png", "b.png", "a_2.png", "b_2.png"}) assertTrue(Files.exists(dir.resolve("mine").resolve(name)), name);
        try (var files = Files.list(dir.resolve("screenshots"))) { assertEquals(0, files.count()); }
        assertFalse(game.read("config/betterscreens/library.json").contains(dir.resolve("screenshots/a.png").toString()));
    }

    /** The language page is the third row of the settings' second page: automatic, English and Italian. */
    @Test
    void languageFollowsTheGameUnlessFixed() throws Exception {
        Game game = new Game(dir, null);
        // lang it_it switches the game's language, and with the setting on automatic the mod's
        // labels follow it.
        String[] screens = Game.screens(game.run("key 55", "wait 100", "screen", "lang it_it", "wait 100", "screen",
            "click 378 222", "click 200 96", "click 200 96", "screen", "click 200 120", "lang en_us", "wait 100", "screen"));
        assertTrue(screens[1].contains("\"Gallery\""), screens[1]);
        assertTrue(screens[2].contains("\"Galleria\""), screens[2]);
        // A fixed language overrides the game's in both directions: English while the game is
        // Italian, then Italian after the game returns to English.
        assertTrue(screens[3].contains("\"Categories\"") && screens[3].contains("\"English ✓\""), screens[3]);
        assertTrue(screens[4].contains("\"Categorie\"") && screens[4].contains("\"Italiano ✓\""), screens[4]);
    }

    @Test
    void integrationsAndCatalogShowWhatIsInstalledAndOpenAPageAfterAYes() throws Exception {
        Game game = new Game(dir, null);
        String[] screens = Game.screens(game.run("key 55", "wait 100", "click 378 222", "click 200 72", "screen", "key ESCAPE",
            "click 378 222", "click 200 120", "screen", "click 200 96", "click 133 146", "wait 300"));
        // In this setup the loader finds Fabrishot but not Mod Menu, and both the integrations
        // page and the catalog show that.
        assertTrue(screens[1].contains("\"Fabrishot: connected\"") && screens[1].contains("\"Mod Menu: Not installed\""), screens[1]);
        assertTrue(screens[2].contains("\"Fabrishot · Installed · 1.0.0-stand-in\"") && screens[2].contains("\"Mod Menu · Not installed\""), screens[2]);
        // The page is opened only after the yes at 133,146, and only once.
        assertEquals("https://www.curseforge.com/minecraft/mc-mods/fabrishot\n", game.read("opened.txt"));
    }

    @Test
    void cancelKeyAndLeavingStopATimerAndQuitFinishesPendingWrites() throws Exception {
        // delaySeconds 1 makes F2 start a timer. The cancel key stops the first one and leaving
        // the world the second, so the screenshots folder is never created.
        Game game = new Game(dir, "{\"clipboard\": false, \"delaySeconds\": 1, \"template\": \"c{counter}\"}");
        String[] screens = Game.screens(game.run("bind key.betterscreens.cancel C", "world Test", "key F2", "wait 300", "key C", "wait 1500",
            "screen", "key F2", "wait 300", "leave", "wait 1500"));
        assertTrue(screens[1].contains("Capture cancelled"), screens[1]);
        assertFalse(Files.exists(dir.resolve("screenshots")));
        game = new Game(dir, "{\"clipboard\": false, \"template\": \"c{counter}\"}");
        // The script ends 50 ms after F2, so a non-empty c1.png shows that pending writes finish
        // before the game quits.
        game.run("world Test", "key F2", "wait 50");
        assertTrue(Files.size(dir.resolve("screenshots/c1.png")) > 0);
    }

    @Test
    void brokenConfigIsKeptAsideAndANoticeSaysSo() throws Exception {
        Game game = new Game(dir, null);
        // Game(dir, null) wrote no config, so this truncated JSON is the only config and Gson
        // fails to parse it.
        Files.writeString(game.config(), "{\"global\": {\"format\": ");
        String screen = Game.screens(game.run("wait 200", "screen"))[1];
        assertTrue(screen.contains("Settings were unreadable; defaults in use"), screen);
        try (var files = Files.list(game.config().getParent())) {
            // The broken file is kept beside config.json under a config.broken- name with a random
            // part.
            assertTrue(files.anyMatch(path -> path.getFileName().toString().startsWith("config.broken-")));
        }
    }
}
