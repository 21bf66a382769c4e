// Stand-in for Minecraft's entity (not the game's code): a position.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

public class Entity {
    private final double x, y, z;

    public Entity(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
}
