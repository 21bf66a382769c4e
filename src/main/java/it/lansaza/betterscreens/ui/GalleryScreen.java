/*
 * Shows indexed screenshots as a paged grid of thumbnails with search, sort order, format and
 * world filters. init lays the grid out from the screen size and builds buttons for the current
 * page only. Every filter change resets the page and calls fetch, which queries the library on
 * mod.io and hands the result back to the client thread, where a generation counter discards stale
 * answers. Rendering draws thumbnails plus a hover overlay of action icons, and mouseClicked maps
 * clicks in that overlay to FileActions indexes. The thumbnail cache is created on first init and
 * closed in removed.
 */
package it.lansaza.betterscreens.ui;

import it.lansaza.betterscreens.BetterScreens;
import it.lansaza.betterscreens.core.ScreenshotLibrary;
import it.lansaza.betterscreens.core.Settings;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class GalleryScreen extends Screen {
    private final Screen parent;
    private final BetterScreens mod = BetterScreens.INSTANCE;
    /**
     * Created only when null, so it survives init running again on relayout; removed closes it and
     * sets it back to null.
     */
    private ThumbnailCache thumbnails;
    private List<ScreenshotLibrary.Entry> entries = List.of();
    private String query = "";
    private String format = "";
    private boolean oldest;
    private boolean currentWorld;
    private int page;
    private int columns;
    private int rows;
    private int cellWidth;
    private int cellHeight;
    /**
     * Incremented by each fetch; a result is applied only if its captured value still equals this
     * field, so a slower older query cannot overwrite a newer one. Zero means nothing has been
     * fetched yet.
     */
    private long generation;
    private boolean loading;
    /**
     * Index into entries of the thumbnail under the mouse during the last render, or -1;
     * mouseClicked depends on it being current.
     */
    private int hover = -1;

    public GalleryScreen(Screen parent) {
        super(Texts.text("gallery"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        if (thumbnails == null) {
            thumbnails = new ThumbnailCache();
        }
        // Cells are at least 156 by 114 pixels, inside a 12-pixel margin on each side with 104
        // pixels kept for header and footer; a width of 500 gives (500-24)/156 = 3 columns, each
        // 476/3 = 158 wide.
        columns = Math.max(1, (width - 24) / 156);
        rows = Math.max(1, (height - 104) / 114);
        cellWidth = (width - 24) / columns;
        cellHeight = Math.max(65, (height - 104) / rows);
        EditBox search = new EditBox(font, 12, 30, Math.max(70, width - 24), 20, Texts.text("search"));
        search.setMaxLength(128);
        search.setValue(query);
        search.setHint(Texts.text("search"));
        // Each edit returns to the first page and queries again without rescanning the folders.
        search.setResponder(value -> {
            query = value;
            page = 0;
            fetch(false);
        });
        addRenderableWidget(search);
        setInitialFocus(search);
        int filterWidth = Math.max(48, (width - 32) / 3);
        addRenderableWidget(Button.builder(Texts.text(oldest ? "oldest" : "newest"), b -> {
            oldest = !oldest;
            page = 0;
            fetch(false);
            // Rebuilding is needed because the button label is fixed when the widget is built.
            rebuildWidgets();
        }).bounds(12, 54, filterWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal(format.isEmpty() ? Texts.string("all_formats") : format.toUpperCase()), b -> {
            // Cycles all -> png -> jpg -> webp -> all
            format = switch (format) {
                case "" -> "png";
                case "png" -> "jpg";
                case "jpg" -> "webp";
                default -> "";
            };
            page = 0;
            fetch(false);
            rebuildWidgets();
        }).bounds(16 + filterWidth, 54, filterWidth, 20).build());
        addRenderableWidget(Button.builder(Texts.text(currentWorld ? "current_world" : "all_worlds"), b -> {
            currentWorld = !currentWorld;
            page = 0;
            fetch(false);
            rebuildWidgets();
        }).bounds(20 + filterWidth * 2, 54, filterWidth, 20).build());
        int capacity = columns * rows;
        // Clamps to the last page that holds entries: 25 entries with capacity 12 give a maximum
        // page of 24/12 = 2, and an empty list gives page 0.
        page = Math.clamp(page, 0, Math.max(0, (entries.size() - 1) / capacity));
        // Only the current page's slice gets widgets; slot is the position within the page, filled
        // row by row.
        for (int i = page * capacity; i < Math.min(entries.size(), (page + 1) * capacity); i++) {
            ScreenshotLibrary.Entry entry = entries.get(i);
            int slot = i - page * capacity;
            int x = 12 + slot % columns * cellWidth;
            int y = 80 + slot / columns * cellHeight;
            // The name is trimmed to fit the cell, and the button sits along the bottom 23 pixels
            // of the cell below the thumbnail area.
            addRenderableWidget(Button.builder(Component.literal(font.plainSubstrByWidth(entry.name(), cellWidth - 18)), b -> minecraft.setScreenAndShow(new ActionsScreen(this, entry.path())))
                    .bounds(x + 3, y + cellHeight - 23, cellWidth - 6, 20)
                    .tooltip(Tooltip.create(Component.literal(entry.name() + "\n" + Texts.string("actions"))))
                    .build());
        }
        Button previous = addRenderableWidget(Button.builder(Component.literal("‹"), b -> {
            page--;
            rebuildWidgets();
        }).bounds(12, height - 24, 30, 20).build());
        previous.active = page > 0;
        addRenderableWidget(Button.builder(Texts.text("back"), b -> onClose()).bounds(46, height - 24, Math.max(60, width - 126), 20).build());
        addRenderableWidget(Button.builder(Texts.text("refresh"), b -> fetch(true)).bounds(width - 76, height - 24, 34, 20).build());
        Button next = addRenderableWidget(Button.builder(Component.literal("›"), b -> {
            page++;
            rebuildWidgets();
        }).bounds(width - 38, height - 24, 26, 20).build());
        // Enabled only when at least one entry lies past the end of this page.
        next.active = (page + 1) * capacity < entries.size();
        // On the first init the folders are scanned as well as queried.
        if (generation == 0) {
            fetch(true);
        }
    }

    private void fetch(boolean scan) {
        // Filter values are copied on the client thread so the background task works with the
        // state at the moment of the request, even if the user changes filters meanwhile.
        long requested = ++generation;
        String text = query;
        String selectedFormat = format;
        String context = currentWorld ? mod.context("VANILLA").profile() : "";
        boolean order = oldest;
        // Settings come from the vanilla profile whether or not the world filter is on; a scan
        // covers both the vanilla folder and the configured directory.
        Settings settings = mod.store.effective(mod.context("VANILLA").profile());
        loading = true;
        if (!mod.io.execute(() -> {
            try {
                if (scan) {
                    mod.library.scan(mod.vanilla);
                    mod.library.scan(settings.directory(mod.vanilla));
                }
                List<ScreenshotLibrary.Entry> result = mod.library.query(text, selectedFormat, context, order);
                // Results are applied on the client thread, and widgets are rebuilt only while
                // this screen is still the one shown.
                minecraft.execute(() -> {
                    if (requested == generation) {
                        entries = result;
                        loading = false;
                        if (minecraft.gui.screen() == this) {
                            rebuildWidgets();
                        }
                    }
                });
            } catch (Exception ex) {
                mod.failure(ex);
                minecraft.execute(() -> loading = false);
            }
        })) {
            loading = false;
            mod.notice("busy", true, null);
        }
    }

    public void refreshLibrary() {
        fetch(true);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float delta) {
        super.extractRenderState(graphics, mx, my, delta);
        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
        if (entries.isEmpty()) {
            graphics.centeredText(font, Texts.string(loading ? "loading" : "empty"), width / 2, height / 2, 0xFFB8C5CF);
        }
        int capacity = columns * rows;
        hover = -1;
        for (int i = page * capacity; i < Math.min(entries.size(), (page + 1) * capacity); i++) {
            int slot = i - page * capacity;
            int x = 12 + slot % columns * cellWidth;
            int y = 80 + slot / columns * cellHeight;
            int iw = cellWidth - 8;
            int ih = cellHeight - 28;
            graphics.fill(x + 3, y, x + cellWidth - 3, y + ih, 0xFF18232B);
            // A null thumbnail is still loading; a failed one shows the failure text instead of an
            // image.
            ThumbnailCache.Thumbnail thumb = thumbnails.get(entries.get(i));
            if (thumb != null && !thumb.failed()) {
                // Fits the image inside the box keeping its aspect ratio: 1920x1080 into 150x86
                // gives scale min(0.078125, 0.0796) = 0.078125, so 150x84, centred with 1 pixel
                // above.
                float scale = Math.min((float) iw / thumb.width(), (float) ih / thumb.height());
                int w = (int) (thumb.width() * scale);
                int h = (int) (thumb.height() * scale);
                int tx = x + (cellWidth - w) / 2;
                int ty = y + (ih - h) / 2;
                graphics.blit(thumb.id(), tx, ty, tx + w, ty + h, 0f, 1f, 0f, 1f);
            } else {
                graphics.centeredText(font, Texts.string(thumb != null ? "thumbnail_failed" : "loading"), x + cellWidth / 2, y + ih / 2, 0xFF97A5AF);
            }
            if (mx >= x + 3 && mx < x + cellWidth - 3 && my >= y && my < y + ih) {
                hover = i;
                // Six action squares in two rows of three, each bw wide with a 2-pixel gap and 18
                // high, rows 20 apart; icons follow KEYS order, and the hovered square's full
                // label is shown in a band below.
                int bw = (cellWidth - 10) / 3;
                String[] icons = {"O", "F", "C", "P", "+", "X"};
                for (int action = 0; action < FileActions.KEYS.length; action++) {
                    int bx = x + 5 + action % 3 * bw;
                    int by = y + 4 + action / 3 * 20;
                    boolean selected = mx >= bx && mx < bx + bw - 2 && my >= by && my < by + 18;
                    graphics.fill(bx, by, bx + bw - 2, by + 18, selected ? 0xFF41616B : 0xED182C35);
                    graphics.centeredText(font, icons[action], bx + (bw - 2) / 2, by + 5, 0xFFFFFFFF);
                    if (selected) {
                        graphics.fill(x + 3, y + 45, x + cellWidth - 3, y + 59, 0xED182C35);
                        graphics.centeredText(font, Texts.string(FileActions.KEYS[action]), x + cellWidth / 2, y + 48, 0xFFFFFFFF);
                    }
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && hover >= 0 && hover < entries.size()) {
            // Recomputes the same geometry as the render pass, so the hit areas match the drawn
            // overlay; changing one without the other misaligns clicks.
            int slot = hover - page * columns * rows;
            int x = 12 + slot % columns * cellWidth;
            int y = 80 + slot / columns * cellHeight;
            int bw = (cellWidth - 10) / 3;
            for (int action = 0; action < FileActions.KEYS.length; action++) {
                int bx = x + 5 + action % 3 * bw;
                int by = y + 4 + action / 3 * 20;
                if (event.x() >= bx && event.x() < bx + bw - 2 && event.y() >= by && event.y() < by + 18) {
                    FileActions.run(action, this, entries.get(hover).path());
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void removed() {
        if (thumbnails != null) {
            thumbnails.close();
            thumbnails = null;
        }
        super.removed();
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }
}
