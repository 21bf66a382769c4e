// Stand-in for the Fabrishot mod (not Fabrishot's code): its key (F9) writes the current frame to
// screenshots/fabrishot_<time>.png and fires ScreenshotSaveCallback.EVENT.
package me.ramidzkh.fabrishot;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import me.ramidzkh.fabrishot.event.ScreenshotSaveCallback;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Screenshot;
import net.minecraft.resources.Identifier;

public final class Fabrishot implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        KeyMapping key = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.fabrishot.screenshot", InputConstants.Type.KEYBOARD,
            InputConstants.code("F9"), KeyMapping.Category.register(Identifier.fromNamespaceAndPath("fabrishot", "main"))));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (key.consumeClick()) {
                Path path = client.gameDirectory.resolve("screenshots")
                    .resolve("fabrishot_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS")) + ".png");
                // Saves the frame at its current size, while Fabrishot itself renders screenshots
                // at a resolution set in its options, often far above the window's.
                Screenshot.takeScreenshot(client.mainRenderTarget, 1, image -> {
                    try (image) {
                        image.writeToFile(path);
                        ScreenshotSaveCallback.EVENT.invoker().onSaved(path);
                    } catch (IOException e) {
                        System.out.println("chat: Fabrishot could not save: " + e.getMessage());
                    }
                });
            }
        });
    }
}
