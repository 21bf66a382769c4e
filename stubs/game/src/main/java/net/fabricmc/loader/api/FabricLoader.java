// Stand-in for Fabric Loader (not Fabric's code): the game folder, and the mods found on the class path plus
// the built-in minecraft and java.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, List<?>> entrypoints = new LinkedHashMap<>();

    /** Each map is a mod's fabric.mod.json. */
    public FabricLoader(Path gameDir, List<Map<String, Object>> found) {
        this.gameDir = gameDir;
        mods.put("minecraft", new ModContainer("minecraft", "Minecraft", "1.21.11"));
        mods.put("java", new ModContainer("java", "Java", System.getProperty("java.version")));
        for (Map<String, Object> mod : found) {
            String id = (String) mod.get("id");
            mods.put(id, new ModContainer(id, (String) mod.getOrDefault("name", id), (String) mod.get("version")));
            if (mod.get("entrypoints") instanceof Map<?, ?> points) {
                points.forEach((key, names) -> ((List<Object>) entrypoints.computeIfAbsent((String) key, k -> new ArrayList<>())).addAll((List<?>) names));
            }
        }
        instance = this;
    }

    public static FabricLoader getInstance() { return instance; }
    public Path getGameDir() { return gameDir; }
    /**
     * Fabric Loader creates the config folder when asked for it; this only resolves the path.
     */
    public Path getConfigDir() { return gameDir.resolve("config"); }
    public boolean isModLoaded(String id) { return mods.containsKey(id); }
    public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }
    public Collection<ModContainer> getAllMods() { return mods.values(); }

    /**
     * Only plain class-name entries are accepted here, and failures come out as reflective
     * exceptions instead of Fabric Loader's unchecked EntrypointException.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) throws ReflectiveOperationException {
        List<T> result = new ArrayList<>();
        for (Object name : entrypoints.getOrDefault(key, List.of())) {
            result.add(Class.forName((String) name, true, type.getClassLoader()).asSubclass(type).getDeclaredConstructor().newInstance());
        }
        return result;
    }
}
