/*
 * Maps an action index to an operation on one screenshot file, with indexes following the order of
 * KEYS. Screens use KEYS both for labels and for the index they pass to run. Most operations go
 * through mod.action, and deletion first asks through a confirmation screen.
 */
package it.lansaza.betterscreens.ui;

import it.lansaza.betterscreens.BetterScreens;
import it.lansaza.betterscreens.core.DesktopActions;
import it.lansaza.betterscreens.core.FileTransfers;
import it.lansaza.betterscreens.core.ImageCodec;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class FileActions {
    /**
     * run switches on the position in this array, so reordering keys changes which operation each
     * button triggers.
     */
    public static final String[] KEYS = {"open", "open_folder", "copy", "copy_path", "save_copy", "delete"};

    private FileActions() {
    }

    public static void run(int action, Screen parent, Path path) {
        var mod = BetterScreens.INSTANCE;
        switch (action) {
            case 0 -> mod.action(() -> DesktopActions.open(path));
            case 1 -> mod.action(() -> DesktopActions.open(path.getParent()));
            case 2 -> mod.action(() -> {
                DesktopActions.copyImage(ImageCodec.read(path, 0, 16_000_000L));
                mod.notice("copied", false, path);
            });
            case 3 -> mod.action(() -> {
                DesktopActions.copyText(path.toString());
                mod.notice("copied", false, path);
            });
            // Folder choice is asynchronous: the copy, the library entry tagged "COPY" and the
            // save happen only in the callback, and a chooser failure goes to mod.failure.
            case 4 -> DesktopActions.chooseFolder(path.getParent(), folder -> mod.action(() -> {
                Path copy = FileTransfers.copy(path, folder, false);
                mod.library.add(copy, "", "COPY");
                mod.library.save();
                mod.notice("saved", false, copy);
            }), mod::failure);
            case 5 -> Minecraft.getInstance().setScreenAndShow(new ConfirmScreen(yes -> {
                if (yes) {
                    mod.action(() -> {
                        Files.delete(path);
                        // A sibling file named after the screenshot plus ".json" is removed too,
                        // if present, before the path is dropped from the library.
                        Files.deleteIfExists(path.resolveSibling(path.getFileName() + ".json"));
                        mod.library.forget(path);
                        mod.library.save();
                        mod.notice("deleted", false, null);
                        // The refresh is posted to the client thread, and only for a GalleryScreen
                        // parent.
                        Minecraft.getInstance().execute(() -> {
                            if (parent instanceof GalleryScreen gallery) {
                                gallery.refreshLibrary();
                            }
                        });
                    });
                }
                // Returns to the parent whether the user confirmed or cancelled.
                Minecraft.getInstance().setScreenAndShow(parent);
            }, Texts.text("delete"), Component.literal(path.getFileName().toString())));
            default -> throw new IllegalArgumentException("Unknown screenshot action");
        }
    }
}
