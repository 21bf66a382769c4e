// Stand-in for Minecraft's widget (not the game's code): a box with a message that can be clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x, y, width, height;
    protected Component message;
    public boolean active = true, visible = true;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    /**
     * Checks only the bounds; the game's version also returns false for a widget that is inactive
     * or hidden.
     */
    public boolean isMouseOver(double mx, double my) { return mx >= x && mx < x + width && my >= y && my < y + height; }
    public void onClick(double mx, double my) {}
    public abstract void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float delta);
    protected String label() { return message.getString(); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + x + "," + y + " " + width + "x" + height + " \"" + label() + "\""
            + (active ? "" : " inactive") + (focused ? " focused" : "");
    }
}
