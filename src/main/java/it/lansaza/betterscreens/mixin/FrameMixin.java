/*
 * Wraps Minecraft's per-frame render call so the mod's capture object is told when each frame
 * begins and ends; when the mod instance is null the frame runs unwrapped.
 */
package it.lansaza.betterscreens.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.lansaza.betterscreens.BetterScreens;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Minecraft.class)
public abstract class FrameMixin {
    @WrapMethod(method = "renderFrame")
    private void betterScreensFrame(boolean tick, Operation<Void> original) {
        var mod = BetterScreens.INSTANCE;
        if (mod == null) {
            original.call(tick);
            return;
        }
        mod.capture.beginFrame();
        // endFrame runs only after the frame renders normally; a RuntimeException or Error
        // triggers cancel and is rethrown, and finishFrame runs in every wrapped case.
        try {
            original.call(tick);
            mod.capture.endFrame();
        } catch (RuntimeException | Error throwable) {
            mod.capture.cancel();
            throw throwable;
        } finally {
            mod.capture.finishFrame();
        }
    }
}
