/*
 * Settings menu made of a home page of category buttons and one sub-page per category, built on
 * the paged rows of PageScreen. content() reads the current category and records rows that edit
 * the mod's Settings object or store config in place. Most click handlers then refresh, which
 * saves and rebuilds the rows so labels show the new values. Text inputs write on every keystroke,
 * clamping numbers and ignoring text that doesn't parse, and are saved on the next refresh,
 * removal or close. Closing from a category returns to home rather than leaving the screen.
 */
package it.lansaza.betterscreens.ui;

import it.lansaza.betterscreens.BetterScreens;
import it.lansaza.betterscreens.core.Catalog;
import it.lansaza.betterscreens.core.DesktopActions;
import it.lansaza.betterscreens.core.Settings;

import java.net.URI;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SettingsScreen extends PageScreen {
    private final BetterScreens mod = BetterScreens.INSTANCE;
    /**
     * "home" shows the category list; any other value selects a case in content(), and an unknown
     * one shows only the categories button.
     */
    private String category = "home";

    public SettingsScreen(final Screen parent) { super(parent, "title"); }

    /**
     * Page goes back to 0 because the new category has a different number of rows; refresh saves
     * and rebuilds.
     */
    private void category(final String value) { this.category = value; this.page = 0; this.refresh(); }

    @Override
    protected void content() {
        final Settings s = this.mod.settings();
        if (this.category.equals("home")) {
            // Shown only while a capture is running; the refresh drops the button once it is
            // cancelled.
            if (this.mod.capture.busy()) this.button("cancel_capture", () -> { this.mod.capture.cancel(); this.mod.notice("cancelled", false, null); this.refresh(); });
            this.button("gallery", () -> this.minecraft.setScreenAndShow(new GalleryScreen(this)));
            // last() is read again when clicked, after the null check made while building.
            if (this.mod.notifications.last() != null) this.button("last_screenshot", () -> this.minecraft.setScreenAndShow(new ActionsScreen(this, this.mod.notifications.last().path())));
            for (final String key : new String[]{"storage", "quality", "capture", "clean", "profiles", "notifications", "integrations", "language", "catalog"}) {
                // key is a fresh variable each iteration, so each button switches to its own
                // category.
                this.button(key, () -> this.category(key));
            }
            // The reset is saved before confirm shows this screen again.
            this.button("reset_all", () -> this.confirm("reset_all", () -> { this.mod.store.reset(); this.mod.persist(); }));
            return;
        }
        this.button("categories", () -> this.category("home"));
        switch (this.category) {
            case "storage" -> {
                // Typing a folder by hand marks the preset as CUSTOM.
                this.input("folder", s.folder, value -> { s.folder = value; s.preset = Settings.Preset.CUSTOM; });
                this.button("choose_folder", () -> DesktopActions.chooseFolder(this.mod.vanilla,
                    path -> this.minecraft.execute(() -> { s.folder = path.toString(); this.mod.persist(); this.refresh(); }), this.mod::failure));
                this.toggle("subfolder", s.subfolder, () -> s.subfolder = !s.subfolder);
                this.input("template", s.template, value -> s.template = value);
                // The placeholder labels are display only.
                this.label("{date} {time} {datetime} {counter}");
                this.label("{world} {server} {dimension}");
                this.label("{resolution} {width} {height}");
                this.button("open_folder", () -> this.mod.action(() -> DesktopActions.open(s.directory(this.mod.vanilla))));
                this.button("import", () -> this.minecraft.setScreenAndShow(new ImportScreen(this)));
            }
            case "quality" -> {
                // Each click moves to the next preset in declaration order, wrapping at the end,
                // and applies it through s.apply.
                this.action(Texts.string("preset") + ": " + Texts.string("preset_" + s.preset.name().toLowerCase()), () -> {
                    s.apply(next(s.preset, Settings.Preset.values())); this.refresh();
                });
                // Changing format or quality by hand marks the preset as CUSTOM.
                this.action(Texts.string("format") + ": " + s.format, () -> { s.format = next(s.format, Settings.Format.values()); s.preset = Settings.Preset.CUSTOM; this.refresh(); });
                this.action(Texts.string("quality") + ": " + Texts.string("quality_" + s.quality.name().toLowerCase()), () -> { s.quality = next(s.quality, Settings.Quality.values()); s.preset = Settings.Preset.CUSTOM; this.refresh(); });
                // Parsed values are clamped to 1..100 and text that isn't a number keeps the old
                // value, so "150" stores 100 and "abc" stores nothing.
                this.input("custom_quality", Integer.toString(s.customQuality), value -> { try { s.customQuality = Math.clamp(Integer.parseInt(value), 1, 100); } catch (NumberFormatException ignored) {} });
            }
            case "capture" -> {
                this.input("timer", Integer.toString(s.delaySeconds), value -> { try { s.delaySeconds = Math.clamp(Integer.parseInt(value), 0, 3600); } catch (NumberFormatException ignored) {} });
                // The shortcut buttons set fixed delays; the refresh also rewrites the timer field
                // above with the new value.
                for (final int seconds : new int[]{0, 3, 5, 10}) this.action(Texts.string("timer") + ": " + seconds + " s", () -> { s.delaySeconds = seconds; this.refresh(); });
                // Burst is clamped to 1..20, so "0" stores 1; the interval below is kept within
                // 250..60000 ms.
                this.input("burst", Integer.toString(s.burstCount), value -> { try { s.burstCount = Math.clamp(Integer.parseInt(value), 1, 20); } catch (NumberFormatException ignored) {} });
                this.input("interval", Integer.toString(s.intervalMillis), value -> { try { s.intervalMillis = Math.clamp(Integer.parseInt(value), 250, 60000); } catch (NumberFormatException ignored) {} });
                // Unlike the home button there is no refresh here, so the page isn't rebuilt.
                this.button("cancel_capture", () -> { this.mod.capture.cancel(); this.mod.notice("cancelled", false, null); });
            }
            case "clean" -> {
                this.toggle("clean", s.clean, () -> s.clean = !s.clean);
                // One toggle per Hidden value; the handler removes h when present and adds it
                // otherwise.
                for (final Settings.Hidden h : Settings.Hidden.values()) this.toggle("hide_" + h.name().toLowerCase(), s.hidden.contains(h),
                    () -> { if (!s.hidden.remove(h)) s.hidden.add(h); });
            }
            case "profiles" -> {
                // Profile settings live on the store config rather than on s.
                final var config = this.mod.store.config();
                final String key = this.mod.context("VANILLA").profile();
                this.toggle("profiles_enabled", config.profilesEnabled, () -> config.profilesEnabled = !config.profilesEnabled);
                // Reports a profile only when profiles are enabled and one exists for this key.
                this.label(Texts.string(config.profilesEnabled && config.profiles.containsKey(key) ? "using_profile" : "using_global"));
                // No create button is offered when the key is "global".
                if (!key.equals("global")) this.button("create_profile", () -> { this.mod.store.createProfile(key); this.refresh(); });
                // confirm reopens this screen through init rather than refresh, so the removal is
                // saved on the next refresh, removal or close.
                if (config.profiles.containsKey(key)) this.button("reset_profile", () -> this.confirm("reset_profile", () -> config.profiles.remove(key)));
            }
            case "notifications" -> {
                this.toggle("clipboard", s.clipboard, () -> s.clipboard = !s.clipboard);
                this.toggle("details", s.details, () -> s.details = !s.details);
                this.toggle("metadata", s.metadata, () -> s.metadata = !s.metadata);
            }
            case "integrations" -> {
                this.label("Fabrishot: " + Texts.string(this.mod.fabrishotHook ? "connected" : "unavailable"));
                this.label("Mod Menu: " + Texts.string(FabricLoader.getInstance().isModLoaded("modmenu") ? "installed" : "not_installed"));
            }
            case "language" -> {
                for (final String lang : new String[]{"auto", "en_us", "it_it"}) {
                    // The current language gets a check mark; picking one refreshes, which saves
                    // and re-resolves every label through Texts.
                    this.action(Texts.string("lang_" + lang) + (this.mod.store.config().language.equals(lang) ? " ✓" : ""),
                        () -> { this.mod.store.config().language = lang; this.refresh(); });
                }
            }
            case "catalog" -> {
                for (final Catalog.Project project : Catalog.projects()) {
                    // The status shows the installed version when the project is present.
                    final String status = project.installed()
                        .map(installed -> Texts.string("installed") + " · " + installed.getMetadata().getVersion().getFriendlyString())
                        .orElse(Texts.string("not_installed"));
                    this.label(project.name() + " · " + status);
                    // Only projects with a URL get a link, and it opens in the browser only after
                    // confirmation; this screen is shown again either way.
                    if (!project.url().isEmpty()) this.button("view_curseforge", () -> this.minecraft.setScreenAndShow(new ConfirmScreen(yes -> {
                        if (yes) this.mod.action(() -> DesktopActions.browse(URI.create(project.url())));
                        this.minecraft.setScreenAndShow(this);
                    }, Component.literal(project.name()), Component.literal(project.url()))));
                }
            }
            default -> {}
        }
        // Reset is offered only for the categories resetPage handles.
        if (Set.of("storage", "quality", "capture", "clean", "notifications").contains(this.category)) this.button("reset_page", () -> this.confirm("reset_page", () -> this.resetPage(s)));
    }

    private void resetPage(final Settings s) {
        // A fresh Settings supplies the defaults, and only the current category's fields are
        // copied from it.
        Settings defaults = new Settings();
        switch (this.category) {
            case "storage" -> { s.folder = defaults.folder; s.subfolder = defaults.subfolder; s.template = defaults.template; }
            case "quality" -> { s.format = defaults.format; s.quality = defaults.quality; s.customQuality = defaults.customQuality; s.preset = defaults.preset; }
            case "capture" -> { s.delaySeconds = defaults.delaySeconds; s.burstCount = defaults.burstCount; s.intervalMillis = defaults.intervalMillis; }
            // hidden is replaced by the set held by the defaults object, not cleared.
            case "clean" -> { s.clean = defaults.clean; s.hidden = defaults.hidden; }
            case "notifications" -> { s.clipboard = defaults.clipboard; s.metadata = defaults.metadata; s.details = defaults.details; }
            default -> {}
        }
        // This saves directly; the rebuild comes from confirm showing this screen again.
        this.mod.persist();
    }

    private static <E extends Enum<E>> E next(final E current, final E[] values) {
        // Wraps to the first constant; with three values, ordinal 2 gives index 0.
        return values[(current.ordinal() + 1) % values.length];
    }

    /**
     * Every rebuild saves first, so toggles and actions are stored as soon as they are clicked.
     */
    @Override protected void refresh() { this.mod.persist(); super.refresh(); }
    @Override public void removed() { this.mod.persist(); super.removed(); }
    /**
     * On a category page this only goes back to home; from home it saves and returns to the
     * parent.
     */
    @Override public void onClose() { if (!this.category.equals("home")) { this.category("home"); return; } this.mod.persist(); super.onClose(); }
}
