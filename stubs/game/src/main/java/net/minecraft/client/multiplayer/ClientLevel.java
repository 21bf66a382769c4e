// Stand-in for Minecraft's client world (not the game's code): the overworld, one biome, another player and a mob.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ClientLevel {
    public record Biome(Optional<ResourceKey> unwrapKey) {}
    public final List<Entity> entities = List.of(new Player(-3, 64, 6), new Entity(3, 64, 6));

    public ResourceKey dimension() { return new ResourceKey(Identifier.fromNamespaceAndPath("minecraft", "overworld")); }
    public Biome getBiome(BlockPos pos) { return new Biome(Optional.of(new ResourceKey(Identifier.fromNamespaceAndPath("minecraft", "plains")))); }
}
