/*
 * Lists the file operations for one screenshot as buttons, each passing its KEYS index to
 * FileActions.run, plus an open-with button when the desktop supports it.
 */
package it.lansaza.betterscreens.ui;

import it.lansaza.betterscreens.BetterScreens;
import it.lansaza.betterscreens.core.DesktopActions;

import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;

public final class ActionsScreen extends PageScreen {
    private final Path path;
    private final BetterScreens mod = BetterScreens.INSTANCE;

    public ActionsScreen(Screen parent, Path path) {
        super(parent, "actions");
        this.path = path;
    }

    @Override
    protected void content() {
        label(path.getFileName().toString());
        for (int i = 0; i < FileActions.KEYS.length; i++) {
            // The copied index keeps each lambda bound to its own action rather than to the
            // changing loop variable.
            int action = i;
            button(FileActions.KEYS[i], () -> FileActions.run(action, parent, path));
        }
        if (DesktopActions.supportsOpenWith()) {
            button("open_with", () -> mod.action(() -> DesktopActions.openWith(path)));
        } else {
            label(Texts.string("open_with") + ": " + Texts.string("unavailable"));
        }
    }
}
