// Stand-in for Minecraft's resource key (not the game's code).
package net.minecraft.resources;

public record ResourceKey(Identifier identifier) {}
