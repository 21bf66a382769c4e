/*
 * Resolves the mod's UI strings from bundled English and Italian JSON tables, loaded once when the
 * class initialises. The language comes from the mod config, or from the game's language option
 * when it is "auto" or the mod isn't yet set up. text() returns a translatable component in auto
 * mode, leaving lookup to the game, and otherwise a literal string picked from the tables.
 */
package it.lansaza.betterscreens.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.lansaza.betterscreens.BetterScreens;
import it.lansaza.betterscreens.core.ConfigStore;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class Texts {
    private static final Map<String, JsonObject> LANGUAGES = Map.of("en_us", load("en_us"), "it_it", load("it_it"));
    private Texts() {}

    private static JsonObject load(final String locale) {
        // A missing or unreadable file gives an empty table, so lookups fall back to English or
        // the bare key.
        try (InputStreamReader reader = new InputStreamReader(Texts.class.getResourceAsStream("/assets/betterscreens/lang/" + locale + ".json"), StandardCharsets.UTF_8)) {
            return ConfigStore.JSON.fromJson(reader, JsonObject.class);
        } catch (Exception ex) {
            return new JsonObject();
        }
    }

    public static String string(final String key) {
        String language = BetterScreens.INSTANCE == null ? "auto" : BetterScreens.INSTANCE.store.config().language;
        if (language.equals("auto")) language = Minecraft.getInstance().options.languageCode;
        // Any language other than the two bundled ones uses the English table.
        JsonObject table = LANGUAGES.getOrDefault(language, LANGUAGES.get("en_us"));
        String full = "betterscreens." + key;
        // Falls back to English, then to the bare key
        JsonElement value = table.has(full) ? table.get(full) : LANGUAGES.get("en_us").get(full);
        // For example, string("back") with no entry in either table returns "back".
        return value == null ? key : value.getAsString();
    }

    public static Component text(final String key) {
        // In auto mode translation is left to the game's own language resources, so it follows
        // changes to the game language.
        if (BetterScreens.INSTANCE == null || BetterScreens.INSTANCE.store.config().language.equals("auto"))
            return Component.translatable("betterscreens." + key);
        return Component.literal(string(key));
    }

    public static String on(final boolean value) { return string(value ? "on" : "off"); }
}
