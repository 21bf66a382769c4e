/*
 * Tests ImageCodec writing every Settings.Format, reading with a pixel limit and an edge size, and
 * reading dimensions. picture() gives a 64×32 ARGB image, left half 0xFFD02020 and right half
 * 0xFF2040C0, so lossy formats can be checked by colour channel rather than by exact pixel.
 */
package it.lansaza.betterscreens.core;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageCodecTest {
    @TempDir Path dir;

    static BufferedImage picture() {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, x < 32 ? 0xFFD02020 : 0xFF2040C0);
        return image;
    }

    @Test
    void writesEachFormatReadablyAtItsQuality() throws Exception {
        Settings settings = new Settings();
        for (Settings.Format format : Settings.Format.values()) {
            settings.format = format;
            Path path = dir.resolve("shot." + format.extension());
            ImageCodec.write(picture(), path, settings);
            assertArrayEquals(new int[]{64, 32}, ImageCodec.dimensions(path), format.name());
            // Edge size 0 keeps the full 64×32 here, and 10 000 pixels is above its 2048.
            BufferedImage read = ImageCodec.read(path, 0, 10_000);
            int left = read.getRGB(8, 16), right = read.getRGB(56, 16);
            // >> binds before &, so left >> 16 & 0xFF is the red channel and right & 0xFF the
            // blue; the originals are 208 and 192, leaving room for lossy drift above 180 and 160.
            assertTrue((left >> 16 & 0xFF) > 180 && (right & 0xFF) > 160, format.name());
        }
        // PNG is lossless, so the exact colour comes back.
        assertEquals(0xFFD02020, ImageCodec.read(dir.resolve("shot.png"), 0, 10_000).getRGB(3, 3));
        // JPEG output carries no alpha channel.
        assertFalse(ImageIO.read(dir.resolve("shot.jpg").toFile()).getColorModel().hasAlpha());
        settings.format = Settings.Format.JPEG;
        settings.quality = Settings.Quality.SMALL;
        ImageCodec.write(picture(), dir.resolve("small.jpg"), settings);
        // SMALL quality must give a smaller JPEG than the default quality used for shot.jpg.
        assertTrue(Files.size(dir.resolve("small.jpg")) < Files.size(dir.resolve("shot.jpg")));
    }

    @Test
    void readsTheOtherListedFormats() throws Exception {
        for (String format : new String[]{"bmp", "tga"}) {
            // Copied into an RGB image, since ImageIO's BMP writer refuses images with alpha.
            BufferedImage rgb = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            rgb.createGraphics().drawImage(picture(), 0, 0, null);
            Path path = dir.resolve("shot." + format);
            assertTrue(ImageIO.write(rgb, format, path.toFile()), format);
            // ScreenshotLibrary.supported must accept .bmp and .tga.
            assertTrue(ScreenshotLibrary.supported(path));
            // (60, 2) lies in the blue half, and both formats keep the exact colour.
            assertEquals(0xFF2040C0, ImageCodec.read(path, 0, 10_000).getRGB(60, 2), format);
        }
    }

    @Test
    void refusesTooManyPixelsAndScalesToTheLongerEdge() throws Exception {
        Path path = dir.resolve("shot.png");
        ImageCodec.write(picture(), path, new Settings());
        // The limit is inclusive: a 2047-pixel limit refuses the 2048-pixel image, while 2048
        // below passes.
        assertThrows(IOException.class, () -> ImageCodec.read(path, 0, 64 * 32 - 1));
        // Scaling the longer edge to 16 keeps the 2:1 ratio, so 64×32 becomes 16×8.
        BufferedImage scaled = ImageCodec.read(path, 16, 64 * 32);
        assertEquals(16, scaled.getWidth());
        assertEquals(8, scaled.getHeight());
        Path text = Files.writeString(dir.resolve("notes.txt"), "x");
        // A text file has no readable dimensions and must throw IOException.
        assertThrows(IOException.class, () -> ImageCodec.dimensions(text));
    }
}
