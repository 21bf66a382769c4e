// Stand-in for Minecraft's native image (not the game's code): ARGB pixels, freed on close.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) { this.width = width; this.height = height; pixels = new int[width * height]; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * Minecraft's NativeImage throws for coordinates outside the image; here an x past the width
     * silently reads the next row.
     */
    public int getPixel(int x, int y) { return pixels[y * width + x]; }
    public void setPixel(int x, int y, int color) { pixels[y * width + x] = color; }

    public void writeToFile(Path path) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        Files.createDirectories(path.getParent());
        ImageIO.write(image, "png", path.toFile());
    }

    @Override public void close() { pixels = null; }
}
