// Stand-in for Minecraft's screenshot code (not the game's code): reads the framebuffer, and F2's vanilla save
// to screenshots/<date>.png.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {}

    public static void grab(File gameDirectory, RenderTarget target, int downscale, Consumer<Component> messages) {
        // Two shots taken in the same second share one name and the later overwrites the earlier
        // here, while Minecraft adds _1, _2 and so on to keep each.
        String name = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + ".png";
        takeScreenshot(target, downscale, image -> {
            try (image) {
                image.writeToFile(gameDirectory.toPath().resolve("screenshots").resolve(name));
                messages.accept(Component.literal("Saved screenshot as " + name));
            } catch (IOException e) {
                messages.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
            }
        });
    }

    /** Every downscale-th pixel of every downscale-th row. */
    public static void takeScreenshot(RenderTarget target, int downscale, Consumer<NativeImage> done) {
        NativeImage image = new NativeImage(target.width / downscale, target.height / downscale, false);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setPixel(x, y, target.pixels[y * downscale * target.width + x * downscale]);
        }
        done.accept(image);
    }
}
