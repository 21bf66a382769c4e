// Stand-in for Minecraft's input constants (not the game's code): key codes as GLFW numbers them.
package com.mojang.blaze3d.platform;

import java.util.Locale;

public final class InputConstants {
    public enum Type { KEYBOARD, MOUSE }
    public static final class Key {
        private final int value;
        Key(int value) { this.value = value; }
        public int getValue() { return value; }
    }
    public static final Key UNKNOWN = new Key(-1);
    public static final int KEY_ESCAPE = 256, KEY_F1 = 290;
    private InputConstants() {}

    /** A code: a number, ESCAPE, F1 to F25, or one character (letters and digits are their ASCII codes). */
    public static int code(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.matches("\\d{2,}")) return Integer.parseInt(key);
        if (key.equals("ESCAPE")) return KEY_ESCAPE;
        if (key.matches("F\\d+")) return KEY_F1 + Integer.parseInt(key.substring(1)) - 1;
        if (key.length() == 1) return key.charAt(0);
        throw new IllegalArgumentException("Unknown key " + name);
    }
}
