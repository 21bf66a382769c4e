// Stand-in for Minecraft's text component (not the game's code): literal text, or a key resolved through each
// loaded mod's assets/<id>/lang/<code>.json for the game's language, then en_us, then the key itself.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;

public final class Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new ConcurrentHashMap<>();
    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) { this.text = text; this.translatable = translatable; }
    public static Component literal(String text) { return new Component(text, false); }
    public static Component translatable(String key) { return new Component(key, true); }

    public String getString() {
        if (!translatable) return text;
        for (String code : List.of(Minecraft.getInstance().options.languageCode, "en_us")) {
            String value = LANGUAGES.computeIfAbsent(code, Component::load).get(text);
            if (value != null) return value;
        }
        return text;
    }

    /**
     * Cached for the process once per language code and read from mod resources only, a later mod
     * winning on a shared key; the game rebuilds its table on each resource reload and includes
     * resource packs.
     */
    private static Map<String, String> load(String code) {
        Map<String, String> table = new HashMap<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            String path = "/assets/" + mod.getMetadata().getId() + "/lang/" + code + ".json";
            try (InputStream in = Component.class.getResourceAsStream(path)) {
                if (in != null) table.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return table;
    }

    @Override public String toString() { return getString(); }
}
