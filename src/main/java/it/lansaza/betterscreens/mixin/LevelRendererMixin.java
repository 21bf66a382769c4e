/*
 * Cancels renderEntity at its head while a capture hides that kind of entity, checking players and
 * all other entities against two separate Hidden parts.
 */
package it.lansaza.betterscreens.mixin;

import it.lansaza.betterscreens.BetterScreens;
import it.lansaza.betterscreens.core.Settings;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    /** Players and other entities are not drawn while the capture hides them. */
    @Inject(method = "renderEntity", at = @At("HEAD"), cancellable = true)
    private void betterScreensHideEntity(Entity entity, GuiGraphicsExtractor graphics, CallbackInfo info) {
        var mod = BetterScreens.INSTANCE;
        // Any Player, the local one included, maps to PLAYERS and every other entity to ENTITIES;
        // with no mod instance every entity is drawn.
        if (mod != null && mod.capture.hide(entity instanceof Player ? Settings.Hidden.PLAYERS : Settings.Hidden.ENTITIES)) info.cancel();
    }
}
