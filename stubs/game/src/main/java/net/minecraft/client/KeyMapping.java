// Stand-in for Minecraft's key mapping (not the game's code): a named key that counts its clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
    public static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
    private final String name;
    private volatile int key;
    private int clicks;

    /**
     * The type and category arguments are ignored here, while Minecraft's KeyMapping keeps both.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) { this.name = name; this.key = key; }
    public String getName() { return name; }
    public int getKey() { return key; }
    public void setKey(int key) { this.key = key; }
    public synchronized void click() { clicks++; }
    public synchronized boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }
}
