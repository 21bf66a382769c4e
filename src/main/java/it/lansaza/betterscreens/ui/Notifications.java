/*
 * Keeps up to three timed notices, draws them stacked in the top-right corner, and turns clicks on
 * a notice's button row into file operations. add appends a notice, evicts the oldest past three
 * and remembers the latest one with a path. draw and click each drop expired notices and then walk
 * the queue with the same layout, so their geometry must stay in step. draw also shows the capture
 * countdown and draws nothing while the capture is rendering.
 */
package it.lansaza.betterscreens.ui;

import it.lansaza.betterscreens.BetterScreens;
import it.lansaza.betterscreens.core.DesktopActions;
import it.lansaza.betterscreens.core.ImageCodec;

import java.nio.file.Path;
import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class Notifications {
    public enum Type { SUCCESS, WARNING, ERROR, INFO }

    public record Notice(String message, Type type, Path path, long expires) {
    }

    private final ArrayDeque<Notice> queue = new ArrayDeque<>();
    private Notice last;

    public void add(String message, boolean warning, Path path) {
        add(message, warning ? Type.WARNING : Type.SUCCESS, path);
    }

    public void add(String message, Type type, Path path) {
        // Expires eight seconds after creation, measured on the monotonic nanoTime clock.
        Notice notice = new Notice(message, type, path, System.nanoTime() + 8_000_000_000L);
        queue.addLast(notice);
        // A fourth notice evicts the oldest, so at most three are ever shown.
        if (queue.size() > 3) {
            queue.removeFirst();
        }
        // Only notices that carry a file replace last; pathless ones leave it unchanged.
        if (path != null) {
            last = notice;
        }
    }

    public Notice last() {
        return last;
    }

    public void draw(GuiGraphicsExtractor graphics, boolean interactive) {
        var mod = BetterScreens.INSTANCE;
        if (mod.capture.renderingCapture()) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        long now = System.nanoTime();
        queue.removeIf(n -> n.expires() < now);
        // Panels are at most 280 wide and 8 pixels from the right edge; each is 37 high and the
        // next starts 41 lower.
        int width = Math.min(280, graphics.guiWidth() - 16);
        int y = 10;
        for (Notice notice : queue) {
            int x = graphics.guiWidth() - width - 8;
            graphics.fill(x, y, x + width, y + 37, 0xEE151D25);
            int color = switch (notice.type()) {
                case SUCCESS -> 0xFF71D6B5;
                case WARNING -> 0xFFFFBF69;
                case ERROR -> 0xFFFA7171;
                case INFO -> 0xFF89BCF2;
            };
            graphics.fill(x, y, x + 3, y + 37, color);
            graphics.text(font, font.plainSubstrByWidth(notice.message(), width - 15), x + 9, y + 7, 0xFFFFFFFF);
            // The five-button row appears only when interactive and the notice has a path;
            // otherwise a hint line takes its place.
            if (interactive && notice.path() != null) {
                String[] labels = {"open_short", "folder_short", "copy_short", "path_short", "more_short"};
                int segment = (width - 12) / 5;
                for (int index = 0; index < 5; index++) {
                    int bx = x + 6 + index * segment;
                    graphics.fill(bx, y + 20, bx + segment - 2, y + 34, 0xFF31424D);
                    graphics.centeredText(font, Texts.string(labels[index]), bx + (segment - 2) / 2, y + 23, 0xFFFFFFFF);
                }
            } else {
                graphics.text(font, Texts.string("notification_hint"), x + 9, y + 22, 0xFFB0BBC5);
            }
            y += 41;
        }
        // The countdown shows only while capture is busy and seconds remain above zero.
        if (mod.capture.busy() && mod.capture.secondsLeft() > 0) {
            graphics.centeredText(font, Texts.string("countdown") + " " + mod.capture.secondsLeft(), graphics.guiWidth() / 2, 20, 0xFFFFFFFF);
        }
    }

    public boolean click(Screen screen, MouseButtonEvent event) {
        if (event.button() != 0) {
            return false;
        }
        // Uses the screen width where draw uses the GUI width; the two must agree for clicks to
        // land on drawn buttons.
        int width = Math.min(280, screen.width - 16);
        int x = screen.width - width - 8;
        int y = 10;
        int segment = (width - 12) / 5;
        long now = System.nanoTime();
        queue.removeIf(n -> n.expires() < now);
        for (Notice notice : queue) {
            // Notices without a path, or clicks outside their button row, only advance y, so the
            // rows of later notices are still found.
            if (notice.path() == null || event.x() < x + 6 || event.x() >= x + width - 6 || event.y() < y + 20 || event.y() >= y + 34) {
                y += 41;
                continue;
            }
            var mod = BetterScreens.INSTANCE;
            Path path = notice.path();
            // Clamping sends leftover pixels at the right end to the last button: width 280 gives
            // segment 53, and a click 270 pixels in gives 270/53 = 5, clamped to 4. Indexes 0 to 3
            // mirror FileActions actions 0 to 3, and 4 opens ActionsScreen.
            int action = Math.min(4, (int) (event.x() - x - 6) / segment);
            switch (action) {
                case 0 -> mod.action(() -> DesktopActions.open(path));
                case 1 -> mod.action(() -> DesktopActions.open(path.getParent()));
                case 2 -> mod.action(() -> DesktopActions.copyImage(ImageCodec.read(path, 0, 16_000_000L)));
                case 3 -> mod.action(() -> DesktopActions.copyText(path.toString()));
                default -> Minecraft.getInstance().setScreenAndShow(new ActionsScreen(screen, path));
            }
            return true;
        }
        return false;
    }
}
