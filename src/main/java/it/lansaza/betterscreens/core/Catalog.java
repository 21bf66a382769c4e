/*
 * Lists the companion mods with their pages and looks each one up by mod id in the Fabric loader
 * on every call. An empty Optional means no mod with that id is loaded.
 */
package it.lansaza.betterscreens.core;

import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/** The mods this mod works with, their pages, and whether each is installed. */
public final class Catalog {
    public record Project(String name, String url, Optional<ModContainer> installed) {}

    private Catalog() {}

    public static List<Project> projects() {
        return List.of(project("Fabrishot", "fabrishot", "https://www.curseforge.com/minecraft/mc-mods/fabrishot"),
            project("Mod Menu", "modmenu", "https://www.curseforge.com/minecraft/mc-mods/modmenu"));
    }

    private static Project project(String name, String id, String url) {
        // getModContainer is asked by id, so a mod counts as installed only under that exact id.
        return new Project(name, url, FabricLoader.getInstance().getModContainer(id));
    }
}
