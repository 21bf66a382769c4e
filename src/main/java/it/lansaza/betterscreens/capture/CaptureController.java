/*
 * Schedules and performs screenshot captures: request sets a deadline from the configured delay
 * and a shot count from the burst setting. Each frame, beginFrame arms the capture once the
 * deadline passes and may mark the frame as clean, so hide() reports configured categories as
 * hidden. endFrame then reserves encoder memory, starts the screenshot and moves the deadline by
 * the burst interval. The captured image is passed to the encoding queue, where process copies it
 * to a heap image, saves it and records metrics. beginFrame must come before endFrame in each
 * frame, because only an armed frame is captured.
 */
package it.lansaza.betterscreens.capture;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import it.lansaza.betterscreens.BetterScreens;
import it.lansaza.betterscreens.core.CaptureContext;
import it.lansaza.betterscreens.core.ConfigStore;
import it.lansaza.betterscreens.core.Settings;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import net.minecraft.client.Screenshot;

public final class CaptureController {
    private final BetterScreens mod;
    /**
     * Target, scale, settings and context are set by request and reused for every shot of the
     * burst.
     */
    private RenderTarget target;
    private int scale;
    private Settings settings; private CaptureContext context;
    /**
     * due is a System.nanoTime deadline; remaining counts shots still owed; armed marks the frame
     * being captured; cleanFrame marks a frame rendered with hidden categories suppressed.
     */
    private long due; private int remaining; private boolean cleanFrame, armed;

    public CaptureController(BetterScreens mod) { this.mod = mod; }

    public void request(RenderTarget target, int scale) {
        BetterScreens.LOG.debug("Capture requested: {}x{}", target.width, target.height);
        // A second request during a delay or burst is rejected rather than queued.
        if (remaining > 0 || armed) { mod.notice("busy", true, null); return; }
        context = mod.context("VANILLA");
        settings = mod.store.effective(context.profile());
        this.target = target; this.scale = Math.max(1, scale);
        remaining = settings.burstCount;
        // For example, a 3 second delay gives due = now + 3,000,000,000 ns.
        due = System.nanoTime() + settings.delaySeconds * 1_000_000_000L;
    }

    public void cancel() { remaining = 0; armed = false; cleanFrame = false; }
    public boolean busy() { return remaining > 0 || armed; }
    public int secondsLeft() {
        // Rounds up, so 2.1 s left shows as 3; once the deadline has passed, it shows 0.
        return busy() ? Math.max(0, (int)Math.ceil((due - System.nanoTime()) / 1_000_000_000.0)) : 0;
    }
    public boolean hide(Settings.Hidden category) { return cleanFrame && settings != null && settings.hidden.contains(category); }
    public boolean cleanFrame() { return cleanFrame; }
    public boolean renderingCapture() { return armed; }
    public void finishFrame() { cleanFrame = false; }

    public void beginFrame() {
        cleanFrame = false;
        // Arms only when shots remain and the deadline has passed; cleanFrame follows the clean
        // setting.
        if (remaining > 0 && System.nanoTime() >= due) {
            armed = true; cleanFrame = settings.clean;
        }
    }

    public void endFrame() {
        try {
            if (!armed) return;
            armed = false;
            // Budget of 16 bytes per pixel, computed in long to avoid int overflow: 1920×1080
            // reserves 33,177,600 bytes.
            long bytes = (long) target.width * target.height * 16;
            // Without room in the encoder budget the whole remaining burst is cancelled, not just
            // this shot.
            if (!mod.encoding.reserve(bytes)) { cancel(); mod.notice("busy", true, null); return; }
            // A copy of the settings and a fresh context are taken per shot, so later edits or
            // player movement do not change a queued encode.
            Settings snapshot = ConfigStore.copy(settings);
            CaptureContext snapshotContext = mod.context("VANILLA");
            remaining--;
            boolean lastInBurst = remaining == 0 && settings.burstCount > 1;
            // The next shot of the burst is due one interval later, for example 500 ms adds
            // 500,000,000 ns.
            due = System.nanoTime() + settings.intervalMillis * 1_000_000L;
            try {
                long submission = System.nanoTime();
                Screenshot.takeScreenshot(target, scale, image -> {
                    // If the encoder refuses the job, the native image is closed and the
                    // reservation is released here, because process will never run.
                    if (!mod.encoding.execute(() -> process(image, snapshot, snapshotContext, bytes, lastInBurst))) {
                        image.close(); mod.encoding.release(bytes); mod.notice("busy", true, null);
                    }
                });
                mod.metrics.submitted(System.nanoTime() - submission);
            } catch (RuntimeException | LinkageError e) {
                mod.encoding.release(bytes); cancel(); mod.failure(e);
            }
        } finally {
            // Clears cleanFrame on every path, including the early return when not armed.
            cleanFrame = false;
        }
    }

    private void process(NativeImage source, Settings settings, CaptureContext context, long bytes, boolean lastInBurst) {
        long started = System.nanoTime();
        try (NativeImage image = source) {
            // Copy the native pixels into a heap image so the native buffer
            // can be freed when this block ends.
            BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            int[] pixels = ((DataBufferInt) copy.getRaster().getDataBuffer()).getData();
            for (int y = 0; y < copy.getHeight(); y++) for (int x = 0; x < copy.getWidth(); x++) {
                pixels[y * copy.getWidth() + x] = image.getPixel(x, y);
            }
            ScreenshotWriter.Saved saved = mod.writer.save(copy, settings, context);
            mod.saved(saved, settings);
            if (lastInBurst) mod.notice("burst_completed", false, null);
            mod.metrics.completed(copy.getWidth(), copy.getHeight(), System.nanoTime() - started);
        } catch (Exception | LinkageError e) {
            mod.failure(e);
        } finally {
            // Releasing in finally returns the reservation whether the save succeeds or fails.
            mod.encoding.release(bytes);
        }
    }
}
