// Stand-in for Fabric Loader's game class loader (not Fabric's code): defines the game's and the mods' classes
// itself, child first, through the Mixin transformer; the JDK, Mixin, ASM and this launcher stay with the parent.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends ClassLoader {
    private static final List<String> PARENT = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
        "com.llamalad7.mixinextras.", "org.objectweb.asm.", "net.fabricmc.loader.impl.launch.");
    static { registerAsParallelCapable(); }
    IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent) { super("game", parent); }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (PARENT.stream().anyMatch(name::startsWith)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes;
                try { bytes = MixinService.bytes(name); } catch (IOException e) { throw new UncheckedIOException(e); }
                bytes = bytes == null ? transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name)
                    : transformer.transformClassBytes(name, name, bytes);
                if (bytes == null) throw new ClassNotFoundException(name);
                type = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(type);
            return type;
        }
    }
}
