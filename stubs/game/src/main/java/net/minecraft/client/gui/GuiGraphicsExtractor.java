// Stand-in for Minecraft's GUI drawing (not the game's code): fills and blits paint the framebuffer at the GUI
// scale; text draws are recorded, not painted.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    private final Minecraft minecraft;
    private final RenderTarget target;

    public GuiGraphicsExtractor(Minecraft minecraft) { this.minecraft = minecraft; target = minecraft.mainRenderTarget; }
    public int guiWidth() { return target.width / Minecraft.SCALE; }
    public int guiHeight() { return target.height / Minecraft.SCALE; }

    /**
     * Unlike the game's fill, this stub does not swap reversed corners, so x1 > x2 or y1 > y2
     * paints nothing.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        int alpha = color >>> 24;
        for (int y = Math.max(0, y1 * Minecraft.SCALE); y < Math.min(target.height, y2 * Minecraft.SCALE); y++) {
            for (int x = Math.max(0, x1 * Minecraft.SCALE); x < Math.min(target.width, x2 * Minecraft.SCALE); x++) {
                int under = target.pixels[y * target.width + x], mixed = 0xFF000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    mixed |= (((color >> shift & 0xFF) * alpha + (under >> shift & 0xFF) * (255 - alpha)) / 255) << shift;
                }
                target.pixels[y * target.width + x] = mixed;
            }
        }
    }

    /** Draws the part u0..u1, v0..v1 of a texture stretched over the box. */
    public void blit(Identifier texture, int x1, int y1, int x2, int y2, float u0, float u1, float v0, float v1) {
        DynamicTexture found = minecraft.getTextureManager().get(texture);
        // An unregistered texture draws nothing here, whereas the game draws its missing-texture
        // pattern.
        if (found == null) return;
        NativeImage image = found.getPixels();
        int left = x1 * Minecraft.SCALE, top = y1 * Minecraft.SCALE, w = (x2 - x1) * Minecraft.SCALE, h = (y2 - y1) * Minecraft.SCALE;
        for (int y = Math.max(0, top); y < Math.min(target.height, top + h); y++) {
            for (int x = Math.max(0, left); x < Math.min(target.width, left + w); x++) {
                int u = (int) ((u0 + (u1 - u0) * (x - left) / w) * (image.getWidth() - 1));
                int v = (int) ((v0 + (v1 - v0) * (y - top) / h) * (image.getHeight() - 1));
                target.pixels[y * target.width + x] = image.getPixel(u, v) | 0xFF000000;
            }
        }
    }

    public void text(Font font, String text, int x, int y, int color) { minecraft.texts.add(text); }
    public void text(Font font, Component text, int x, int y, int color) { text(font, text.getString(), x, y, color); }
    public void centeredText(Font font, String text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color); }
    public void centeredText(Font font, Component text, int x, int y, int color) { centeredText(font, text.getString(), x, y, color); }
}
