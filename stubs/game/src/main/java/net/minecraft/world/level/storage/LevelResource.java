// Stand-in for Minecraft's world folder entries (not the game's code).
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
