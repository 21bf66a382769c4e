/*
 * Saves captured images and imports Fabrishot files into the configured screenshot folder. It
 * indexes each file in the library and can also write a JSON metadata sidecar and copy the image
 * to the clipboard. Each step reports a failure as a named warning and carries on; warnings are
 * joined with commas in the returned Saved record. Images are written to a temp file in the target
 * directory and then moved onto a name reserved in advance.
 */
package it.lansaza.betterscreens.capture;

import com.google.gson.JsonObject;

import it.lansaza.betterscreens.core.CaptureContext;
import it.lansaza.betterscreens.core.ConfigStore;
import it.lansaza.betterscreens.core.DesktopActions;
import it.lansaza.betterscreens.core.FileNames;
import it.lansaza.betterscreens.core.ImageCodec;
import it.lansaza.betterscreens.core.ScreenshotLibrary;
import it.lansaza.betterscreens.core.Settings;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.LoggerFactory;

public final class ScreenshotWriter {
    private final Path vanilla; private final ScreenshotLibrary library;
    /**
     * Shared by save and importFabrishot; each name expansion takes the next value to pass to the
     * template.
     */
    private final AtomicLong counter = new AtomicLong();
    public record Saved(Path path, int width, int height, long bytes, String warning) {}
    public ScreenshotWriter(Path vanilla, ScreenshotLibrary library) {
        this.vanilla = vanilla; this.library = library;
    }

    public Saved save(BufferedImage image, Settings settings, CaptureContext context) throws IOException {
        String warning = "";
        Path path;
        try {
            // If encoding in the chosen format and directory fails, the write is retried as PNG in
            // the vanilla folder; an IOException from that retry is thrown to the caller.
            path = encode(image, settings, context, settings.directory(vanilla));
        } catch (IOException | RuntimeException | LinkageError e) {
            Settings fallback = ConfigStore.copy(settings);
            fallback.format = Settings.Format.PNG;
            path = encode(image, fallback, context, vanilla);
            warning = "fallback";
        }

        if (settings.metadata) {
            try { metadata(path, image.getWidth(), image.getHeight(), context); }
            catch (IOException e) { warning = warning.isEmpty() ? "metadata_failed" : warning + ",metadata_failed"; }
        }
        try { library.add(path, context.profile(), context.source()); library.save(); }
        catch (IOException e) { warning = warning.isEmpty() ? "index_failed" : warning + ",index_failed"; }

        if (settings.clipboard) {
            try { DesktopActions.copyImage(image); }
            catch (RuntimeException | LinkageError e) {
                LoggerFactory.getLogger(ScreenshotWriter.class).warn("Clipboard unavailable; screenshot preserved", e);
                warning = warning.isEmpty() ? "clipboard_failed" : warning + ",clipboard_failed";
            }
        }
        return new Saved(path, image.getWidth(), image.getHeight(), Files.size(path), warning);
    }

    private Path encode(BufferedImage image, Settings settings, CaptureContext context, Path directory) throws IOException {
        String stem = FileNames.expand(settings.template, context, image.getWidth(), image.getHeight(), counter.incrementAndGet());
        Path output = FileNames.reserve(directory, stem, settings.format.extension());
        Path temp = null; boolean done = false;
        try {
            // The temp file is created in the target directory so that the move stays on one file
            // system, where an atomic move is possible.
            temp = Files.createTempFile(directory, ".betterscreens-", ".tmp");
            ImageCodec.write(image, temp, settings);
            // REPLACE_EXISTING lets the move overwrite the reserved name; the code falls back to a
            // plain move where atomic moves are not supported.
            try { Files.move(temp, output, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
            catch (AtomicMoveNotSupportedException e) { Files.move(temp, output, StandardCopyOption.REPLACE_EXISTING); }
            done = true;
            return output;
        } finally {
            // After a successful move the temp file is gone, so this delete does nothing.
            if (temp != null) Files.deleteIfExists(temp);
            // Remove the reserved target if the write did not complete.
            if (!done) Files.deleteIfExists(output);
        }
    }

    public Saved importFabrishot(Path source, Settings settings, CaptureContext context) throws IOException {
        // If the file already lies in the target directory it stays in place;
        // otherwise it is copied there under a templated name.
        Path output = source; String warning = ""; int width = 0, height = 0;
        // If the dimensions cannot be read, width and height stay 0, which then reach the template
        // and the metadata.
        try { int[] size = ImageCodec.dimensions(source); width = size[0]; height = size[1]; }
        catch (IOException | LinkageError e) { warning = warning.isEmpty() ? "metadata_failed" : warning + ",metadata_failed"; }

        try {
            Path dir = settings.directory(vanilla).toAbsolutePath().normalize();
            // A source already in the target folder is indexed where it is; any other source is
            // copied.
            if (!source.toAbsolutePath().getParent().equals(dir)) {
                String name = source.getFileName().toString();
                int dot = name.lastIndexOf('.');
                output = FileNames.reserve(dir, FileNames.expand(settings.template, context,
                    width, height, counter.incrementAndGet()), name.substring(dot + 1));
                try { Files.copy(source, output, StandardCopyOption.REPLACE_EXISTING); }
                catch (IOException copy) { Files.deleteIfExists(output); throw copy; }
            }
        } catch (IOException | RuntimeException e) {
            output = source; warning = warning.isEmpty() ? "fabrishot_fallback" : warning + ",fabrishot_fallback";
        }

        try { library.add(output, context.profile(), "FABRISHOT"); library.save(); }
        catch (IOException e) { warning = warning.isEmpty() ? "index_failed" : warning + ",index_failed"; }
        if (settings.metadata) {
            try { metadata(output, width, height, context); }
            catch (IOException e) { warning = warning.isEmpty() ? "metadata_failed" : warning + ",metadata_failed"; }
        }
        if (settings.clipboard) {
            try {
                BufferedImage image = ImageCodec.read(output, 0, 16_000_000L);
                // The decoded image replaces width and height, which matters when reading the
                // dimensions failed earlier.
                width = image.getWidth(); height = image.getHeight();
                DesktopActions.copyImage(image);
            } catch (IOException | RuntimeException | LinkageError e) {
                warning = warning.isEmpty() ? "clipboard_failed" : warning + ",clipboard_failed";
            }
        }
        return new Saved(output, width, height, Files.size(output), warning);
    }

    /**
     * Writes a sidecar named after the image plus ".json", for example shot.png.json, with the
     * capture context and the format taken from the file extension.
     */
    private void metadata(Path image, int width, int height, CaptureContext context) throws IOException {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("schema", 1);
        metadata.addProperty("captured", context.time().toString());
        metadata.addProperty("world", context.world());
        metadata.addProperty("server", context.server());
        metadata.addProperty("dimension", context.dimension());
        metadata.addProperty("source", context.source());
        metadata.addProperty("width", width); metadata.addProperty("height", height);
        metadata.addProperty("file", image.getFileName().toString());
        metadata.addProperty("format", image.getFileName().toString().replaceAll(".*\\.", ""));
        metadata.add("context", ConfigStore.JSON.toJsonTree(context.details()));
        ConfigStore.atomicWrite(image.resolveSibling(image.getFileName() + ".json"), ConfigStore.JSON.toJson(metadata));
    }
}
