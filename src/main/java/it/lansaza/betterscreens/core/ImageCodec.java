/*
 * Encodes and decodes images with ImageIO. write takes the first writer registered under the
 * format's lower-case name and sets an explicit quality for non-PNG formats. read and dimensions
 * pick a reader by the file's extension and read the header first, so sizes are known before any
 * pixels are decoded. Each reader or writer is disposed in a finally block, and streams are closed
 * by try-with-resources.
 */
package it.lansaza.betterscreens.core;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/** PNG, JPEG and WebP through ImageIO; reads every format the library lists, chosen by the file's extension. */
public final class ImageCodec {
    private ImageCodec() {}

    /** PNG is lossless; JPEG (without alpha) and WebP are written at the settings' quality percent. */
    public static void write(BufferedImage image, Path path, Settings settings) throws IOException {
        BufferedImage source = image;
        // JPEG holds no alpha, so the image is drawn onto an opaque RGB copy first; transparent
        // pixels end up black, the initial colour of a new TYPE_INT_RGB image.
        if (settings.format == Settings.Format.JPEG) {
            source = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            var graphics = source.createGraphics();
            graphics.drawImage(image, 0, 0, null);
            graphics.dispose();
        }
        // The lookup uses the enum constant's name in lower case, e.g. JPEG gives "jpeg"; with no
        // writer for it, the IOException is thrown before any file is opened.
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(settings.format.name().toLowerCase(Locale.ROOT));
        if (!writers.hasNext()) throw new IOException("No " + settings.format + " encoder");
        ImageWriter writer = writers.next();
        try (OutputStream file = Files.newOutputStream(path); ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            if (settings.format != Settings.Format.PNG) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                // Explicit mode must be set before a quality can be; the writer's first
                // compression type is used, and a quality percent of 85 becomes 0.85f.
                param.setCompressionType(param.getCompressionTypes()[0]);
                param.setCompressionQuality(settings.qualityPercent() / 100f);
            }
            writer.setOutput(out);
            writer.write(null, new IIOImage(source, null, null), param);
        } finally {
            writer.dispose();
        }
    }

    /** Refuses an image of more than maxPixels before decoding it; scales it so its longer edge is at most maxSize (0 = full size). */
    public static BufferedImage read(Path path, int maxSize, long maxPixels) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(path.toFile())) {
            ImageReader reader = reader(path, in);
            try {
                int width = reader.getWidth(0), height = reader.getHeight(0);
                // The product is computed in long, so e.g. 50000x50000 = 2,500,000,000 is compared
                // without int overflow.
                if ((long) width * height > maxPixels) throw new IOException("Image too large: " + width + "x" + height);
                BufferedImage image = reader.read(0);
                int longer = Math.max(width, height);
                if (maxSize <= 0 || longer <= maxSize) return image;
                // Keeps the aspect ratio: 1920x1080 with maxSize 256 gives longer 1920, w =
                // 1920*256/1920 = 256 and h = 1080*256/1920 = 144. Math.max keeps a very thin side
                // at least 1 pixel.
                int w = Math.max(1, width * maxSize / longer), h = Math.max(1, height * maxSize / longer);
                BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                var graphics = scaled.createGraphics();
                graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                graphics.drawImage(image, 0, 0, w, h, null);
                graphics.dispose();
                return scaled;
            } finally {
                reader.dispose();
            }
        }
    }

    /** Width and height from the header, without decoding the pixels. */
    public static int[] dimensions(Path path) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(path.toFile())) {
            ImageReader reader = reader(path, in);
            try { return new int[]{reader.getWidth(0), reader.getHeight(0)}; } finally { reader.dispose(); }
        }
    }

    private static ImageReader reader(Path path, ImageInputStream in) throws IOException {
        String name = path.getFileName().toString();
        // The suffix is what follows the last dot; a name without a dot yields index 0 and so the
        // whole name.
        Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        // createImageInputStream gives null when no stream provider fits, so that and an unknown
        // suffix both end as the same Unsupported image error.
        if (in == null || !readers.hasNext()) throw new IOException("Unsupported image: " + name);
        ImageReader reader = readers.next();
        reader.setInput(in);
        return reader;
    }
}
