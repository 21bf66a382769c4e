// Stand-in for Minecraft's server entry (not the game's code).
package net.minecraft.client.multiplayer;

public class ServerData {
    public final String ip;
    public ServerData(String ip) { this.ip = ip; }
}
