// Stand-in for Minecraft's dynamic texture (not the game's code): an image held for drawing.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture implements AutoCloseable {
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) { this.pixels = pixels; }
    public NativeImage getPixels() { return pixels; }
    @Override public void close() { pixels.close(); }
}
