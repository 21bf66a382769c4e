/*
 * Routes nine HUD render methods of Gui through one head injector. The handler maps the method
 * entered to a Settings.Hidden part and cancels that method for the frame whenever the capture
 * says the part is hidden.
 */
package it.lansaza.betterscreens.mixin;

import it.lansaza.betterscreens.BetterScreens;
import it.lansaza.betterscreens.core.Settings;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class GuiMixin {
    /**
     * Skips a HUD part while the capture hides it. The injector's id is the name of the method it entered.
     */
    @Inject(method = {"renderHotbar", "renderCrosshair", "renderChat", "renderScoreboard", "renderBossBars", "renderSubtitles",
        "renderDebug", "renderActionBar", "renderCameraOverlays"}, at = @At("HEAD"), cancellable = true)
    private void betterScreensHide(GuiGraphicsExtractor graphics, CallbackInfo info) {
        var mod = BetterScreens.INSTANCE;
        // Before the mod instance exists nothing is hidden, and the HUD renders as usual.
        if (mod == null) return;
        // The switch relies on each injector id being the target method's name;
        // renderCameraOverlays, and any id not listed, falls to OVERLAYS.
        Settings.Hidden part = switch (info.getId()) {
            case "renderHotbar" -> Settings.Hidden.HOTBAR;
            case "renderCrosshair" -> Settings.Hidden.CROSSHAIR;
            case "renderChat" -> Settings.Hidden.CHAT;
            case "renderScoreboard" -> Settings.Hidden.SCOREBOARD;
            case "renderBossBars" -> Settings.Hidden.BOSSBARS;
            case "renderSubtitles" -> Settings.Hidden.SUBTITLES;
            case "renderDebug" -> Settings.Hidden.DEBUG;
            case "renderActionBar" -> Settings.Hidden.ACTIONBAR;
            default -> Settings.Hidden.OVERLAYS;
        };
        // Cancelling at HEAD skips the whole vanilla method for this call.
        if (mod.capture.hide(part)) info.cancel();
    }
}
