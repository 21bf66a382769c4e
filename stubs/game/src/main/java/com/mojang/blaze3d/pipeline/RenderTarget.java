// Stand-in for Minecraft's render target (not the game's code): the framebuffer's pixels, ARGB, row by row.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public final int width, height;
    public final int[] pixels;

    public RenderTarget(int width, int height) { this.width = width; this.height = height; pixels = new int[width * height]; }
}
