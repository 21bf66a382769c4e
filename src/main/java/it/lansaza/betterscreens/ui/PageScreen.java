/*
 * Builds a paged vertical list of full-width widgets with a title and a bottom navigation bar.
 * Subclasses describe their rows in content() by calling action, button, label, toggle and input,
 * which only record callbacks. init() clears and refills that list, works out how many rows fit,
 * and runs only the callbacks for the current page with their y position. refresh rebuilds
 * everything, so page and any state content() reads survive while the widgets are recreated.
 * Closing returns to the parent screen.
 */
package it.lansaza.betterscreens.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class PageScreen extends Screen {
    protected final Screen parent;
    protected int page;
    /**
     * Each entry adds its widgets when given a y coordinate; the list is refilled by content() on
     * every init and only the current page's entries are called.
     */
    private final List<Consumer<Integer>> rows = new ArrayList<>();

    protected PageScreen(final Screen parent, final String title) {
        super(Texts.text(title));
        this.parent = parent;
    }

    protected abstract void content();

    /**
     * Centers a column at most 360 wide with an 8-pixel margin; width 300 gives max(8, -30) = 8
     * here and rowWidth 284.
     */
    protected int left() { return Math.max(8, (this.width - 360) / 2); }
    protected int rowWidth() { return Math.min(360, this.width - 16); }

    protected void action(final String label, final Runnable run) {
        this.rows.add(y -> this.addRenderableWidget(Button.builder(Component.literal(label), b -> run.run())
            .bounds(this.left(), y, this.rowWidth(), 20).build()));
    }

    protected void button(final String key, final Runnable run) {
        this.rows.add(y -> this.addRenderableWidget(Button.builder(Texts.text(key), b -> run.run())
            .bounds(this.left(), y, this.rowWidth(), 20).build()));
    }

    protected void label(final String text) {
        this.rows.add(y -> {
            final Button label = Button.builder(Component.literal(text), b -> {})
                .bounds(this.left(), y, this.rowWidth(), 20).build();
            // A disabled button serves as a read-only text row.
            label.active = false;
            this.addRenderableWidget(label);
        });
    }

    protected void toggle(final String key, final boolean value, final Runnable run) {
        // The label is built when the row is recorded, so it shows the value passed in; refreshing
        // after run lets content() record the new value.
        this.action(Texts.string(key) + ": " + Texts.on(value), () -> {
            run.run();
            this.refresh();
        });
    }

    protected void input(final String key, final String value, final Consumer<String> update) {
        this.rows.add(y -> {
            // The label takes a third of the row, capped at 120; a 360 row gives a 120 label and a
            // 236 edit box starting 4 pixels to its right.
            final int labelWidth = Math.min(120, this.rowWidth() / 3);
            Button label = Button.builder(Texts.text(key), b -> {})
                .bounds(this.left(), y, labelWidth, 20).build();
            label.active = false;
            this.addRenderableWidget(label);
            final EditBox edit = new EditBox(this.font, this.left() + labelWidth + 4, y, this.rowWidth() - labelWidth - 4, 20, Texts.text(key));
            edit.setMaxLength(4096);
            edit.setValue(value);
            // Each edit is passed to update as it is typed; nothing here saves it.
            edit.setResponder(update);
            this.addRenderableWidget(edit);
        });
    }

    protected void confirm(final String key, final Runnable action) {
        // After either answer this screen is shown again, which runs init, so content() reflects
        // whatever action changed.
        this.minecraft.setScreenAndShow(new ConfirmScreen(yes -> {
            if (yes) action.run();
            this.minecraft.setScreenAndShow(this);
        }, Texts.text(key), Texts.text("confirm_body")));
    }

    protected void refresh() { this.rebuildWidgets(); }

    @Override
    protected void init() {
        this.rows.clear();
        this.content();
        // Rows per page that fit between the title and the navigation bar
        final int count = Math.max(1, (this.height - 88) / 24);
        // With height 240, (240 - 88) / 24 = 6 rows fit; 13 rows then give (13 + 5) / 6 = 3 pages.
        final int pages = Math.max(1, (this.rows.size() + count - 1) / count);
        // Needed because a rebuild can shrink the row count or the window can shrink; page 5 with
        // 3 pages becomes 2.
        this.page = Math.clamp(this.page, 0, pages - 1);
        for (int i = this.page * count; i < Math.min(this.rows.size(), (this.page + 1) * count); i++) {
            // Rows start at y 38, below the title at 15, and are 24 apart; the third row on a page
            // sits at 86.
            this.rows.get(i).accept(38 + (i - this.page * count) * 24);
        }
        // The arrows change page and rebuild; they are disabled at the first and last page, so
        // page stays in range.
        Button previous = this.addRenderableWidget(Button.builder(Component.literal("‹"), b -> { this.page--; this.refresh(); })
            .bounds(this.left(), this.height - 28, 30, 20).build());
        previous.active = this.page > 0;
        // The back button fills the space between the two 30-wide arrows and their 4-pixel gaps,
        // hence rowWidth - 68.
        this.addRenderableWidget(Button.builder(Texts.text("back"), b -> this.onClose())
            .bounds(this.left() + 34, this.height - 28, this.rowWidth() - 68, 20).build());
        Button next = this.addRenderableWidget(Button.builder(Component.literal("›"), b -> { this.page++; this.refresh(); })
            .bounds(this.left() + this.rowWidth() - 30, this.height - 28, 30, 20).build());
        next.active = this.page < pages - 1;
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mx, final int my, final float delta) {
        super.extractRenderState(graphics, mx, my, delta);
        // The title is centered at y 15, above the first row at 38.
        graphics.centeredText(this.font, this.title, this.width / 2, 15, 0xffffffff);
    }

    @Override public void onClose() { this.minecraft.setScreenAndShow(this.parent); }
}
