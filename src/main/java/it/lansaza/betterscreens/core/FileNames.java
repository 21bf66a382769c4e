package it.lansaza.betterscreens.core;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public final class FileNames {
    private FileNames() {}

    /**
     * Fills {date} {time} {datetime} {counter} {world} {server} {dimension} {resolution} {width} {height}; characters
     * that no file name may hold become "_", e.g. "minecraft:overworld" gives "minecraft_overworld".
     */
    public static String expand(String template, CaptureContext context, int width, int height, long counter) {
        Map<String, String> values = Map.of(
            "{date}", context.time().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
            "{time}", context.time().format(DateTimeFormatter.ofPattern("HH.mm.ss")),
            "{datetime}", context.time().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")),
            "{counter}", Long.toString(counter),
            "{world}", context.world(), "{server}", context.server(), "{dimension}", context.dimension(),
            "{resolution}", width + "x" + height, "{width}", Integer.toString(width), "{height}", Integer.toString(height));
        String name = template;
        for (Map.Entry<String, String> value : values.entrySet()) name = name.replace(value.getKey(), value.getValue());
        name = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").strip();
        return name.isEmpty() ? "screenshot" : name;
    }

    /** Creates the folder and a new empty file stem.ext, or stem_2.ext, stem_3.ext... when taken, and returns it. */
    public static Path reserve(Path directory, String stem, String extension) throws IOException {
        Files.createDirectories(directory);
        for (int number = 1; ; number++) {
            Path path = directory.resolve((number == 1 ? stem : stem + "_" + number) + "." + extension);
            try { return Files.createFile(path); } catch (FileAlreadyExistsException taken) { /* next number */ }
        }
    }
}
