// Stand-in for Minecraft's integrated server (not the game's code): a singleplayer world's name and save folder.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;

public class IntegratedServer {
    public record WorldData(String getLevelName) {}
    private final Path folder;
    private final WorldData data;

    public IntegratedServer(Path folder, String name) { this.folder = folder; data = new WorldData(name); }
    public WorldData getWorldData() { return data; }
    public Path getWorldPath(LevelResource resource) { return folder.resolve(resource.id()); }
}
