// Stand-in for Fabric Loader's launcher (not Fabric's code): finds the mods on the class path by their
// fabric.mod.json, starts Mixin with their mixin configs and runs the game in a class loader that applies them.
package net.fabricmc.loader.impl.launch;

import com.google.gson.Gson;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launch {
    /** Arguments: [--gameDir DIR] [SCRIPT]; without a script the commands come from standard input. */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run"), script = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[++i]); else script = Path.of(args[i]);
        }
        List<Map<String, Object>> mods = new ArrayList<>();
        // Mods are found only on the class path here, while Fabric Loader also scans the game
        // folder's mods directory.
        for (URL url : Collections.list(Launch.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                @SuppressWarnings("unchecked") Map<String, Object> mod = new Gson().fromJson(reader, Map.class);
                mods.add(mod);
            }
        }
        GameClassLoader loader = new GameClassLoader(Launch.class.getClassLoader());
        MixinService.loader = loader;
        System.setProperty("mixin.service", MixinService.class.getName());
        MixinBootstrap.init();
        loader.transformer = MixinService.factory.createTransformer();
        for (Map<String, Object> mod : mods) {
            for (Object config : (List<?>) mod.getOrDefault("mixins", List.of())) Mixins.addConfiguration((String) config);
        }
        MixinExtrasBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        phase.setAccessible(true);
        phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        Thread.currentThread().setContextClassLoader(loader);
        loader.loadClass("net.minecraft.client.main.Main").getMethod("main", Path.class, Path.class, List.class)
            .invoke(null, gameDir.toAbsolutePath(), script, mods);
    }
}
