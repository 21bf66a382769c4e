// Stand-in for Minecraft's button (not the game's code).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress { void onPress(Button button); }
    private final OnPress onPress;
    private Tooltip tooltip;

    private Button(Component message, OnPress onPress) { super(0, 0, 150, 20, message); this.onPress = onPress; }
    public static Builder builder(Component message, OnPress onPress) { return new Builder(new Button(message, onPress)); }

    public static final class Builder {
        private final Button button;
        private Builder(Button button) { this.button = button; }
        public Builder bounds(int x, int y, int width, int height) {
            button.x = x; button.y = y; button.width = width; button.height = height;
            return this;
        }
        public Builder tooltip(Tooltip tooltip) { button.tooltip = tooltip; return this; }
        public Button build() { return button; }
    }

    /**
     * Calls the action straight away with no click sound, which the game plays when a button is
     * clicked.
     */
    @Override public void onClick(double mx, double my) { onPress.onPress(this); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float delta) {
        graphics.fill(x, y, x + width, y + height, !active ? 0xFF2B3338 : isMouseOver(mx, my) ? 0xFF6D7F8B : 0xFF4A5963);
        graphics.centeredText(Minecraft.getInstance().font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
        if (tooltip != null && isMouseOver(mx, my)) graphics.text(Minecraft.getInstance().font, tooltip.message(), mx, my + 12, 0xFFFFFFFF);
    }
}
