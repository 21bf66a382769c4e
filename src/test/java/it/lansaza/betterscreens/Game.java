package it.lansaza.betterscreens;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

/** Runs the start command's launcher as a process on a script, in a game folder of its own. */
final class Game {
    final Path dir;

    /**
     * The settings are the global settings' JSON written to config.json before the start, or null for none. The game
     * gets an xdg-open that only writes what it was asked to open to opened.txt.
     */
    Game(Path dir, String settings) throws IOException {
        this.dir = dir;
        Files.createDirectories(config().getParent());
        if (settings != null) Files.writeString(config(), "{\"global\": " + settings + "}");
        Path open = Files.createDirectories(dir.resolve("bin")).resolve("xdg-open");
        Files.writeString(open, "#!/bin/sh\necho \"$1\" >> \"" + dir.resolve("opened.txt") + "\"\n");
        open.toFile().setExecutable(true);
    }

    Path config() { return dir.resolve("config/betterscreens/config.json"); }
    String read(String file) throws IOException { return Files.readString(dir.resolve(file)); }
    int pixel(String file, int x, int y) throws IOException { return ImageIO.read(dir.resolve(file).toFile()).getRGB(x, y); }

    /** The whole output; the text of the n-th `screen` command is screens(output)[n]. */
    String run(String... commands) throws Exception { return run(null, null, commands); }

    /** Runs during once the game prints the line marker. */
    String run(String marker, Runnable during, String... commands) throws Exception {
        Path script = Files.write(dir.resolve("script.txt"), List.of(commands));
        String classpath = "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).strip();
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classpath,
            "net.fabricmc.loader.impl.launch.Launch", "--gameDir", dir.toString(), script.toString()).redirectErrorStream(true);
        builder.environment().put("PATH", dir.resolve("bin") + File.pathSeparator + System.getenv("PATH"));
        Process process = builder.start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = process.inputReader(StandardCharsets.UTF_8)) {
            for (String line; (line = reader.readLine()) != null; ) {
                output.append(line).append('\n');
                if (line.equals(marker)) during.run();
            }
        }
        assertEquals(0, process.waitFor(), output.toString());
        return output.toString();
    }

    static String[] screens(String output) { return output.split("> screen\n"); }
}
