// Stand-in for Minecraft's pause menu (not the game's code), with its vanilla buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen() { super(Component.literal("Game Menu")); }

    @Override
    protected void init() {
        int x = width / 2 - 102;
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), b -> onClose()).bounds(x, height / 4 + 8, 204, 20).build());
        // Does nothing here; in the game this button opens the options screen.
        addRenderableWidget(Button.builder(Component.literal("Options..."), b -> {}).bounds(x, height / 4 + 32, 204, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Disconnect"), b -> minecraft.disconnect()).bounds(x, height / 4 + 56, 204, 20).build());
    }
}
