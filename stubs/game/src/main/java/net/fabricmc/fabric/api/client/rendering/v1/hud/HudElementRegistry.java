// Stand-in for Fabric API's HUD element registry (not Fabric's code): elements drawn after the HUD, in order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    public interface HudElement { void extractRenderState(GuiGraphicsExtractor graphics, float tickDelta); }
    private static final Map<Identifier, HudElement> ELEMENTS = Collections.synchronizedMap(new LinkedHashMap<>());
    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) { ELEMENTS.put(id, element); }
    public static void render(GuiGraphicsExtractor graphics) {
        // Every element gets a fixed tick delta of 1 here, not the game's partial tick.
        for (HudElement element : List.copyOf(ELEMENTS.values())) element.extractRenderState(graphics, 1f);
    }
}
