package it.lansaza.betterscreens;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import it.lansaza.betterscreens.core.ConfigStore;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the mod from the start, on a script of a user's input. Settings pages are 427x240 GUI pixels: rows
 * at y = 48 + 24 * row (six a page), back at 213,222 and the next page at 378,222.
 */
class JobsTest {
    @TempDir Path dir;

    JsonObject global(Game game) throws Exception {
        return ConfigStore.JSON.fromJson(Files.readString(game.config()), JsonObject.class).getAsJsonObject("global");
    }

    @Test
    void settingsRowsChangeAndSaveTheirSettingsAndResetsRestoreThem() throws Exception {
        Game game = new Game(dir, null);
        String mine = dir.resolve("mine").toString();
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
        assertFalse(saved.get("hidden").toString().contains("HOTBAR"));
        assertFalse(saved.get("clipboard").getAsBoolean());
        assertTrue(saved.get("details").getAsBoolean() && saved.get("metadata").getAsBoolean());

        game = new Game(dir.resolve("again"), "{\"template\": \"{world}-{counter}\", \"format\": \"JPEG\", \"details\": true, \"clipboard\": false}");
        screens = Game.screens(game.run("world Test", "key F2", "wait 800", "key 55", "wait 100", "click 200 72", "screen", "key ESCAPE",
            "click 378 222", "click 200 72", "click 200 144", "click 133 146", "screen", "click 213 222",
            "click 378 222", "click 200 168", "click 133 146", "wait 300"));
        assertTrue(screens[1].startsWith("screen: ActionsScreen") && screens[1].contains("Test-1.jpg"), screens[1]);
        assertTrue(screens[2].contains("\"Show details: OFF\"") && screens[2].contains("\"Copy to clipboard: ON\""), screens[2]);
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
        assertTrue(Files.exists(dir.resolve("shots/Alpha_1.jpg")));
        assertTrue(Files.exists(dir.resolve("shots/play.example.net_2.png")));
        assertTrue(screens[2].contains("Using global settings"), screens[2]);
        JsonObject config = ConfigStore.JSON.fromJson(Files.readString(game.config()), JsonObject.class);
        assertTrue(config.get("profilesEnabled").getAsBoolean());
        assertEquals(0, config.getAsJsonObject("profiles").size());
        assertEquals("PNG", config.getAsJsonObject("global").get("format").getAsString());
    }
}
