/*
 * Tests ConfigStore loading, saving and profile handling in a temporary folder. A broken
 * config.json must be renamed to a config.broken- file with a warning while defaults stay in
 * force. A snapshot written and loaded again must keep global and per-profile values, clamped to
 * range. Profiles must be deep copies of global, and reset must clear them.
 */
package it.lansaza.betterscreens.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigStoreTest {
    @TempDir Path dir;

    @Test
    void brokenFileIsKeptAsideAndDefaultsStay() throws Exception {
        // Broken JSON, and bytes that are not UTF-8 text.
        byte[][] contents = {"{\"global\": [1, 2".getBytes(), {(byte) 0xFF, (byte) 0xFE, 0, (byte) 0x80, (byte) 0x81, 0x7B}};
        for (byte[] content : contents) {
            // The folder name includes the content length, 16 and 6 bytes, so each case has its
            // own folder and finds exactly one broken file.
            Path folder = Files.createDirectories(dir.resolve("case" + content.length));
            Files.write(folder.resolve("config.json"), content);
            ConfigStore store = new ConfigStore(folder);
            store.load();
            assertNotNull(store.warning());
            // PNG is the default format left in place by the failed load.
            assertEquals(Settings.Format.PNG, store.config().global.format);
            try (var files = Files.list(folder)) {
                assertEquals(1, files.filter(p -> p.getFileName().toString().startsWith("config.broken-")).count());
            }
        }
    }

    @Test
    void snapshotRoundTripKeepsProfilesAndValidates() throws Exception {
        ConfigStore store = new ConfigStore(dir);
        store.load();
        assertNull(store.warning());
        store.config().global.format = Settings.Format.WEBP;
        // 50 is out of range; after reloading it reads 20.
        store.config().global.burstCount = 50;
        store.config().profilesEnabled = true;
        store.createProfile("world:/saves/a");
        // editable gives the profile's own Settings, so only delaySeconds differs from global
        // here.
        store.editable("world:/saves/a").delaySeconds = 5;
        store.writeSnapshot(store.snapshot());

        ConfigStore loaded = new ConfigStore(dir);
        loaded.load();
        assertEquals(Settings.Format.WEBP, loaded.effective("global").format);
        assertEquals(20, loaded.effective("global").burstCount);
        assertEquals(5, loaded.effective("world:/saves/a").delaySeconds);
        // The profile was copied after format was set to WEBP, so it carries that value too.
        assertEquals(Settings.Format.WEBP, loaded.effective("world:/saves/a").format);
        // A key with no profile gets the global values, here delay 0.
        assertEquals(0, loaded.effective("server:other").delaySeconds);
        loaded.config().profilesEnabled = false;
        // With profiles off, effective returns the global object itself even for a key that has a
        // profile.
        assertSame(loaded.config().global, loaded.effective("world:/saves/a"));
    }

    @Test
    void createProfileKeepsAnExistingOneAndCopiesDeeply() {
        ConfigStore store = new ConfigStore(dir);
        store.config().profilesEnabled = true;
        store.createProfile("server:example");
        Settings profile = store.editable("server:example");
        // Changing the profile's hidden set must leave global's untouched, which shows the copy is
        // deep.
        profile.hidden.remove(Settings.Hidden.CHAT);
        // Creating again for the same key keeps the edited profile rather than copying global
        // anew.
        store.createProfile("server:example");
        assertSame(profile, store.editable("server:example"));
        assertTrue(store.config().global.hidden.contains(Settings.Hidden.CHAT));
        store.reset();
        assertFalse(store.config().profilesEnabled);
        assertTrue(store.config().profiles.isEmpty());
    }
}
