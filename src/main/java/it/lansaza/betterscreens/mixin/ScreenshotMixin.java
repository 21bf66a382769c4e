/*
 * Wraps the static Screenshot.grab so the screenshot key hands its render target and downscale to
 * the mod's capture instead of letting vanilla save a file.
 */
package it.lansaza.betterscreens.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.pipeline.RenderTarget;

import it.lansaza.betterscreens.BetterScreens;

import java.io.File;
import java.util.function.Consumer;

import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Screenshot.class)
public abstract class ScreenshotMixin {
    /**
     * The screenshot key's vanilla save becomes a capture request. Without a mod instance the vanilla
     * screenshot is taken.
     */
    @WrapMethod(method = "grab")
    private static void betterScreensGrab(File gameDirectory, RenderTarget target, int downscale, Consumer<Component> messages,
                                          Operation<Void> original) {
        var mod = BetterScreens.INSTANCE;
        if (mod == null) {
            original.call(gameDirectory, target, downscale, messages);
            return;
        }
        // The original is not called on this path, so vanilla writes no file and sends nothing
        // through the messages consumer.
        mod.capture.request(target, downscale);
    }
}
