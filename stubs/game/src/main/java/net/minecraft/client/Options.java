// Stand-in for Minecraft's options (not the game's code).
package net.minecraft.client;

public class Options {
    public volatile String languageCode = "en_us";
}
