// Stand-in for Fabric API's screen mouse events (not Fabric's code): a click goes on only if every listener allows it.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    public interface AllowMouseClick { boolean allowMouseClick(Screen screen, MouseButtonEvent click); }
    private ScreenMouseEvents() {}

    public static Event<AllowMouseClick> allowMouseClick(Screen screen) { return screen.allowMouseClick; }
    public static Event<AllowMouseClick> newAllowMouseClick() {
        return EventFactory.createArrayBacked(AllowMouseClick.class, listeners -> (screen, click) -> {
            for (AllowMouseClick listener : listeners) if (!listener.allowMouseClick(screen, click)) return false;
            return true;
        });
    }
}
