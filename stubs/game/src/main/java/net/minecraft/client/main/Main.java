// Stand-in for the game's main class (not the game's code): loads the mods, calls their client entrypoints and
// runs the client on the commands of a script or of standard input, one a line; the end of input quits.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class Main {
    private Main() {}

    public static void main(Path gameDir, Path script, List<Map<String, Object>> mods) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        FabricLoader loader = new FabricLoader(gameDir, mods);
        Minecraft client = new Minecraft(gameDir);
        for (ClientModInitializer mod : loader.getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread input = new Thread(() -> {
            try (BufferedReader in = script == null ? new BufferedReader(new InputStreamReader(System.in)) : Files.newBufferedReader(script)) {
                for (String line; (line = in.readLine()) != null; ) if (!line.isBlank() && !line.startsWith("#")) commands.add(line);
            } catch (IOException e) {
                System.out.println("error: " + e);
            }
            commands.add("quit");
        }, "Input");
        input.setDaemon(true);
        input.start();
        client.run(commands);
        System.out.flush();
        System.exit(0);
    }
}
