// Stand-in for Minecraft's HUD (not the game's code): each part its own method and coloured box, in GUI pixels.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }
    public Screen screen() { return minecraft.screen; }

    public void render(GuiGraphicsExtractor graphics) {
        // Each HUD part here is a fixed box at fixed coordinates, drawn every frame in this stub;
        // the game places HUD parts from the scaled screen size and draws some, such as the debug
        // screen, only when they are shown.
        renderCameraOverlays(graphics);
        renderCrosshair(graphics);
        renderHotbar(graphics);
        renderActionBar(graphics);
        renderBossBars(graphics);
        renderScoreboard(graphics);
        renderChat(graphics);
        renderSubtitles(graphics);
        renderDebug(graphics);
    }

    private void renderCameraOverlays(GuiGraphicsExtractor graphics) {
        graphics.fill(0, 0, graphics.guiWidth(), 3, 0xFF6B4F2A);
        graphics.fill(0, graphics.guiHeight() - 3, graphics.guiWidth(), graphics.guiHeight(), 0xFF6B4F2A);
    }
    private void renderCrosshair(GuiGraphicsExtractor graphics) { graphics.fill(211, 118, 216, 123, 0xFFFFFFFF); }
    private void renderHotbar(GuiGraphicsExtractor graphics) { graphics.fill(122, 214, 304, 236, 0xFF8B8B8B); }
    private void renderActionBar(GuiGraphicsExtractor graphics) { graphics.fill(163, 196, 263, 204, 0xFFFFD700); }
    private void renderBossBars(GuiGraphicsExtractor graphics) { graphics.fill(122, 12, 304, 17, 0xFFB23FD9); }
    private void renderScoreboard(GuiGraphicsExtractor graphics) { graphics.fill(385, 90, 424, 140, 0xFF3A3A3A); }
    private void renderChat(GuiGraphicsExtractor graphics) { graphics.fill(4, 150, 160, 190, 0xFF1E1E1E); }
    private void renderSubtitles(GuiGraphicsExtractor graphics) { graphics.fill(330, 180, 424, 190, 0xFF505050); }
    private void renderDebug(GuiGraphicsExtractor graphics) { graphics.fill(4, 6, 100, 60, 0xFF243447); }
}
