/*
 * Keeps the mod's settings in memory as one Config and reads and writes it as pretty-printed JSON.
 * load swaps in a parsed Config only after nulls are filled and every Settings is validated; on a
 * parse failure the current Config stays and a warning is recorded. snapshot serialises on the
 * caller's thread, while writeSnapshot only writes that text through atomicWrite.
 */
package it.lansaza.betterscreens.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The settings in config.json: the global settings, and one set per world or server when profiles are
 * enabled. An unreadable file is copied aside like the library index, and defaults are kept.
 */
public final class ConfigStore {
    public static final Gson JSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public static final class Config {
        public Settings global = new Settings();
        public boolean profilesEnabled;
        public Map<String, Settings> profiles = new LinkedHashMap<>();
        public String language = "auto";
    }

    private final Path file;
    /**
     * Volatile so that a Config replaced by load or reset is seen by other threads; editable reads
     * the reference once, so one call never mixes two Configs.
     */
    private volatile Config config = new Config();
    private volatile String warning;

    public ConfigStore(Path directory) { this.file = directory.resolve("config.json"); }

    public void load() throws IOException {
        warning = null;
        if (!Files.exists(file)) return;
        try {
            Config loaded = JSON.fromJson(Files.readString(file), Config.class);
            // Gson returns null for an empty or blank file; the current config is kept and no
            // warning is set.
            if (loaded == null) return;
            if (loaded.global == null) loaded.global = new Settings();
            if (loaded.profiles == null) loaded.profiles = new LinkedHashMap<>();
            if (loaded.language == null) loaded.language = "auto";
            // A profile mapped to JSON null would make editable return null, so such entries are
            // dropped and that key falls back to global.
            loaded.profiles.values().removeIf(settings -> settings == null);
            loaded.global.validate();
            loaded.profiles.values().forEach(Settings::validate);
            config = loaded;
        } catch (RuntimeException | CharacterCodingException e) {
            // Gson parse errors are RuntimeExceptions, and readString throws
            // CharacterCodingException on bytes that aren't UTF-8. The file is copied, not moved,
            // under a random name, so earlier broken copies are never overwritten.
            Files.copy(file, file.resolveSibling("config.broken-" + UUID.randomUUID() + ".json"));
            warning = String.valueOf(e.getMessage());
        }
    }

    /** Null unless the last load found an unreadable file. */
    public String warning() { return warning; }
    public Config config() { return config; }

    public Settings editable(String profile) {
        Config current = config;
        // Example: with profiles disabled, editable("world:Alpha") returns global even if that
        // profile exists; with them enabled and no entry, it also returns global.
        Settings settings = current.profilesEnabled ? current.profiles.get(profile) : null;
        return settings != null ? settings : current.global;
    }

    public Settings effective(String profile) { return editable(profile); }

    /**
     * A new profile starts as a deep copy of global, and an existing profile is left as it is.
     */
    public void createProfile(String profile) { config.profiles.computeIfAbsent(profile, key -> copy(config.global)); }
    public void reset() { config = new Config(); }
    public String snapshot() { return JSON.toJson(config); }
    public void writeSnapshot(String snapshot) throws IOException { atomicWrite(file, snapshot); }

    public static Settings copy(Settings settings) { return JSON.fromJson(JSON.toJson(settings), Settings.class); }

    /** Writes a temp file beside the target, then moves it over the target, atomically where supported. */
    public static void atomicWrite(Path target, String text) throws IOException {
        // The temp file sits in the target's own folder, so the move is a rename within one file
        // system, which ATOMIC_MOVE needs.
        Files.createDirectories(target.toAbsolutePath().getParent());
        Path temp = Files.createTempFile(target.toAbsolutePath().getParent(), target.getFileName() + ".", ".tmp");
        try {
            Files.writeString(temp, text);
            try { Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
            catch (AtomicMoveNotSupportedException e) { Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING); }
        } finally {
            // After a successful move the temp path is gone, so this only deletes it when writing
            // or moving failed.
            Files.deleteIfExists(temp);
        }
    }
}
