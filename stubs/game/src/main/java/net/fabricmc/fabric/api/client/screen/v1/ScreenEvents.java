// Stand-in for Fabric API's screen events (not Fabric's code): AFTER_INIT on each opening, and per-screen
// events made fresh on each opening.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public interface AfterInit { void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight); }
    public interface AfterExtract { void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta); }
    /**
     * Fabric API also fires BEFORE_INIT ahead of this event, but this stub has no such event.
     */
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
        listeners -> (client, screen, width, height) -> { for (AfterInit listener : listeners) listener.afterInit(client, screen, width, height); });
    private ScreenEvents() {}

    public static Event<AfterExtract> afterExtract(Screen screen) { return screen.afterExtract; }
    public static Event<AfterExtract> newAfterExtract() {
        return EventFactory.createArrayBacked(AfterExtract.class, listeners -> (screen, graphics, x, y, delta) -> {
            for (AfterExtract listener : listeners) listener.afterExtract(screen, graphics, x, y, delta);
        });
    }
}
