// Stand-in for Minecraft's block position (not the game's code).
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {}
