/*
 * Routes desktop actions by operating system, decided once from os.name. On Windows every call
 * goes to WindowsDesktop. Elsewhere, clipboard writes go to AWT's system clipboard, and open and
 * browse start open on macOS or xdg-open otherwise and wait for it to exit. The folder chooser
 * always runs on its own daemon thread and answers only through its callbacks, never on the
 * caller's thread.
 */
package it.lansaza.betterscreens.core;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Clipboard, opening files and pages, and the folder chooser. On Windows they hand on to WindowsDesktop;
 * elsewhere AWT's clipboard, xdg-open (open on macOS) and Swing's folder chooser. Open with is Windows-only.
 */
public final class DesktopActions {
    /**
     * Lower-cased with Locale.ROOT, so the startsWith and contains checks match under any default
     * locale.
     */
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    private static final boolean WINDOWS = OS.startsWith("windows");

    private DesktopActions() {}

    /**
     * Offers the image only as DataFlavor.imageFlavor, which is the flavor AWT's clipboard needs
     * to hold a picture.
     */
    private record ImageSelection(Image image) implements Transferable {
        @Override public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{DataFlavor.imageFlavor}; }
        @Override public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.imageFlavor.equals(flavor); }
        @Override public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
            return image;
        }
    }

    public static void copyImage(BufferedImage image) {
        if (WINDOWS) WindowsDesktop.copyImage(image);
        else Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
    }

    public static void copyText(String text) {
        if (WINDOWS) WindowsDesktop.copyText(text);
        else Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }

    public static void open(Path path) throws IOException { launch(path.toAbsolutePath().toString()); }
    public static void browse(URI uri) throws IOException { launch(uri.toString()); }

    private static void launch(String target) throws IOException {
        if (WINDOWS) { WindowsDesktop.open(target); return; }
        try {
            // waitFor blocks the caller until the opener exits, and any non-zero exit status
            // becomes an IOException naming the target and status.
            int status = new ProcessBuilder(OS.contains("mac") ? "open" : "xdg-open", target).inheritIO().start().waitFor();
            if (status != 0) throw new IOException("Could not open " + target + " (" + status + ")");
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers further up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /** Asks for a folder off the render thread; a cancelled dialog calls neither consumer. */
    public static void chooseFolder(Path initial, Consumer<Path> chosen, Consumer<Throwable> failed) {
        Thread thread = new Thread(() -> {
            try {
                Path folder = WINDOWS ? WindowsDesktop.chooseFolder("Better Screens") : swingFolder(initial);
                if (folder != null) chosen.accept(folder);
            } catch (Exception | LinkageError e) {
                failed.accept(e);
            }
        }, "Better Screens folder chooser");
        // Daemon, so an open dialog doesn't keep the JVM running after the game exits.
        thread.setDaemon(true);
        thread.start();
    }

    private static Path swingFolder(Path initial) throws Exception {
        AtomicReference<Path> result = new AtomicReference<>();
        // invokeAndWait shows the modal chooser on the Swing event thread and blocks this thread
        // until it closes. The AtomicReference carries the choice back and stays null on cancel.
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = new JFileChooser(initial.toFile());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) result.set(chooser.getSelectedFile().toPath());
        });
        return result.get();
    }

    public static boolean supportsOpenWith() { return WINDOWS; }

    public static void openWith(Path path) throws IOException {
        if (!WINDOWS) throw new UnsupportedOperationException("Open with is only available on Windows");
        // Starts the Windows Open with dialog and returns without waiting for it.
        new ProcessBuilder("rundll32", "shell32.dll,OpenAs_RunDLL", path.toAbsolutePath().toString()).start();
    }
}
