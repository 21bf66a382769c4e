// Stand-in for Minecraft's world renderer (not the game's code): the sky, then each entity as a coloured box.
package net.minecraft.client.renderer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class LevelRenderer {
    public void renderLevel(ClientLevel level, GuiGraphicsExtractor graphics) {
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight() / 2, 0xFF78A7FF);
        graphics.fill(0, graphics.guiHeight() / 2, graphics.guiWidth(), graphics.guiHeight(), 0xFF5D9B3A);
        for (Entity entity : level.entities) renderEntity(entity, graphics);
    }

    private void renderEntity(Entity entity, GuiGraphicsExtractor graphics) {
        int x = 213 + (int) (entity.getX() * 30);
        graphics.fill(x - 8, 90, x + 8, 150, entity instanceof Player ? 0xFF2040C0 : 0xFFC04020);
    }
}
