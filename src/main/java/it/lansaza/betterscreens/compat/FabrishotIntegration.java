/*
 * Imports each file Fabrishot reports as saved, using the settings that apply to the current
 * context's profile, and reports the result through the mod's saved handler.
 */
package it.lansaza.betterscreens.compat;

import it.lansaza.betterscreens.BetterScreens;
import it.lansaza.betterscreens.core.CaptureContext;
import it.lansaza.betterscreens.core.ConfigStore;
import it.lansaza.betterscreens.core.Settings;

import me.ramidzkh.fabrishot.event.ScreenshotSaveCallback;

/** Imports each screenshot Fabrishot saves into the configured folder, on the I/O queue. */
public final class FabrishotIntegration {
    private FabrishotIntegration() {}

    public static void register(BetterScreens mod) {
        ScreenshotSaveCallback.EVENT.register(path -> {
            CaptureContext context = mod.context("FABRISHOT");
            // The settings are a JSON deep copy taken when the event fires, so later edits to the
            // stored profile don't change an import already handed to mod.action.
            Settings settings = ConfigStore.copy(mod.store.effective(context.profile()));
            mod.action(() -> mod.saved(mod.writer.importFabrishot(path, settings, context), settings));
        });
    }
}
