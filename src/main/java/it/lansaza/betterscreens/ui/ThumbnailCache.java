/*
 * Loads downscaled previews of screenshot files on a background queue and registers them as
 * textures on the client thread. get() is polled, returning null until a load finishes and queuing
 * at most one load per path. A stamp built from modification time and size detects changed files.
 * load() reads the file on the work queue but passes the result to Minecraft.execute before
 * touching cache, pending or stamps. Entries live in an access-ordered map capped at 48 whose
 * eldest entries release their textures, and close() stops the queue and releases every texture.
 */
package it.lansaza.betterscreens.ui;

import com.mojang.blaze3d.platform.NativeImage;

import it.lansaza.betterscreens.core.ImageCodec;
import it.lansaza.betterscreens.core.ScreenshotLibrary;
import it.lansaza.betterscreens.core.WorkQueue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class ThumbnailCache implements AutoCloseable {
    /**
     * failed marks a file that couldn't be read: it has no texture and zero size, and it stays
     * cached so it isn't retried until its stamp changes.
     */
    public record Thumbnail(Identifier id, int width, int height, boolean failed) {}

    /**
     * The true argument makes iteration follow access order, so the first entry is the least
     * recently used.
     */
    private final LinkedHashMap<Path, Thumbnail> cache = new LinkedHashMap<>(32, 0.75F, true);
    private final Set<Path> pending = new HashSet<>();
    private final Map<Path, String> stamps = new HashMap<>();
    private final WorkQueue work = new WorkQueue("Better Screens thumbnails", 12);
    /**
     * A random id keeps texture names from different caches apart, and sequence numbers them
     * within one.
     */
    private final String id = UUID.randomUUID().toString();
    private int sequence;
    private boolean closed;

    public Thumbnail get(final ScreenshotLibrary.Entry entry) {
        Path path = entry.path();
        // Any change in modification time or byte count gives a different stamp.
        String stamp = entry.modified() + ":" + entry.bytes();
        String oldStamp = this.stamps.get(path);
        // Drop the cached thumbnail when the file has changed on disk
        if (oldStamp != null && !oldStamp.equals(stamp)) {
            Thumbnail old = this.cache.remove(path);
            if (old != null && old.id() != null) Minecraft.getInstance().getTextureManager().release(old.id());
        }
        // The latest stamp is always recorded so a load in flight can compare against it.
        this.stamps.put(path, stamp);
        Thumbnail ready = this.cache.get(path);
        if (ready == null && !this.closed && !this.pending.contains(path)) {
            this.pending.add(path);
            // If the queue rejects the task, the path is unmarked so a later get() tries again.
            if (!this.work.execute(() -> load(path, stamp))) this.pending.remove(path);
        }
        return ready;
    }

    private void load(final Path path, final String stamp) {
        BufferedImage image = null;
        try {
            // Any failure, including a LinkageError, leaves image null and produces a failed
            // thumbnail.
            image = ImageCodec.read(path, 256, 40_000_000L);
        } catch (final Exception | LinkageError ignored) {}
        BufferedImage result = image;
        Minecraft.getInstance().execute(() -> {
            this.pending.remove(path);
            // The cache closed while this load was running, so the image is discarded and nothing
            // is registered.
            // The file changed while it loaded: the result is dropped, so the next get() loads it again.
            if (this.closed || !stamp.equals(this.stamps.get(path))) { if (result != null) result.flush(); return; }
            final Thumbnail thumbnail;
            if (result == null) {
                thumbnail = new Thumbnail(null, 0, 0, true);
            } else {
                // Each pixel is copied into a native image that the registered texture takes over.
                final NativeImage pixels = new NativeImage(result.getWidth(), result.getHeight(), false);
                for (int y = 0; y < result.getHeight(); y++) {
                    for (int x = 0; x < result.getWidth(); x++) pixels.setPixel(x, y, result.getRGB(x, y));
                }
                // sequence only changes on the client thread, so names stay unique within this
                // cache.
                final Identifier texture = Identifier.fromNamespaceAndPath("betterscreens", "thumbnail/" + this.id + "/" + this.sequence++);
                Minecraft.getInstance().getTextureManager().register(texture,
                    new DynamicTexture(() -> "Better Screens thumbnail", pixels));
                thumbnail = new Thumbnail(texture, result.getWidth(), result.getHeight(), false);
                result.flush();
            }
            this.cache.put(path, thumbnail);
            // Evict least recently used thumbnails
            while (this.cache.size() > 48) {
                final var iterator = this.cache.entrySet().iterator();
                final var old = iterator.next();
                if (old.getValue().id() != null) Minecraft.getInstance().getTextureManager().release(old.getValue().id());
                // Dropping the stamp as well lets a later get() for this path start from scratch.
                this.stamps.remove(old.getKey());
                iterator.remove();
            }
        });
    }

    @Override
    public void close() {
        this.closed = true;
        // closed is set first so loads that finish afterwards discard their results instead of
        // registering textures.
        this.work.close();
        for (final Thumbnail thumbnail : this.cache.values()) if (thumbnail.id() != null) Minecraft.getInstance().getTextureManager().release(thumbnail.id());
        this.cache.clear();
    }
}
