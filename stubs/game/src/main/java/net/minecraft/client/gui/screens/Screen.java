// Stand-in for Minecraft's screen (not the game's code): widgets laid out by init, drawn each frame and clicked
// by position; each opening gets fresh per-screen events.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    public final List<AbstractWidget> widgets = new ArrayList<>();
    public Event<ScreenEvents.AfterExtract> afterExtract;
    public Event<ScreenMouseEvents.AllowMouseClick> allowMouseClick;

    protected Screen(Component title) { this.title = title; }
    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        font = minecraft.font;
        this.width = width;
        this.height = height;
        afterExtract = ScreenEvents.newAfterExtract();
        allowMouseClick = ScreenMouseEvents.newAllowMouseClick();
        rebuildWidgets();
    }

    protected void init() {}
    protected void rebuildWidgets() { widgets.clear(); init(); }
    protected void setInitialFocus(AbstractWidget widget) { widget.setFocused(true); }
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { widgets.add(widget); return widget; }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float delta) {
        graphics.fill(0, 0, width, height, 0xB0101010);
        for (AbstractWidget widget : List.copyOf(widgets)) if (widget.visible) widget.extractRenderState(graphics, mx, my, delta);
    }

    /** The topmost active widget under the pointer takes the click and the focus. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // This stub asks the last-added widget first and drops every focus before the hit test,
        // while the game asks widgets in the order they were added and changes focus only when one
        // takes the click.
        List<AbstractWidget> current = List.copyOf(widgets);
        current.forEach(widget -> widget.setFocused(false));
        for (AbstractWidget widget : current.reversed()) {
            if (widget.visible && widget.active && widget.isMouseOver(event.x(), event.y())) {
                widget.setFocused(true);
                widget.onClick(event.x(), event.y());
                return true;
            }
        }
        return false;
    }

    public void removed() {}
    public void onClose() { minecraft.setScreenAndShow(null); }
}
