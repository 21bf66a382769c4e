/*
 * Offers three ways to bring screenshots from the vanilla folder into the library: index them in
 * place, copy them, or move them into the configured directory, with moving asking for
 * confirmation first. Copying and moving stop with a warning when both folders resolve to the same
 * path.
 */
package it.lansaza.betterscreens.ui;

import it.lansaza.betterscreens.BetterScreens;
import it.lansaza.betterscreens.core.FileTransfers;
import it.lansaza.betterscreens.core.ScreenshotLibrary;
import it.lansaza.betterscreens.core.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.stream.Stream;

import net.minecraft.client.gui.screens.Screen;

public final class ImportScreen extends PageScreen {
    private final BetterScreens mod = BetterScreens.INSTANCE;

    public ImportScreen(Screen parent) {
        super(parent, "import");
    }

    @Override
    protected void content() {
        button("index_only", () -> mod.action(() -> {
            mod.library.scan(mod.vanilla);
            mod.library.save();
            mod.notice("indexed", false, null);
        }));
        button("import_copy", () -> transfer(false));
        button("import_move", () -> confirm("import_move", () -> transfer(true)));
    }

    private void transfer(boolean move) {
        // Settings are resolved on the calling thread before the action is queued.
        Settings settings = mod.store.effective(mod.context("VANILLA").profile());
        mod.action(() -> {
            Path destination = settings.directory(mod.vanilla).toAbsolutePath().normalize();
            // Both sides are made absolute and normalized so different spellings of the same
            // folder compare equal.
            if (destination.equals(mod.vanilla.toAbsolutePath().normalize())) {
                mod.notice("same_folder", true, null);
                return;
            }
            // Only regular files that ScreenshotLibrary accepts are transferred, and the try
            // closes the directory stream.
            try (Stream<Path> files = Files.list(mod.vanilla)) {
                for (Iterator<Path> iterator = files.filter(ScreenshotLibrary::supported).filter(Files::isRegularFile).iterator(); iterator.hasNext();) {
                    Path source = iterator.next();
                    Path target = FileTransfers.copy(source, destination, move);
                    // On a move the old path is dropped so the library keeps no entry for a file
                    // that is gone; the new path is added with tag "IMPORTED".
                    if (move) {
                        mod.library.forget(source);
                    }
                    mod.library.add(target, "", "IMPORTED");
                }
            }
            // Saved once after the loop; if a transfer throws midway, entries already added stay
            // in memory but this save and notice are skipped.
            mod.library.save();
            mod.notice("indexed", false, null);
        });
    }
}
