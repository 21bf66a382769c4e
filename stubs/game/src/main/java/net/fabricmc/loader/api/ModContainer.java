// Stand-in for Fabric Loader's mod container (not Fabric's code): a mod's id, name and version.
package net.fabricmc.loader.api;

public final class ModContainer {
    public interface Version { String getFriendlyString(); }
    public record Metadata(String getId, String getName, Version getVersion) {}
    private final Metadata metadata;

    ModContainer(String id, String name, String version) { metadata = new Metadata(id, name, () -> version); }
    public Metadata getMetadata() { return metadata; }
}
