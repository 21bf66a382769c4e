/*
 * Holds mutable capture settings as public fields with defaults. validate repairs null or
 * out-of-range values, and it should run before directory, which reads folder without a null
 * check. apply switches to a preset by overwriting only the fields that preset lists, and
 * qualityPercent turns the quality choice into a percentage.
 */
package it.lansaza.betterscreens.core;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Locale;

public final class Settings {
    public enum Format { PNG, JPEG, WEBP;
        /**
         * JPEG gives "jpg", while PNG and WEBP give their own names in lower case.
         */
        public String extension() { return name().toLowerCase(Locale.ROOT).replace("jpeg", "jpg"); }
    }
    public enum Quality { MAXIMUM, OPTIMIZED, SMALL, CUSTOM }
    public enum Hidden { HOTBAR, CROSSHAIR, CHAT, SCOREBOARD, BOSSBARS, SUBTITLES, DEBUG, ACTIONBAR, PLAYERS, ENTITIES, OVERLAYS }
    public enum Preset { VANILLA, CREATOR, HIGH_QUALITY, SMALL_FILES, MODS, OPTIMIZED, CUSTOM }

    public String folder = "";
    public boolean subfolder = false;
    public String template = "{datetime}_{counter}";
    public Format format = Format.PNG;
    public Quality quality = Quality.MAXIMUM;
    public int customQuality = 90;
    public boolean clipboard = true;
    public boolean metadata = false;
    public boolean details = false;
    public boolean clean = false;
    public EnumSet<Hidden> hidden = EnumSet.allOf(Hidden.class);
    public int delaySeconds = 0;
    public int burstCount = 1;
    public int intervalMillis = 1000;
    public Preset preset = Preset.VANILLA;

    public int qualityPercent() {
        return switch (quality) {
            case MAXIMUM -> 100;
            case OPTIMIZED -> 90;
            case SMALL -> 65;
            case CUSTOM -> customQuality;
        };
    }

    public void validate() {
        if (folder == null || folder.length() > 4096) folder = "";
        if (template == null || template.isBlank() || template.length() > 200) template = "{datetime}_{counter}";
        if (format == null) format = Format.PNG;
        if (quality == null) quality = Quality.MAXIMUM;
        // A missing preset becomes CUSTOM rather than the field's VANILLA default.
        if (preset == null) preset = Preset.CUSTOM;
        if (hidden == null) hidden = EnumSet.allOf(Hidden.class);
        // Each value is forced into its range. For example, customQuality 0 becomes 1, burstCount
        // 50 becomes 20 and intervalMillis 100 becomes 250.
        customQuality = Math.clamp(customQuality, 1, 100);
        delaySeconds = Math.clamp(delaySeconds, 0, 3600);
        burstCount = Math.clamp(burstCount, 1, 20);
        intervalMillis = Math.clamp(intervalMillis, 250, 60_000);
    }

    public Path directory(Path vanillaDirectory) {
        // A blank folder falls back to the caller's directory. With subfolder set, "Better
        // Screens" is appended, giving for example vanilla/Better Screens.
        Path root = folder.isBlank() ? vanillaDirectory : Path.of(folder).toAbsolutePath().normalize();
        return subfolder ? root.resolve("Better Screens") : root;
    }

    /**
     * Fields a preset does not mention keep their current values. CREATOR, for instance, leaves
     * quality and delaySeconds unchanged.
     */
    public void apply(Preset value) {
        preset = value;
        switch (value) {
            case VANILLA -> { format = Format.PNG; quality = Quality.MAXIMUM; clean = false; delaySeconds = 0; burstCount = 1; }
            case CREATOR -> { format = Format.PNG; clean = true; clipboard = true; }
            case HIGH_QUALITY -> { format = Format.PNG; quality = Quality.MAXIMUM; }
            case SMALL_FILES -> { format = Format.WEBP; quality = Quality.SMALL; }
            case MODS -> { format = Format.PNG; clean = false; }
            case OPTIMIZED -> { format = Format.WEBP; quality = Quality.OPTIMIZED; }
            case CUSTOM -> {}
        }
    }
}
