package it.lansaza.betterscreens.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class FileTransfers {
    private FileTransfers() {}

    /** Copies or moves the file into the folder under a free name (shot.png, shot_2.png...) and returns the new path. */
    public static Path copy(Path source, Path folder, boolean move) throws IOException {
        String name = source.getFileName().toString();
        int dot = name.lastIndexOf('.');
        Path target = FileNames.reserve(folder, name.substring(0, dot), name.substring(dot + 1));
        try {
            if (move) Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
            else Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            return target;
        } catch (IOException e) {
            Files.deleteIfExists(target);
            throw e;
        }
    }
}
