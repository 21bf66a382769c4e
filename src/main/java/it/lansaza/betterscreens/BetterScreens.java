/*
 * Initializes the client-side screenshot mod: it loads config, registers key bindings, tick,
 * screen and HUD hooks, starts a background library scan and optionally links into Fabrishot. It
 * also acts as the shared hub for the rest of the program. Capture, writer and UI code reach the
 * store, library, both work queues, metrics and notifications through it, and report results back
 * through notice, failure and saved. Worker threads never touch notifications directly, because
 * every notification is handed to the client thread with Minecraft.execute. Settings writes are
 * merged so that at most one drain task is queued on the I/O queue at a time.
 */
package it.lansaza.betterscreens;

import com.mojang.blaze3d.platform.InputConstants;

import it.lansaza.betterscreens.capture.CaptureController;
import it.lansaza.betterscreens.capture.PipelineMetrics;
import it.lansaza.betterscreens.capture.ScreenshotWriter;
import it.lansaza.betterscreens.compat.FabrishotIntegration;
import it.lansaza.betterscreens.core.CaptureContext;
import it.lansaza.betterscreens.core.ConfigStore;
import it.lansaza.betterscreens.core.ScreenshotLibrary;
import it.lansaza.betterscreens.core.Settings;
import it.lansaza.betterscreens.core.WorkQueue;
import it.lansaza.betterscreens.ui.GalleryScreen;
import it.lansaza.betterscreens.ui.Notifications;
import it.lansaza.betterscreens.ui.PageScreen;
import it.lansaza.betterscreens.ui.SettingsScreen;
import it.lansaza.betterscreens.ui.Texts;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BetterScreens implements ClientModInitializer {
    /**
     * Lets action accept work that throws checked exceptions; any exception is turned into a
     * failure notification instead of escaping the queue.
     */
    public interface ThrowingAction { void run() throws Exception; }

    /**
     * Assigned at the start of onInitializeClient and stays null before that.
     */
    public static BetterScreens INSTANCE;
    public static final Logger LOG = LoggerFactory.getLogger("Better Screens");

    public ConfigStore store;
    public ScreenshotLibrary library;
    public ScreenshotWriter writer;
    public final WorkQueue encoding = new WorkQueue("Better Screens encoder", 3);
    public final WorkQueue io = new WorkQueue("Better Screens library", 32);
    /**
     * The controller reads mod.store when a capture is requested, and store is only assigned in
     * onInitializeClient, so requests must come after initialization.
     */
    public final CaptureController capture = new CaptureController(this);
    public final PipelineMetrics metrics = new PipelineMetrics();
    public final Notifications notifications = new Notifications();
    public Path vanilla;
    public volatile boolean fabrishotHook;
    /**
     * Written from the encoder thread in saved() and read from other threads, hence volatile.
     */
    public volatile ScreenshotWriter.Saved lastSaved;
    private KeyMapping settingsKey, galleryKey, cancelKey;
    /**
     * Holds only the newest unsaved settings snapshot; a newer persist overwrites an older one, so
     * quick edits are merged into one write.
     */
    private final AtomicReference<String> pendingSettings = new AtomicReference<>();
    /**
     * True while a drain task is queued or running, so that only one drain task exists at a time.
     */
    private final AtomicBoolean savingSettings = new AtomicBoolean();

    @Override
    public void onInitializeClient() {
        INSTANCE = this;
        Path config = FabricLoader.getInstance().getConfigDir().resolve("betterscreens");
        vanilla = FabricLoader.getInstance().getGameDir().resolve("screenshots").toAbsolutePath();
        store = new ConfigStore(config);
        library = new ScreenshotLibrary(config);
        writer = new ScreenshotWriter(vanilla, library);

        // A load failure is reported, but startup continues with whatever state the store holds.
        try { store.load(); } catch (Exception e) { failure(e); }
        if (store.warning() != null) notice("config_recovered", true, null);

        KeyMapping.Category category = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("betterscreens", "main"));
        settingsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.betterscreens.settings", InputConstants.Type.KEYBOARD,
            55, category));
        galleryKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.betterscreens.gallery", InputConstants.Type.KEYBOARD,
            InputConstants.UNKNOWN.getValue(), category));
        // The gallery and cancel bindings start unbound; the user must assign a key to use them.
        cancelKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.betterscreens.cancel", InputConstants.Type.KEYBOARD,
            InputConstants.UNKNOWN.getValue(), category));

        // The while loops drain every click queued since the last tick, so several presses within
        // one tick each act.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (settingsKey.consumeClick()) client.setScreenAndShow(new SettingsScreen(client.gui.screen()));
            while (galleryKey.consumeClick()) client.setScreenAndShow(new GalleryScreen(client.gui.screen()));
            while (cancelKey.consumeClick()) { capture.cancel(); notice("cancelled", false, null); }
            // Leaving the world, with level becoming null, cancels any pending delay or burst.
            if (client.level == null && capture.busy()) capture.cancel();
        });

        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // The notification overlay and click handling are attached to every screen except the
            // mod's own page and gallery screens; allowMouseClick returns false, which blocks the
            // click, when a notification took it.
            if (!(screen instanceof PageScreen) && !(screen instanceof GalleryScreen)) {
                ScreenEvents.afterExtract(screen).register((current, graphics, mouseX, mouseY, dt) ->
                    notifications.draw(graphics, true));
                ScreenMouseEvents.allowMouseClick(screen).register((current, click) ->
                    !notifications.click(current, click));
            }
            if (!(screen instanceof PauseScreen)) return;
            // The button is 132 pixels wide but shrinks on narrow screens, for example a width of
            // 100 gives 92, leaving a 4 pixel margin on each side.
            int w = Math.min(132, width - 8);
            // Search upward and leftward for a cell that no existing widget
            // overlaps, and place the button there.
            for (int y = height - 24; y >= 4; y -= 24) {
                for (int x = width - w - 4; x >= 4; x -= w + 4) {
                    int px = x, py = y;
                    // Standard rectangle overlap test; the strict inequalities mean a widget that
                    // only touches the cell edge does not block it.
                    boolean free = Screens.getWidgets(screen).stream().noneMatch(widget ->
                        widget.getX() < px + w && widget.getX() + widget.getWidth() > px &&
                        widget.getY() < py + 20 && widget.getY() + widget.getHeight() > py);
                    if (free) {
                        Screens.getWidgets(screen).add(Button.builder(Texts.text("title"),
                            b -> client.setScreenAndShow(new SettingsScreen(screen))).bounds(x, y, w, 20).build());
                        // Stops after the first free cell; if no cell is free, no button is added.
                        return;
                    }
                }
            }
        });
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("betterscreens", "notifications"),
            (graphics, dt) -> { if (Minecraft.getInstance().gui.screen() == null) notifications.draw(graphics, false); });

        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            // The pending capture is cancelled and both queues are closed before waiting, so no
            // new work is accepted while they drain with bounded waits.
            capture.cancel(); encoding.close(); io.close();
            try { encoding.await(10); io.await(5); }
            catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
        });

        // Loading, scanning the vanilla screenshots folder and saving the index run on the I/O
        // queue so startup does not block.
        io.execute(() -> {
            try { library.load(); library.scan(vanilla); library.save(); }
            catch (Exception e) { failure(e); }
        });

        if (FabricLoader.getInstance().isModLoaded("fabrishot")) {
            // fabrishotHook is set only after register succeeds; LinkageError covers Fabrishot
            // classes that are missing or incompatible.
            try { FabrishotIntegration.register(this); fabrishotHook = true; }
            catch (LinkageError | RuntimeException e) {
                LOG.warn("Fabrishot hook unavailable", e);
                notice("integration_unavailable", true, null);
            }
        }
    }

    /**
     * Builds a capture context. The profile key is "global" by default, "world:" plus the absolute
     * world folder in singleplayer, or "server:" plus the server address otherwise. The details
     * hold version strings, player coordinates and biome, and each part is added only when a
     * player and level exist.
     */
    public CaptureContext context(String source) {
        Minecraft client = Minecraft.getInstance();
        String world = "", server = "", dimension = "", profile = "global";
        if (client.level != null) dimension = client.level.dimension().identifier().toString();
        // The integrated server takes priority over the remote server entry.
        if (client.getSingleplayerServer() != null) {
            world = client.getSingleplayerServer().getWorldData().getLevelName();
            profile = "world:" + client.getSingleplayerServer().getWorldPath(LevelResource.ROOT)
                .toAbsolutePath().normalize();
        } else if (client.getCurrentServer() != null) {
            server = client.getCurrentServer().ip;
            profile = "server:" + server;
        }
        Map<String, Object> details = new LinkedHashMap<>();
        // orElseThrow throws if the mod container is not found, so context fails instead of
        // returning a partial version.
        details.put("minecraft", FabricLoader.getInstance().getModContainer("minecraft").orElseThrow()
            .getMetadata().getVersion().getFriendlyString());
        details.put("betterscreens", FabricLoader.getInstance().getModContainer("betterscreens")
            .orElseThrow().getMetadata().getVersion().getFriendlyString());
        if (client.player != null) {
            details.put("x", client.player.getX());
            details.put("y", client.player.getY());
            details.put("z", client.player.getZ());
        }
        if (client.level != null && client.player != null) {
            client.level.getBiome(client.player.blockPosition()).unwrapKey()
                .ifPresent(key -> details.put("biome", key.identifier().toString()));
        }
        return new CaptureContext(LocalDateTime.now(), server, world, dimension, profile, source, Map.copyOf(details));
    }

    /**
     * Returns the editable settings of whichever profile the current world or server resolves to.
     */
    public Settings settings() { return store.editable(context("VANILLA").profile()); }
    public void persist() {
        // The snapshot is taken on the caller's thread, so later edits do not leak into this
        // write.
        pendingSettings.set(store.snapshot());
        queueSettingsWrite();
    }

    private void queueSettingsWrite() {
        // Only the caller that flips the flag queues a drain task; other callers rely on the
        // running loop to pick up their snapshot.
        if (!savingSettings.compareAndSet(false, true)) return;
        if (!io.execute(() -> {
            try {
                String snapshot;
                while ((snapshot = pendingSettings.getAndSet(null)) != null) store.writeSnapshot(snapshot);
            } catch (Exception e) {
                failure(e);
            } finally {
                savingSettings.set(false);
                // Re-check after the worker exits so a change during its
                // completion path is not left as a dangling pending write.
                if (pendingSettings.get() != null) queueSettingsWrite();
            }
        })) {
            // The queue refused the task; clearing the flag lets a later persist retry, and the
            // pending snapshot is kept for it.
            savingSettings.set(false);
            notice("busy", true, null);
        }
    }

    public void notice(String key, boolean warning, Path path) {
        // Warnings always become WARNING; the keys cancelled, indexed and burst_completed are
        // shown as INFO, and every other key as SUCCESS.
        Notifications.Type type = warning ? Notifications.Type.WARNING
            : java.util.Set.of("cancelled", "indexed", "burst_completed").contains(key)
            ? Notifications.Type.INFO : Notifications.Type.SUCCESS;
        // Posted to the client thread because notice is called from encoder and I/O threads.
        Minecraft.getInstance().execute(() -> notifications.add(Texts.string(key), type, path));
    }

    public void failure(Throwable e) {
        LOG.warn("Screenshot operation failed", e);
        Minecraft.getInstance().execute(() ->
            notifications.add(Texts.string("failed"), Notifications.Type.ERROR, null));
    }

    public void saved(ScreenshotWriter.Saved saved, Settings settings) {
        lastSaved = saved;
        // Runs on the client thread; settings is the per-capture copy, so later edits do not
        // change this message.
        Minecraft.getInstance().execute(() -> {
            String message = Texts.string("saved");
            if (settings.details) {
                // Example: a 1920×1080 file of 2,097,152 bytes named shot.png gives "1920×1080 ·
                // 2048 KiB · PNG"; KiB uses integer division, and the format is the text after the
                // last dot.
                message += " " + saved.width() + "×" + saved.height() + " · " +
                    saved.bytes() / 1024 + " KiB · " +
                    saved.path().getFileName().toString().replaceAll(".*\\.", "").toUpperCase();
            }
            notifications.add(message, false, saved.path());
            if (!saved.warning().isEmpty()) {
                // The writer joins warnings with commas, for example "fallback,index_failed", and
                // each one becomes its own warning.
                for (String warning : saved.warning().split(",")) notice(warning, true, saved.path());
            }
        });
    }

    public void action(ThrowingAction action) {
        // Run on the I/O queue so the render thread is not blocked.
        if (!io.execute(() -> {
            try { action.run(); } catch (Exception | LinkageError e) { failure(e); }
        })) notice("busy", true, null);
    }
}
