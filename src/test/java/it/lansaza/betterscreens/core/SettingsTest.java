/*
 * Tests Settings.validate repairing bad values, presets applied in turn, and where the save folder
 * resolves.
 */
package it.lansaza.betterscreens.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class SettingsTest {
    @Test
    void validateRepairsNullsAndClampsNumbers() {
        Settings settings = new Settings();
        settings.template = " ";
        settings.format = null;
        settings.preset = null;
        settings.hidden = null;
        settings.customQuality = 0;
        settings.burstCount = 50;
        settings.intervalMillis = 100;
        settings.delaySeconds = -1;
        // Blank template and null format, preset and hidden are replaced, and numbers are clamped:
        // burst 50 to 20, interval 100 to 250 ms, delay -1 to 0.
        settings.validate();
        assertEquals("{datetime}_{counter}", settings.template);
        assertEquals(Settings.Format.PNG, settings.format);
        assertEquals(Settings.Preset.CUSTOM, settings.preset);
        // A null hidden set becomes a set of 11 parts.
        assertEquals(11, settings.hidden.size());
        settings.quality = Settings.Quality.CUSTOM;
        // customQuality counts under CUSTOM quality, where 0 reads as 1 percent.
        assertEquals(1, settings.qualityPercent());
        assertEquals(20, settings.burstCount);
        assertEquals(250, settings.intervalMillis);
        assertEquals(0, settings.delaySeconds);
    }

    @Test
    void presetsOverwriteOnlyTheirFieldsAndFolderResolves() {
        Settings settings = new Settings();
        settings.apply(Settings.Preset.SMALL_FILES);
        // After both presets the result is PNG with SMALL quality at 65 percent and clean on.
        settings.apply(Settings.Preset.CREATOR);
        assertEquals(Settings.Format.PNG, settings.format);
        assertEquals(Settings.Quality.SMALL, settings.quality);
        assertEquals(65, settings.qualityPercent());
        assertTrue(settings.clean);
        Path vanilla = Path.of("/game/screenshots");
        // The default folder resolves to the vanilla folder passed in.
        assertEquals(vanilla, settings.directory(vanilla));
        settings.subfolder = true;
        settings.folder = "/elsewhere";
        // The subfolder flag appends Better Screens to the chosen folder.
        assertEquals(Path.of("/elsewhere/Better Screens"), settings.directory(vanilla));
    }
}
